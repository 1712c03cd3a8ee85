/*
 * Runs callbacks later on the main thread.
 */
package com.renlalio.trident.app.util

import android.os.Handler
import android.os.Looper

object TimerUtil {
    /** Runs [callback] once on the main looper after [delayMs] ms. */
    fun schedule(delayMs: Long, callback: Runnable) {
        Handler(Looper.getMainLooper()).postDelayed(callback, delayMs)
    }
}
