/*
 * Drives MainActivity under Robolectric through its home screen: typing into the address field,
 * the quick-site grid with its long-press menu, and the popup opened by blu_button. Each test
 * builds an activity with start() and acts on views by id. Results are checked through the shared
 * SessionManager, fragments found by tag, the QuicksStore singleton and the intents Robolectric
 * records as started. Sessions and the store live at application level, so a second start() in the
 * same test sees what the first one left.
 */
package org.mozilla.focus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mozilla.components.browser.session.SessionManager;

import net.bluehack.blu.R;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.activity.BookmarkActivity;
import org.mozilla.focus.activity.MainActivity;
import org.mozilla.focus.activity.SettingsActivity;
import org.mozilla.focus.dock.SimpleSite;
import org.mozilla.focus.ext.ContextKt;
import org.mozilla.focus.quicks.QuicksStore;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class UrlInputFragmentTest extends AppTestBase {

    @Test
    public void typedAddressOpensInBrowser() {
        MainActivity activity = start();
        // Input that is only whitespace must open nothing: no session gets selected and no browser
        // fragment is added.
        type(activity, "  ");
        assertNull(sessions().getSelectedSession());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("browser"));

        type(activity, "example.com");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("browser"));
        assertEquals("http://example.com", sessions().getSelectedSession().getUrl());
    }

    /** The browser's address field reuses the selected session; the tab switcher's new tab does not. */
    @Test
    public void addressFieldOpensInSelectedOrNewSession() {
        MainActivity activity = start();
        type(activity, "a.org");
        // Tapping the shown url from the browser returns to the address field. Typing there
        // replaces the url of the selected session instead of adding a session, and a url that
        // already has a scheme is kept as typed.
        activity.findViewById(R.id.display_url).performClick();
        settle();
        type(activity, "https://b.org");
        assertEquals(1, sessions().getSessions().size());
        assertEquals("https://b.org", sessions().getSelectedSession().getUrl());

        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.browser_tabs);
        // The tab switcher's create button starts a blank entry, so the next typed address opens a
        // second session, and that session becomes the selected one.
        settle();
        activity.findViewById(R.id.create).performClick();
        settle();
        type(activity, "c.org");
        assertEquals(2, sessions().getSessions().size());
        assertEquals("http://c.org", sessions().getSelectedSession().getUrl());
    }

    @Test
    public void quickSitesFromDatabaseThenStore() {
        MainActivity activity = start();
        // On the first start the grid is seeded from the bundled database with six sites, and the
        // same six are written to QuicksStore.
        List<String> titles = gridTitles(activity);
        assertTrue(titles.toString(), titles.contains("Wikipedia"));
        assertEquals(6, titles.size());
        assertEquals(6, QuicksStore.INSTANCE.get(app()).size());

        // Long press, then remove: off the grid and the store.
        RecyclerView grid = activity.findViewById(R.id.quicks_grid);
        String removed = ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
        // A long press on a tile's container opens a PopupWindow menu, which latestPopup() fetches
        // from Robolectric.
        grid.getChildAt(0).findViewById(R.id.quick_container).performLongClick();
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.quicks_menu_remove).performClick();
        // Removal updates the grid later, so the test waits for the count to drop from 6 to 5
        // before it checks that the menu closed and the title is gone.
        waitUntil(() -> gridTitles(activity).size() == 5);
        assertFalse(menu.isShowing());
        assertFalse(gridTitles(activity).contains(removed));
        assertEquals(5, QuicksStore.INSTANCE.get(app()).size());
        // The add entry of the same menu does not add in place. It hands off to BookmarkActivity
        // with the shouldOpenQuickAdd extra set.
        grid.getChildAt(0).findViewById(R.id.quick_container).performLongClick();
        latestPopup().getContentView().findViewById(R.id.quicks_menu_add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("shouldOpenQuickAdd", false));

        // Later starts read the store, not the database.
        MainActivity again = start();
        assertFalse(gridTitles(again).contains(removed));
        RecyclerView grid2 = again.findViewById(R.id.quicks_grid);
        grid2.getChildAt(0).findViewById(R.id.quick_container).performClick();
        settle();
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("browser"));
        SimpleSite first = QuicksStore.INSTANCE.get(app()).get(0);
        assertEquals("http://" + first.getUrl(), sessions().getSelectedSession().getUrl());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void quickSitesFollowLocale() {
        // With the Korean locale the seeded grid holds a locale-specific title, so the seed list
        // depends on the configured locale.
        assertTrue(gridTitles(start()).contains("네이버"));
    }

    @Test
    public void bluPopupTiles() {
        MainActivity activity = start();
        TextView button = activity.findViewById(R.id.blu_button);
        // The button's label is compared with a literal, not with a string resource.
        assertEquals("Blu", button.getText().toString());
        PopupWindow popup = openBlu(activity);
        RecyclerView blu = popup.getContentView().findViewById(R.id.blu);
        List<String> tiles = new ArrayList<>();
        // Only the first four children are read. Their expected order is night, history, home
        // contents, clear data, built from resources so the check holds in any locale.
        for (int i = 0; i < 4; i++) {
            tiles.add(((TextView) blu.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals("[" + activity.getString(R.string.night) + ", " + activity.getString(R.string.history) + ", "
                + activity.getString(R.string.home_contents) + ", "
                + activity.getString(R.string.preference_category_clear_data) + "]", tiles.toString());

        // Night and history do nothing.
        blu.getChildAt(0).performClick();
        // getNextStartedActivity() pops Robolectric's queue of started intents, so null here shows
        // that neither tile started anything.
        blu.getChildAt(1).performClick();
        settle();
        assertTrue(popup.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The clear-data tile opens a dialog fragment rather than a new activity.
        blu.getChildAt(3).performClick();
        settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("clear-data-dialog"));

        // The home-contents tile starts SettingsActivity with shouldOpenContents true and
        // dismisses the popup, so the popup has to be reopened for the next step.
        blu.getChildAt(2).performClick();
        settle();
        Intent contents = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), contents.getComponent().getClassName());
        assertTrue(contents.getBooleanExtra("shouldOpenContents", false));
        assertFalse(popup.isShowing());

        popup = openBlu(activity);
        // The settings button starts SettingsActivity without the contents flag; getBooleanExtra's
        // default of false also covers an intent that lacks the extra.
        popup.getContentView().findViewById(R.id.settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.getBooleanExtra("shouldOpenContents", false));
        // Close dismisses at once, since the check follows with no settle().
        popup.getContentView().findViewById(R.id.close).performClick();
        assertFalse(popup.isShowing());
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible; settle() runs
        // before any view is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static SessionManager sessions() {
        // The manager is reached through the application's components, so every activity started
        // in a test shares it.
        return ContextKt.getComponents(app()).getSessionManager();
    }

    private static void type(MainActivity activity, String text) {
        EditText url = activity.findViewById(R.id.url_edit);
        url.setText(text);
        // Fires the field's editor action as the keyboard's Go key would, which is what submits
        // the text.
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
    }

    private static PopupWindow latestPopup() {
        // settle() comes first, so a popup shown by the preceding click is registered before the
        // latest popup is read.
        settle();
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static PopupWindow openBlu(MainActivity activity) {
        activity.findViewById(R.id.blu_button).performClick();
        PopupWindow popup = latestPopup();
        // Fails the test at once if the click showed no popup.
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Waits for the grid to fill, then gives the titles it shows. */
    private static List<String> gridTitles(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.quicks_grid);
        waitUntil(() -> grid.getChildCount() > 0);
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so a title the grid has not laid out is not included.
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }
}
