package com.dalsafen.ssr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.recorder.ui.SettingFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet shown by the settings tab; its content is SettingFragment.
 */
class SettingsBottomSheet : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored sheet gets its SettingFragment back from the child fragment manager.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(R.id.settingsContainer, SettingFragment()).commit()
        }
    }
}
