/*
 * Shows one search engine's name and icon in a list row and turns a tap on that row into a
 * callback carrying the engine.
 */
package org.mozilla.focus.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mozilla.components.browser.search.SearchEngine;

import org.mozilla.focus.R;

public class SearchEngineViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final ImageView iconView;

    SearchEngineViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.title);
        iconView = itemView.findViewById(R.id.icon);
    }

    public void bind(SearchEngine searchEngine, SearchEngineAdapter.OnSearchEngineSelectedListener listener) {
        titleView.setText(searchEngine.getName());
        iconView.setImageBitmap(searchEngine.getIcon());

        // The click listener is replaced on every bind, so a recycled row reports the engine it
        // currently shows, not the one it was first bound to.
        itemView.setOnClickListener(createListenerWrapper(searchEngine, listener));
    }

    private View.OnClickListener createListenerWrapper(final SearchEngine searchEngine, final SearchEngineAdapter.OnSearchEngineSelectedListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener makes the tap do nothing, as happens when rows are bound before
                // the adapter's listener is set.
                if (listener != null) {
                    listener.onSearchEngineSelected(searchEngine);
                }
            }
        };
    }

}
