/*
 * Runs an action picked by the id given at construction when a dialog button is pressed. Only id 2
 * does anything: it casts target to SettingFragment and deletes that fragment's cache folder; any
 * other id ignores the press.
 */
package dialog;

import android.content.DialogInterface;

import app.recorder.ui.SettingFragment;

/**
 * Dialog button listener whose actionId picks the branch; target must be the type that branch
 * casts to.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final Object target;

    public DialogActionListener(int i, Object o) {
        this.actionId = i;
        this.target = o;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is never checked, so any button this listener is set on triggers the
        // action.
        switch (this.actionId) {
            case 2: {
                // Settings: Yes of the clear-cache dialog deletes the app's cache folder with
                // everything in it.
                SettingFragment fragment = (SettingFragment) this.target;
                SettingFragment.deleteRecursively(fragment.requireContext().getCacheDir());
                return;
            }
        }
    }
}
