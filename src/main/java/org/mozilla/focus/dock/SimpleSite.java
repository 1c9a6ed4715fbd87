/*
 * Wraps a URL with its host and root domain, worked out once at construction, for icon lookup, a
 * display title and ordering by score.
 */
package org.mozilla.focus.dock;

import android.graphics.Bitmap;

import org.mozilla.focus.utils.UrlUtils;

public class SimpleSite implements Comparable {
    private String url;
    private String title;
    private String host;
    private String rootDomain;
    private int score = 0;

    public SimpleSite(String url) {
        this.url = url;
        this.score = 0;
        this.host = UrlUtils.extractHost(this.url);
        this.rootDomain = UrlUtils.extractRootDomain(this.url);
    }

    public Bitmap getIcon() {
        return IconManager.getInstance().getIcon(this);
    }

    public int getScore() {
        return score;
    }

    public String getTitle() {
        // A null or empty title shows the host instead.
        if(title == null) {
            return host;
        }
        if(title.length() < 1) {
            return host;
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHost() {
        return host;
    }

    public String getRootDomain() {
        return rootDomain;
    }

    public String getUrl() {
        return url;
    }

    public int compareTo(Object o) {
        // Higher score sorts first: comparing a site scored 5 with one scored 3 gives 3 - 5 = -2,
        // so the first comes before.
        return ((SimpleSite) o).getScore() - score;
    }
}
