/*
 * Shows one string resource under a title taken from another. Callers build its intent with the
 * static factories, which put both resource ids in as int extras. The up button closes the screen.
 */
package org.mozilla.focus.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.TextView

import net.bluehack.blu.R

/**
 * Shows one text of the app (about or rights) under its title.
 */
class InfoActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_TEXT = "text"

        /**
         * JvmStatic lets Java callers use InfoActivity.getAboutIntent without going through the
         * Companion.
         */
        @JvmStatic
        fun getAboutIntent(context: Context) = infoIntent(context, R.string.label_about, R.string.about_text)

        @JvmStatic
        fun getRightsIntent(context: Context) = infoIntent(context, R.string.label_rights, R.string.rights_text)

        /**
         * Both extras are resource ids, not text, and are read back as ints in onCreate.
         */
        private fun infoIntent(context: Context, titleResId: Int, textResId: Int) =
                Intent(context, InfoActivity::class.java)
                        .putExtra(EXTRA_TITLE, titleResId)
                        .putExtra(EXTRA_TEXT, textResId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Missing extras fall back to the about title and text, so an intent without extras shows
        // the about page.
        setTitle(intent.getIntExtra(EXTRA_TITLE, R.string.label_about))
        findViewById<TextView>(org.mozilla.focus.R.id.info_text).setText(intent.getIntExtra(EXTRA_TEXT, R.string.about_text))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up finishes instead of navigating to a parent activity, so the user returns to
            // whichever screen opened this one.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
