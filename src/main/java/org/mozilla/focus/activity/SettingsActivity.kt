package org.mozilla.focus.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import android.view.MenuItem

import net.bluehack.blu.R

import org.mozilla.focus.adcrawl.ui.AdCrawlsFragment
import org.mozilla.focus.coin.CustomBlockManager
import org.mozilla.focus.settings.BaseSettingsFragment
import org.mozilla.focus.settings.BluSettingsFragment
import org.mozilla.focus.utils.Settings

/**
 * Holds the settings screens. Opens on the settings, or on the content list (the ad crawls) with
 * "shouldOpenContents". Back returns through the screens, then leaves.
 */
class SettingsActivity : AppCompatActivity(), BaseSettingsFragment.ActionBarUpdater,
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState == null) {
            val fragment = if (intent.getBooleanExtra("shouldOpenContents", false)) AdCrawlsFragment() else BluSettingsFragment()
            supportFragmentManager.beginTransaction()
                    .replace(org.mozilla.focus.R.id.container, fragment)
                    .commit()
        }
    }

    /**
     * A preference that names a fragment (android:fragment) opens it over its screen.
     */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        (caller as BaseSettingsFragment).navigateToFragment(Fragment.instantiate(this, pref.fragment))
        return true
    }

    override fun onPause() {
        super.onPause()
        // The block-all-ads switch takes effect when the settings are left.
        CustomBlockManager.getInstance().setShouldBlockAll(Settings.getInstance(this).shouldBlockAllAds())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun updateTitle(titleResId: Int) {
        supportActionBar?.setTitle(titleResId)
    }

    override fun updateIcon(iconResId: Int) {
        supportActionBar?.setHomeAsUpIndicator(iconResId)
    }
}
