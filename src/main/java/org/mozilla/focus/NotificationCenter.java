/*
 * Keeps one process-wide registry of observers per integer event id. Adds and removals change the
 * live observers map directly unless broadcasting is nonzero; then they are queued in separate
 * per-id pending lists instead of touching the live ones.
 */
package org.mozilla.focus;

import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {

    /**
     * Live observer lists keyed by event id; a list is created on first add and stays even when
     * emptied.
     */
    private SparseArray<ArrayList<Object>> observers = new SparseArray<>();
    private SparseArray<ArrayList<Object>> removeAfterBroadcast = new SparseArray<>();
    private SparseArray<ArrayList<Object>> addAfterBroadcast = new SparseArray<>();
    private ArrayList<Object> delayedPosts = new ArrayList<>(10);
    /**
     * Nonzero marks a broadcast in progress; add and remove then queue instead of changing
     * observers.
     */
    private int broadcasting = 0;

    private static volatile NotificationCenter Instance = null;
    /**
     * Double-checked locking: the volatile field lets the unlocked read see a fully built
     * instance, and the second check under the lock stops two threads from each creating one.
     */
    public static NotificationCenter getInstance() {
        NotificationCenter localInstance = Instance;
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new NotificationCenter();
                }
            }
        }
        return localInstance;
    }

    /**
     * Ids are handed out in declaration order starting at 1: stopAllHeavyOperations is 1,
     * startAllHeavyOperations 2, UPDATED_NOTICE 3, and a new id declared after them gets 4.
     */
    private static int totalEvents = 1;
    public static final int stopAllHeavyOperations = totalEvents++;
    public static final int startAllHeavyOperations = totalEvents++;
    public static final int UPDATED_NOTICE = totalEvents++;

    //----------------更新通知----------------//
    public void addObserver(Object observer, int id) {
        // Queued adds skip the duplicate check made below, so one observer can be queued twice for
        // an id.
        if (broadcasting != 0) {
            ArrayList<Object> objects = addAfterBroadcast.get(id);
            if (objects == null) {
                objects = new ArrayList<>();
                addAfterBroadcast.put(id, objects);
            }
            objects.add(observer);
            return;
        }
        ArrayList<Object> objects = observers.get(id);
        if (objects == null) {
            observers.put(id, (objects = new ArrayList<>()));
        }
        // An observer is held at most once per id; a repeat add is ignored.
        if (objects.contains(observer)) {
            return;
        }
        objects.add(observer);
    }

    public void removeObserver(Object observer, int id) {
        if (broadcasting != 0) {
            ArrayList<Object> objects = removeAfterBroadcast.get(id);
            if (objects == null) {
                objects = new ArrayList<>();
                removeAfterBroadcast.put(id, objects);
            }
            objects.add(observer);
            return;
        }
        ArrayList<Object> objects = observers.get(id);
        if (objects != null) {
            objects.remove(observer);
        }
    }

}
