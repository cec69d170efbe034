/*
 * Recolors the negative and positive buttons of an AlertDialog when it is shown, by reading them
 * with getButton inside onShow, once the dialog's views are in place. The mode chosen at
 * construction selects a branch, but every branch applies the same color to the same two buttons.
 */
package app.overlay.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import app.recorder.ui.SettingFragment;
import com.dalsafen.ssr.MainActivity;

public final class AlertColorListener implements DialogInterface.OnShowListener {
    public final AlertDialog alert;
    public final int mode;

    public AlertColorListener(AlertDialog alert, int i) {
        this.mode = i;
        this.alert = alert;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        // Modes 0, 1 and any other value give the same visible result: -2 is BUTTON_NEGATIVE and
        // -1 is BUTTON_POSITIVE.
        switch (this.mode) {
            case 0: {
                AlertDialog alert = this.alert;
                Context context = MainActivity.activeInstance;
                alert.getButton(-2).setTextColor(Color.parseColor("#EF6A09"));
                alert.getButton(-1).setTextColor(Color.parseColor("#EF6A09"));
                return;
            }
            case 1: {
                AlertDialog alert = this.alert;
                Switch floatingSwitch = SettingFragment.floatingSwitch;
                alert.getButton(-2).setTextColor(Color.parseColor("#EF6A09"));
                alert.getButton(-1).setTextColor(Color.parseColor("#EF6A09"));
                return;
            }
            default: {
                AlertDialog alert = this.alert;
                alert.getButton(-2).setTextColor(Color.parseColor("#EF6A09"));
                alert.getButton(-1).setTextColor(Color.parseColor("#EF6A09"));
                return;
            }
        }
    }
}
