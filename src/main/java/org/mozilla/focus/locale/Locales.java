package org.mozilla.focus.locale;

import java.util.Locale;

public class Locales {

    /**
     * The tag the sites database is keyed by: "ko-KR", or just "ko" when the locale has no country.
     */
    public static String getLanguageTag(final Locale locale) {
        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        if (country.isEmpty()) {
            return language;
        }
        return language + "-" + country;
    }
}
