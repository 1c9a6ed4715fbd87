package org.mozilla.focus.open;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The install banner row shows its layout as inflated; nothing is bound to it.
 */
public class InstallBannerViewHolder extends RecyclerView.ViewHolder {

    public InstallBannerViewHolder(View itemView) {
        super(itemView);
    }
}
