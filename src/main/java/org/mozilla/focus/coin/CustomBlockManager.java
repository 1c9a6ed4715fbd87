/*
 * Tracks hosts the user has blocked, each with an expiry time in milliseconds, plus a
 * block-everything switch, and answers whether a host is blocked at a given moment. loadBlocks
 * fills the map from BluStore and the switch from Settings. addBlock and removeBlock edit the map
 * and set the dirty flag. saveBlocks writes the map locally and to the remote blocks database, but
 * only when that flag is set. addBlock needs loadBlocks to have run first, and saveBlocks uses the
 * context stored by init.
 */
package org.mozilla.focus.coin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mozilla.focus.utils.Settings;

public class CustomBlockManager {
    private static final CustomBlockManager INSTANCE = new CustomBlockManager();
    private boolean shouldBlockAll = false;

    private Map<String, Long> myBlocks;
    private Context context;
    private boolean dirty;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private CustomBlockManager() {
    }

    public static CustomBlockManager getInstance() {
        return INSTANCE;
    }

    public void init(final Context context) {
        dirty = false;
        this.context = context;
    }

    public void setShouldBlockAll(boolean shouldBlockAll) {
        this.shouldBlockAll = shouldBlockAll;
    }

    public void loadBlocks(Context context) {
        myBlocks = BluStore.getCustomBlocks(context);
        if (myBlocks == null) {
            myBlocks = new HashMap<>();
        }

        shouldBlockAll = Settings.getInstance(context).shouldBlockAllAds();
    }

    public void saveBlocks() {
        if (!dirty) {
            return;
        }

        try {
            BluStore.setCustomBlocks(context, myBlocks);
        } catch (NullPointerException ignored) {
        }

        // The remote copy sits under the user's uuid and is written on a single background thread,
        // from a copy taken here, so later adds and removes don't change it while it is written.
        // It still runs if the local write threw NullPointerException.
        final Map<String, Long> blocks = new HashMap<>(myBlocks);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                FirebaseDatabaseHelper
                        .getInstance()
                        .getDatabaseBlocks()
                        .child(UserManager.getInstance().getUuid())
                        .setValue(blocks);
            }
        });

        dirty = false;
    }

    public boolean addBlock(String host) {

        long bank = BankManager.getInstance().getCurrentCoin();
        double price = CoinManager.getInstance().getPolicy().blockSite.doubleValue();

        // The block is refused unless the coin balance plus 100 exceeds the price's magnitude.
        // With a price of -200, a balance of 150 passes (250 > 200) and a balance of 100 fails
        // (200 <= 200). No coins are taken here.
        if ((bank + 100 <=  Math.abs(price))) {
            return false;
        }

        dirty = true;
        long expireTime = BlockManager.getInstance().getExpireTimeMillis(host);
        // Stores one millisecond less than BlockManager's expiry, and replaces any earlier entry
        // for the same host.
        myBlocks.put(host, expireTime - 1);
        return true;
    }

    public boolean removeBlock(String host) {
        if (myBlocks == null || !myBlocks.containsKey(host)) {
            return false;
        }

        myBlocks.remove(host);
        dirty = true;
        return true;
    }

    public boolean shouldBlock(String host, long nowMillis) {
        if (shouldBlockAll) {
            return true;
        }

        if (myBlocks == null || !myBlocks.containsKey(host)) {
            return false;
        }

        long expireTime = myBlocks.get(host);
        // The comparison is strict: a stored 5000 blocks at 4999 but not at 5000.
        return expireTime > nowMillis;
    }
}
