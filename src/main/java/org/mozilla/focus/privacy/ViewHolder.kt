/*
 * Holds a row's titleView, which is null when the inflated layout lacks that id.
 */
package org.mozilla.focus.privacy

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import org.mozilla.focus.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
{
    val title: TextView? = view.findViewById(R.id.titleView)

}
