package app.views;

import android.content.Intent;
import android.view.View;

import app.recorder.ui.SettingFragment;

import com.dalsafen.ssr.activity.AboutUsActivity;

/**
 * Click listener whose clickId picks the branch; target must be the type that branch casts to.
 */
public final class MultiClickListener implements View.OnClickListener {
    public final int clickId;
    public final Object target;

    public MultiClickListener(int i, Object o) {
        this.clickId = i;
        this.target = o;
    }

    @Override
    public final void onClick(View v) {
        switch (this.clickId) {
            case 4: {
                // Settings: the about-us row opens the about page.
                SettingFragment fragment = (SettingFragment) this.target;
                fragment.startActivity(new Intent(fragment.requireContext(), AboutUsActivity.class));
                return;
            }
        }
    }
}
