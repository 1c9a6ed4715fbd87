/*
 * Drives the browser screen's Blu popup list under Robolectric. openPage starts MainActivity on a
 * view intent and keeps the browser fragment found by its tag. openPopup taps the bottom bar's Blu
 * item, checks that thirteen rows are laid out and returns the list. tap reopens the popup for
 * each tile, so every action starts from a fresh popup. Rows are addressed by the adapter
 * positions in the constants. Results are read from the session, the web view's shadow, started
 * intents, toasts, stored settings and the Firebase report nodes.
 */
package org.mozilla.focus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;

import mozilla.components.browser.session.Session;

import net.bluehack.blu.R;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.activity.BookmarkActivity;
import org.mozilla.focus.activity.MainActivity;
import org.mozilla.focus.activity.SettingsActivity;
import org.mozilla.focus.coin.AdReport;
import org.mozilla.focus.coin.BankManager;
import org.mozilla.focus.coin.BlockManager;
import org.mozilla.focus.coin.BluStore;
import org.mozilla.focus.coin.CustomBlockManager;
import org.mozilla.focus.coin.FirebaseDatabaseHelper;
import org.mozilla.focus.coin.TimeUtil;
import org.mozilla.focus.ext.ContextKt;
import org.mozilla.focus.privacy.ClearDataDialogFragment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The browser screen's Blu popup, opened from the bottom bar of a page opened by a link. */
public class BrowserPopupTest extends AppTestBase {

    // Adapter positions: header, the ten tiles in the order BluPopupInBrowser adds them, the rows.
    private static final int ADD_BOOKMARK = 1, BOOKMARKS = 2, FIND = 3, DESKTOP = 4, SHARE = 5,
            NIGHT = 6, CLEAR_DATA = 7, FULL_SCREEN = 8, TRANSLATE = 9, MOVE_TOP = 10, REPORT = 11, NAV = 12;

    /**
     * Set by openPage, and the helpers below read it, so openPage must run first.
     */
    private MainActivity activity;
    private BrowserFragment browser;

    private void openPage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        // The fragment is kept so the clear-data dialog's target can be compared with it.
        browser = (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("browser");
    }

    private Session session() {
        return ContextKt.getComponents(activity).getSessionManager().getSelectedSession();
    }

    private WebView webView() {
        return activity.findViewById(R.id.webview);
    }

    private PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** Taps the bottom bar's Blu item; returns the popup's list once laid out. */
    private RecyclerView openPopup() {
        activity.findViewById(R.id.browser_blu).performClick();
        settle();
        assertTrue(popup().isShowing());
        RecyclerView list = popup().getContentView().findViewById(R.id.blu);
        // 13 = header + 10 tiles + the report row + the nav row. Any other count would shift every
        // position constant.
        assertEquals(13, list.getChildCount());
        return list;
    }

