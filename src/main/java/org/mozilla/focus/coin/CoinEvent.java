/*
 * Record of one user action that earns coins, stored in Firebase Realtime Database as a plain
 * object. The constructor stamps the time, app version, locale and current coin policy version.
 * extra adds key/value data. queue hands the event to CoinManager, which sets coin_ and writes the
 * event.
 */
package org.mozilla.focus.coin;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@IgnoreExtraProperties
public class CoinEvent {
    public String category;
    public String action;
    public String object;
    public Double coin_;
    public String from;
    public String to;
    public String value;
    public Map<String, Object> extras;
    public long timestamp;
    public String versionCode;
    public String versionName;
    public String language;
    public String country;
    public String coinPolicyVersion;

    public static CoinEvent create(String action, String category, String object, String from){
        // Addresses the event to the current user's uuid and leaves value null.
        return new CoinEvent(action, category, object, from, UserManager.getInstance().getUuid(), null);
    }

    public CoinEvent(String action, String category, String object, String from, String to, String value){
        this.action = action;
        this.category = category;
        this.object = object;
        this.from = from;
        this.to = to;
        this.value = value;
        this.timestamp = TimeUtil.getTimestamp();
        this.extras = new HashMap<>();
        this.versionCode = String.valueOf(62);
        this.versionName = "1.0.3";
        this.language = Locale.getDefault().getLanguage();
        this.country = Locale.getDefault().getCountry();
        // getPolicy loads or builds the policy on first use, so this constructor can read
        // resources and needs CoinManager.init to have run. A policy built from resource defaults
        // has no version, so coinPolicyVersion is null in that case.
        CoinPolicy coinPolicy = CoinManager.getInstance().getPolicy();
        if(coinPolicy == null){
            this.coinPolicyVersion = "v_0001";
        } else{
            this.coinPolicyVersion = coinPolicy.version;
        }
    }

    @Exclude
    public CoinEvent extra(String key, String data){
        // Returns this so calls chain, as in create(...).extra("status", "true").queue(). A
        // repeated key overwrites the earlier value.
        extras.put(key, data);
        return this;
    }

    @Exclude
    public void queue(){
        CoinManager.getInstance().queueEvent(this);
    }
}
