/*
 * Reads this app's Firebase app id and API key from a raw JSON resource. It then registers one
 * named FirebaseApp per database URL and keeps the root reference of each for the getters. init
 * loads the key, sets up the user database and runs UserManager on the calling thread. It then
 * queues the other databases on one background thread, followed in the same task by the init of
 * the managers that use them. Those references, and the getters that return them, stay null until
 * that task reaches them, so init returns before most are ready.
 */
package org.mozilla.focus.coin;

import android.content.Context;
import android.util.JsonReader;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.bluehack.blu.R;

import org.mozilla.focus.dock.IconManager;

public class FirebaseDatabaseHelper {
    private static final FirebaseDatabaseHelper INSTANCE = new FirebaseDatabaseHelper();
    private boolean isInit = false;
    /**
     * extractKey sets APP_ID and API_KEY from the entry whose key is this app's package name; with
     * no such entry they stay null.
     */
    private String APP_ID;
    private String API_KEY;
    private DatabaseReference databaseDefault;
    private DatabaseReference databaseUser;
    private DatabaseReference databaseBlock;
    private DatabaseReference databaseBlocks;
    private DatabaseReference databaseBlu;
    private DatabaseReference databaseBank;
    private DatabaseReference databaseInstallToken;
    private DatabaseReference databaseReport;
    private DatabaseReference databaseBookmark;
    private DatabaseReference databaseIcon;
    private DatabaseReference databaseTrend;
    private DatabaseReference databaseSites;

