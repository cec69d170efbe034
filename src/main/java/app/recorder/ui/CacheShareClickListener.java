/*
 * One click listener serves two buttons of the settings fragment, chosen by the actionType passed
 * in. Value 0 asks for confirmation before deleting the cache. Any other value opens the system
 * share sheet with a plain-text recommendation of the app. Neither branch reads recording state.
 */
package app.recorder.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import app.overlay.ui.AlertColorListener;
import app.overlay.ui.DismissDialogListener;

import dialog.DialogActionListener;

public final class CacheShareClickListener implements View.OnClickListener {
    public final int actionType;
    public final SettingFragment fragment;

    public CacheShareClickListener(SettingFragment fragment, int actionType) {
        this.actionType = actionType;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.actionType) {
            case 0: {
                SettingFragment fragment = this.fragment;
                Switch floatingSwitch = SettingFragment.floatingSwitch;
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                builder.setMessage("Are you sure, you want to delete cache memory?");
                // Only the Yes button passes the fragment on, through DialogActionListener; No
                // uses a DismissDialogListener.
                builder.setPositiveButton("Yes", new DialogActionListener(2, fragment));
                DismissDialogListener dismissDialogListener = new DismissDialogListener(1);
                builder.setNegativeButton("No", dismissDialogListener);
                // The dialog is not cancelable, so back or an outside tap cannot close it; only
                // Yes or No does.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                // The show listener runs once the dialog is displayed, which is the earliest point
                // its buttons can be fetched.
                dialog.setOnShowListener(new AlertColorListener(dialog, 1));
                dialog.show();
                return;
            }
            default: {
                SettingFragment fragment = this.fragment;
                Switch floatingSwitch = SettingFragment.floatingSwitch;
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", "Check out this app for Android: Screen Recorder:Videos & Reels . Available on Play Store. Developed by Vendor Labs. " + Uri.parse("https://play.google.com/store/apps/details?id=com.vendorlabs.ssr"));
                intent.setType("text/plain");
                // createChooser shows the picker every time instead of sending to a remembered
                // default app.
                fragment.startActivity(Intent.createChooser(intent, "Share via"));
                return;
            }
        }
    }
}
