/*
 * Tests the quick-site tiles under Robolectric: the popup that lists them from the browser, the
 * rules of QuicksStore, and the spacing of the home grid. Tests start MainActivity, wait for the
 * grid to fill, then read tiles by title or position. The store test calls QuicksStore directly
 * with the application context before starting the activity that reads it.
 */
package org.mozilla.focus.quicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.bluehack.blu.R;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.activity.MainActivity;
import org.mozilla.focus.dock.IconManager;
import org.mozilla.focus.dock.SimpleSite;
import org.robolectric.Robolectric;

public class QuicksTest extends AppTestBase {

    @Test
    public void browserQuicksPopupShowsIconsOrLetters() {
        MainActivity activity = start();
        RecyclerView home = activity.findViewById(R.id.quicks_grid);
        // The home grid has to hold the six seeded sites before the icon check below.
        waitUntil(() -> home.getChildCount() == 6);
        // The fetcher asked IconManager for the icons the database has (google, not github).
        waitUntil(() -> IconManager.getInstance().contains(new SimpleSite("www.google.com")));

        EditText url = activity.findViewById(R.id.url_edit);
        url.setText("example.com");
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.browser_quicks);
        settle();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        RecyclerView grid = popup.getContentView().findViewById(R.id.quicks);
        assertEquals(6, grid.getChildCount());
        // Tiles 0 and 3 share a top and tile 4 sits lower, so the popup lays out four per row: six
        // sites fill one row and half of the next.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(3).getTop());
        assertTrue(grid.getChildAt(4).getTop() > grid.getChildAt(0).getTop());
        View google = tile(grid, "Google");
        // A site with a fetched icon shows the image and hides the letter.
        assertEquals(View.GONE, google.findViewById(R.id.tv_symbol).getVisibility());
        assertNotNull(((ImageView) google.findViewById(R.id.iv_icon)).getDrawable());
        TextView github = tile(grid, "GitHub").findViewById(R.id.tv_symbol);
        // A site without an icon shows the first letter of its title in lower case, "g" here.
        assertEquals(View.VISIBLE, github.getVisibility());
        assertEquals("g", github.getText().toString());

        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());
    }

    /** Same url kept once; the home shows at most eight; a store emptied after the first load stays empty. */
    @Test
    public void storeRules() {
        List<SimpleSite> sites = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            sites.add(new SimpleSite("site" + i + ".com"));
        }
        // Ten sites go in. Adding site0.com again keeps a single entry, and removing site9.com
        // leaves 9.
        QuicksStore.INSTANCE.addAll(app(), sites);
        QuicksStore.INSTANCE.add(app(), new SimpleSite("site0.com"));
        QuicksStore.INSTANCE.remove(app(), "site9.com");
        assertEquals(9, QuicksStore.INSTANCE.get(app()).size());
        assertTrue(QuicksStore.INSTANCE.contains("site0.com"));
        assertFalse(QuicksStore.INSTANCE.contains("site9.com"));

        RecyclerView grid = start().findViewById(R.id.quicks_grid);
        // The home caps the grid at eight of the nine sites, in store order with site0.com first.
        waitUntil(() -> grid.getChildCount() == 8);
        assertEquals("site0.com", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        for (SimpleSite site : QuicksStore.INSTANCE.get(app())) {
            QuicksStore.INSTANCE.remove(app(), site.getUrl());
        }
        // Marking the initial load done keeps the next start from seeding the emptied store again,
        // so the grid has zero children.
        QuicksStore.INSTANCE.setInitialLoaded(app(), true);
        RecyclerView empty = start().findViewById(R.id.quicks_grid);
        settle();
        assertEquals(0, empty.getChildCount());
        assertTrue(QuicksStore.INSTANCE.get(app()).isEmpty());
    }

    /** Four equal cells: the 8 px gaps and both edges are shared out over the columns. */
    @Test
    public void gridSpacing() {
        RecyclerView grid = start().findViewById(R.id.quicks_grid);
        waitUntil(() -> grid.getChildCount() == 6);
        // The spacing comes from the grid's first item decoration.
        RecyclerView.ItemDecoration spacing = grid.getItemDecorationAt(0);
        List<String> offsets = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Rect rect = new Rect();
            spacing.getItemOffsets(rect, grid.getChildAt(i), grid, new RecyclerView.State());
            offsets.add(rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom);
        }
        // Each cell gets 10 px of side offset, split so that neighbours add up to 8. Column 0 has
        // 8 and 2, column 1 has 6 and 4, and 2 + 6 = 8 between them. The first row gets 8 on top;
        // the second row gets 0, because the row above already has 8 at its bottom.
        assertEquals(Arrays.asList("8,8,2,8", "6,8,4,8", "4,8,6,8", "2,8,8,8", "8,0,2,8", "6,0,4,8"), offsets);
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static View tile(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.tv_title)).getText().toString())) {
                return child;
            }
        }
        // A missing title fails with its name instead of a later NullPointerException.
        throw new AssertionError("no tile " + title);
    }
}
