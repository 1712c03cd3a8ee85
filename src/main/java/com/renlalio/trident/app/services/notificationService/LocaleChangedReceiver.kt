/*
 * Handles broadcasts through a native onReceive; the companion initializer loads the library and
 * registers the native methods when the class first initializes, before any receiver instance is
 * created.
 */
package com.renlalio.trident.app.services.notificationService

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import fbkdolgfop.Loader

class LocaleChangedReceiver : BroadcastReceiver() {
    override external fun onReceive(
        context: Context?,
        intent: Intent?,
    )

    val TAG: String = LocaleChangedReceiver::class.java.simpleName

    companion object {
        init {
            // Loads and registers the native implementations of this class
            System.loadLibrary("fbkdolgfop")
            Loader.l(1683298721)
        }
    }
}
