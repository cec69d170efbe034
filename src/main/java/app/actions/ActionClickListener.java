package app.actions;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.recorder.ui.SettingFragment;

/**
 * Click listener whose actionId picks the branch; target must be the type that branch casts to.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int actionId;
    public final Object target;

    public ActionClickListener(int i, Object o) {
        this.actionId = i;
        this.target = o;
    }

    @Override
    public final void onClick(View v) {
        switch (this.actionId) {
            case 6: {
                // Settings: the rate-us row opens the app's store page, the link the share row
                // sends.
                SettingFragment fragment = (SettingFragment) this.target;
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.vendorlabs.ssr");
                fragment.startActivity(new Intent("android.intent.action.VIEW", uri));
                return;
            }
        }
    }
}
