/*
 * Adds a host lookup to the inherited URL helpers.
 */
package org.mozilla.focus.coin;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.mozilla.focus.utils.UrlUtils;

public class BLUrlUtils extends UrlUtils {
    /**
     * Returns "" for null or empty input, the whole string when it does not parse, and null for
     * scheme-less input like "a.b/c" that has no host.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host;
        try {
            URI uri = new URI(url);
            host = uri.getHost();
        } catch (URISyntaxException e) {
            host = url;
        }
        return host;
    }

}
