/*
 * Shows a cancellable dialog that lists the entries from ClearDataFragment.getClearDataItems and
 * lets the user either leave the activity as it is or clear and exit. onCreateDialog builds
 * everything: it fills a RecyclerView through ClearDataSimpleAdapter and wires a checkbox and two
 * buttons. The exit button finishes the host activity. The clear button reports
 * RESULT_CLEAR_AND_EXIT to the target fragment, so the caller must set a target fragment and
 * request code before showing the dialog.
 */
package org.mozilla.focus.privacy

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Toast

import net.bluehack.blu.R

import org.mozilla.focus.fragment.UrlInputFragment
import org.mozilla.focus.settings.ClearDataFragment
import org.mozilla.focus.utils.Settings

class ClearDataDialogExitFragment : DialogFragment() {

    companion object {
        /**
         * Tag string for the fragment manager; it differs from ClearDataDialogFragment's tag, so
         * the two dialogs can be looked up separately.
         */
        val FRAGMENT_TAG = "clear-data-when-exit-dialog"

        fun newInstance(): ClearDataDialogExitFragment {
            val fragment = ClearDataDialogExitFragment()

            val args = Bundle()
            fragment.arguments = args

            return fragment

        }
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // Throws NullPointerException if the fragment is not attached, because the builder needs
        // the activity.
        val activity = activity ?: throw NullPointerException()
        val builder = AlertDialog.Builder(activity, R.style.ClearDataDialogStyle)
        builder.setCancelable(true)

        val layoutInflater = requireActivity().layoutInflater
        val dialogView = layoutInflater.inflate(R.layout.dialog_clear_data_exit_content, null)
        builder.setView(dialogView)

        val items = ClearDataFragment.getClearDataItems(requireContext())
        val listDataSource = arrayListOf<String>()
        // Only the map's values are listed, in the map's iteration order; its keys are dropped.
        listDataSource.addAll(items.values)
        val listAdapter = ClearDataSimpleAdapter(listDataSource, requireContext())
        val recyclerView = dialogView.findViewById<RecyclerView>(org.mozilla.focus.R.id.clear_data_items)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = listAdapter
        recyclerView.requestLayout()

        val do_not_show_again = dialogView.findViewById<CheckBox>(org.mozilla.focus.R.id.do_not_remind)
        val cancel_clear = dialogView.findViewById<Button>(org.mozilla.focus.R.id.bt_exit)
        val clear = dialogView.findViewById<Button>(org.mozilla.focus.R.id.bt_clear_and_exit)
        // Every toggle writes to Settings at once, so the value persists even if the dialog is then
        // cancelled. A ticked "do not remind" turns the dialog off.
        do_not_show_again.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val settings = Settings.getInstance(requireContext())
                settings.setShowClearDataDialog(!isChecked)
            }
        })

        // Leaves without clearing: the dialog is dismissed and the host activity is finished, and
        // no result goes to the target.
        cancel_clear.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                dismiss()
                getActivity()?.finish()
            }

        })

        clear.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // The extras bundle is built from constants and never reflects the listed items.
                // Unlike the exit button, this handler does not finish the activity itself.
                val bundle = Bundle()
                bundle.putString("BBB", "MyValue")
                val intent = Intent().putExtras(bundle)
                // RESULT_CLEAR_AND_EXIT differs from the RESULT_CLEAR sent by ClearDataDialogFragment,
                // so a target can tell this dialog's reply apart. With no target set, nothing is sent,
                // but the toast and dismiss still run.
                targetFragment?.onActivityResult(targetRequestCode, UrlInputFragment.RESULT_CLEAR_AND_EXIT, intent)
                context?.let { Toast.makeText(it, getString(R.string.feedback_erase), Toast.LENGTH_SHORT).show() }
                dismiss()
            }
        })

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Requests a visible soft keyboard for the dialog window; the safe calls make this a no-op
        // when there is no dialog or window.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

}