    /**
     * One thread, so the queued database setup runs in order and the manager inits that follow see
     * the references it has set.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private FirebaseDatabaseHelper() {
    }

    public static FirebaseDatabaseHelper getInstance() {
        return INSTANCE;
    }

    public void init(final Context context) {
        // Any failure while loading the key, including the IllegalStateException that loadApiKey
        // throws itself, becomes a new IllegalStateException with a fixed message and no cause.
        try {
            loadApiKey(context);
        } catch (Exception e) {
            throw new IllegalStateException("Could not initialize DB");
        }

        // Runs on the calling thread, so databaseUser is set before the UserManager call below,
        // unless its name was already taken.
        initUser(context);
        // The managers started by initDatabases read the uuid, so it is set before they start.
        UserManager.getInstance().init(context);

        // The default FirebaseApp's database, not one of the named apps set up here.
        databaseDefault = FirebaseDatabase.getInstance().getReference();

        initDatabases(context);
    }

    private void initDatabases(final Context context) {
        // Queued rather than run inline, so init returns while the databases and managers are
        // still being set up.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                initBlu(context);
                initBank(context);
                initBlock(context);
                initBlocks(context);
                initInstallToken(context);
                initReport(context);
                initBookmark(context);
                initIcon(context);
                initTrend(context);
                initSites(context);

                // The managers start only after all ten databases above are set, so any of them
                // can read the helper's references.
                CoinManager.getInstance().init(context);
                BankManager.getInstance().init(context);

                BlockManager.getInstance().init(context);
                CustomBlockManager.getInstance().init(context);
                ReportManager.getInstance().init();

                BookmarkManager.getInstance().init(context);
                IconManager.getInstance().init(context);
                SiteManager.getInstance().init(context);

                TrendManager.getInstance().init(context);
                CoinVersionHelper.getInstance().init();
            }
        });
    }

    private void loadApiKey(Context context) {
        // Try-with-resources closes the reader, and with it the resource stream, on every exit
        // path.
        try (JsonReader reader =
                     new JsonReader(
                             new InputStreamReader(
                                     context.getResources().openRawResource(R.raw.api_key),
                                     StandardCharsets.UTF_8
                             )
                     )
        ) {
            // The top level maps package names to key entries. Only the entry matching this app's
            // package is read, and every other entry is skipped whole. If the name appears twice,
            // the later entry's values win.
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(context.getPackageName())) {
                    extractKey(reader);
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();
        } catch (IOException e) {
            Crashlytics.log(e.toString());
            throw new IllegalStateException("Unable to parse api_key.json");
        } catch (NoClassDefFoundError e) {
            Crashlytics.log(e.toString());
            throw new IllegalStateException("Unable to parse api_key.json");
        }
    }

    /**
     * Reads the app_id and api_key strings from the matched entry into the fields; a read error
     * becomes IllegalStateException.
     */
    private void extractKey(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("app_id")) {
                    APP_ID = reader.nextString();
                } else if (name.equals("api_key")) {
                    API_KEY = reader.nextString();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to parse API key");
        }
    }

    /**
     * Each database setup follows this pattern: options built from the loaded id and key plus one
     * database URL, registered as a FirebaseApp under a fixed name so several apps can coexist.
     * initializeApp throws IllegalStateException if that name is already registered. Only initUser
     * catches it, so here it would end the background task before the managers start.
     */
    private void initBlock(Context context) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(APP_ID)
                .setApiKey(API_KEY)
                .setDatabaseUrl("https://browser-block.db.example/")
                .build();

        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, options, "bluelens-browser-block");
        // getReference() with no path gives the database root; callers add child paths.
        databaseBlock = FirebaseDatabase.getInstance(firebaseApp).getReference();
    }

    private void initBlocks(Context context) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(APP_ID)
                .setApiKey(API_KEY)
                .setDatabaseUrl("https://browser-blocks.db.example/")
                .build();
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, options, "bluelens-browser-blocks");
        // Root of the database that CustomBlockManager writes each user's block map to, under the
        // uuid.
        databaseBlocks = FirebaseDatabase.getInstance(firebaseApp).getReference();
    }

    private void initBlu(Context context) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(APP_ID)
                .setApiKey(API_KEY)
                .setDatabaseUrl("https://browser-blulog.db.example/")
                .build();
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, options, "bluelens-browser-blulog");
        databaseBlu = FirebaseDatabase.getInstance(firebaseApp).getReference();
    }

    private void initUser(Context context) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(APP_ID)
                .setApiKey(API_KEY)
                .setDatabaseUrl("https://browser-user.db.example/")
                .build();

        try {
            // Registration and the reference are both inside the try. When the name is already
            // taken, databaseUser keeps its earlier value (null on a first run) and init goes on.
            FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, options, "bluelens-browser-user");
            databaseUser = FirebaseDatabase.getInstance(firebaseApp).getReference();
        } catch (IllegalStateException e) {
            Crashlytics.log(e.toString());
        }
    }

    private void initBank(Context context) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(APP_ID)
                .setApiKey(API_KEY)
                .setDatabaseUrl("https://browser-bank.db.example/")
                .build();
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, options, "bluelens-browser-bank");
        databaseBank = FirebaseDatabase.getInstance(firebaseApp).getReference();
    }

    private void initInstallToken(Context context) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(APP_ID)
                .setApiKey(API_KEY)
                .setDatabaseUrl("https://browser-install-token.db.example/")
                .build();
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, options, "bluelens-browser-install-token");
        databaseInstallToken = FirebaseDatabase.getInstance(firebaseApp).getReference();
    }

    private void initReport(Context context) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(APP_ID)
                .setApiKey(API_KEY)
                .setDatabaseUrl("https://browser-report.db.example/")
                .build();
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, options, "bluelens-browser-report");
        // Root of the database that ReportManager reads and writes under ads and ads_done.
        databaseReport = FirebaseDatabase.getInstance(firebaseApp).getReference();
    }

    private void initBookmark(Context context) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(APP_ID)
                .setApiKey(API_KEY)
                .setDatabaseUrl("https://browser-bookmark.db.example/")
                .build();
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, options, "bluelens-browser-bookmark");
        databaseBookmark = FirebaseDatabase.getInstance(firebaseApp).getReference();
    }

    private void initIcon(Context context) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(APP_ID)
                .setApiKey(API_KEY)
                .setDatabaseUrl("https://browser-icon.db.example/")
                .build();
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, options, "bluelens-browser-icon");
        databaseIcon = FirebaseDatabase.getInstance(firebaseApp).getReference();
    }

    private void initTrend(Context context) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(APP_ID)
                .setApiKey(API_KEY)
                .setDatabaseUrl("https://browser-trend.db.example/")
                .build();
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, options, "bluelens-browser-trend");
        databaseTrend = FirebaseDatabase.getInstance(firebaseApp).getReference();
    }

    private void initSites(Context context) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(APP_ID)
                .setApiKey(API_KEY)
                .setDatabaseUrl("https://browser-site.db.example/")
                .build();
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, options, "bluelens-browser-site");
        // Root of the site lists that SiteManager reads, with one child per language tag and a
        // default child.
        databaseSites = FirebaseDatabase.getInstance(firebaseApp).getReference();
    }


    /**
     * Set on the calling thread during init, so it is ready once init returns.
     */
    public DatabaseReference getDatabaseDefault() {
        return databaseDefault;
    }

    /**
     * Null when initUser's registration failed on a first run.
     */
    public DatabaseReference getDatabaseUser() {
        return databaseUser;
    }

    /**
     * This getter and the ones below return null until the background setup task has reached their
     * database.
     */
    public DatabaseReference getDatabaseBlock() {
        return databaseBlock;
    }

    public DatabaseReference getDatabaseBlocks() { return databaseBlocks; }

    public DatabaseReference getDatabaseBlu() {
        return databaseBlu;
    }

    public DatabaseReference getDatabaseBank() { return databaseBank; }

    public DatabaseReference getDatabaseReport() { return databaseReport; }

    public DatabaseReference getDatabaseIcon() { return databaseIcon; }

    public DatabaseReference getDatabaseTrend() { return databaseTrend; }

    public DatabaseReference getDatabaseSites() { return databaseSites; }
}
