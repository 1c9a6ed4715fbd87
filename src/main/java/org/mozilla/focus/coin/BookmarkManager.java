/*
 * Process-wide singleton that holds an application context and a dirty flag, set up by init, along
 * with a single-thread executor.
 */
package org.mozilla.focus.coin;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookmarkManager {
    private static final String LOG_TAG = BookmarkManager.class.getSimpleName();
    private static final BookmarkManager INSTANCE = new BookmarkManager();

    public static BookmarkManager getInstance(){
        return INSTANCE;
    }
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Context context;
    private boolean dirty;
    private BookmarkManager(){
    }

    public void init(Context context){
        // Each call clears the dirty flag and replaces any earlier context.
        dirty = false;
        this.context = context;
    }
}
