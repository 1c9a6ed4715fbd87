/*
 * Feeds a list of search engines into a RecyclerView, binding each row through
 * SearchEngineViewHolder and handing it the selection listener that fires when a row is tapped.
 * Layout resource ids double as view types, so getItemViewType, onCreateViewHolder and
 * onBindViewHolder must agree on the same two ids. Each holder captures the listener current at
 * bind time, so the listener should be set before rows are bound.
 */
package org.mozilla.focus.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import mozilla.components.browser.search.SearchEngine;

import net.bluehack.blu.R;

import org.mozilla.focus.open.InstallBannerViewHolder;

public class SearchEngineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<SearchEngine> searchEngineItems;

    private OnSearchEngineSelectedListener listener;

    interface OnSearchEngineSelectedListener {
        void onSearchEngineSelected(SearchEngine searchEngine);
    }

    /**
     * The context argument is not stored, and the caller's list reference is kept as is, so later
     * changes to it appear only after the adapter is notified.
     */
    public SearchEngineAdapter(Context context, List<SearchEngine> searchEngineItems) {
        this.searchEngineItems = searchEngineItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == R.layout.item_app) {
            return new SearchEngineViewHolder(inflater.inflate(R.layout.item_app, parent, false));
        } else if (viewType == R.layout.item_install_banner) {
            return new InstallBannerViewHolder(inflater.inflate(R.layout.item_install_banner, parent, false));
        } else {
            // Any other view type is rejected here rather than producing a holder of the wrong
            // class, which the cast in bindApp could not handle.
            throw new IllegalStateException("Unknown view type: " + viewType);
        }
    }

    void setOnSearchEngineSelectedListener(OnSearchEngineSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or beyond the list size map to the install-banner layout; every smaller
        // position is an engine row.
        if (position < searchEngineItems.size()) {
            return R.layout.item_app;
        } else {
            return R.layout.item_install_banner;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = holder.getItemViewType();

        // Banner holders receive no data from the adapter.
        if (viewType == R.layout.item_app) {
            bindApp(holder, position);
        }
    }

    private void bindApp(RecyclerView.ViewHolder holder, int position) {
        SearchEngineViewHolder appViewHolder = (SearchEngineViewHolder) holder;
        appViewHolder.bind(searchEngineItems.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return searchEngineItems.size();
    }

}
