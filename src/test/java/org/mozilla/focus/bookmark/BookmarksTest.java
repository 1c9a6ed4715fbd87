/*
 * Drives the bookmark screens through their menus, rows and popups as a user would, and checks the
 * list after each step. Bookmarks is filled through its static calls before any activity is built.
 * rows turns a list into one string in which a folder shows its title and a count (Work 1 holds C)
 * and a bookmark shows its title and URL, each ending in "|". row lays the RecyclerView out at
 * 1080x1920 before looking up a holder, so rows exist without a real window. menu selects an
 * options item and then settles. The first test restarts the app over the same saved data to check
 * that its changes persist.
 */
package org.mozilla.focus.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.R;
import org.mozilla.focus.activity.BookmarkActivity;
import org.mozilla.focus.activity.MainActivity;
import org.mozilla.focus.coin.Bookmark;
import org.mozilla.focus.dock.SimpleSite;
import org.mozilla.focus.fragment.AddToHomescreenDialogFragment;
import org.mozilla.focus.fragment.BrowserFragment;
import org.mozilla.focus.quicks.QuicksStore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

public class BookmarksTest extends AppTestBase {

    /** The list, a folder and up, a new folder, select and move, delete, tap, after a restart. */
    @Test
    public void listFoldersSelectMoveDeleteAndOpen() {
        // Folders list ahead of bookmarks: Fun, made later, still appears before A and B below.
        Bookmarks.makeDir(Bookmarks.INSTANCE.getRootNode(), "Work");
        Bookmarks.add("A", "http://a.com");
        Bookmarks.add("B", "http://b.com");
        // Entering Work puts C inside it; upDir returns to the root, so the activity opens there.
        Bookmarks.changeDir(Bookmarks.INSTANCE.getCurrentBookmarks().get(0));
        Bookmarks.add("C", "http://c.com");
        Bookmarks.upDir();

        ActivityController<BookmarkActivity> controller = Robolectric.buildActivity(BookmarkActivity.class).setup();
        BookmarkActivity activity = controller.get();
        settle();
        RecyclerView list = activity.findViewById(R.id.bookmarkList);
        assertEquals("Work 1|A http://a.com|B http://b.com|", rows(list));

        row(list, 0).performClick();
        settle();
        assertEquals("C http://c.com|", rows(list));
        assertEquals("Work", activity.getSupportActionBar().getTitle());
        // Inside a folder, home goes up one level instead of closing the screen, as isFinishing
        // confirms.
        menu(activity, android.R.id.home);
        assertEquals("Work 1|A http://a.com|B http://b.com|", rows(list));
        assertFalse(activity.isFinishing());

        menu(activity, R.id.createFolder);
        EditText name = top(activity).getView().findViewById(R.id.folderNameEditView);
        // An empty name is refused with an error and the form stays open; a name already used is
        // refused the same way.
        menu(activity, R.id.save);
        assertEquals("Please enter a folder name", String.valueOf(name.getError()));
        name.setText("Work");
        menu(activity, R.id.save);
        assertEquals("A folder with this name already exists", String.valueOf(name.getError()));
        name.setText("Fun");
        menu(activity, R.id.save);
        assertTrue(top(activity) instanceof BookmarksFragment);
        assertEquals("Work 1|Fun 0|A http://a.com|B http://b.com|", rows(list));
        // A folder's edit has no URL and saves its new title.
        row(list, 1).findViewById(R.id.more).performClick();
        settle();
        // Item 0 of the row's popup is edit.
        find(shadowOf(app()).getLatestPopupWindow().getContentView(), ListView.class).performItemClick(null, 0, 0);
        settle();
        ((EditText) top(activity).getView().findViewById(R.id.titleEditView)).setText("Play");
        menu(activity, R.id.save);
        // The return to the list is polled rather than checked once.
        waitUntil(() -> top(activity) instanceof BookmarksFragment);
        assertEquals("Work 1|Play 0|A http://a.com|B http://b.com|", rows(list));

        // Long clicks select A and B; with a selection, the options menu offers move and hides
        // create folder.
        row(list, 2).performLongClick();
        row(list, 3).performLongClick();
        RoboMenu options = new RoboMenu(activity);
        // The menu is built and prepared by hand in a RoboMenu so that each item's visibility can
        // be read.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, options);
        assertTrue(options.findItem(R.id.move).isVisible());
        assertFalse(options.findItem(R.id.createFolder).isVisible());
        menu(activity, R.id.move);
        RecyclerView folders = top(activity).getView().findViewById(R.id.bookmarkSelectFolderList);
        row(folders, 1).performClick(); // root, Work, Play
        settle();
        assertTrue(top(activity) instanceof BookmarksFragment);
        // Work now holds C plus the moved A and B, and the root keeps only the two folders.
        assertEquals("Work 3|Play 0|", rows(list));

        row(list, 0).performClick();
        settle();
        // Moved bookmarks follow the ones already in the folder.
        assertEquals("C http://c.com|A http://a.com|B http://b.com|", rows(list));
        row(list, 0).findViewById(R.id.more).performClick();
        settle();
        ListView items = find(shadowOf(app()).getLatestPopupWindow().getContentView(), ListView.class);
        items.performItemClick(null, 2, 0); // edit, move, delete
        settle();
        // Deleting C from its popup leaves A and B.
        assertEquals("A http://a.com|B http://b.com|", rows(list));

        // A tap on a bookmark starts MainActivity with its URL as data and finishes the bookmark
        // screen.
        row(list, 1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://b.com", open.getDataString());
        assertTrue(activity.isFinishing());
        controller.pause();

        // The saved data is kept but the app registry is emptied, and Application.onCreate runs
        // again, as a new process over the same data would.
        restartFirebase(false);
        app().onCreate();
        // Read from the data model, not the UI: Work keeps A and B after C was deleted.
        assertEquals("Work 2|Play 0|", rows(Bookmarks.INSTANCE.getCurrentBookmarks()));
        Bookmarks.changeDir(Bookmarks.INSTANCE.getCurrentBookmarks().get(0));
        assertEquals("A http://a.com|B http://b.com|", rows(Bookmarks.INSTANCE.getCurrentBookmarks()));

        // The intent captured from the tap is replayed into a new MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        settle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("browser"));
        assertEquals("http://b.com", org.mozilla.focus.ext.ContextKt.getComponents(main)
                .getSessionManager().getSelectedSession().getUrl());
    }

    /** The browser's edit opens the page's edit screen; title, URL, folder; home screen. */
    @Test
    public void editFromBrowserMovesToFolderAndPinsShortcut() {
        // Work exists so the folder picker has a row 1 to choose below.
        Bookmarks.makeDir(Bookmarks.INSTANCE.getRootNode(), "Work");
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://e.com"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        settle();
        BrowserFragment browser = (BrowserFragment) main.getSupportFragmentManager().findFragmentByTag("browser");
        browser.showAddBookmarkPopup();
        // The popup's edit icon starts BookmarkActivity; its intent is taken from the shadow and
        // built by hand.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_edit_bookmark).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();

        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, edit).setup().get();
        settle();
        View screen = top(activity).getView();
        EditText url = screen.findViewById(R.id.urlEditView);
        assertEquals("http://e.com", url.getText().toString());

        // The home icon opens the add-to-home-screen dialog; its title field sets the shortcut's
        // label.
        screen.findViewById(R.id.iv_home).performClick();
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AddToHomescreenDialogFragment.FRAGMENT_TAG);
        ((EditText) dialog.getDialog().findViewById(R.id.edit_title)).setText("Home E");
        dialog.getDialog().findViewById(R.id.addtohomescreen_dialog_add).performClick();
        settle();
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Home E", pinned.get(0).getShortLabel().toString());
        assertEquals("http://e.com", pinned.get(0).getIntent().getDataString());
        assertEquals(MainActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());

