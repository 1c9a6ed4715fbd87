/*
 * Shows a cancellable dialog that lists the entries from ClearDataFragment.getClearDataItems and
 * asks the user to confirm clearing. onCreateDialog inflates the layout, fills a RecyclerView
 * through ClearDataSimpleAdapter and wires the two buttons. Confirming sends RESULT_CLEAR to the
 * target fragment and shows a toast, while cancelling only dismisses. Unlike
 * ClearDataDialogExitFragment, it has no do-not-remind checkbox and never finishes the activity.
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
import android.widget.Toast

import net.bluehack.blu.R

import org.mozilla.focus.fragment.UrlInputFragment
import org.mozilla.focus.settings.ClearDataFragment

class ClearDataDialogFragment: DialogFragment() {

    companion object {
        val FRAGMENT_TAG = "clear-data-dialog"

        fun newInstance(): ClearDataDialogFragment {
            val fragment = ClearDataDialogFragment()

            val args = Bundle()
            fragment.arguments = args

            return fragment

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // Throws if the fragment isn't attached to an activity.
        val activity = activity ?: throw NullPointerException()
        val builder = AlertDialog.Builder(activity, R.style.ClearDataDialogStyle)
        builder.setCancelable(true)

        val layoutInflater = requireActivity().layoutInflater
        val dialogView = layoutInflater.inflate(R.layout.dialog_clear_data_content, null)
        builder.setView(dialogView)

        val items = ClearDataFragment.getClearDataItems(requireContext())
        val listDataSource = arrayListOf<String>()
        // Keys of the returned map are dropped; rows follow the map's iteration order.
        listDataSource.addAll(items.values)
        val listAdapter = ClearDataSimpleAdapter(listDataSource, requireContext())
        val recyclerView = dialogView.findViewById<RecyclerView>(org.mozilla.focus.R.id.clear_data_items)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = listAdapter
        recyclerView.requestLayout()

        val cancel_clear = dialogView.findViewById<Button>(org.mozilla.focus.R.id.bt_cancel)
        val clear = dialogView.findViewById<Button>(org.mozilla.focus.R.id.bt_clear)
        cancel_clear.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                dismiss()
            }

        })

        clear.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                val bundle = Bundle()
                bundle.putString("BBB", "MyValue")
                val intent = Intent().putExtras(bundle)
                // With no target fragment set, the result is silently dropped, yet the toast and
                // dismiss still run, so the user sees the confirmation either way.
                targetFragment?.onActivityResult(targetRequestCode, UrlInputFragment.RESULT_CLEAR, intent)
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

        // Requests a visible soft keyboard for the dialog window; this is skipped when the dialog
        // or window is null.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }


}
