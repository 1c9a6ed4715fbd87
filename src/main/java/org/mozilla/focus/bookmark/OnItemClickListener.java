package org.mozilla.focus.bookmark;

/**
 * Callback for taps and long presses on a list position.
 */
public interface OnItemClickListener {
    /**
     * 响应点击事件
     */
    void onItemClick(int position);

    /**
     * 响应长按事件
     */
    boolean onItemLongClick(int position);
}
