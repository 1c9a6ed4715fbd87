package org.mozilla.focus.bookmark;

import android.view.MenuItem;
import android.view.View;

import org.mozilla.focus.coin.Bookmark;

/**
 * Callback for a chosen menu item on a node, with its view and position.
 */
public interface OnItemMoreClickListener {
    void onItemClick(View view, Node<Bookmark> node, MenuItem menuItem, int position);
}
