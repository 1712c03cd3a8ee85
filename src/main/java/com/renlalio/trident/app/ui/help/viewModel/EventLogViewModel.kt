/*
 * View model of the event log screen; SendTroubleshootingDataService only passes it on.
 */
package com.renlalio.trident.app.ui.help.viewModel

import androidx.lifecycle.ViewModel

class EventLogViewModel : ViewModel()
