/*
 * Holds two in-memory stores. The first maps domains to SimpleSite entries. These come from
 * BluStore or, when nothing is stored, from the remote sites database for the device language tag,
 * with a fallback to a default node; the result is passed to every registered listener. The second
 * maps ids to screenshot bitmaps, stored in BluStore as PNG data URIs and converted by
 * loadScreenshots and saveScreenshots; add and remove load them first if needed. Session snapshots
 * go straight to BluStore, with a flag readable while the write runs.
 */
package org.mozilla.focus.coin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mozilla.components.browser.session.SessionManager;

import org.mozilla.focus.dock.IconManager;
import org.mozilla.focus.dock.SimpleSite;
import org.mozilla.focus.locale.Locales;

public class SiteManager {
    private static final SiteManager INSTANCE = new SiteManager();
    /**
     * Stripped by length when loading, without checking the text, and prepended to every encoded
     * image when saving.
     */
    private final String IMAGE_URI_PREFIX = "data:image/png;base64,";
    private static final String LOG_TAG = "SiteManager";
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private HashMap<String, Bitmap> screenshots;
    private HashMap<String, SimpleSite> sites;
    private ArrayList<SiteListener> listeners = new ArrayList<SiteListener>();
    private Context context;
    private boolean isSavingScreenshots = false;
    private boolean isSavingSessions = false;

    private SiteManager() { }

    public static SiteManager getInstance() {
        return INSTANCE;
    }

    public interface SiteListener {
        void onChange(HashMap<String, SimpleSite> sites);
    }

    /**
     * The stored context is the one that addScreenshot and removeScreenshot use for their lazy
     * loads.
     */
    public void init(Context context) {
        this.context = context;
        loadSites(context);
    }

