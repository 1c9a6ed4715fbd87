/*
 * Sort rules for a sorted list of files backing a RecyclerView adapter: directories come before
 * files, and the base class forwards list changes to the adapter.
 */
package org.mozilla.focus.bookmark;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;

import java.io.File;

class Callback extends SortedListAdapterCallback<File> {
    private int criteria = 0;

    Callback(Context context, RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    public int compare(File f1, File f2) {
        boolean d1 = f1.isDirectory();
        boolean d2 = f2.isDirectory();
        if (d1 != d2) {
            return d1 ? -1 : +1;
        }
        // Two directories or two files compare equal, so their order among themselves is not set
        // by this comparator.
        return 0;
    }

    @Override
    public boolean areContentsTheSame(File oldItem, File newItem) {
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areItemsTheSame(File item1, File item2) {
        return item1.equals(item2);
    }
}
