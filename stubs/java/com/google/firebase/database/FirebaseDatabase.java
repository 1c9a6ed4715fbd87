// Stand-in for the Firebase Realtime Database client: a small in-process database per database URL,
// seeded from the class-path resource firebase/<key>.json, answering listeners on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    /**
     * Every database by key: "default", or the host of the app's database URL. A test may clear it
     * (synchronize on it) to start from the seeds again.
     */
    public static final Map<String, FirebaseDatabase> databases = new HashMap<>();

    // Nodes are never changed once built: a write copies the maps on its path, so snapshots can
    // share them.
    private Object root;
    private final List<Listener> listeners = new ArrayList<>();

    private FirebaseDatabase(String key) {
        this.root = Tree.load("firebase/" + key + ".json");
    }

    public static FirebaseDatabase getInstance() {
        return get("default");
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        String url = app.getOptions().getDatabaseUrl();
        String host = url == null ? null : URI.create(url).getHost();
        if (host == null) {
            throw new IllegalArgumentException("No database URL in FirebaseApp " + app.getName());
        }
        return get(host);
    }

    private static FirebaseDatabase get(String key) {
        synchronized (databases) {
            FirebaseDatabase database = databases.get(key);
            if (database == null) {
                database = new FirebaseDatabase(key);
                databases.put(key, database);
            }
            return database;
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    synchronized void read(String[] path, ValueEventListener listener, boolean lasting) {
        if (lasting) {
            listeners.add(new Listener(path, listener));
        }
        post(listener, path, Tree.get(root, path));
    }

    synchronized void remove(ValueEventListener listener) {
        listeners.removeIf(lasting -> lasting.listener == listener);
    }

    synchronized void write(String[] path, Object node) {
        Object before = root;
        root = Tree.put(root, path, 0, node);
        for (Listener listener : listeners) {
            Object value = Tree.get(root, listener.path);
            if (!Objects.equals(Tree.get(before, listener.path), value)) {
                post(listener.listener, listener.path, value);
            }
        }
    }

    // Called under the lock, so answers keep the order of the reads and writes.
    private static void post(final ValueEventListener listener, String[] path, Object node) {
        final DataSnapshot snapshot = new DataSnapshot(path.length == 0 ? null : path[path.length - 1], node);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static final class Listener {
        final String[] path;
        final ValueEventListener listener;

        Listener(String[] path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
