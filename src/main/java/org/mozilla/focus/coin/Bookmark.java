/*
 * Value object for a bookmark or folder that normalizes the address and works out its host and
 * root domain when it is constructed.
 */
package org.mozilla.focus.coin;

import org.mozilla.focus.utils.UrlUtils;

public class Bookmark {
    public String rootDomain;
    public String host;
    public String title;
    public String url;
    public boolean isFolder;

    public Bookmark(String title, String url, boolean isFolder){
        this.title = title;

        if(!isFolder && !url.startsWith("http")){
            url = "http://" + url;
        }
        this.url = url;
        this.isFolder = isFolder;

        host = UrlUtils.extractHost(url);
        rootDomain = UrlUtils.extractRootDomain(url);
    }
}
