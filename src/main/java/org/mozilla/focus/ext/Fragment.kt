package org.mozilla.focus.ext

import android.support.v4.app.Fragment

import org.mozilla.focus.Components

/**
 * Null while the fragment is not attached.
 */
fun Fragment.getComponents(): Components? = context?.components

val Fragment.requireComponents: Components
    get() = requireContext().components
