/*
 * Keeps three lookup tables: display ad entries and resource ad entries, both string to string,
 * and per-host expiry values. init() loads the stored display and resource lists, then listens for
 * CoinVersion changes; each change compares six version strings with the ones held, refetches the
 * matching table from the Firebase block node when a version moved, and for the three tracker
 * versions tells registered listeners the new version by type name. Fetches are asynchronous
 * single reads that clear a table and refill it; the display and resource fetches fall back to the
 * English list when the current language has none. Callers query through shouldBlockResource,
 * getDisplayAdBlocks and getExpireTimeMillis.
 */
package org.mozilla.focus.coin;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlockManager {

    private static final BlockManager INSTANCE = new BlockManager();

    public interface BlockVersionChangeListener {
        void onChange(String type, String version);
    }


    /**
     * Keys have '?' turned into '.' when read from the database, e.g. a stored key a?b?c is held
     * as a.b.c.
     */
    private Map<String, String> displayAdBlocks = new HashMap<>();
    private Map<String, String> resourceAdBlocks = new HashMap<>();
    /**
     * Host to a count that getExpireTimeMillis multiplies by 86400.
     */
    private Map<String, Long> hostExpires = new HashMap<>();

    /**
     * Version strings last applied for each table; null until the first CoinVersion arrives, then
     * either the server's value or "v_0001" when the server sends none.
     */
    private String blockVersion;
    private String entityVersion;
    private String googleMappingVersion;
    private String displayAdBlockVersion;
    private String resourceAdBlockVersion;
    private String hostExpireVersion;
    /**
     * Language captured in init and used for display fetches; resource fetches read the default
     * locale at call time instead.
     */
    private Locale locale;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Each is called with a type name and version when a tracker version changes.
     */
    private ArrayList<BlockVersionChangeListener> listeners = new ArrayList<>();


    private BlockManager() {

    }

    public static BlockManager getInstance() {
        return INSTANCE;
    }

    /**
     * init must run first: retrieveDisplayAdBlocks reads locale, which is null until here.
     */
    public void init(final Context context) {
        locale = Locale.getDefault();
        loadAdBlocks(context);
        CoinVersionHelper.getInstance().addCoinVersionListener(new CoinVersionHelper.CoinVersionListener() {
            @Override
            public void onChange(CoinVersion coinVersion) {
                // A null version object is skipped, leaving every table as it is.
                if (coinVersion == null) return;
                // The display and resource checks fetch their own tables; the other four only
                // report whether the version moved, and this listener acts on that.
                validateDisplayAdBlocksPreference(coinVersion);
                validateResourceAdBlocksPreference(coinVersion);
                if (validateBlocksPreference(coinVersion)) {
                    update("blocks", blockVersion);
                }
                if (validateEntitiesPreference(coinVersion)) {
                    update("entities", entityVersion);
                }
                if (validateGoogleMappingsPreference(coinVersion)) {
                    update("google_mappings", googleMappingVersion);
                }
                if (valicateHostExpirePreference(coinVersion)) {
                    retrieveHostExpires();
                }
            }
        });
    }

    /**
     * Calls listeners in insertion order on the calling thread.
     */
    private void update(String type, String version) {
        for (BlockVersionChangeListener listener : listeners) {
            listener.onChange(type, version);
        }
    }

    private void validateDisplayAdBlocksPreference(CoinVersion coinVersion) {
        // A null server field never equals the held version, so while the server sends none, every
        // change event resets to "v_0001" and refetches.
        if (displayAdBlockVersion == null || !displayAdBlockVersion.equals(coinVersion.display_adblock)) {
            if(coinVersion.display_adblock != null){
                displayAdBlockVersion = coinVersion.display_adblock;
            } else {
                displayAdBlockVersion ="v_0001";
            }
            retrieveDisplayAdBlocks();
        }
    }

    private void validateResourceAdBlocksPreference(CoinVersion coinVersion) {
        if (resourceAdBlockVersion == null || !resourceAdBlockVersion.equals(coinVersion.resource_adblock)) {
            if(coinVersion.resource_adblock != null){
                resourceAdBlockVersion = coinVersion.resource_adblock;
            } else {
                resourceAdBlockVersion ="v_0001";
            }
            retrieveResourceAdBlocks();
        }
    }


    /**
     * Same rule as the ad-block checks, but returns true instead of fetching so init's listener
     * can notify under the type "blocks".
     */
    private boolean validateBlocksPreference(CoinVersion coinVersion) {
        if (blockVersion == null || !blockVersion.equals(coinVersion.tracker_block)) {
            if(coinVersion.tracker_block != null){
                blockVersion = coinVersion.tracker_block;
            } else {
                blockVersion ="v_0001";
            }
            return true;
        }
        return false;
    }

    /**
     * Same rule; true leads to an "entities" notification.
     */
    private boolean validateEntitiesPreference(CoinVersion coinVersion) {
        if (entityVersion == null || !entityVersion.equals(coinVersion.tracker_entity)) {
            if(coinVersion.tracker_entity != null){
                entityVersion = coinVersion.tracker_entity;
            } else {
                entityVersion ="v_0001";
            }            return true;
        }
        return false;
    }

    /**
     * Same rule; true leads to a "google_mappings" notification.
     */
    private boolean validateGoogleMappingsPreference(CoinVersion coinVersion) {
        if (googleMappingVersion == null || !googleMappingVersion.equals(coinVersion.tracker_google_mapping)) {
            if(coinVersion.tracker_google_mapping != null){
                googleMappingVersion = coinVersion.tracker_google_mapping;
            } else {
                googleMappingVersion ="v_0001";
            }            return true;
        }
        return false;
    }

    /**
     * Same rule; true leads to refetching host expiries.
     */
    private boolean valicateHostExpirePreference(CoinVersion coinVersion) {
        if (hostExpireVersion == null || !hostExpireVersion.equals(coinVersion.host_expire)) {
            if(coinVersion.host_expire != null){
                hostExpireVersion = coinVersion.host_expire;
            } else {
                hostExpireVersion ="v_0001";
            }            return true;
        }
        return false;
    }

    /**
     * The null guard covers calls made before any version was set; the path is
     * ad_blocks/display/<language>/<version>.
     */
    private void retrieveDisplayAdBlocks() {
        if (displayAdBlockVersion == null){
            displayAdBlockVersion = "v_0001";
        }
        FirebaseDatabaseHelper.getInstance().getDatabaseBlock()
                .child("ad_blocks").child("display")
                .child(locale.getLanguage())
                .child(displayAdBlockVersion)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The table is emptied before the fallback is fetched, so until it
                        // answers, display lookups find nothing.
                        displayAdBlocks.clear();
                        if (dataSnapshot.getValue() == null) {
                            retrieveDefaultDisplayAdBlocks();
                        } else {
                            for (DataSnapshot entryDataSnapshot : dataSnapshot.getChildren()) {
                                String key = entryDataSnapshot.getKey();
                                String value = (String) entryDataSnapshot.getValue();
                                // replaceAll takes a regex, so the question mark is escaped to
                                // match it literally.
                                displayAdBlocks.put(key.replaceAll("\\?", "."), value);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Same path with the language fixed to en; an empty or absent node leaves the table empty, as
     * there is no further fallback.
     */
    private void retrieveDefaultDisplayAdBlocks() {
        if (displayAdBlockVersion == null){
            displayAdBlockVersion = "v_0001";
        }
        FirebaseDatabaseHelper.getInstance().getDatabaseBlock()
                .child("ad_blocks").child("display")
                .child("en")
                .child(displayAdBlockVersion)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        displayAdBlocks.clear();
                        for (DataSnapshot entryDataSnapshot : dataSnapshot.getChildren()) {
                            String key = entryDataSnapshot.getKey();
                            String value = (String) entryDataSnapshot.getValue();
                            displayAdBlocks.put(key.replaceAll("\\?", "."), value);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Reads resourceAdBlockVersion with no null guard, so it relies on
     * validateResourceAdBlocksPreference having set it just before.
     */
    private void retrieveResourceAdBlocks(){
        String language = Locale.getDefault().getLanguage();
        FirebaseDatabaseHelper.getInstance()
                .getDatabaseBlock()
                .child("ad_blocks")
                .child("resource")
                .child(language)
                .child(resourceAdBlockVersion)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        resourceAdBlocks.clear();
                        if (dataSnapshot.getValue() == null) {
                            retrieveDefaultResourceAdBlocks();
                        } else {
                            for (DataSnapshot entryDataSnapshot : dataSnapshot.getChildren()) {
                                String key = entryDataSnapshot.getKey();
                                String value = (String) entryDataSnapshot.getValue();
                                resourceAdBlocks.put(key.replaceAll("\\?", "."), value);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * English fallback for resource entries, called only when the language node is empty.
     */
    private void retrieveDefaultResourceAdBlocks() {
        FirebaseDatabaseHelper.getInstance().getDatabaseBlock()
                .child("ad_blocks").child("resource")
                .child("en")
                .child(resourceAdBlockVersion)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        resourceAdBlocks.clear();
                        for (DataSnapshot entryDataSnapshot : dataSnapshot.getChildren()) {
                            String key = entryDataSnapshot.getKey();
                            String value = (String) entryDataSnapshot.getValue();
                            resourceAdBlocks.put(key.replaceAll("\\?", "."), value);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * No language level and no fallback: the path is host_expires/<version>. Each value is cast to
     * Long, so stored values must be whole numbers.
     */
    private void retrieveHostExpires() {
        FirebaseDatabaseHelper.getInstance().getDatabaseBlock()
                .child("host_expires")
                .child(hostExpireVersion)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        hostExpires.clear();
                        for (DataSnapshot entryDataSnapshot : dataSnapshot.getChildren()) {
                            String key = entryDataSnapshot.getKey();
                            hostExpires.put(key.replaceAll("\\?", "."), (Long) entryDataSnapshot.getValue());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Returns the live map, not a copy: later fetches show through, and changes made by callers
     * alter what gets saved.
     */
    public Map<String, String> getDisplayAdBlocks() {
        return displayAdBlocks;
    }

    /**
     * Writes only the display table; saveAdBlocks also covers the resource table.
     */
    public void saveDisplayAdBlocks(Context context) {
        BluStore.setDisplayAdBlocks(context, displayAdBlocks);
    }

    /**
     * With nothing stored, the field gets a fresh map and references taken earlier from
     * getDisplayAdBlocks go stale; otherwise the existing map is refilled in place.
     */
    private void loadDisplayAdBlocks(Context context) {
        Map<String, String> blocks = BluStore.getDisplayAdBlocks(context);
        if (blocks == null) {
            displayAdBlocks = new HashMap<>();
        } else {
            displayAdBlocks.clear();
            displayAdBlocks.putAll(blocks);
        }
    }

    public void saveResourceAdBlocks(Context context) {
        BluStore.setResourceAdBlocks(context, resourceAdBlocks);
    }

    /**
     * Public counterpart of the display loader, with the same replace-or-refill rule.
     */
    public void loadResourceAdBlocks(Context context) {
        Map<String, String> blocks = BluStore.getResourceAdBlocks(context);
        if (blocks == null) {
            resourceAdBlocks = new HashMap<>();
        } else {
            resourceAdBlocks.clear();
            resourceAdBlocks.putAll(blocks);
        }
    }

    /**
     * Persists the two ad tables; host expiries are not part of it.
     */
    public void saveAdBlocks(Context context) {
        saveDisplayAdBlocks(context);
        saveResourceAdBlocks(context);
    }

    /**
     * get() blocks the caller until both loads finish; an interruption or a failing load is
     * ignored and init carries on with whatever was loaded.
     */
    private void loadAdBlocks(final Context context) {
        // Waited for, so the stored lists are in before the server's are asked for: the maps are
        // never filled from two threads and the server's lists are not replaced by older ones.
        try {
            executor.submit(new Runnable(){
                @Override
                public void run() {
                    loadDisplayAdBlocks(context);
                    loadResourceAdBlocks(context);
                }
            }).get();
        } catch (InterruptedException | ExecutionException ignored) {
        }
    }

    /**
     * Exact key match only: the url must equal a stored key after the '?' to '.' swap; there is no
     * host or prefix matching.
     */
    public boolean shouldBlockResource(String url) {
        if (resourceAdBlocks.containsKey(url)) {
            return true;
        }
        return false;
    }

    /**
     * Adds the host's value times 86400 to TimeUtil's timestamp, e.g. a value of 7 gives timestamp
     * + 604800; an unknown host gets 30 × 86400 = 2592000.
     */
    public long getExpireTimeMillis(String host) {
        long timestamp = TimeUtil.getTimestamp();
        if (hostExpires.containsKey(host)) {
            long expireTime = timestamp + hostExpires.get(host) * 86400L;
            return expireTime;
        } else {
            // default: 30 days
            long expireTime = timestamp + 30*86400L;
            return expireTime;
        }
    }

}
