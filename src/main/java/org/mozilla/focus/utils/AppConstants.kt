package org.mozilla.focus.utils

object AppConstants {
    // Klar is the German-market build of Focus; this app is not one.
    val isKlarBuild: Boolean
        get() = false
}
