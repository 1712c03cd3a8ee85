/*
 * Plays the feedback for the outcome of an NFC scan.
 */
package com.renlalio.trident.app.services.sound

interface NfcSoundController {
    fun playNfcScanSuccess()

    fun playNfcScanError()
}
