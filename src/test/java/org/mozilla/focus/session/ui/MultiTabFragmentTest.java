/*
 * Robolectric tests of the tab switcher, a fragment tagged "multi_tab" that the browser_tabs
 * button opens over MainActivity, with one ViewPager card per tab. Each test first calls
 * openThreePages, which sets the activity field that the other helpers read. The tests then work
 * through the switcher's views: card finds a laid-out page by the URL it shows, shown finds the
 * page at the pager's scroll position, and indicator reads the "position / count" label. The
 * checks compare these views with the session manager's sessions and selected session, and they
 * treat a null switcher() as the switcher being closed.
 */
package org.mozilla.focus.session.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mozilla.components.browser.session.Session;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.R;
import org.mozilla.focus.activity.MainActivity;
import org.mozilla.focus.bookmark.Bookmarks;
import org.mozilla.focus.coin.SiteManager;
import org.mozilla.focus.ext.ContextKt;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Pins the screen to 360 by 640 dp at xhdpi, so card sizes, pager scroll positions and drag
 * distances come out the same on every run.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MultiTabFragmentTest extends AppTestBase {

    private static final String[] URLS = {"http://a.example/", "http://b.example/", "http://c.example/"};

    /**
     * Set only by openThreePages; every helper that reads it needs that call first in the test.
     */
    private MainActivity activity;

    /** Starts the app and opens the three pages as viewed links; the last one is selected. */
    private List<Session> openThreePages() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        for (String url : URLS) {
            // Each URL reaches the running activity as a new VIEW intent and gets its own session;
            // the tests take tabs.get(i) to be the session of URLS[i].
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            settle();
        }
        return sessions();
    }

    private List<Session> sessions() {
        return ContextKt.getComponents(activity).getSessionManager().getSessions();
    }

    private Session selected() {
        return ContextKt.getComponents(activity).getSessionManager().getSelectedSession();
    }

    private View switcher() {
        MultiTabFragment fragment = (MultiTabFragment) activity.getSupportFragmentManager().findFragmentByTag("multi_tab");
        // Null once the fragment is gone from the manager, which the tests read as the switcher
        // being closed.
        return fragment == null ? null : fragment.getView();
    }

    private View openSwitcher() {
        activity.findViewById(R.id.browser_tabs).performClick();
        settle();
        return switcher();
    }

    private static String indicator(View switcher) {
        return ((TextView) switcher.findViewById(R.id.indicator_tv)).getText().toString();
    }

    /** The pager's card showing this URL. */
    private static View card(View switcher, String url) {
        ViewGroup pager = switcher.findViewById(R.id.viewpager);
        // Only pages the pager holds as children at this moment are searched; a URL with no such
        // page fails with an AssertionError rather than returning null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (url.equals(((TextView) page.findViewById(R.id.url)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no card for " + url);
    }

    /** The URL on the card that the pager shows now. */
    private static String shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The current page is the one whose left edge, less the pager's left padding, equals
            // the scroll offset; e.g. with zero padding and pages 720 pixels apart, scrollX 720
            // picks the page whose left is 720.
            if (page.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.url)).getText().toString();
            }
        }
        throw new AssertionError("no card at " + pager.getScrollX());
    }

    @Test
    public void switcherPagesTabsAndActsOnThem() {
        List<Session> tabs = openThreePages();
        View switcher = openSwitcher();
        // The label counts from 1, so the first of three pages reads "1 / 3".
        assertEquals("1 / 3", indicator(switcher));
        ViewPager pager = switcher.findViewById(R.id.viewpager);
        View first = card(switcher, URLS[2]);
        // The selected tab comes first, with the picture just taken of its page.
        assertSame(SiteManager.getInstance().getScreenshot(tabs.get(2).getId()),
                ((BitmapDrawable) ((ImageView) first.findViewById(R.id.image)).getDrawable()).getBitmap());
        // The selected tab's card lies to the left of the first-opened tab's card, that is,
        // earlier in the pager.
        assertTrue(first.getLeft() < card(switcher, URLS[0]).getLeft());

        pager.setCurrentItem(1);
        settle();
        assertEquals("2 / 3", indicator(switcher));

        // Bookmarking and sharing the first page's tab.
        card(switcher, URLS[0]).findViewById(R.id.bookmark).performClick();
        assertTrue(Bookmarks.contains(URLS[0]));
        card(switcher, URLS[0]).findViewById(R.id.share).performClick();
        // Share starts a chooser; the SEND intent, with the page URL as its text, is carried
        // inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(URLS[0], share.getStringExtra(Intent.EXTRA_TEXT));

        pager.setCurrentItem(0);
        settle();
        // Back on page 0, closing the selected tab from its card removes its session and drops the
        // count to two, while the switcher stays open.
        card(switcher, URLS[2]).findViewById(R.id.close).performClick();
        settle();
        assertEquals("1 / 2", indicator(switcher));
        assertEquals(2, sessions().size());
        assertFalse(sessions().contains(tabs.get(2)));
        // Each remaining tab has its own page, and opening the second one selects it.
        assertEquals(URLS[0], shown(pager));
        // Jumping without smooth scrolling leaves scrollX at the page's position, so shown() can
        // match it.
        pager.setCurrentItem(1, false);
        settle();
        assertEquals("2 / 2", indicator(switcher));
        assertEquals(URLS[1], shown(pager));
        // A tap on a card's drag_layout selects that tab and closes the switcher.
        card(switcher, URLS[1]).findViewById(R.id.drag_layout).performClick();
        settle();
        assertNull(switcher());
        assertSame(tabs.get(1), selected());

        // The next time the bookmarked tab shows the filled icon.
        switcher = openSwitcher();
        assertEquals("1 / 2", indicator(switcher));
        // Only the URL bookmarked earlier in this test shows bookmark_fill.
        assertEquals(View.VISIBLE, card(switcher, URLS[0]).findViewById(R.id.bookmark_fill).getVisibility());
        assertEquals(View.GONE, card(switcher, URLS[1]).findViewById(R.id.bookmark_fill).getVisibility());
        // Back closes the switcher.
        activity.onBackPressed();
        settle();
        assertNull(switcher());
    }

    @Test
    public void switcherOpensTabClosesAllAndCreatesTab() {
        List<Session> tabs = openThreePages();
        View switcher = openSwitcher();
        // The tapped card is not the selected tab here, so selecting it must also load its URL
        // into the WebView.
        card(switcher, URLS[0]).findViewById(R.id.drag_layout).performClick();
        settle();
        assertNull(switcher());
        assertSame(tabs.get(0), selected());
        assertEquals(URLS[0], shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        switcher = openSwitcher();
        switcher.findViewById(R.id.create).performClick();
        settle();
        EditText address = activity.findViewById(R.id.url_edit);
        address.setText("d.example");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
        assertEquals(4, sessions().size());
        assertEquals("http://d.example", selected().getUrl());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("browser"));

        switcher = openSwitcher();
        assertEquals("1 / 4", indicator(switcher));
        switcher.findViewById(R.id.closeAll).performClick();
        // closeAll only asks; the positive button of the dialog it raises does the closing, after
        // which no session is left and the URL input fragment replaces the switcher.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(sessions().isEmpty());
        assertNull(switcher());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("url_input"));
    }

    /**
     * Sends a straight upward swipe from the layout's centre: a press, a move halfway up, a move
     * the full distance, then a release, each 50 ms apart, followed by settle.
     */
    private static void drag(View layout, float up) {
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - up / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - up, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - up, 0));
        settle();
    }

    @Test
    public void onlyDraggingTheCardUpAndOffClosesItsTab() {
        openThreePages();
        View switcher = openSwitcher();
        View layout = card(switcher, URLS[2]).findViewById(R.id.drag_layout);
        assertTrue(layout.getHeight() > 0);
        // A short drag puts the card back; a drag up by half its height closes the tab.
        drag(layout, layout.getHeight() / 4f);
        assertEquals(3, sessions().size());
        assertEquals("1 / 3", indicator(switcher));
        // E.g. for a layout 400 pixels tall the first drag goes 100 pixels and this one 200;
        // closing a tab this way leaves the switcher open with its count updated.
        drag(layout, layout.getHeight() / 2f);
        assertEquals(2, sessions().size());
        assertFalse(sessions().stream().anyMatch(s -> s.getUrl().equals(URLS[2])));
        assertEquals("1 / 2", indicator(switcher));
        assertNotNull(switcher());
    }

    /** Closed by back or by a tap on a page, the switcher takes its pages with it. */
    @Test
    public void closedSwitcherLeavesNoPages() {
        openThreePages();
        openSwitcher();
        activity.onBackPressed();
        settle();
        // The second way of closing, a tap on a page, runs on a freshly opened switcher after the
        // back press.
        card(openSwitcher(), URLS[0]).findViewById(R.id.drag_layout).performClick();
        settle();
        assertNull(switcher());
        // Once the switcher has been closed both ways, no fragment left in the activity's manager
        // may be a CommonFragment.
        for (Object page : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(page instanceof CommonFragment);
        }
    }
}
