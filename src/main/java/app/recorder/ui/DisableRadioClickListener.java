/*
 * Handles a click on the native-resolution radio button, the counterpart of
 * EnableRadioClickListener. Both hold the same two buttons and set them and
 * AppState.customResolution in opposite directions, gated on AppState.recordingActive. Unlike the
 * audio listeners, this one writes nothing to SharedPreferences; it changes only in-memory
 * AppState fields and the buttons.
 */
package app.recorder.ui;

import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import app.overlay.ui.AppState;

/**
 * Selects the native resolution, but only while no recording is active.
 */
public final class DisableRadioClickListener implements View.OnClickListener {
    public final SettingFragment settingsFragment;
    public final RadioButton nativeButton;
    public final RadioButton button720p;

    public DisableRadioClickListener(RadioButton nativeButton, RadioButton button720p, SettingFragment settingsFragment) {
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
        // Read once per click; a recording in progress leaves both buttons and AppState untouched.
        boolean hasRecordingInitiated = AppState.recordingActive;
        // Checks nativeButton, unchecks button720p, sets customResolution to false and
        // clears sharedRecorder.
        if (!hasRecordingInitiated) {
            nativeButton.setChecked(true);
            button720p.setChecked(false);
            AppState.customResolution = false;
            AppState.sharedRecorder = null;
        } else {
            // The refusal logs the flag and shows a long toast; requireContext throws if the
            // fragment has been detached.
            Log.d("SettingFrag", "hasRecordingInitiated = " + hasRecordingInitiated);
            Toast.makeText(
                    settingsFragment.requireContext(),
                    "Not allowed during active recording session",
                    Toast.LENGTH_LONG
            ).show();

        }
    }
}
