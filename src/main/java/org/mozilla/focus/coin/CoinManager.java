/*
 * Keeps the coin policy and turns queued CoinEvents into coin amounts. init subscribes to
 * CoinVersionHelper. When the announced policy version differs from the last one seen, the policy
 * is read once from coin_policy/<version>, saved through BluStore and held in memory. Until then,
 * getPolicy falls back to the saved copy or to values built from app resources. queueEvent works
 * on one background thread: it prices the event by category and object, applies the amount through
 * BankManager, and writes the event under the user's language and uuid, keyed by timestamp.
 */
package org.mozilla.focus.coin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.bluehack.blu.R;

import org.mozilla.focus.FocusApplication;

public class CoinManager {
    private static final CoinManager INSTANCE = new CoinManager();

    public static CoinManager getInstance(){
        return INSTANCE;
    }

    private CoinManager(){
    }

    /**
     * One worker thread, so queued events are priced and written one at a time, in the order they
     * were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set by init. getPolicy reads resource values through it, so init must run before a default
     * policy is built.
     */
    private Context context;
    private CoinPolicy policy;
    /**
     * Last announced policy version. It is recorded before the fetch starts, so repeat notices for
     * the same version are ignored, and it is cleared if the fetch is cancelled.
     */
    private String policyVersion;

    public void init(Context context){
        this.context = context;
        CoinVersionHelper.getInstance().addCoinVersionListener(new CoinVersionHelper.CoinVersionListener() {

            @Override
            public void onChange(CoinVersion coinVersion) {
                // Notices without a policy version are ignored, including the null CoinVersion
                // sent when no version entry exists.
                if(coinVersion != null && coinVersion.coin_policy != null) {
                    if(validatePreference(coinVersion)){
                        retrievePolicy();
                    }
                }
            }
        });
    }

    private boolean validatePreference(CoinVersion coinVersion){
        // Returns true only for a new version, and records it. For example, "v2" then "v2" gives
        // true then false, and a later "v3" gives true.
        if(policyVersion != null && policyVersion.equals(coinVersion.coin_policy)){
            return false;
        }
        policyVersion = coinVersion.coin_policy;
        return true;
    }