    private View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, which the
        // 13-child check in openPopup rules out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position) {
        row(openPopup(), position).performClick();
        settle();
    }

    @Test
    public void eachTileDoesWhatItsTitleSays() {
        openPage("http://example.com/page");
        tap(FIND);
        // Find shows the in-page bar and closes the popup.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.find_in_page).getVisibility());
        assertFalse(popup().isShowing());

        tap(DESKTOP);
        assertTrue(session().getDesktopMode());
        // Desktop mode switches the user agent to one containing X11.
        assertTrue(webView().getSettings().getUserAgentString().contains("X11"));
        tap(DESKTOP);
        assertFalse(session().getDesktopMode());
        // Each desktop toggle reloads the page, so two toggles give two reloads.
        assertEquals(2, shadowOf(webView()).getReloadInvocations());

        tap(SHARE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps a send intent in a chooser, and the page URL travels as EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://example.com/page", send.getStringExtra(Intent.EXTRA_TEXT));

        tap(FULL_SCREEN);
        assertTrue(BluStore.getFullScreen(activity));
        tap(FULL_SCREEN);
        assertFalse(BluStore.getFullScreen(activity));

        webView().scrollTo(0, 500);
        tap(MOVE_TOP);
        // Move to top scrolls the web view back to 0 from 500.
        assertEquals(0, webView().getScrollY());

        tap(BOOKMARKS);
        assertEquals(BookmarkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tap(ADD_BOOKMARK);
        // Add bookmark replaces the Blu popup with the add-bookmark popup, which must be dismissed
        // before the next tap.
        assertTrue(popup().isShowing());
        assertNotNull(popup().getContentView().findViewById(R.id.iv_bookmark));
        popup().dismiss();

        tap(CLEAR_DATA);
        // The dialog's target is compared by identity with the fragment kept in openPage.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(
                ClearDataDialogFragment.Companion.getFRAGMENT_TAG()).getTargetFragment() == browser);

        tap(NIGHT);
        // Night mode only shows the preparing notice and leaves the popup open.
        assertTrue(toastIs(R.string.preparing_notice));
        assertTrue(popup().isShowing());

        tap(TRANSLATE);
        // Translate loads a translation page that carries the encoded page URL.
        assertTrue(webView().getUrl().startsWith("https://translate.google.com/"));
        assertTrue(webView().getUrl().contains(Uri.encode("http://example.com/page")));
    }

    @Test
    public void headerSwitchBlocksThePaidHostAndRefusesWithTooFewCoins() throws IOException {
        openPage("http://www.example.com/");
        CustomBlockManager blocks = CustomBlockManager.getInstance();
        RecyclerView list = openPopup();
        // The header row shows the page's host, which is the host a block covers.
        assertEquals("www.example.com", ((TextView) row(list, 0).findViewById(R.id.block_site)).getText().toString());
        // The balance before blocking, so the charge can be seen arriving later.
        long coins = BankManager.getInstance().getCurrentCoin();
        // Not blocked yet: a resource-ad host loads and the page gets no style.
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Waits for the block lists, so the null below means the host is not blocked yet rather
        // than that the lists are missing.
        waitUntil(() -> BlockManager.getInstance().shouldBlockResource("ads.example.com"));
        assertNull(client.shouldInterceptRequest(webView(), request("http://ads.example.com/ad.js")));
        client.onPageFinished(webView(), "http://www.example.com/");
        // No script is run before the block, so the page gets no hiding style.
        assertNull(shadowOf(webView()).getLastEvaluatedJavascript());

        row(list, 0).performClick();
        settle();
        assertTrue(blocks.shouldBlock("www.example.com", TimeUtil.getTimestamp()));
        // Blocked: the resource-ad host gets an empty response, another host loads, and the page
        // gets a style that hides its display ads.
        assertEquals(-1, client.shouldInterceptRequest(webView(), request("http://ads.example.com/ad.js")).getData().read());
        assertNull(client.shouldInterceptRequest(webView(), request("http://cdn.example.net/app.js")));
        client.onPageFinished(webView(), "http://www.example.com/");
        assertTrue(shadowOf(webView()).getLastEvaluatedJavascript().contains("div.ad-banner, #top-ad { display: none !important; }"));
        // The charge lands in the background, so the balance is polled until it drops.
        waitUntil(() -> BankManager.getInstance().getCurrentCoin() < coins);
        popup().dismiss();
        // Reopening the popup rebuilds the header with the switch's on title.
        list = openPopup();
        assertEquals(activity.getString(R.string.ad_block_on),
                ((TextView) row(list, 0).findViewById(R.id.block_switch_title)).getText().toString());

        // The second tap unblocks the host.
        row(list, 0).performClick();
        settle();
        assertFalse(blocks.shouldBlock("www.example.com", TimeUtil.getTimestamp()));

        // The block paid above leaves too few coins for another.
        row(list, 0).performClick();
        settle();
        assertFalse(blocks.shouldBlock("www.example.com", TimeUtil.getTimestamp()));
        // A refusal shows a toast and leaves the switch unchecked.
        assertTrue(toastIs(R.string.browser_block_refused));
        assertFalse(((android.widget.Switch) row(list, 0).findViewById(R.id.block_switch)).isChecked());
    }

    @Test
    public void reportAdTellsTheStatusAndCoinRowThePreparingNotice() {
        openPage("http://ads.example.com/");
        // The same row view is reused for all three taps, with no reopening in between.
        View row = row(openPopup(), REPORT);
        row.findViewById(R.id.report_ad).performClick();
        // The report answer is asynchronous, so the toast is polled.
        waitUntil(() -> toastIs(R.string.browser_report_done));
        // A link followed to another host: the page's client moves the session there.
        shadowOf(webView()).getWebViewClient().onPageStarted(webView(), "http://news.example.org/", null);
        row.findViewById(R.id.report_ad).performClick();
        waitUntil(() -> toastIs(R.string.browser_report_accepted));
        // The report is stored under the host with its dots replaced by ?, as news?example?org.
        waitUntil(() -> reported("news?example?org"));
        row.findViewById(R.id.report_ad).performClick();
        // A third tap on the same host finds the stored report and answers that it is processing.
        waitUntil(() -> toastIs(R.string.browser_report_processing));

        row.findViewById(R.id.blu_coin).performClick();
        // The coin button only shows the preparing notice.
        assertTrue(toastIs(R.string.preparing_notice));
    }

    private boolean toastIs(int text) {
        return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean reported(String key) {
        boolean[] found = {false};
        // Reads ads/en/<key>, under the en language node.
        FirebaseDatabaseHelper.getInstance().getDatabaseReport().child("ads").child("en").child(key)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        found[0] = snapshot.getValue() != null;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Idling the main looper delivers the listener's answer before found is returned. If no
        // answer has arrived, false is returned and the caller's waitUntil asks again.
        shadowOf(Looper.getMainLooper()).idle();
        return found[0];
    }

    @Test
    public void backAndForwardGreyedUnlessPossibleCloseAndSettings() {
        openPage("http://ads.example.com/");
        RecyclerView list = openPopup();
        // Nothing to go back or forward to: both greyed.
        ImageView back = row(list, NAV).findViewById(R.id.backImage);
        ImageView forward = row(list, NAV).findViewById(R.id.forwardImage);
        // A colour filter marks a greyed button, and no filter marks a usable one.
        assertNotNull(back.getColorFilter());
        assertNotNull(forward.getColorFilter());
        row(list, NAV).findViewById(R.id.close).performClick();
        assertFalse(popup().isShowing());

        // Two history entries give a back step but no forward one.
        shadowOf(webView()).pushEntryToHistory("http://ads.example.com/");
        shadowOf(webView()).pushEntryToHistory("http://ads.example.com/2");
        list = openPopup();
        back = row(list, NAV).findViewById(R.id.backImage);
        forward = row(list, NAV).findViewById(R.id.forwardImage);
        assertNull(back.getColorFilter());
        assertNotNull(forward.getColorFilter());
        row(list, NAV).findViewById(R.id.back).performClick();
        assertEquals("http://ads.example.com/", webView().getUrl());
        // The same ImageViews are updated in place, so after going back the greying flips: back is
        // greyed and forward is enabled.
        assertNotNull(back.getColorFilter());
        assertNull(forward.getColorFilter());
        row(list, NAV).findViewById(R.id.forward).performClick();
        assertEquals("http://ads.example.com/2", webView().getUrl());

        row(list, NAV).findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tilesFiveToARowBetweenFullWidthRowsDraggedByLongPress() {
        openPage("http://example.com/");
        RecyclerView list = openPopup();
        // Rows 1 to 10 are tiles of span 1, five to a row, while the header and the later rows
        // span all 5. Worked: position 7 gives span index (7 − 1) % 5 = 1.
        for (int position = 0; position < 13; position++) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) row(list, position).getLayoutParams();
            boolean tile = position >= 1 && position <= 10;
            assertEquals(tile ? 1 : 5, params.getSpanSize());
            assertEquals(tile ? (position - 1) % 5 : 0, params.getSpanIndex());
        }
        // GridInsetDecoration: one inset inside, doubled on the outer edges, four times at the bottom.
        assertEquals("2 2 1 1", insets(list, 1));
        // Position 1 opens the first row, so its left and top are doubled to 2. Position 10 ends
        // the second row, so its right is doubled to 2 and its bottom is four times, 4.
        assertEquals("1 1 2 4", insets(list, 10));
        assertEquals("0 3 0 3", insets(list, NAV));

        View tile = row(list, ADD_BOOKMARK);
        float x = tile.getX() + tile.getWidth() / 2f, y = tile.getY() + tile.getHeight() / 2f;
        // A down at the tile's centre comes before the long click, as in a real press.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        assertTrue(tile.performLongClick());
        for (int i = 1; i <= 13; i++) {
            // Thirteen moves of a tenth of a tile width each carry the touch 1.3 widths right,
            // past the next tile's centre.
            touch(list, MotionEvent.ACTION_MOVE, x + i * tile.getWidth() / 10f, y);
        }
        touch(list, MotionEvent.ACTION_UP, x, y);
        settle();
        // After the drop the bookmarks tile sits at position 1, so the two tiles swapped places.
        assertEquals(activity.getString(R.string.menu_bookmarks),
                ((TextView) row(list, ADD_BOOKMARK).findViewById(R.id.tv_title)).getText().toString());
    }

    private static String insets(RecyclerView list, int position) {
        View view = list.findViewHolderForAdapterPosition(position).itemView;
        RecyclerView.LayoutManager grid = list.getLayoutManager();
        return grid.getLeftDecorationWidth(view) + " " + grid.getTopDecorationHeight(view) + " "
                + grid.getRightDecorationWidth(view) + " " + grid.getBottomDecorationHeight(view);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time share one moment for each synthetic step.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aHostDoneAsAStoredReportIsDone() {
        openPage("http://news.example.org/");
        AdReport report = new AdReport();
        report.url = "news?example?org";
        // A done report stored under the host key makes the first tap answer done.
        FirebaseDatabaseHelper.getInstance().getDatabaseReport().child("ads_done/en/news?example?org").setValue(report);
        row(openPopup(), REPORT).findViewById(R.id.report_ad).performClick();
        waitUntil(() -> toastIs(R.string.browser_report_done));
    }
}