    private void retrieveLocaleData() {
        String languageTag = Locales.getLanguageTag(Locale.getDefault());

        DatabaseReference localeRef = FirebaseDatabaseHelper
                .getInstance()
                .getDatabaseSites()
                .child(languageTag);
        localeRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clears the same map that getSites returned, so callers holding it see the remote
                // list replace its contents.
                sites.clear();
                if (dataSnapshot.getValue() == null) {
                    // With no node for this language tag, the lookup falls back to the shared
                    // default node.
                    retrieveDefaultData();
                } else {
                    for (DataSnapshot siteSnapshot : dataSnapshot.getChildren()) {
                        String domain = siteSnapshot.getKey();
                        // Each child key is a domain with ? in place of each dot, and its value is
                        // the title; the cast expects a string value.
                        String title = (String) siteSnapshot.getValue();
                        // For example, a?b?c becomes a.b.c, the key used in the map.
                        domain = domain.replaceAll("\\?", ".");
                        SimpleSite simpleSite = new SimpleSite(domain);
                        simpleSite.setTitle(title);
                        sites.put(domain, simpleSite);
                        IconManager.getInstance().getIcon(simpleSite);
                    }
                    // Listeners receive the live map, not a copy.
                    SiteManager.this.update(sites);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void retrieveDefaultData() {
        DatabaseReference defaultRef = FirebaseDatabaseHelper
                .getInstance()
                .getDatabaseSites()
                .child("default");
        defaultRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                sites.clear();
                if (dataSnapshot.getValue() == null) {
                    // When the default node is empty too, the read is issued again, and it keeps
                    // repeating while the node stays empty.
                    retrieveDefaultData();
                } else {
                    for (DataSnapshot siteSnapshot : dataSnapshot.getChildren()) {
                        String domain = siteSnapshot.getKey();
                        String title = (String) siteSnapshot.getValue();
                        domain = domain.replaceAll("\\?", ".");
                        SimpleSite simpleSite = new SimpleSite(domain);
                        simpleSite.setTitle(title);
                        sites.put(domain, simpleSite);
                        IconManager.getInstance().getIcon(simpleSite);
                    }
                    SiteManager.this.update(sites);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void update(HashMap<String, SimpleSite> sites) {
        for (SiteListener listener : listeners) {
            listener.onChange(sites);
        }
    }

    /**
     * The remote fetch starts only when BluStore has no stored sites; until its callback runs, the
     * map is empty.
     */
    public void loadSites(Context context) {
        sites = BluStore.getSites(context);
        if (sites == null) {
            sites = new HashMap<>();
            retrieveLocaleData();
        }
    }

    /**
     * May return the empty map of a pending fetch, which fills in place later.
     */
    public Map<String, SimpleSite> getSites(Context context) {
        if (sites == null) {
            loadSites(context);
        }
        return sites;
    }

    /**
     * Resets the saving flag and empties the in-memory map before reloading. A null context leaves
     * the map empty. An entry that throws while decoding is logged and skipped, and one that
     * decodes to no bitmap is skipped.
     */
    public void loadScreenshots(Context context) {

        Log.d("BOK-PERF", "loadScreenshots - start");
        isSavingScreenshots = false;
        if (this.screenshots == null) {
            this.screenshots = new HashMap<>();
        } else if (this.screenshots.size() > 0) {
            this.screenshots.clear();
        }
        if (context == null) {
            return;
        }
        HashMap<String, String> screenShots = BluStore.getScreenShots(context);
        if (screenShots == null) {
            return;
        }
        for (String ssid : screenShots.keySet()) {
            try {
                Log.d("BOK-PERF", "saveScreenshots - ssid: " + ssid);
                // Each stored value is a data URI; cutting the prefix leaves the base64 PNG text.
                String imageString = screenShots.get(ssid).substring(IMAGE_URI_PREFIX.length());
                byte[] imageData = Base64.decode(imageString, Base64.DEFAULT);
                // decodeByteArray yields null for bytes that are not an image.
                Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (bmp != null) {
                    this.screenshots.put(ssid, bmp);
                }
            } catch (Exception e) {
                Log.e("BOK-PERF", e.toString());
            }
        }
        Log.d("BOK-PERF", "loadScreenshots - end");
    }

    /**
     * Returns at once while the flag is set. When no screenshots were ever loaded, it returns with
     * the flag still set, so later calls do nothing until loadScreenshots clears it.
     */
    public void saveScreenshots(Context context) {
        if (this.isSavingScreenshots) {
            return;
        }

        Log.d("BOK-PERF", "saveScreenshots - start");
        this.isSavingScreenshots = true;
        if (this.screenshots == null) {
            return;
        }

        Iterator<String> iterator = this.screenshots.keySet().iterator();
        HashMap<String, String> imageMap = new HashMap<>();

        while(iterator.hasNext()) {
            try {
                String ssid = iterator.next();
                Log.d("BOK-PERF", "saveScreenshots - ssid: " + ssid);
                Bitmap image = this.screenshots.get(ssid);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect.
                image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                String base64String = IMAGE_URI_PREFIX + Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                imageMap.put(ssid, base64String);
            } catch (Exception e) {
                Log.e("BOK-PERF", e.toString());
                // The first failing entry stops the loop, and only the entries converted before it
                // are saved.
                break;
            }
        }

        // The map handed to BluStore holds only the screenshots now in memory, so removed ones are
        // not included.
        BluStore.setScreenshots(context, imageMap);
        this.isSavingScreenshots = false;
        Log.d("BOK-PERF", "saveScreenshots - end");
    }

    public boolean isSavingScreenshots() {
        return isSavingScreenshots;
    }

    public Bitmap getScreenshot(String ssid) {
        if (this.screenshots != null) {
            return this.screenshots.get(ssid);
        } else {
            return null;
        }
    }

    /**
     * Loads the stored screenshots first when none are in memory. After that, a null bitmap is
     * ignored and an existing id is replaced.
     */
    public void addScreenshot(String ssid, Bitmap screenshot) {
        if (this.screenshots == null) {
            this.loadScreenshots(this.context);
        }

        if (screenshot == null) {
            return;
        }

        this.screenshots.put(ssid, screenshot);
    }

    public void removeScreenshot(String ssid) {
        Log.d("BOK-PERF", "removeScreenshot - ssid: " + ssid);
        if (this.screenshots == null) {
          loadScreenshots(this.context);
        }
        this.screenshots.remove(ssid);
    }

    /**
     * Clears memory only; the stored images change at the next saveScreenshots.
     */
    public void removeScreenshotAll() {
        if (this.screenshots != null) {
            this.screenshots.clear();
        }
    }

    /**
     * The flag is raised only for the duration of the synchronous BluStore write; a null context
     * writes nothing.
     */
    public void saveSessions(Context appContext, SessionManager.Snapshot snapshot) {
        if (appContext != null) {
            this.isSavingSessions = true;
            BluStore.setSessionSnapshot(appContext, snapshot);
            this.isSavingSessions = false;
        }
    }

    public boolean isSavingSessions() {
        return this.isSavingSessions;
    }
}
