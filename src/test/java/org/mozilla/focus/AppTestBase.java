package org.mozilla.focus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProvider;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.mozilla.focus.coin.BlockManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric starts FocusApplication before each test, as a phone starts the app. The stand-in
 * database and its app registry live in static fields, so they are emptied after each test: the
 * next test starts like a new install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void forgetProcess() throws ReflectiveOperationException {
        restartFirebase(true);
        // A phone has one Application; the view-model factory would keep this test's one.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // BlockManager fetches its lists when it first hears their versions, once per process.
        for (Field field : BlockManager.class.getDeclaredFields()) {
            if (field.getName().endsWith("Version")) {
                field.setAccessible(true);
                field.set(BlockManager.getInstance(), null);
            }
        }
    }

    /** A new process: the app registry is empty; the server keeps its data unless forgotten too. */
    protected static void restartFirebase(boolean forgetData) {
        synchronized (FirebaseApp.apps) {
            FirebaseApp.apps.clear();
        }
        if (forgetData) {
            synchronized (FirebaseDatabase.databases) {
                FirebaseDatabase.databases.clear();
            }
        }
    }

    protected static FocusApplication app() {
        return (FocusApplication) RuntimeEnvironment.getApplication();
    }

    /** A page's request for this address, as the WebView hands it to the page's client. */
    protected static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Runs the main looper and lets the managers' background threads work until done holds. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            sleep(10);
        }
        fail("condition not reached in time");
    }

    /** Lets queued background work and its answers on the main thread run. */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
