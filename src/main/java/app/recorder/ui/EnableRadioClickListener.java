package app.recorder.ui;

import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import app.overlay.ui.AppState;

/**
 * Selects the second radio option, but only while no recording is active.
 */
public final class EnableRadioClickListener implements View.OnClickListener {
    public final SettingFragment settingsFragment;
    public final RadioButton enableButton;
    public final RadioButton disableButton;

    public EnableRadioClickListener(RadioButton enableButton, RadioButton disableButton, SettingFragment settingsFragment) {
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
        // Checks disableButton, unchecks enableButton, sets customResolution to true and
        // clears sharedRecorder.
        if (!hasRecordingInitiated) {
            enableButton.setChecked(false);
            disableButton.setChecked(true);
            AppState.customResolution = true;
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
