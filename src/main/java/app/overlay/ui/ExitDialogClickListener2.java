/*
 * Dialog button handler for MainActivity. Mode 0 dismisses the dialog and finishes the activity;
 * any other mode dismisses it and sends the KeepFaceCameOff broadcast.
 */
package app.overlay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalsafen.ssr.MainActivity;

public final class ExitDialogClickListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ExitDialogClickListener2(MainActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // The which index is ignored, so behavior depends only on the mode given at construction.
        switch (this.mode) {
            case 0: {
                Activity activity = this.activity;
                Context context = MainActivity.activeInstance;
                dialog.dismiss();
                activity.finish();
                return;
            }
            default: {
                Context activityContext = this.activity;
                Context context = MainActivity.activeInstance;
                dialog.dismiss();
                Intent keepFaceCamOffIntent = new Intent("KeepFaceCameOff");
                // setPackage limits delivery to receivers in this app's own package.
                keepFaceCamOffIntent.setPackage(activityContext.getPackageName());
                activityContext.sendBroadcast(keepFaceCamOffIntent);
                return;
            }
        }
    }
}
