package app.recorder.ui;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import app.overlay.ui.AppState;

import kotlin.jvm.internal.Ref;

/**
 * Checks mutedButton and leaves muteAudio false, while audio_key and audioMode become
 * "audio_off". It is refused while a recording is active.
 */
public final class AudioOffClickListener implements View.OnClickListener {
    public final SettingFragment settingsFragment;
    public final Ref.ObjectRef sharedPreferencesHolder;
    public final RadioButton onButton;
    public final RadioButton offButton;
    public final RadioButton mutedButton;

    public AudioOffClickListener(RadioButton onButton, RadioButton offButton, RadioButton mutedButton,
                                 Ref.ObjectRef sharedPreferencesHolder, SettingFragment settingsFragment) {
        this.onButton = onButton;
        this.offButton = offButton;
        this.mutedButton = mutedButton;
        this.sharedPreferencesHolder = sharedPreferencesHolder;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View v) {
        RadioButton onButton = this.onButton;
        RadioButton offButton = this.offButton;
        RadioButton mutedButton = this.mutedButton;
        Ref.ObjectRef sharedPreferencesHolder = this.sharedPreferencesHolder;
        SettingFragment settingsFragment = this.settingsFragment;
        Switch floatingSwitch = SettingFragment.floatingSwitch;
        boolean hasRecordingInitiated = AppState.recordingActive;
        if (!hasRecordingInitiated) {
            AppState.sharedRecorder = null;
            onButton.setChecked(false);
            offButton.setChecked(false);
            mutedButton.setChecked(true);
            AppState.muteAudio = false;
            // sharedPreferencesHolder.element must already hold a SharedPreferences, or the cast
            // or edit() throws.
            SharedPreferences.Editor editor = ((SharedPreferences) sharedPreferencesHolder.element).edit();
            // muteAudio and audio_key go through the same editor, and each write is followed by
            // apply and commit.
            editor.putBoolean("muteAudio", AppState.muteAudio);
            editor.apply();
            editor.commit();
            // audioMode holds the same value as audio_key.
            AppState.audioMode = "audio_off";
            editor.putString("audio_key", "audio_off");
            editor.apply();
            editor.commit();
        } else {
            // During recording the selection stays unchanged, and only a toast is shown.
            Log.d("SettingFrag", "hasRecordingInitiated = " + hasRecordingInitiated);
            Toast.makeText(
                    settingsFragment.requireContext(),
                    "Not allowed during active recording session",
                    Toast.LENGTH_LONG
            ).show();

        }
    }
}
