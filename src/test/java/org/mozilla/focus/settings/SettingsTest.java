/*
 * Robolectric tests of the settings screens: the settings reached from the app's popups, the
 * settings list itself and the clear-data screen. The helpers click and find locate settings rows
 * by their visible text under R.id.container, and current returns the fragment now in that
 * container. The first test follows the popup into SettingsActivity and turns on block-all-ads. It
 * then checks the effects of that switch on Settings, the Telemetry log, CustomBlockManager, the
 * WebView's request interception and the popup header. The other tests check that info entries
 * start InfoActivity, that help and privacy entries open sessions and finish settings, and that
 * the clear-data boxes load from and save to Settings.
 */
package org.mozilla.focus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import mozilla.components.browser.session.SessionManager;

import net.bluehack.blu.R;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.activity.InfoActivity;
import org.mozilla.focus.activity.MainActivity;
import org.mozilla.focus.activity.SettingsActivity;
import org.mozilla.focus.adcrawl.ui.AdCrawlsFragment;
import org.mozilla.focus.coin.BlockManager;
import org.mozilla.focus.coin.CustomBlockManager;
import org.mozilla.focus.ext.ContextKt;
import org.mozilla.focus.utils.Settings;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    @Test
    public void popupsOpenSettingsWhereBlockAllAdsHoldsTheHeader() throws IOException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        home.findViewById(R.id.blu_button).performClick();
        settle();
        // From the home screen, the settings item in the blu_button popup must start
        // SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), clickSettings(home).getComponent().getClassName());

        // A second MainActivity started with a VIEW intent opens that page in the browser, where
        // the browser_blu button opens the popup; the settings intent from that popup drives the
        // rest of the test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.example.com/"))).setup().get();
        settle();
        main.findViewById(R.id.browser_blu).performClick();
        settle();
        Intent intent = clickSettings(main);

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity settings = controller.get();
        settle();
        click(settings, R.string.preference_category_advanced);
        // The ad crawl row is only asserted once the advanced category is showing.
        assertTrue(current(settings) instanceof AdvancedSettingsFragment);
        assertNotNull(find(settings, R.string.preference_ad_crawl));
        click(settings, R.string.label_block_all_ads);
        assertTrue(Settings.getInstance(app()).shouldBlockAllAds());
        // Only the last Telemetry entry is compared, and it must record the switch just turned on.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Telemetry");
        assertEquals("setting changed: pref_key_block_all_ads = true", events.get(events.size() - 1).msg);
        click(settings, R.string.preference_ad_crawl);
        assertTrue(current(settings) instanceof AdCrawlsFragment);
        // A back press followed by the home item must together bring the list back to
        // BluSettingsFragment.
        settings.onBackPressed();
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        assertTrue(current(settings) instanceof BluSettingsFragment);
        controller.pause();
        // After the pause, even a host set up nowhere in this test is blocked, as block-all-ads
        // asks.
        assertTrue(CustomBlockManager.getInstance().shouldBlock("any.example.org", 0));
        // Every page is blocked: a resource-ad host gets an empty response, another host loads,
        // and a page with no display ad block gets no style.
        WebView page = main.findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Polls, because BlockManager may not yet report the ad host when the test gets here.
        waitUntil(() -> BlockManager.getInstance().shouldBlockResource("ad.doubleclick.net"));
        // read() giving -1 on the first byte means the intercepted response has an empty body; a
        // null response, as for the CDN script, lets the WebView load the resource itself.
        assertEquals(-1, client.shouldInterceptRequest(page, request("https://ad.doubleclick.net/a.gif")).getData().read());
        assertNull(client.shouldInterceptRequest(page, request("https://cdn.example.net/app.js")));
        client.onPageFinished(page, "http://ads.example.com/");
        assertNull(shadowOf(page).getLastEvaluatedJavascript());

        // The popup's header shows the page blocked and a tap can't change it.
        main.findViewById(R.id.browser_blu).performClick();
        settle();
        // The header is looked up in the app's newest popup window, the one the click just opened.
        View header = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.block_header);
        Switch headerSwitch = header.findViewById(R.id.block_switch);
        assertTrue(headerSwitch.isChecked());
        header.performClick();
        settle();
        assertTrue(headerSwitch.isChecked());
    }

    @Test
    public void entriesOpenInfoPagesOrSessions() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        // find returns null for text that is not shown, so the homescreen tips row must be absent.
        assertNull(find(settings, R.string.label_homescreen_tips));
        click(settings, R.string.label_about);
        assertInfo(settings, R.string.about_text);
        click(settings, R.string.label_rights);
        assertInfo(settings, R.string.rights_text);
        // Info pages start another activity and leave settings running.
        assertFalse(settings.isFinishing());

        click(settings, R.string.label_help);
        // Unlike the info entries, help finishes settings and opens the support page as the
        // selected session.
        assertTrue(settings.isFinishing());
        assertEquals("https://support.mozilla.org/kb/what-firefox-focus-android",
                sessions().getSelectedSession().getUrl());

        // A new SettingsActivity is needed because the first one is finishing; the privacy notice
        // adds a second session and selects it.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        click(again, R.string.label_privacy_notice);
        assertTrue(again.isFinishing());
        assertEquals(2, sessions().getSessions().size());
        assertEquals("https://docs.example/privacy_notice/index.html",
                sessions().getSelectedSession().getUrl());
    }

    @Test
    public void clearDataBoxesStartFromSettingsAndSave() {
        // These values are stored before the activity exists, so the boxes must show them; opened
        // tabs is not set here and starts checked.
        Settings.getInstance(app()).setClearPasswords(true);
        Settings.getInstance(app()).setClearCaches(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        click(settings, R.string.preference_clear_data);
        Fragment fragment = current(settings);
        CheckBox passwords = settings.findViewById(R.id.clear_passwords);
        CheckBox caches = settings.findViewById(R.id.clear_caches);
        CheckBox tabs = settings.findViewById(R.id.clear_opened_tabs);
        assertTrue(passwords.isChecked());
        assertFalse(caches.isChecked());
        assertTrue(tabs.isChecked());

        caches.performClick();
        tabs.performClick();
        // Clicking the boxes does not write Settings by itself, so opened tabs still reads true
        // until save.
        assertTrue(Settings.getInstance(app()).shouldClearOpenedTabs());
        // The fragment must handle save, confirm it with a toast and then store each box's state:
        // caches now on, opened tabs off, passwords unchanged.
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.save)));
        assertEquals(app().getString(R.string.preference_save_confirmation), ShadowToast.getTextOfLatestToast());
        assertTrue(Settings.getInstance(app()).shouldClearCaches());
        assertFalse(Settings.getInstance(app()).shouldClearOpenedTabs());
        assertTrue(Settings.getInstance(app()).shouldClearPasswords());
    }

    private static SessionManager sessions() {
        return ContextKt.getComponents(app()).getSessionManager();
    }

    private static Intent clickSettings(Activity activity) {
        // Clicks the settings item in the app's newest popup window, then returns the next
        // activity the given activity started, taking that intent off its queue.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.settings).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertInfo(Activity settings, int textResId) {
        // Builds InfoActivity from the intent that settings started and compares its info_text
        // with the given string.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        assertEquals(app().getString(textResId), ((TextView) info.findViewById(R.id.info_text)).getText().toString());
    }

    private static Fragment current(SettingsActivity settings) {
        // settle runs first, so the fragment reflects the last tap.
        settle();
        return settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the row of the settings list that shows the text. */
    private static void click(SettingsActivity settings, int textResId) {
        View view = find(settings.findViewById(R.id.container), app().getString(textResId));
        // Climbs from the matching text to the list row, the view whose parent is the
        // RecyclerView, and clicks the row rather than the text.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static View find(SettingsActivity settings, int textResId) {
        return find(settings.findViewById(R.id.container), app().getString(textResId));
    }

    /**
     * Depth-first search for a TextView with exactly this text. A TextView matches whatever its
     * own visibility, but the children of a ViewGroup are skipped unless the group is VISIBLE, so
     * rows in a hidden group are not found; no match gives null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
