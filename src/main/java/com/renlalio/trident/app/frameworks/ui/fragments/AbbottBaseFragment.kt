/*
 * Base of the app's screens: gives them the activity's view model.
 */
package com.renlalio.trident.app.frameworks.ui.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renlalio.trident.app.ui.home.viewmodel.TridentMainViewModel

abstract class AbbottBaseFragment : Fragment() {
    fun getTridentMainViewModel(): TridentMainViewModel =
        ViewModelProvider(requireActivity()).get(TridentMainViewModel::class.java)
}
