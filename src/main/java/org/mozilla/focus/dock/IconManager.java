/*
 * Keeps site icons as base64 image text keyed by host or root domain, loaded from and saved to
 * local storage and filled in from a database. initIcons loads the map on a single background
 * thread; until that runs, contains and getIcon see no map and report nothing. A lookup that finds
 * neither host nor root domain falls back to the stored default icon and asks the database for
 * both keys; each answer adds an entry later, under the same lock saveIcons holds while writing
 * the map out.
 */
package org.mozilla.focus.dock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mozilla.focus.coin.BluStore;
import org.mozilla.focus.coin.Bookmark;
import org.mozilla.focus.coin.FirebaseDatabaseHelper;
import org.mozilla.focus.telemetry.TelemetryWrapper;

public class IconManager {

    private static final IconManager INSTANCE = new IconManager();
    /**
     * Map key and database key of the fallback icon used when a site has none.
     */
    private final String DEFAULT_ICON = "default";
    private static final String LOG_TAG = "IconManager";
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Context context;

    private HashMap<String, String> siteIcons;

    private IconManager() {

    }

    public static IconManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        initIcons();
    }

    private void retrieveIconFromServer(final String host) {
        // because firebase key doesn't allow '.'
        String key = host.replaceAll("\\.", "?");
        if(key.startsWith("www")) {
            // drop a leading "www." or "." from the key
            key = key.replaceFirst("^(www\\?|\\?)", "");
        }
        FirebaseDatabaseHelper.getInstance().getDatabaseIcon().child("favorites").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    String siteIcon = (String) dataSnapshot.getValue();
                    if(siteIcon != null && siteIcon.length() > 0) {
                        // The stored text drops as many leading characters as this prefix has, and
                        // is filed under the host as given, with its dots.
                        String meta = "data:image/png;base64,";
                        synchronized (IconManager.this) {
                            siteIcons.put(host, siteIcon.substring(meta.length()));
                        }
                    }
                } catch (ClassCastException e) {
                    // A value that is not text is reported instead of stored.
                    TelemetryWrapper.error(e.toString());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public void saveIcons() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Holds the lock that a database answer takes to add an icon, so the map is not
                // changed while it is written out.
                synchronized (IconManager.this) {
                    BluStore.setSiteIcons(context, siteIcons);
                }
            }
        });
    }

    private void initIcons() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                siteIcons = BluStore.getSiteIcons(context);
                // With nothing stored, start empty and fetch only the default icon; other icons
                // arrive as getIcon misses them.
                if(siteIcons == null) {
                    siteIcons = new HashMap<>();
                    retrieveIconFromServer(DEFAULT_ICON);
                }
            }
        });
    }

    public boolean contains(SimpleSite site) {
        if(siteIcons == null) {
            return false;
        }
        if(siteIcons.containsKey(site.getHost())) {
            return true;
        }
        if(siteIcons.containsKey(site.getRootDomain())) {
            return true;
        }
        return false;
    }

    public boolean contains(Bookmark bookmark) {
        if(siteIcons == null) {
            return false;
        }
        if(siteIcons.containsKey(bookmark.host)) {
            return true;
        }
        if(siteIcons.containsKey(bookmark.rootDomain)) {
            return true;
        }
        return false;
    }

    public Bitmap getIcon(Bookmark bookmark) {
        if(siteIcons == null) {
            return null;
        }

        String icon = null;

        // Host wins over root domain; a miss on both starts one database read per non-null key,
        // again on each call until an answer fills the map.
        if(siteIcons.containsKey(bookmark.host)) {
            icon = siteIcons.get(bookmark.host);
        } else if(siteIcons.containsKey(bookmark.rootDomain)) {
            icon = siteIcons.get(bookmark.rootDomain);
        } else {
            icon = siteIcons.get(DEFAULT_ICON);
            if(bookmark.host != null) {
                retrieveIconFromServer(bookmark.host);
            }
            if(bookmark.rootDomain != null) {
                retrieveIconFromServer(bookmark.rootDomain);
            }
        }

        if(icon == null) {
            return null;
        }

        // BitmapFactory returns null when the bytes are not a decodable image.
        byte[] bt = Base64.decode(icon, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bt, 0, bt.length);
    }

    public Bitmap getIcon(SimpleSite site) {
        if(siteIcons == null) {
            return null;
        }

        String icon = null;

        if(siteIcons.containsKey(site.getHost())) {
            icon = siteIcons.get(site.getHost());
        } else if(siteIcons.containsKey(site.getRootDomain())) {
            icon = siteIcons.get(site.getRootDomain());
        } else {
            //add to request icon
            icon = siteIcons.get(DEFAULT_ICON);
            if(site.getHost() != null) {
                retrieveIconFromServer(site.getHost());
            }
            if(site.getRootDomain() != null) {
                retrieveIconFromServer(site.getRootDomain());
            }
            // Only the fallback branch can end without an icon, when no default icon is in the map
            // yet.
            if(icon == null) {
                return null;
            }
        }

        byte[] bt = Base64.decode(icon, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bt, 0, bt.length);
    }
}
