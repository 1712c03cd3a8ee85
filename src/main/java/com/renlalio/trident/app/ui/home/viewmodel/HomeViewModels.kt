/*
 * View models of the home screen: how the charts are shown, the latest scan, and the activity's
 * view model that holds the current scan banner.
 */
package com.renlalio.trident.app.ui.home.viewmodel

import androidx.lifecycle.ViewModel
import com.renlalio.trident.app.database.ScanDatabase
import com.renlalio.trident.app.startup.Bootstrapper
import glucose.GlucoseReading

/** Both flags stay false unless the host sets them. */
class HomeFragmentViewModel : ViewModel() {
    var isReportViewsHidden = false
    var isMaskedMode = false
}

class ScanBannerViewModel : ViewModel() {
    val latestScan: GlucoseReading?
        get() = ScanDatabase.getInstance().latestScan()
}

class TridentMainViewModel : ViewModel() {
    val currentScanBannerViewModel: ScanBannerViewModel =
        Bootstrapper.scanBannerViewModelFactory.create(ScanBannerViewModel::class.java)
}
