/*
 * Coin amounts for each kind of action. Firebase fills it through the public no-argument
 * constructor and public fields, or CoinManager builds it from resource defaults.
 */
package org.mozilla.focus.coin;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CoinPolicy {
    /**
     * Set by CoinManager from the version in the fetched path after reading.
     */
    public String version;
    public Double userCreate;
    public Double shareToken;

    public Double searchByUrlBox;
    public Double reportAd;
    public Double registerCode;
    public Double pageView;
    public Double trendKeyword;
    public Double pageAccessByWeb;
    public Double pageAccessByUrlBox;
    public Double pageAccessBySiteDock;
    public Double pageAccessBySharedUrl;
    public Double blockSite;

    public Integer pageViewTime;
    public Boolean promotion;

    public CoinPolicy(){}
}
