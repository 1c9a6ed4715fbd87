/*
 * Checks how coin events are priced, banked and logged, and how host blocks bought with coins
 * behave. start opens MainActivity, waits for the startup loads through ServicesTest.started, and
 * then waits for the v_0002 policy. blockEvent queues one add/block/site event and drains
 * CoinManager's executor, so the event's price is set before it is read. Results are read from
 * BankManager, CustomBlockManager and the Firebase database, and ServicesTest.restart shows what
 * survives a new process.
 */
package org.mozilla.focus.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.google.firebase.database.DatabaseReference;

import java.lang.reflect.Field;
import java.util.Map;

import net.bluehack.blu.R;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CoinTest extends AppTestBase {

    /** Started, with the database's policy of the current version (v_0002: blockSite -60) in use. */
    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ServicesTest.started();
        // Waits on the policy version rather than a fixed delay, so every test that calls start
        // prices with the v_0002 figures.
        waitUntil(() -> "v_0002".equals(CoinManager.getInstance().getPolicy().version));
        return controller;
    }

    private static CoinEvent blockEvent() {
        CoinEvent event = CoinEvent.create("add", "block", "site", "browser");
        event.queue();
        // Pricing runs on CoinManager's executor, so coin_ is only readable after this drain.
        ServicesTest.drain(CoinManager.getInstance());
        return event;
    }

    @Test
    public void eventsArePricedBankedLoggedAndTheBalanceKept() {
        ActivityController<MainActivity> controller = start();
        // This event is queued but not drained here; blockEvent's drain follows it.
        CoinEvent.create("install", "install", "app", "test").queue();
        CoinEvent block = blockEvent();
        assertEquals(-60.0, block.coin_, 0);
        // Worked: 0 + 100 from install − 60 for the block = 40.
        assertEquals(40, BankManager.getInstance().getCurrentCoin());
        // The log node is keyed by language, user id and the event's timestamp, so one event maps
        // to one node.
        DatabaseReference log = FirebaseDatabaseHelper.getInstance().getDatabaseBlu()
                .child("en").child(UserManager.getInstance().getUuid()).child("" + block.timestamp);
        Map<?, ?> logged = (Map<?, ?>) ServicesTest.read(log).getValue();
        assertEquals("block", logged.get("category"));
        assertEquals(-60.0, ((Number) logged.get("coin_")).doubleValue(), 0);
        assertEquals("v_0002", logged.get("coinPolicyVersion"));

        // The balance is read back after the restart, so 40 must have been saved.
        ServicesTest.restart(controller);
        assertEquals(40, BankManager.getInstance().getCurrentCoin());
    }

    @Test
    public void withoutThePolicyOfTheVersionTheStoredOneThenTheDefaultsPrice() {
        start();
        // The stored policy's price of −70 differs from the database's −60, which shows which
        // source priced the event.
        CoinPolicy stored = new CoinPolicy();
        stored.version = "v_stored";
        stored.blockSite = -70.0;
        BluStore.setCoinPolicy(app(), stored);
        DatabaseReference version = FirebaseDatabaseHelper.getInstance().getDatabaseDefault().child("version/en/coin_policy");
        // Pointing the version at a policy the database lacks is expected to leave the stored
        // policy in use.
        version.setValue("v_missing");
        waitUntil(() -> "v_stored".equals(CoinManager.getInstance().getPolicy().version));
        assertEquals(-70.0, blockEvent().coin_, 0);

        // The stored policy is expected to go with the default preferences, so the next missing
        // version leaves the built-in defaults: no version and blockSite −50.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        version.setValue("v_missing_too");
        waitUntil(() -> CoinManager.getInstance().getPolicy().version == null);
        assertEquals(-50.0, blockEvent().coin_, 0);
    }

    @Test
    public void blockingAHostCostsCoinsEndsAtItsExpiryAndIsKept() {
        ActivityController<MainActivity> controller = start();
        CustomBlockManager blocks = CustomBlockManager.getInstance();
        // Balance 0: 0 + 100 > 60, as the browser's block switch pays for it.
        assertTrue(blocks.addBlock("www.daum.net"));
        // The charge of 60 leaves the balance at −60, so the next check is −60 + 100 = 40, which
        // is not above 60, and the second host is refused.
        blockEvent();
        assertFalse(blocks.addBlock("www.naver.com"));
        long now = TimeUtil.getTimestamp();
        assertTrue(blocks.shouldBlock("www.daum.net", now));
        // host_expires gives www.daum.net 14 days.
        assertFalse(blocks.shouldBlock("www.daum.net", now + 14 * 86400));
        assertFalse(blocks.shouldBlock("www.naver.com", now));

        // The paid block and its expiry survive a restart, and the refused host stays unblocked.
        ServicesTest.restart(controller);
        assertTrue(blocks.shouldBlock("www.daum.net", now));
        assertFalse(blocks.shouldBlock("www.naver.com", now));

        // With block-all-ads on, both the unpaid host and the expired one are blocked after the
        // next start.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.pref_key_block_all_ads), true).commit();
        ServicesTest.restart(Robolectric.buildActivity(MainActivity.class).setup());
        assertTrue(blocks.shouldBlock("www.naver.com", now));
        assertTrue(blocks.shouldBlock("www.daum.net", now + 14 * 86400));
    }

    @Test
    public void coinsEarnedBeforeTheServerAnswersChangeTheStoredBalance() throws ReflectiveOperationException {
        start();
        // A stored bank of 40 stands for the balance an earlier run saved.
        Bank stored = new Bank();
        stored.currentCoin = 40;
        BluStore.setBank(app(), stored);
        // A new process whose read of the bank has no answer yet.
        for (String name : new String[]{"bank", "currentCoin"}) {
            // Both fields are cleared by name through reflection, so renaming either field fails
            // with NoSuchFieldException.
            Field field = BankManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(BankManager.getInstance(), null);
        }
        CoinEvent.create("install", "install", "app", "test").queue();
        ServicesTest.drain(CoinManager.getInstance());
        // Worked: stored 40 + install 100 = 140, so the event was added to the stored balance and
        // not to zero.
        assertEquals(140, BankManager.getInstance().getCurrentCoin());
    }

    @Test
    public void anEventNamedAtRunTimeIsPricedLikeALiteralOne() {
        start();
        // new String gives a separate instance equal to "block", so pricing must match names by
        // equals and not by reference.
        CoinEvent event = CoinEvent.create("add", new String("block"), "site", "browser");
        event.queue();
        ServicesTest.drain(CoinManager.getInstance());
        assertEquals(-60.0, event.coin_, 0);
    }
}
