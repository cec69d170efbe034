/*
 * Handles a dialog button by kind alone and ignores which button was pressed. Kind 0 dismisses the
 * dialog and finishes a FloatingServiceSupportActivity. Kind 1 dismisses it and opens this app's
 * system details settings through MainActivity's screenCaptureLauncher. Any other kind turns on
 * the permission switch of a PermissionsPage.
 */
package app.overlay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Switch;

import com.dalsafen.ssr.FloatingServiceSupportActivity;
import com.dalsafen.ssr.MainActivity;
import com.dalsafen.ssr.activity.PermissionsPage;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;

    public DialogClickListener(Activity activity2, int i) {
        this.kind = i;
        this.activity = activity2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        Activity activity2 = this.activity;
        switch (i2) {
            case 0:
                int code = FloatingServiceSupportActivity.DEFAULT_CODE;
                dialogInterface.dismiss();
                ((FloatingServiceSupportActivity) activity2).finish();
                return;
            case 1:
                Context context = MainActivity.activeInstance;
                dialogInterface.dismiss();
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Uri.fromParts with the package scheme and this app's own package name makes the
                // settings screen open on this app.
                intent.setData(Uri.fromParts("package", ((MainActivity) activity2).getPackageName(), (String) null));
                ((MainActivity) activity2).screenCaptureLauncher.launch(intent);
                return;
            default:
                // This path does not dismiss the dialog, and the activity must be a
                // PermissionsPage or the cast throws ClassCastException.
                Switch switchView = ((PermissionsPage) activity2).permissionSwitch;
                switchView.setChecked(true);
                return;
        }
    }
}
