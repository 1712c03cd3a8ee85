/*
 * Runs after a successful scan's feedback delay and stops the scan sound.
 */
package com.renlalio.trident.app.services.sound

import com.renlalio.trident.app.startup.Bootstrapper

object NfcScanSuccessCallback : Runnable {
    override fun run() {
        Bootstrapper.mediaSoundManager.stop()
    }
}
