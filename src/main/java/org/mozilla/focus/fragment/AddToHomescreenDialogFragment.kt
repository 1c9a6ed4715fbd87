package org.mozilla.focus.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.pm.ShortcutInfoCompat
import android.support.v4.content.pm.ShortcutManagerCompat
import android.support.v4.graphics.drawable.IconCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText

import net.bluehack.blu.R

import org.mozilla.focus.activity.MainActivity

/**
 * Asks for the shortcut's title, then asks the launcher to pin a home-screen shortcut that opens
 * the URL in MainActivity.
 */
class AddToHomescreenDialogFragment : DialogFragment() {

    companion object {
        const val FRAGMENT_TAG = "add-to-homescreen-prompt-dialog"

        private const val URL = "url"
        private const val TITLE = "title"

        /**
         * blockingEnabled and requestDesktop are not used: the shortcut opens the URL as a plain
         * view intent, which MainActivity opens in a new session.
         */
        fun newInstance(url: String, title: String, blockingEnabled: Boolean, requestDesktop: Boolean): AddToHomescreenDialogFragment {
            val fragment = AddToHomescreenDialogFragment()

            val args = Bundle()
            args.putString(URL, url)
            args.putString(TITLE, title)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val url = arguments!!.getString(URL)!!
        val title = arguments!!.getString(TITLE)

        val dialogView = requireActivity().layoutInflater.inflate(R.layout.dialog_add_to_homescreen, null)
        val titleView = dialogView.findViewById<EditText>(R.id.edit_title)
        titleView.setText(title)

        dialogView.findViewById<View>(R.id.addtohomescreen_dialog_add).setOnClickListener {
            // A shortcut needs a label, so an emptied title falls back to the URL.
            val label = titleView.text.toString().trim().ifEmpty { url }
            addShortcut(url, label)
            dismiss()
        }
        dialogView.findViewById<View>(R.id.addtohomescreen_dialog_cancel).setOnClickListener {
            dismiss()
        }

        return AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .create()
    }

    private fun addShortcut(url: String, label: String) {
        val context = requireContext()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(context, MainActivity::class.java)

        // The URL is the shortcut's id, so pinning the same page again updates its shortcut.
        val shortcut = ShortcutInfoCompat.Builder(context, url)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_home_shortcut))
                .setIntent(intent)
                .build()

        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)
    }
}
