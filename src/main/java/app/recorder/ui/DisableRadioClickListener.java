package app.recorder.ui;

import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import app.overlay.ui.AppState;

/**
 * Selects the first radio option, but only while no recording is active.
 */
public final class DisableRadioClickListener implements View.OnClickListener {
    public final SettingFragment settingsFragment;
    public final RadioButton enableButton;
    public final RadioButton disableButton;

    public DisableRadioClickListener(RadioButton enableButton, RadioButton disableButton, SettingFragment settingsFragment) {
        this.enableButton = enableButton;
        this.disableButton = disableButton;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View v) {
        RadioButton enableButton = this.enableButton;
        RadioButton disableButton = this.disableButton;
        SettingFragment settingsFragment = this.settingsFragment;
        Switch floatingSwitch = SettingFragment.floatingSwitch;
        boolean hasRecordingInitiated = AppState.recordingActive;
        // Checks enableButton, unchecks disableButton, sets customResolution to false and
        // clears sharedRecorder.
        if (!hasRecordingInitiated) {
            enableButton.setChecked(true);
            disableButton.setChecked(false);
            AppState.customResolution = false;
            AppState.sharedRecorder = null;
        } else {
            // During recording the buttons and state stay unchanged, and only a toast is shown.
            Log.d("SettingFrag", "hasRecordingInitiated = " + hasRecordingInitiated);
            Toast.makeText(
                    settingsFragment.requireContext(),
                    "Not allowed during active recording session",
                    Toast.LENGTH_LONG
            ).show();

        }
    }
}
