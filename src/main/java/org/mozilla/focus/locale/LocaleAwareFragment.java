package org.mozilla.focus.locale;

import android.support.v4.app.Fragment;

import java.util.Locale;

/**
 * Calls applyLocale when the fragment resumes under another locale than it last saw.
 */
public abstract class LocaleAwareFragment extends Fragment {

    private Locale cachedLocale = Locale.getDefault();

    public abstract void applyLocale();

    @Override
    public void onResume() {
        super.onResume();

        final Locale locale = Locale.getDefault();
        if (!locale.equals(cachedLocale)) {
            cachedLocale = locale;
            applyLocale();
        }
    }
}
