/*
 * Checks MainActivity's clear-data dialogs under Robolectric: the one opened from the browser or
 * the home, and the one shown when leaving from the home. Tests put a cookie in the platform
 * CookieManager and, where needed, load PAGE in a session, then press dialog buttons. Results are
 * read through the cookie, Robolectric's WebView and WebViewDatabase shadows, the session count
 * and the fragments left by tag. Settings decide which rows the dialog lists and what it clears,
 * and they are changed before the dialog opens.
 */
package org.mozilla.focus.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.R;
import org.mozilla.focus.activity.MainActivity;
import org.mozilla.focus.ext.ContextKt;
import org.mozilla.focus.fragment.BrowserFragment;
import org.mozilla.focus.fragment.UrlInputFragment;
import org.mozilla.focus.utils.Settings;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ClearDataTest extends AppTestBase {

    private static final String PAGE = "http://a.example/";

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static Dialog dialog(MainActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Gives null once the fragment is gone, so callers can use assertNull to check a
        // dismissal.
        return fragment == null ? null : fragment.getDialog();
    }

    private static List<String> rows(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.clear_data_items);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // The rows are sorted in natural string order, so the adapter's order does not matter and
        // an expected list must be written in sorted order.
        rows.sort(null);
        return rows;
    }

    private static boolean hasCookie() {
        // A null cookie string means no cookie is stored for PAGE.
        return CookieManager.getInstance().getCookie(PAGE) != null;
    }

    private static int sessionCount() {
        return ContextKt.getComponents(app()).getSessionManager().getSessions().size();
    }

    @Test
    public void clearDataDialogsClearOnlyTheChosenItems() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A VIEW intent sent to the running activity opens PAGE in the browser, and the
        // BrowserFragment cast below depends on that.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
        settle();
        // The cookie is set after the page loads and the form-data flag is reset, so later checks
        // see only what the dialog did.
        CookieManager.getInstance().setCookie(PAGE, "id=1");
        shadowOf(WebViewDatabase.getInstance(activity)).resetClearFormData();
        Settings settings = Settings.getInstance(activity);
        // With opened tabs and caches turned off, the dialog lists three rows and must leave the
        // session and the WebView cache in place.
        settings.setClearOpenedTabs(false);
        settings.setClearCaches(false);
        String tag = ClearDataDialogFragment.Companion.getFRAGMENT_TAG();

        // From the browser: cancel clears nothing, clear clears what is listed.
        BrowserFragment browser = (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("browser");
        browser.showClearDataDialog();
        settle();
        Dialog dialog = dialog(activity, tag);
        assertEquals(Arrays.asList(activity.getString(R.string.browsing_history),
                activity.getString(R.string.cookies_and_data), activity.getString(R.string.input_history)), rows(dialog));
        // Cancel dismisses the dialog and leaves the cookie and form data untouched.
        dialog.findViewById(R.id.bt_cancel).performClick();
        settle();
        assertNull(dialog(activity, tag));
        assertTrue(hasCookie());
        assertFalse(shadowOf(WebViewDatabase.getInstance(activity)).wasClearFormDataCalled());

        browser.showClearDataDialog();
        settle();
        dialog(activity, tag).findViewById(R.id.bt_clear).performClick();
        settle();
        // Clear removes the cookie, form data and the WebView's history, but skips the cache and
        // keeps the one session, because those two settings are off.
        assertFalse(hasCookie());
        assertTrue(shadowOf(WebViewDatabase.getInstance(activity)).wasClearFormDataCalled());
        WebView webView = activity.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertFalse(shadowOf(webView).wasClearCacheCalled());
        assertEquals(1, sessionCount());

        // From the home, with opened tabs chosen, no tab is left.
        settings.setClearOpenedTabs(true);
        // Back from the browser returns to the home, whose url_input fragment opens the same
        // dialog.
        activity.onBackPressed();
        settle();
        UrlInputFragment home = (UrlInputFragment) activity.getSupportFragmentManager().findFragmentByTag("url_input");
        home.showClearDataDialog();
        settle();
        dialog = dialog(activity, tag);
        assertTrue(rows(dialog).contains(activity.getString(R.string.opened_tabs)));
        // Now that opened tabs are chosen, clearing removes every session and the browser fragment
        // while the home stays.
        dialog.findViewById(R.id.bt_clear).performClick();
        settle();
        assertEquals(0, sessionCount());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("url_input"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("browser"));
    }

    @Test
    public void leavingFromTheHomeAsksToClearUntilToldNotTo() {
        String tag = ClearDataDialogExitFragment.Companion.getFRAGMENT_TAG();
        // The cookie is set before the first start, so each case can tell whether its button
        // cleared it.
        CookieManager.getInstance().setCookie(PAGE, "id=1");

        // Exit only closes the app.
        MainActivity activity = start();
        // Back on the home shows the exit dialog, whose target fragment is the home fragment.
        activity.onBackPressed();
        settle();
        DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertSame(activity.getSupportFragmentManager().findFragmentByTag("url_input"), exit.getTargetFragment());
        exit.getDialog().findViewById(R.id.bt_exit).performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertTrue(hasCookie());

        // Clear and exit clears, then closes.
        activity = start();
        activity.onBackPressed();
        settle();
        // Clear-and-exit empties the cookie store, then finishes.
        dialog(activity, tag).findViewById(R.id.bt_clear_and_exit).performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertFalse(hasCookie());

        // "Do not remind" keeps the dialog from showing again.
        activity = start();
        activity.onBackPressed();
        settle();
        Dialog dialog = dialog(activity, tag);
        // do_not_remind is ticked before exiting. The choice outlives the activity, so on the next
        // start back finishes with no dialog.
        dialog.findViewById(R.id.do_not_remind).performClick();
        dialog.findViewById(R.id.bt_exit).performClick();
        settle();
        activity = start();
        activity.onBackPressed();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(tag));
        assertTrue(activity.isFinishing());
    }
}
