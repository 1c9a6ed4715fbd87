/*
 * Gives any Context the application's shared Components; the application object must be a
 * FocusApplication.
 */
package org.mozilla.focus.ext

import android.content.Context

import org.mozilla.focus.Components
import org.mozilla.focus.FocusApplication

val Context.components: Components
    get() = (applicationContext as FocusApplication).components
