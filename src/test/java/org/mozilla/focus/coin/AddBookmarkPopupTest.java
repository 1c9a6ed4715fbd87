/*
 * Drives the add-bookmark popup end to end under Robolectric. A MainActivity is opened on a view
 * intent, and openPopup reaches the popup through the bottom bar's Blu item and the tile at
 * adapter position 1 of that popup's list. The single test walks the popup's four actions in
 * order: bookmark, quick toggled on and off, edit, and add to home. Because tapAndCheckClosed
 * requires every tap to dismiss the popup, each action starts by reopening it. The header, the
 * stored quick and the edit intent are all checked against the session title set before the first
 * open.
 */
package org.mozilla.focus.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.bluehack.blu.R;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.activity.BookmarkActivity;
import org.mozilla.focus.activity.MainActivity;
import org.mozilla.focus.bookmark.Bookmarks;
import org.mozilla.focus.ext.ContextKt;
import org.mozilla.focus.fragment.AddToHomescreenDialogFragment;
import org.mozilla.focus.quicks.QuicksStore;
import org.robolectric.Robolectric;

/** The add-bookmark popup, opened from the add-bookmark tile of the browser's Blu popup. */
public class AddBookmarkPopupTest extends AppTestBase {

    private static final String URL = "http://example.com/page";

    /**
     * Set by the test before any helper runs, because openPopup reads it to find the bottom bar's
     * Blu item.
     */
    private MainActivity activity;

    /** Opens the Blu popup from the bottom bar, taps its add-bookmark tile, returns the new popup. */
    private View openPopup() {
        activity.findViewById(R.id.browser_blu).performClick();
        settle();
        RecyclerView list = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.blu);
        // Position 0 is the list's header row, so position 1 is the add-bookmark tile.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        // The latest popup window is now the add-bookmark popup, because it opened after the Blu
        // popup.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private void tapAndCheckClosed(View popup, int id) {
        popup.findViewById(id).performClick();
        settle();
        // Reads the latest popup window, which is still the one just tapped unless the action
        // opened another.
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void bookmarkQuickEditAndHome() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(URL))).setup().get();
        settle();
        // Set before the first openPopup, so the header, the quick entry and the edit extras all
        // see this title.
        ContextKt.getComponents(activity).getSessionManager().getSelectedSession().setTitle("Example page");

        View popup = openPopup();
        assertEquals("Example page", ((TextView) popup.findViewById(R.id.add_bookmark_popup_title)).getText().toString());
        // Hidden because the URL is not bookmarked before the first tap.
        assertEquals(View.GONE, popup.findViewById(R.id.iv_selection_indicator_bookmark).getVisibility());
        tapAndCheckClosed(popup, R.id.iv_bookmark);
        assertTrue(Bookmarks.contains(URL));
        // A fresh popup reflects the stored bookmark, so the indicator shows once
        // Bookmarks.contains is true.
        assertEquals(View.VISIBLE, openPopup().findViewById(R.id.iv_selection_indicator_bookmark).getVisibility());

        tapAndCheckClosed(openPopup(), R.id.iv_quick);
        assertTrue(QuicksStore.INSTANCE.contains(URL));
        assertEquals("Example page", QuicksStore.INSTANCE.get(activity).get(0).getTitle());
        popup = openPopup();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.iv_selection_indicator_quick).getVisibility());
        // A second tap on the quick tile removes the entry, so the quick toggle works in both
        // directions.
        tapAndCheckClosed(popup, R.id.iv_quick);
        assertFalse(QuicksStore.INSTANCE.contains(URL));
        assertEquals(View.GONE, openPopup().findViewById(R.id.iv_selection_indicator_quick).getVisibility());

        tapAndCheckClosed(openPopup(), R.id.iv_edit_bookmark);
        // Edit starts BookmarkActivity with an edit flag and the page's URL and title as extras,
        // read back here by their string keys.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("shouldOpenBookmarkEdit", false));
        assertEquals(URL, edit.getStringExtra("URL"));
        assertEquals("Example page", edit.getStringExtra("TITLE"));

        tapAndCheckClosed(openPopup(), R.id.iv_home);
        // Add to home opens a dialog fragment under its tag rather than starting an activity.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(AddToHomescreenDialogFragment.FRAGMENT_TAG));
    }
}
