/*
 * Dialog button handler that picks one of two behaviours by the index given at construction. Index
 * 0 dismisses the dialog and finishes the owning support activity. Any other index dismisses it
 * and sends a "CloseService" intent to WidgetService through the static MainActivity context.
 */
package app.overlay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalsafen.ssr.FloatingServiceSupportActivity;
import com.dalsafen.ssr.MainActivity;
import com.dalsafen.ssr.WidgetService;

import kotlin.jvm.internal.Intrinsics;

/**
 * One instance serves one button, and the activity passed in must match the branch its index
 * selects, because each branch casts it.
 */
public final class CloseServiceDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Activity activity;

    public CloseServiceDialogClickListener(Activity activity, int index) {
        this.action = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        // The dialog's own button argument i is not read, so only the stored index decides the
        // action.
        switch (this.action) {
            case 0:
                // If the activity is not a FloatingServiceSupportActivity, this cast throws
                // ClassCastException.
                FloatingServiceSupportActivity fssa = (FloatingServiceSupportActivity) this.activity;
                int supportCode = FloatingServiceSupportActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(fssa, "this$0");
                di.dismiss();
                fssa.finish();
                return;
            default:
                // For every index except 0 the activity has to be a MainActivity, or this cast
                // throws ClassCastException.
                MainActivity mainActivity = (MainActivity) this.activity;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                di.dismiss();
                Context context2 = MainActivity.activeInstance;
                // MainActivity.activeInstance is a static field set in onCreate. If it is unset, this
                // throws UninitializedPropertyAccessException.
                if (context2 != null) {
                    Intent intent = new Intent(context2, WidgetService.class);
                    // The action string is the only data the intent carries, and no extras are
                    // added.
                    intent.setAction("CloseService");
                    Context context3 = MainActivity.activeInstance;
                    if (context3 != null) {
                        context3.startService(intent);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
        }
    }
}
