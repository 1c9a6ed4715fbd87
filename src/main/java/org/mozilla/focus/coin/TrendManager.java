/*
 * Collects trending keywords from two database nodes into one list without repeats and hands them
 * out in pages of up to ten. retrieveTrends starts a round whose pending replies are counted in
 * retrieveCount; each reply merges its keywords and ends its part, and the last one resets paging,
 * notifies the single listener and stamps the time that shouldRefresh checks. getNext serves pages
 * from the shared list and starts a round when the list is empty. init must run first, since the
 * replies and getNext use the list it creates.
 */
package org.mozilla.focus.coin;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrendManager {

    private static final TrendManager INSTANCE = new TrendManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Replies still awaited in the current round: two right after retrieveTrends starts one, zero
     * when idle.
     */
    private int retrieveCount = 0;
    /**
     * Start index in trendKeywords of the page getNext returns next.
     */
    private int page = 0;
    // ms
    private long lastRetrieveTime = 0;
    /**
     * Ten minutes, 600000 ms.
     */
    private final long THROTTLE_TIME = 10 * 60 * 1000;

    private Context context;
    private TrendChangeListener listener;

    private ArrayList<String> trendKeywords;

    private TrendManager() {
    }

    public static TrendManager getInstance() {
        return INSTANCE;
    }

    public interface TrendChangeListener {
        void onChanged();
    }

    /**
     * Starts a round: clears the old keywords and the pending count, then issues one fetch per
     * node. The listener fires once both have answered. While a round still waits for replies,
     * no other starts.
     */
    public void retrieveTrends() {
        if (!isRetrieveDone()) {
            return;
        }
        retrieveReset();

        getKeywords("naver_trend");
        getKeywords("daum_trend");
    }

    private void retrieveReset() {
        retrieveCount = 0;
        if(trendKeywords != null) {
            this.trendKeywords.clear();
        }
    }

    private void retrieveStart() {
        retrieveCount++;
    }

    /**
     * Ends one fetch's part of the round. The last reply tells the listener.
     */
    private void retrieveEnd() {
        retrieveCount--;
        if (isRetrieveDone() && listener != null) {
            // Paging restarts because the list was rebuilt; without a listener, page and the time
            // stamp are left as they were.
            page = 0;
            listener.onChanged();
            lastRetrieveTime = System.currentTimeMillis();
        }
    }

    private boolean isRetrieveDone() {
        return retrieveCount <= 0;
    }

    private void getKeywords(final String key) {
        retrieveStart();
        FirebaseDatabaseHelper.getInstance().getDatabaseTrend().child(key).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only the first value of the node's map is read, as a list of keywords; null
                // entries are skipped, and the contains check keeps a keyword already taken from
                // the other node out.
                HashMap hashMap = (HashMap) dataSnapshot.getValue();
                if(hashMap != null && hashMap.values() != null) {
                    Iterator iterator = hashMap.values().iterator();
                    if (iterator.hasNext()) {
                        ArrayList<String> trends = (ArrayList<String>) iterator.next();
                        for (String trendKey : trends) {
                            if (trendKey == null) {
                                continue;
                            }
                            if (!trendKeywords.contains(trendKey)) {
                                trendKeywords.add(trendKey);
                            }
                        }
                    }
                }
                // Reached for every reply, so an empty node also ends its part of the round.
                retrieveEnd();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read ends its part of the round as an empty node does.
                retrieveEnd();
            }
        });
    }


    public void init(Context context) {
        this.context = context;
        this.trendKeywords = new ArrayList<>();
    }

    public boolean shouldRefresh() {
        // lastRetrieveTime starts at 0, so before any round completes this is far over the limit
        // and a refresh is due.
        long deltaTime = Math.abs(System.currentTimeMillis() - lastRetrieveTime);
        return deltaTime > THROTTLE_TIME;
    }

    public ArrayList<String> getNext() {
        if(trendKeywords.isEmpty()) {
            retrieveTrends();
            return null;
        }
        if(page >= trendKeywords.size()) {
            page = 0;
        }

        // Page size is the rest of the list capped at 10: with 25 keywords the pages are 0-10,
        // 10-20 and 20-25, then page is 25 and wraps to 0.
        int end = trendKeywords.size() - page;
        if(end > 10) {
            end = 10;
        }
        // Copies the slice, so clearing the list for the next round leaves pages already handed
        // out unchanged.
        ArrayList<String> keywords = new ArrayList<>(trendKeywords.subList(page, page + end));
        page += end;
        return keywords;
    }

    public void addTrendChangeListener(TrendChangeListener listener) {
        this.listener = listener;
    }

    public void removeTrendChangeListener() {
        this.listener = null;
    }
}
