/*
 * Holds the startup helpers the coin tests share, and checks what the app's services load and keep
 * across a restart. started and drain wait for background work by submitting an empty task to each
 * manager's private executor field. restart tears down the activity and replays the application's
 * onCreate. read turns a one-time Firebase listener into a blocking call. The tests cover user and
 * tab persistence, trend paging, locale-based sites and icons, screenshot storage and trend change
 * notices.
 */
package org.mozilla.focus.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import mozilla.components.browser.session.Session;
import mozilla.components.browser.session.SessionManager;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.activity.MainActivity;
import org.mozilla.focus.dock.IconManager;
import org.mozilla.focus.dock.SimpleSite;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

public class ServicesTest extends AppTestBase {

    /** Waits for the start's background task and the loads it hands to the managers, then their answers. */
    static void started() {
        // The database helper comes first and the managers it hands loads to follow, so each drain
        // can see work queued by the one before it.
        for (Object owner : new Object[]{FirebaseDatabaseHelper.getInstance(), UserManager.getInstance(),
                BlockManager.getInstance(), IconManager.getInstance()}) {
            drain(owner);
        }
        // settle then lets the answers those loads posted be handled.
        settle();
    }

    /** Waits until the work queued so far on the owner's executor is done. */
    static void drain(Object owner) {
        try {
            // The field is looked up by the name "executor" on the owner's own class, so every
            // owner passed in must declare it under that name.
            Field field = owner.getClass().getDeclaredField("executor");
            field.setAccessible(true);
            ((ExecutorService) field.get(owner)).submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // A reflection error, a timeout or a failed task all become an AssertionError, which
            // fails the calling test.
            throw new AssertionError(e);
        }
    }

    /** The app pauses (saving), its process ends (the tabs in memory go) and it starts again. */
    static void restart(ActivityController<MainActivity> controller) {
        // The pause comes first so the app saves its state before the activity is destroyed.
        controller.pause().stop().destroy();
        // Waits for the bank save the pause may have queued before the in-memory state is dropped.
        drain(BankManager.getInstance());
        // Removing the sessions stands for the end of the process, so tabs can come back only from
        // what was saved.
        sessions().removeAll();
        restartFirebase(false);
        // onCreate runs again on the same application object to replay startup, and started then
        // waits for its loads.
        app().onCreate();
        started();
    }

    static SessionManager sessions() {
        return app().getComponents().getSessionManager();
    }

