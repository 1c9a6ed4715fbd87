package org.mozilla.focus.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Passes on a value only once [waitMs] went by without a newer one; each newer value cancels the
 * pending one. When [channel] closes, the pending value is still passed on, then the result closes.
 */
fun <T> CoroutineScope.debounce(waitMs: Long, channel: ReceiveChannel<T>): ReceiveChannel<T> = produce {
    var pending: Job? = null
    channel.consumeEach { value ->
        pending?.cancel()
        pending = launch {
            delay(waitMs)
            send(value)
        }
    }
}
