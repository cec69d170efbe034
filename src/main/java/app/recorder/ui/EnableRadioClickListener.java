/*
 * Handles a click on the 720p radio button, mirroring DisableRadioClickListener. While no
 * recording is active, it makes 720p the checked option and sets AppState.customResolution to
 * true. So customResolution true pairs with 720p, and false pairs with native. This listener
 * writes nothing to SharedPreferences.
 */
package app.recorder.ui;

import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import app.overlay.ui.AppState;

/**
 * Selects 720p, but only while no recording is active.
 */
public final class EnableRadioClickListener implements View.OnClickListener {
    public final SettingFragment settingsFragment;
    public final RadioButton nativeButton;
    public final RadioButton button720p;

    public EnableRadioClickListener(RadioButton nativeButton, RadioButton button720p, SettingFragment settingsFragment) {
        this.nativeButton = nativeButton;
        this.button720p = button720p;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View v) {
        RadioButton nativeButton = this.nativeButton;
        RadioButton button720p = this.button720p;
        SettingFragment settingsFragment = this.settingsFragment;
        Switch floatingSwitch = SettingFragment.floatingSwitch;
        // Read once per click; when it is true, the block below is skipped and only the log and
        // toast run.
        boolean hasRecordingInitiated = AppState.recordingActive;
        // Checks button720p, unchecks nativeButton, sets customResolution to true and
        // clears sharedRecorder.
        if (!hasRecordingInitiated) {
            nativeButton.setChecked(false);
            button720p.setChecked(true);
            AppState.customResolution = true;
            AppState.sharedRecorder = null;

        } else {
            // The toast text is the same as in the audio and native-resolution listeners.
            Log.d("SettingFrag", "hasRecordingInitiated = " + hasRecordingInitiated);
            Toast.makeText(
                    settingsFragment.requireContext(),
                    "Not allowed during active recording session",
                    Toast.LENGTH_LONG
            ).show();
        }
    }
}