        ((EditText) screen.findViewById(R.id.titleEditView)).setText("E2");
        // A URL of only a space is refused like an empty one.
        url.setText(" ");
        menu(activity, R.id.save);
        waitUntil(() -> url.getError() != null);
        assertEquals("Please enter a URL", url.getError().toString());

        url.setText("http://e2.com");
        screen.findViewById(R.id.tv_parent_folder).performClick();
        settle();
        // Closing the picker returns to the edit screen without choosing a folder.
        menu(activity, R.id.close);
        assertTrue(top(activity) instanceof BookmarkEditFragment);
        top(activity).getView().findViewById(R.id.tv_parent_folder).performClick();
        settle();
        row(top(activity).getView().findViewById(R.id.bookmarkSelectFolderList), 1).performClick();
        settle();
        // Looked up again after the picker, so the checks read the edit screen as it is now.
        screen = top(activity).getView();
        assertEquals("root > Work", ((TextView) screen.findViewById(R.id.tv_parent_folder)).getText().toString());
        menu(activity, R.id.save);
        waitUntil(() -> top(activity) instanceof BookmarksFragment);
        RecyclerView list = activity.findViewById(R.id.bookmarkList);
        // The root lists only Work, as the edited bookmark now lives inside it.
        assertEquals("Work 1|", rows(list));
        row(list, 0).performClick();
        settle();
        assertEquals("E2 http://e2.com|", rows(list));
        // The bookmark counts under its new URL alone, and adding that URL again adds nothing.
        assertTrue(Bookmarks.contains("http://e2.com"));
        assertFalse(Bookmarks.contains("http://e.com"));
        // add returns false for a URL that is already bookmarked.
        assertFalse(Bookmarks.add("E2", "http://e2.com"));
    }

    /** The home's quick menu opens the quick add form; an empty URL is refused. */
    @Test
    public void quickAddSavesQuickSiteAndCloses() {
        // The shouldOpenQuickAdd extra makes BookmarkActivity open the quick add form directly.
        Intent intent = new Intent(app(), BookmarkActivity.class).putExtra("shouldOpenQuickAdd", true);
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        settle();
        View screen = top(activity).getView();
        assertTrue(top(activity) instanceof QuickAddFragment);
        EditText url = screen.findViewById(R.id.urlEditView);
        ((EditText) screen.findViewById(R.id.titleEditView)).setText("Quick");
        menu(activity, R.id.save);
        waitUntil(() -> url.getError() != null);
        assertEquals("Please enter a URL", url.getError().toString());
        assertFalse(activity.isFinishing());

        url.setText("http://q.com");
        menu(activity, R.id.save);
        // A successful save finishes the activity.
        waitUntil(activity::isFinishing);
        boolean saved = false;
        // Any stored quick site with both the URL and the title passes.
        for (SimpleSite site : QuicksStore.INSTANCE.get(app())) {
            saved |= site.getUrl().equals("http://q.com") && "Quick".equals(site.getTitle());
        }
        assertTrue(saved);
    }

    /** The edit saves the URL with its letters as they are. */
    @Test
    public void editKeepsTheUrlsCase() {
        // Upper-case letters in the path and the query are what the test checks.
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://e.com/Page?Q=A"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        settle();
        ((BrowserFragment) main.getSupportFragmentManager().findFragmentByTag("browser")).showAddBookmarkPopup();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_edit_bookmark).performClick();
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        // Saved with the prefilled values unchanged.
        menu(activity, R.id.save);
        waitUntil(() -> top(activity) instanceof BookmarksFragment);
        assertTrue(Bookmarks.contains("http://e.com/Page?Q=A"));
    }

    /**
     * Calls onMenuItemSelected with a RoboMenuItem that carries only the id, so handlers that
     * switch on the item id run as from a real tap.
     */
    private static void menu(AppCompatActivity activity, int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        settle();
    }

    /**
     * The fragment in the container is the screen on top.
     */
    private static Fragment top(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View row(RecyclerView list, int position) {
        // Measured and laid out on each call so the holder for the position is bound; a position
        // that is not laid out has no holder, and the lookup would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rows(RecyclerView list) {
        StringBuilder shown = new StringBuilder();
        // Every adapter position is read, with a fresh layout for each row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            shown.append(((TextView) row.findViewById(R.id.bookmark_item_title)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.bookmark_item_subtitle)).getText()).append('|');
        }
        return shown.toString();
    }

    /**
     * Same format as the list version, built from the data model so it can be checked with no
     * screen open.
     */
    private static String rows(List<Node<Bookmark>> nodes) {
        StringBuilder shown = new StringBuilder();
        for (Node<Bookmark> node : nodes) {
            shown.append(node.data.title).append(' ')
                    .append(node.isFolder ? node.subKey : node.data.url).append('|');
        }
        return shown.toString();
    }

    /**
     * Depth-first; returns the first view of the type, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
