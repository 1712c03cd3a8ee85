/*
 * Holds the app-wide services and view model factories; the Application sets it up.
 */
package com.renlalio.trident.app.startup

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import com.renlalio.trident.app.services.sound.MediaSoundManager

object Bootstrapper {
    lateinit var mediaSoundManager: MediaSoundManager
    val homeViewModelFactory: ViewModelProvider.Factory = ViewModelProvider.NewInstanceFactory()
    val scanBannerViewModelFactory: ViewModelProvider.Factory = ViewModelProvider.NewInstanceFactory()

    fun init(application: Application) {
        mediaSoundManager = MediaSoundManager(application)
    }
}
