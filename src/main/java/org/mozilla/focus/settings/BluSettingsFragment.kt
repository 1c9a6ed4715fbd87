/*
 * Shows the app's own settings screen from XML, drops the homescreen tips entry, and sets the
 * action bar title and back icon while visible. Taps on about and rights open info activities,
 * while help and privacy notice open a new browser session and close the hosting activity.
 * Preference changes are reported as telemetry events only between onResume and onPause.
 */
package org.mozilla.focus.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.preference.Preference

import mozilla.components.browser.session.Session

import net.bluehack.blu.R

import org.mozilla.focus.activity.InfoActivity
import org.mozilla.focus.ext.components
import org.mozilla.focus.telemetry.TelemetryWrapper
import org.mozilla.focus.utils.AppConstants

class BluSettingsFragment : BaseSettingsFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.blu_settings)
        // Must run after the XML is added, since findPreference only finds entries already in the
        // screen.
        this.preferenceScreen.removePreference(findPreference(getString(R.string.pref_key_homescreen_tips)))
    }

    override fun onResume() {
        super.onResume()

        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)

        val actionBar = activity as ActionBarUpdater
        actionBar.updateTitle(R.string.preference_category_blu)
        actionBar.updateIcon(R.drawable.ic_back)
    }

    override fun onPause() {
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // With no attached activity nothing is handled and the click goes straight to super.
        activity?.let {
            when (preference.key) {

                resources.getString(R.string.pref_key_about) -> {
                    startActivity(InfoActivity.getAboutIntent(requireContext()))
                }

                resources.getString(R.string.pref_key_help) -> {
                    val session = Session(
                            "https://support.mozilla.org/kb/what-firefox-focus-android",
                            source = Session.Source.MENU
                    )
                    // The new session, tagged as coming from the menu, is added with true as the
                    // second argument before the hosting activity finishes.
                    it.components.sessionManager.add(session, true)
                    it.finish()
                }

                resources.getString(R.string.pref_key_rights) -> {
                    startActivity(InfoActivity.getRightsIntent(requireContext()))
                }

                resources.getString(R.string.pref_key_privacy_notice) -> {
                    // Which of two notice addresses is opened depends only on
                    // AppConstants.isKlarBuild; the session is then added and the activity
                    // finished as for help.
                    val newSessionUrl = if (AppConstants.isKlarBuild) {
                        "https://www.mozilla.org/de/privacy/firefox-klar/"
                    } else {
                        "https://docs.example/privacy_notice/index.html"
                    }

                    val session = Session(
                            newSessionUrl,
                            source = Session.Source.MENU
                    )
                    it.components.sessionManager.add(session, true)
                    it.finish()
                }
            }

            return super.onPreferenceTreeClick(preference)
        }

        return super.onPreferenceTreeClick(preference)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        this.let {
            // sharedPreferences.all[key] is null for a removed key, and toString then gives the
            // text "null" as the reported value.
            TelemetryWrapper.settingsEvent(key, sharedPreferences.all[key].toString())
        }
    }

    companion object {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