    private void retrievePolicy(){
        // Reads the node once instead of listening to it. The path uses the version recorded by
        // validatePreference.
        FirebaseDatabaseHelper.getInstance().getDatabaseDefault().child("coin_policy").child(this.policyVersion).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Holding the manager's lock keeps the synchronized getPolicy from reading the
                // policy while it is being replaced. A missing node sets policy to null, so the
                // next getPolicy call rebuilds it from storage or resources.
                synchronized (CoinManager.this) {
                    policy = dataSnapshot.getValue(CoinPolicy.class);
                    if(policy != null) {
                        // The version comes from the fetched path, not from the stored data, and
                        // is attached before saving.
                        policy.version = policyVersion;
                        BluStore.setCoinPolicy(context, policy);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Not read: the next version notice fetches it again.
                policyVersion = null;
            }
        });
    }

    @SuppressLint("ResourceType")
    public synchronized CoinPolicy getPolicy(){
        // Fills the policy on first demand, trying the copy saved by BluStore first and then
        // resource defaults. Storage is read with FocusApplication's context, and resource values
        // with the context given to init.
        if(policy == null){
            policy = BluStore.getCoinPolicy(FocusApplication.Companion.getContext());
            if(policy == null) {
                policy = new CoinPolicy();
                // One TypedValue is reused, and each getValue call overwrites it before its float
                // is read.
                TypedValue typedValue = new TypedValue();
                context.getResources().getValue(R.dimen.user_create, typedValue, true);
                policy.userCreate = Double.valueOf(typedValue.getFloat());
                context.getResources().getValue(R.dimen.share_token, typedValue, true);
                policy.shareToken =   Double.valueOf(typedValue.getFloat());
                context.getResources().getValue(R.dimen.search_by_url_box, typedValue, true);
                policy.searchByUrlBox =   Double.valueOf(typedValue.getFloat());
                context.getResources().getValue(R.dimen.report_ad, typedValue, true);
                policy.reportAd =   Double.valueOf(typedValue.getFloat());
                context.getResources().getValue(R.dimen.register_code, typedValue, true);
                policy.registerCode =   Double.valueOf(typedValue.getFloat());
                context.getResources().getValue(R.dimen.page_view, typedValue, true);
                policy.pageView =  Double.valueOf(typedValue.getFloat());
                context.getResources().getValue(R.dimen.trend_keyword, typedValue, true);
                policy.trendKeyword =  Double.valueOf(typedValue.getFloat());
                context.getResources().getValue(R.dimen.page_access_by_web, typedValue, true);
                policy.pageAccessByWeb =  Double.valueOf(typedValue.getFloat());
                context.getResources().getValue(R.dimen.page_access_by_url_box, typedValue, true);
                policy.pageAccessByUrlBox =  Double.valueOf(typedValue.getFloat());
                context.getResources().getValue(R.dimen.page_access_by_sitedock, typedValue, true);
                policy.pageAccessBySiteDock =  Double.valueOf(typedValue.getFloat());
                context.getResources().getValue(R.dimen.page_access_by_shared_url, typedValue, true);
                policy.pageAccessBySharedUrl =  Double.valueOf(typedValue.getFloat());
                context.getResources().getValue(R.dimen.block_site, typedValue, true);
                policy.blockSite =   Double.valueOf(typedValue.getFloat());
                context.getResources().getValue(R.dimen.page_view_time, typedValue, true);
                // Truncated to an int, so 30.9 becomes 30.
                policy.pageViewTime = (int)typedValue.getFloat();
                policy.promotion = context.getResources().getBoolean(R.dimen.promotion);
            }
        }
        return policy;
    }

    public void queueEvent(CoinEvent event){
        // Pricing, the bank update and the database write all run on the executor thread, so the
        // caller returns at once.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The language is read when the task runs, so the write path follows the locale at
                // that moment, which can differ from event.language.
                Locale locale = Locale.getDefault();
                Double coin = calculateCoin(event);
                event.coin_ = coin;
                BankManager.getInstance().apply(coin);
                // Two events with the same millisecond timestamp for one user share a key, so the
                // later setValue replaces the earlier one.
                FirebaseDatabaseHelper.getInstance().getDatabaseBlu().child(locale.getLanguage()).child(UserManager.getInstance().getUuid()).child(""+event.timestamp).setValue(event);
            }
        });
    }

    /**
     * Matches the category first, then the object. Any pair not listed earns 0.0, as does a report
     * whose status extra is not "true" in any letter case. For example, category "open" with
     * object "dock" returns pageAccessBySiteDock. A field missing from fetched policy data comes
     * back as null.
     */
    private Double calculateCoin(CoinEvent event) {
        if("install".equals(event.category)) {
            if("share".equals(event.object)) {
                return getPolicy().shareToken;
            } else if("app".equals(event.object)) {
                return getPolicy().userCreate;
            }
        } else if("reward".equals(event.category)) {
            if("share".equals(event.object)) {
                return getPolicy().shareToken;
            } else if("code".equals(event.object)) {
                return getPolicy().registerCode;
            }
        } else if("search".equals(event.category)) {
            // Every search event earns searchByUrlBox, whatever its object.
            return getPolicy().searchByUrlBox;
        } else if("open".equals(event.category)) {
            if("dock".equals(event.object)) {
                return getPolicy().pageAccessBySiteDock;
            } else if("search_bar".equals(event.object)) {
                return getPolicy().pageAccessByUrlBox;
            } else if("web".equals(event.object)) {
                return getPolicy().pageView;
            } else if("share".equals(event.object)) {
                return getPolicy().pageAccessBySharedUrl;
            }
        } else if("view".equals(event.category)) {
            if("web".equals(event.object)) {
                return getPolicy().pageAccessByWeb;
            } else if("trend_keyword".equals(event.object)) {
                return getPolicy().trendKeyword;
            }
        } else if("report".equals(event.category)) {
            if("ad".equals(event.object)) {
                // The cast relies on status having been stored as a String, as extra does.
                String status = (String)event.extras.get("status");
                if(status != null && status.equalsIgnoreCase("true")) {
                    return getPolicy().reportAd;
                }
            }
        } else if("block".equals(event.category)) {
            // Every block event earns blockSite, whatever its object.
            return getPolicy().blockSite;
        }
        return 0.0;
    }
}