    static DataSnapshot read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener hand the answer back.
        DataSnapshot[] answer = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                answer[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // onCancelled sets nothing, so only a data answer ends this wait.
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void secondStartKeepsTheUserAndTheOpenTabs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/"))).setup();
        started();
        String uuid = UserManager.getInstance().getUuid();
        // The user record under the uuid is read back to confirm that startup stored it.
        User user = read(FirebaseDatabaseHelper.getInstance().getDatabaseUser().child(uuid)).getValue(User.class);
        assertEquals(uuid, user.uuid);
        Session tab = sessions().getSelectedSession();
        // A screenshot is added so the restart can show it is saved and reloaded under the same
        // tab id.
        SiteManager.getInstance().addScreenshot(tab.getId(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        restart(controller);
        assertEquals(uuid, UserManager.getInstance().getUuid());
        assertEquals(tab.getId(), sessions().getSelectedSession().getId());
        assertEquals("https://www.example.com/", sessions().getSelectedSession().getUrl());
        assertNotNull(SiteManager.getInstance().getScreenshot(tab.getId()));
    }

    @Test
    public void trendsComeMergedInPagesOfAtMostTen() {
        started();
        TrendManager trends = TrendManager.getInstance();
        assertNull(trends.getNext());
        // LinkedHashSet keeps first-seen order and drops duplicates, which gives the expected
        // merged list in node order and then day order.
        LinkedHashSet<String> merged = new LinkedHashSet<>();
        for (String node : new String[]{"naver_trend", "daum_trend"}) {
            DatabaseReference ref = FirebaseDatabaseHelper.getInstance().getDatabaseTrend().child(node);
            for (Object day : ((Map<?, ?>) read(ref).getValue()).values()) {
                merged.addAll((List<String>) day);
            }
        }
        List<String> pages = new ArrayList<>();
        // Worked: 21 distinct trends make pages of 10, 10 and 1, and the next call starts again
        // from the first ten.
        for (int size : new int[]{10, 10, 1}) {
            List<String> page = trends.getNext();
            assertEquals(size, page.size());
            pages.addAll(page);
        }
        assertEquals(new ArrayList<>(merged), pages);
        assertEquals(pages.subList(0, 10), trends.getNext());
    }

    @Test
    public void sitesOfTheLocaleElseDefaultAndIconsByHostRootOrDefault() {
        started();
        // en-US has no node of its own.
        Map<String, SimpleSite> sites = SiteManager.getInstance().getSites(app());
        assertEquals("GitHub", sites.get("github.com").getTitle());

        IconManager icons = IconManager.getInstance();
        SimpleSite news = new SimpleSite("https://news.naver.com/");
        // The first getIcon for this host returns the default icon, and its pixel at 0,0 becomes
        // the mark of the default.
        int byDefault = icons.getIcon(news).getPixel(0, 0);
        settle();
        SimpleSite google = sites.get("www.google.com");
        SimpleSite amazon = sites.get("www.amazon.com");
        assertTrue(icons.contains(google));
        assertFalse(icons.contains(amazon));
        // A site with no icon keeps the default, while the site with an icon gets its own.
        assertEquals(byDefault, icons.getIcon(amazon).getPixel(0, 0));
        assertNotEquals(byDefault, icons.getIcon(google).getPixel(0, 0));
        // After settle the subdomain host has an icon of its own, found through its root host.
        assertNotEquals(byDefault, icons.getIcon(news).getPixel(0, 0));

        // Startup is replayed under the Korean locale to load that locale's sites. The finally
        // block restores US so that later tests keep the English data.
        Locale.setDefault(Locale.KOREA);
        try {
            restartFirebase(false);
            app().onCreate();
            started();
            assertEquals("나무위키", SiteManager.getInstance().getSites(app()).get("namu.wiki").getTitle());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void aScreenshotThatDoesNotDecodeLosesNoOther() {
        // As on a phone, bytes that hold no image decode to no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        started();
        SiteManager sites = SiteManager.getInstance();
        // Two valid screenshots are saved first, so the later save must keep both of them.
        for (String id : new String[]{"b", "c"}) {
            sites.addScreenshot(id, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        }
        sites.saveScreenshots(app());
        HashMap<String, String> stored = BluStore.getScreenShots(app());
        // An entry that decodes to no bitmap is stored beside the two valid ones.
        stored.put("a", "data:image/png;base64,AAAA");
        BluStore.setScreenshots(app(), stored);
        sites.loadScreenshots(app());
        // Saving after the load shows that the undecodable entry did not make the valid ones drop
        // out.
        sites.saveScreenshots(app());
        assertTrue(BluStore.getScreenShots(app()).keySet().containsAll(Arrays.asList("b", "c")));
    }

    /** How often the trend listener hears of a change after the asks and their answers. */
    private static int trendChanges(int asks) {
        int[] changes = {0};
        TrendManager trends = TrendManager.getInstance();
        // The lambda counts change notices through a one-element array.
        trends.addTrendChangeListener(() -> changes[0]++);
        for (int i = 0; i < asks; i++) {
            assertNull(trends.getNext());
        }
        settle();
        // The listener is removed so that later asks in the same test are not counted.
        trends.removeTrendChangeListener();
        return changes[0];
    }

    @Test
    public void anEmptyTrendNodeStillEndsTheRound() {
        started();
        // With one of the two trend nodes emptied, the round must still end with exactly one
        // change notice.
        FirebaseDatabaseHelper.getInstance().getDatabaseTrend().child("daum_trend").setValue(null);
        assertEquals(1, trendChanges(1));
    }
}
