/*
 * One click handler serves two dialogs, and kind picks which one. Kind 0 finishes a
 * DialogActivity, first setting result code 0 when the shared boolean flag is true. Any other kind
 * dismisses an AlertDialog on MainActivity and stores true under hasFirstTimeSSDialogShown in that
 * activity's preferences, so the value lasts across launches.
 */
package app.overlay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dalsafen.ssr.DialogActivity;
import com.dalsafen.ssr.MainActivity;

import kotlin.jvm.internal.Ref;

public final class DialogButtonListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;
    public final Object target;

    public DialogButtonListener(int i, Activity activity2, Object obj) {
        this.kind = i;
        this.activity = activity2;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Activity activity2 = this.activity;
        Object obj = this.target;
        switch (i) {
            case 0:
                // target and activity must match the kind: a BooleanRef with a DialogActivity
                // here, and an AlertDialog with a MainActivity below. Any other pairing makes the
                // casts throw ClassCastException.
                Ref.BooleanRef booleanRef = (Ref.BooleanRef) obj;
                DialogActivity dialogActivity = ((DialogActivity) activity2);
                int i2 = DialogActivity.requestCode;
                if (booleanRef.element) {
                    dialogActivity.setResult(0);
                }
                dialogActivity.finish();
                return;
            default:
                AlertDialog alertDialog = (AlertDialog) obj;
                MainActivity mainActivity = ((MainActivity) activity2);
                Context context = MainActivity.activeInstance;
                alertDialog.dismiss();
                SharedPreferences sharedPreferences = mainActivity.prefs;
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean("hasFirstTimeSSDialogShown", true);
                edit.apply();
                edit.commit();
                return;
        }
    }
}
