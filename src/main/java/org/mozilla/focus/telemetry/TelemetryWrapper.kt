package org.mozilla.focus.telemetry

import android.util.Log

/**
 * Stand-in for the app's telemetry service, which can't be had here: each event is written to
 * the log (tag "Telemetry") and nothing is sent anywhere.
 */
object TelemetryWrapper {
    private const val TAG = "Telemetry"

    enum class AutoCompleteEventSource { SETTINGS }

    @JvmStatic
    fun settingsEvent(key: String, value: String) {
        Log.i(TAG, "setting changed: $key = $value")
    }

    @JvmStatic
    fun saveAutocompleteDomainEvent(source: AutoCompleteEventSource) {
        Log.i(TAG, "autocomplete domain saved from $source")
    }

    @JvmStatic
    fun error(message: String) {
        Log.e(TAG, "error: $message")
    }
}
