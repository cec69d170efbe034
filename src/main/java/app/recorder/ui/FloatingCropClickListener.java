/*
 * One click listener serves two settings buttons, chosen by actionType. Value 0 builds a
 * full-screen crop overlay inside the widget service owned by MainActivity. It inflates the
 * layout, stores its views in the service's fields and adds the window. It then renders the layout
 * into a screen-sized bitmap, hands that bitmap and crop options to the CropImageView, and wires
 * the cancel and confirm icons. That path runs only when the service's isRecording is false;
 * otherwise a dismissable alert appears. Any other actionType opens a web page in a viewer app.
 */
package app.recorder.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.dalsafen.ssr.MainActivity;
import com.dalsafen.ssr.R;

import java.util.Objects;

import app.overlay.ui.AppState;
import app.overlay.ui.DrawActionClickListener;
import app.overlay.ui.DrawControlClickListener;

public final class FloatingCropClickListener implements View.OnClickListener {
    public final int actionType;
    public final SettingFragment fragment;

    public FloatingCropClickListener(SettingFragment fragment, int actionType) {
        this.actionType = actionType;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.actionType) {
            case 0: {
                SettingFragment fragment = this.fragment;
                Switch floatingSwitch = SettingFragment.floatingSwitch;
                // sharedRecorder is cleared even when the overlay is refused below.
                AppState.sharedRecorder = null;
                // The host activity must be MainActivity, or the cast throws ClassCastException;
                // requireNonNull then throws NullPointerException if widgetService has not been
                // set.
                MainActivity mainActivity = (MainActivity) fragment.requireActivity();
                Objects.requireNonNull(mainActivity.widgetService);
                // The gate here is the service's own isRecording, not AppState.recordingActive as
                // in the radio listeners.
                if (!mainActivity.widgetService.isRecording) {
                    Objects.requireNonNull(mainActivity.widgetService);
                    // Inflated with no parent, so the root's XML layout parameters are dropped and
                    // the window parameters built below size the overlay instead.
                    mainActivity.widgetService.cropOverlayView = LayoutInflater.from(mainActivity.widgetService).inflate(R.layout.floating_select_layout, null);
                    Objects.requireNonNull(mainActivity.widgetService.cropOverlayView);
                    mainActivity.widgetService.cropImageView = (CropImageView) mainActivity.widgetService.cropOverlayView.findViewById(R.id.cropImageView);
                    Objects.requireNonNull(mainActivity.widgetService.cropOverlayView);
                    mainActivity.widgetService.cropLayout = (RelativeLayout) mainActivity.widgetService.cropOverlayView.findViewById(R.id.rl_parentLayout);
                    Objects.requireNonNull(mainActivity.widgetService.cropOverlayView);
                    mainActivity.widgetService.cropAcceptView = (ImageView) mainActivity.widgetService.cropOverlayView.findViewById(R.id.cropConfirm);
                    Objects.requireNonNull(mainActivity.widgetService.cropOverlayView);
                    mainActivity.widgetService.cropCancelView = (ImageView) mainActivity.widgetService.cropOverlayView.findViewById(R.id.cropCancel);
                    Objects.requireNonNull(mainActivity.widgetService.overlayWindowType);
                    // Full screen in both directions, using the window type the service chose.
                    // FLAG_NOT_FOCUSABLE keeps key input with the windows behind while the overlay
                    // still receives touches, and TRANSLUCENT lets the surface keep alpha.
                    mainActivity.widgetService.cropLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT, mainActivity.widgetService.overlayWindowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                    Objects.requireNonNull(mainActivity.widgetService.windowManager);
                    mainActivity.widgetService.windowManager.addView(mainActivity.widgetService.cropOverlayView, mainActivity.widgetService.cropLayoutParams);
                    Objects.requireNonNull(mainActivity.widgetService.cropOverlayView);
                    mainActivity.widgetService.cropOverlayView.setVisibility(View.VISIBLE);

                    DisplayMetrics metrics = new DisplayMetrics();
                    Objects.requireNonNull(mainActivity.widgetService.windowManager);
                    // getMetrics reports the display area in pixels; on a 1080 × 2340 screen the
                    // ARGB_8888 bitmap below takes 1080 × 2340 × 4 = 10,108,800 bytes.
                    mainActivity.widgetService.windowManager.getDefaultDisplay().getMetrics(metrics);

                    int width = metrics.widthPixels;
                    int height = metrics.heightPixels;

                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    int left = 300;
                    int top = 300;
                    int right = 600;
                    int bottom = 600;

                    // The rectangle spans x and y from 300 to 600, a 300 × 300 square with its
                    // top-left corner at (300, 300).
                    Rect initialRect = new Rect(left, top, right, bottom);

                    Objects.requireNonNull(mainActivity.widgetService.cropLayout);
                    // Draws the crop layout's current content into the screen-sized bitmap, which
                    // then becomes the image shown and cropped by the crop view.
                    mainActivity.widgetService.cropLayout.draw(canvas);
                    Objects.requireNonNull(mainActivity.widgetService.cropImageView);
                    mainActivity.widgetService.cropImageView.setImageBitmap(bitmap);

                    CropImageView cropImageView = mainActivity.widgetService.cropImageView;
                    Objects.requireNonNull(cropImageView);
                    // initialRect sets the starting crop window; options not set here keep the
                    // library's defaults.
                    CropImageOptions cropOptions = new CropImageOptions();
                    // CENTER_CROP fills the view by scaling and trimming edges; with auto zoom
                    // off, the image keeps its scale while the crop window is resized.
                    cropOptions.scaleType = CropImageView.ScaleType.CENTER_CROP;
                    cropOptions.autoZoomEnabled = false;
                    cropOptions.borderLineColor = Color.RED;
                    cropOptions.guidelinesColor = Color.rgb(52, 54, 56);
                    // The crop window cannot be dragged smaller than 350 pixels on either side.
                    cropOptions.minCropWindowWidth = 350;
                    cropOptions.minCropWindowHeight = 350;
                    cropOptions.initialCropWindowRectangle = initialRect;
                    cropImageView.setImageCropOptions(cropOptions);
                    Objects.requireNonNull(mainActivity.widgetService.cropCancelView);
                    // The cancel and confirm icons get listeners built around the widget service,
                    // the object that holds every overlay view set up above.
                    mainActivity.widgetService.cropCancelView.setOnClickListener(new DrawControlClickListener(mainActivity.widgetService, 3));
                    Objects.requireNonNull(mainActivity.widgetService.cropAcceptView);
                    mainActivity.widgetService.cropAcceptView.setOnClickListener(new DrawActionClickListener(mainActivity.widgetService, 2));

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                    builder.setMessage("Cannot activate this option, while a recording is active");
                    builder.setPositiveButton("OK", new DialogDismissListener());
                    // The dialog is cancelable, so back or an outside tap closes it as well as OK.
                    builder.setCancelable(true);
                    builder.create().show();
                }
                return;
            }
            default: {
                SettingFragment fragment = this.fragment;
                Switch floatingSwitch = SettingFragment.floatingSwitch;
                Uri uri1 = Uri.parse("https://www.vendor.example/privacy-policy?utm_source=keepphoto&utm_medium=fromapp");
                // startActivity throws ActivityNotFoundException if no installed app handles
                // ACTION_VIEW for this URI.
                fragment.startActivity(new Intent("android.intent.action.VIEW", uri1));
                return;
            }
        }
    }
}
