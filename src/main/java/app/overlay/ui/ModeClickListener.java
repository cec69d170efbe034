/*
 * Click handler for MainActivity with two modes. Mode 0 shows a non-cancelable message about black
 * screens in recordings; any other mode switches the bottom tabs to the recordings look and hides
 * fLayout.
 */
package app.overlay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.dalsafen.ssr.MainActivity;
import com.dalsafen.ssr.R;

public final class ModeClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ModeClickListener(MainActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                MainActivity activity = this.activity;
                Context context = MainActivity.activeInstance;
                // With setCancelable(false), back presses and outside taps do not close the
                // dialog; only the DISMISS button does.
                AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Black screens in recordings occur when capturing protected content, such as videos from streaming apps (e.g., Netflix), banking apps, social media, or any app with secure content. This behavior is in line with Google Play's security policies.").setPositiveButton("DISMISS", new DismissClickListener()).setCancelable(false).create();
                // The show listener is attached before show(), so it already fires on this first
                // showing.
                dialog.setOnShowListener(new ButtonColorOnShowListener(dialog));
                dialog.show();
                return;
            }
            default: {
                MainActivity activity = this.activity;
                Context context = MainActivity.activeInstance;
                activity.getBinding().recordingllLogo.setImageResource(R.drawable.recordings);
                // argb(255, 255, 239, 213) is fully opaque; the recordings tab gets this tint
                // while the settings tab is reset to white.
                activity.getBinding().recordingll.setBackgroundColor(Color.argb(255, 255, 239, 213));
                activity.getBinding().settingtabll.setBackgroundColor(Color.WHITE);
                // INVISIBLE hides fLayout but keeps its space in the layout, unlike GONE.
                activity.getBinding().fLayout.setVisibility(View.INVISIBLE);
                return;
            }
        }
    }
}
