/*
 * Handles a click on the internal-audio choice of the settings screen's audio radio group. It uses
 * the same recording gate, button handling and preference writes as the mute and microphone
 * listeners. The three listeners differ only in the button they check and the pair of values they
 * store. Mute stores muteAudio true with audio_off, this listener stores muteAudio false with
 * audio_off, and the microphone listener stores muteAudio false with audio_on. So audio_key alone
 * does not separate internal audio from mute; only muteAudio does.
 */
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
 * Checks internalAudioButton and sets muteAudio to false, while audio_key and audioMode become
 * "audio_off". It is refused while a recording is active.
 */
public final class AudioOffClickListener implements View.OnClickListener {
    public final SettingFragment settingsFragment;
    public final Ref.ObjectRef sharedPreferencesHolder;
    public final RadioButton micButton;
    public final RadioButton muteButton;
    public final RadioButton internalAudioButton;

    public AudioOffClickListener(RadioButton micButton, RadioButton muteButton, RadioButton internalAudioButton,
                                 Ref.ObjectRef sharedPreferencesHolder, SettingFragment settingsFragment) {
        this.micButton = micButton;
        this.muteButton = muteButton;
        this.internalAudioButton = internalAudioButton;
        this.sharedPreferencesHolder = sharedPreferencesHolder;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View v) {
        RadioButton micButton = this.micButton;
        RadioButton muteButton = this.muteButton;
        RadioButton internalAudioButton = this.internalAudioButton;
        Ref.ObjectRef sharedPreferencesHolder = this.sharedPreferencesHolder;
        SettingFragment settingsFragment = this.settingsFragment;
        Switch floatingSwitch = SettingFragment.floatingSwitch;
        // Read once per click; when it is true, the whole block below is skipped and only the log
        // and toast run.
        boolean hasRecordingInitiated = AppState.recordingActive;
        if (!hasRecordingInitiated) {
            AppState.sharedRecorder = null;
            micButton.setChecked(false);
            muteButton.setChecked(false);
            internalAudioButton.setChecked(true);
            AppState.muteAudio = false;
            // The same editor then receives audio_key, so both keys land in the one preferences
            // file held by the Ref.
            SharedPreferences.Editor editor = ((SharedPreferences) sharedPreferencesHolder.element).edit();
            editor.putBoolean("muteAudio", AppState.muteAudio);
            editor.apply();
            editor.commit();
            // audioMode holds the same value as audio_key.
            AppState.audioMode = "audio_off";
            editor.putString("audio_key", "audio_off");
            editor.apply();
            editor.commit();
        } else {
            Log.d("SettingFrag", "hasRecordingInitiated = " + hasRecordingInitiated);
            Toast.makeText(
                    settingsFragment.requireContext(),
                    "Not allowed during active recording session",
                    Toast.LENGTH_LONG
            ).show();

        }
    }
}
