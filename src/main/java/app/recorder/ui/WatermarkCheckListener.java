/*
 * Reacts to the watermark switch by recording its state in two preference files. watermark_key
 * becomes watermark_on or watermark_off in the file named by the fragment's prefFileName, and
 * value1 becomes true or false in the file named save. Checked-change listeners also fire when the
 * switch is set from code, so restoring the switch state programmatically rewrites both files as
 * well.
 */
package app.recorder.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.overlay.ui.AppState;

public final class WatermarkCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingFragment settingsFragment;

    public WatermarkCheckListener(SettingFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingFragment settingsFragment = this.settingsFragment;
        Switch floatingSwitch = SettingFragment.floatingSwitch;
        // Every toggle clears sharedRecorder, whether it turns the watermark on or off.
        AppState.sharedRecorder = null;
        // Declared outside the branches so the single apply at the end saves value1 for either
        // state.
        SharedPreferences.Editor editor;
        if (isChecked) {
            Log.d("SettingFrag", "Watermark set to on");
            // requireActivity throws IllegalStateException if the fragment is detached when the
            // switch changes.
            SharedPreferences sharedPreference = settingsFragment.requireActivity()
                    .getSharedPreferences(settingsFragment.prefFileName,
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = sharedPreference.edit();
            prefsEditor.putString("watermark_key", "watermark_on");
            prefsEditor.apply();
            // The watermark key is saved inside each branch, before the save-file editor is even
            // created.
            prefsEditor.commit();

            editor = settingsFragment.requireActivity()
                    .getSharedPreferences("save", Context.MODE_PRIVATE)
                    .edit();
            // value1 mirrors the switch: it is true exactly when watermark_key is watermark_on.
            editor.putBoolean("value1", true);
        } else {
            Log.d("SettingFrag", "Watermark set to off");
            SharedPreferences sharedPreference = settingsFragment.requireActivity()
                    .getSharedPreferences(settingsFragment.prefFileName,
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = sharedPreference.edit();
            prefsEditor.putString("watermark_key", "watermark_off");
            prefsEditor.apply();
            prefsEditor.commit();

            editor = settingsFragment.requireActivity()
                    .getSharedPreferences("save", Context.MODE_PRIVATE)
                    .edit();
            editor.putBoolean("value1", false);
        }
        editor.apply();
    }
}
