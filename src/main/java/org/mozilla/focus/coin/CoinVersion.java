/*
 * Per-language set of version strings read from Firebase. CoinManager reads coin_policy from it to
 * decide when to fetch a new policy.
 */
package org.mozilla.focus.coin;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CoinVersion {
    public String host_expire;
    public String tracker_google_mapping;
    public String tracker_entity;
    public String tracker_block;
    public String resource_adblock;
    public String display_adblock;
    public String coin_policy;

    public CoinVersion(){}
}
