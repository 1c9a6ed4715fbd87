// Stand-in for the Firebase client: named apps kept in a process-wide registry.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    /** Every app by name; a test may clear it (synchronize on it). */
    public static final Map<String, FirebaseApp> apps = new HashMap<>();

    private final FirebaseOptions options;
    private final String name;

    private FirebaseApp(FirebaseOptions options, String name) {
        this.options = options;
        this.name = name;
    }

    /**
     * Throws IllegalStateException when an app with this name exists already, like the real client.
     */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        synchronized (apps) {
            if (apps.containsKey(name)) {
                throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
            }
            FirebaseApp app = new FirebaseApp(options, name);
            apps.put(name, app);
            return app;
        }
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    public String getName() {
        return name;
    }
}
