package org.mozilla.focus.bookmark;

/**
 * Callback, with no arguments, signalling that an item was selected.
 */
public interface OnItemSelectedListener {
    void onItemSelected();
}
