package org.mozilla.focus.utils;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class UrlUtils {
    // Second-level labels under a two-letter country code, as in bbc.co.uk or naver.co.kr.
    private static final Set<String> COUNTRY_SECOND_LEVELS = new HashSet<>(Arrays.asList(
            "ac", "co", "go", "ne", "or", "re", "pe", "com", "net", "org", "gov", "edu"));
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://");

    /**
     * The URL as it is when it starts with a scheme, else read as http: "example.com" gives
     * "http://example.com".
     */
    public static String withScheme(String url) {
        return SCHEME.matcher(url).find() ? url : "http://" + url;
    }

    /**
     * The host of the URL, e.g. "news.naver.com" for "news.naver.com/main". A URL without a
     * scheme is read as http. Null when the URL has no host or cannot be parsed.
     */
    public static String extractHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String host = new URL(withScheme(url)).getHost();
            return TextUtils.isEmpty(host) ? null : host;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The registered domain of the URL's host: news.naver.com gives naver.com, www.bbc.co.uk gives
     * bbc.co.uk. An IP address is returned whole. Null when there is no host.
     */
    public static String extractRootDomain(String url) {
        String host = extractHost(url);
        if (host == null || host.matches("[0-9.]+")) {
            return host;
        }
        String[] labels = host.split("\\.");
        int n = labels.length;
        int keep = n >= 3 && labels[n - 1].length() == 2 && COUNTRY_SECOND_LEVELS.contains(labels[n - 2]) ? 3 : 2;
        if (n <= keep) {
            return host;
        }
        return TextUtils.join(".", Arrays.copyOfRange(labels, n - keep, n));
    }
}
