/*
 * Gives feedback for NFC scans. For each outcome it plays a raw sound resource through the shared
 * media sound manager, vibrates with a fixed pattern, and then schedules a callback for 2000 ms
 * later. Success and error follow the same three steps in the same order and differ only in sound,
 * pattern and callback.
 */
package com.renlalio.trident.app.services.sound

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.RawResourceUtil
import com.renlalio.trident.app.util.TimerUtil
import com.freestylelibre3.app.nl.R

class TridentSoundController(private val context: Context) : NfcSoundController {
    private val TAG = TridentSoundController::class.java.name

    companion object {
        /**
         * Timings are in ms: the leading 0 is the delay before the motor starts and the second
         * value is the on time. Each pattern is therefore one pulse of 200, 300 or 600 ms.
         */
        val VIBRATION_STARTED = longArrayOf(0, 200)
        val VIBRATION_SUCCESS = longArrayOf(0, 300)
        val VIBRATION_ERROR = longArrayOf(0, 600)
        val MILLI_SECONDS_DELAY_BEFORE_STOPPING_SOUND: Long = 2000
        val MILLI_SECONDS_DELAY_BEFORE_STOPPING_ALARM_SOUND = 35000L
    }

    /**
     * When the vibrator service is absent, the as? cast yields null and vibrate is skipped. A
     * repeat index of -1 plays the pattern once instead of looping.
     */
    private fun playVibration(pattern: LongArray) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        // VibrationEffect requires API level 26 or later.
        val vibration = VibrationEffect.createWaveform(pattern, -1)
        vibrator?.vibrate(vibration)
    }

    override fun playNfcScanError() {
        val errorSound = RawResourceUtil.uri(context, R.raw.error)
        Bootstrapper.mediaSoundManager.playUri(
            errorSound,
            "Sensor Scan Dummy Channel ID",
            true
        )

        playVibration(VIBRATION_ERROR)
        // The callback fires once MILLI_SECONDS_DELAY_BEFORE_STOPPING_SOUND, 2000 ms, has passed.
        // playNfcScanSuccess uses the same delay.
        TimerUtil.schedule(
            MILLI_SECONDS_DELAY_BEFORE_STOPPING_SOUND,
            callback = NfcScanErrorCallback
        )
    }

    override fun playNfcScanSuccess() {
        val successSound = RawResourceUtil.uri(context, R.raw.success)
        Bootstrapper.mediaSoundManager.playUri(
            successSound,
            "Sensor Scan Dummy Channel ID",
            true
        )
        playVibration(VIBRATION_SUCCESS)
        TimerUtil.schedule(
            MILLI_SECONDS_DELAY_BEFORE_STOPPING_SOUND,
            callback = NfcScanSuccessCallback
        )
    }


}
