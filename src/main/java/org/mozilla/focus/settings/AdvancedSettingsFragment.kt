/*
 * Shows the advanced settings screen from an XML preference resource, sets the host's action bar
 * title and back icon while visible, and opens the ad crawl list when that entry is tapped.
 * Between onResume and onPause it listens for preference changes and reports each one as a
 * telemetry settings event.
 */
package org.mozilla.focus.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.preference.Preference

import net.bluehack.blu.R

import org.mozilla.focus.adcrawl.ui.AdCrawlsFragment
import org.mozilla.focus.telemetry.TelemetryWrapper

class AdvancedSettingsFragment : BaseSettingsFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.advanced_settings)
    }

    override fun onResume() {
        super.onResume()

        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)

        val actionBar = activity as ActionBarUpdater
        actionBar.updateTitle(R.string.preference_category_advanced)
        actionBar.updateIcon(R.drawable.ic_back)
    }

    override fun onPause() {
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        when (preference?.key) {
            // The key is matched against the resource string by equality; a null preference or key
            // matches nothing, and super is still called after navigating.
            resources.getString(R.string.pref_key_ad_crawl) -> {
                navigateToFragment(AdCrawlsFragment())
            }
        }

        return super.onPreferenceTreeClick(preference)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        this.let {
            TelemetryWrapper.settingsEvent(key, sharedPreferences.all[key].toString())
        }
    }

    companion object {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
