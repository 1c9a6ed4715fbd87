/*
 * Unchanging holder for the header row's site text and whether ad blocking is on, read by the
 * header binder when it binds a row.
 */
package org.mozilla.focus.coin;

public class BluHeader {
    private String siteInfo;
    private boolean isBlockEnabled = false;

    public BluHeader(String siteInfo, boolean isBlockEnabled){
        this.siteInfo = siteInfo;
        this.isBlockEnabled = isBlockEnabled;
    }

    public String getSiteInfo(){
        return siteInfo;
    }

    public boolean isBlockEnabled(){
        return isBlockEnabled;
    }
}
