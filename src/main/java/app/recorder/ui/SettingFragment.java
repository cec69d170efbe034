/*
 * Settings screen that loads recording, audio, watermark, drawing, face-cam and floating-button
 * choices from one preferences file and from AppState, shows them on switches and radio buttons,
 * and attaches a listener to each row. A receiver registered in onCreate and unregistered in
 * onDestroy lets two broadcast actions turn the drawing and face-cam switches off. The drawing
 * switch adds or removes an overlay window through the activity's WidgetService. The face-cam
 * switch shows or hides the camera preview there, and asks for camera permission first when it is
 * missing. deleteRecursively is a standalone static helper.
 */
package app.recorder.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.actions.ActionClickListener;
import app.overlay.ui.ActivityResultHandler;
import app.overlay.ui.AppState;
import app.overlay.ui.DragTouchListener;
import app.views.MultiClickListener;

import com.dalsafen.ssr.MainActivity;
import com.dalsafen.ssr.R;
import com.dalsafen.ssr.WidgetService;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;

import kotlin.jvm.internal.Ref;

public final class SettingFragment extends Fragment {
   /**
    * Static, so each new view of any instance overwrites it with its own switch.
    */
   public static Switch floatingSwitch;
   public Switch drawSwitch;
   public Switch faceCamSwitch;
   /**
    * Preferences file read in onCreateView, opened with mode 0, which keeps it private to the app.
    */
   public final String prefFileName;
   public BroadcastReceiver receiver;

   public SettingFragment() {
      this.prefFileName = "kotlinsharedpreference";
      // When a switch that was on is unchecked here, that switch's own listener also runs, so
      // removing the drawing overlay and hiding the face cam happen through both paths.
      this.receiver = new BroadcastReceiver() {
         @Override
         public final void onReceive(Context context, Intent intent) {
            // A null intent yields a null action, so neither branch runs.
            if ("TurningOffPaint".equals(intent != null ? intent.getAction() : null)) {
               MainActivity activity = (MainActivity) SettingFragment.this.requireActivity();
               AppState.showDrawing = false;
               WidgetService service = activity.widgetService;
               if (service != null) {
                  service.removeDrawingOverlay();
               }

               Switch drawSwitch = SettingFragment.this.drawSwitch;
               if (drawSwitch != null) {
                  drawSwitch.setChecked(false);
               }
            }

            if ("KeepFaceCameOff".equals(intent != null ? intent.getAction() : null)) {
               SettingFragment.this.faceCamSwitch.setChecked(false);
            }
         }
      };
   }

   /**
    * Deletes a file, or a directory tree depth first, and returns the result of the last delete.
    * It stops at the first child that fails, leaving the rest in place. It returns false for null
    * and for a path that is neither a directory nor a file, such as one that does not exist.
    * Example: a directory holding a and b where a fails returns false, and b and the directory
    * remain.
    */
   public static boolean deleteRecursively(File file) {
      boolean deleted = false;
      if (file != null && file.isDirectory()) {
         String[] children = file.list();
         int length = children.length;

         for (int i = 0; i < length; i++) {
            if (!deleteRecursively(new File(file, children[i]))) {
               return false;
            }
         }
      } else if (file == null || !file.isFile()) {
         return deleted;
      }

      // The directory itself is removed once all of its children are gone
      deleted = file.delete();
      return deleted;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      IntentFilter filter = new IntentFilter();
      filter.addAction("TurningOffPaint");
      filter.addAction("KeepFaceCameOff");
      // Not exported, so only this app's own broadcasts reach the receiver; onDestroy unregisters
      // it.
      ContextCompat.registerReceiver(this.requireContext(), this.receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
   }

   @Override
   @SuppressLint({"MissingInflatedId", "UseSwitchCompatOrMaterialCode"})
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Context context = this.requireContext();
      Context applicationContext = context.getApplicationContext();
      // Falls back to the fragment's context when there is no application context.
      Context reviewContext = applicationContext != null ? applicationContext : context;

      // Request the in-app review flow. The handler only logs a failed request.
      ReviewManagerFactory.create(reviewContext).requestReviewFlow().addOnCompleteListener(new ActivityResultHandler(this));
      View view = inflater.inflate(R.layout.fragment_setting, container, false);
      this.faceCamSwitch = (Switch) view.findViewById(R.id.faceCamSwitch);
      RelativeLayout option1Layout = (RelativeLayout) view.findViewById(R.id.rl_option1);
      RelativeLayout option2Layout = (RelativeLayout) view.findViewById(R.id.rl_option2);
      RadioButton rb720p = (RadioButton) view.findViewById(R.id.rb_720p);
      RadioButton rbNative = (RadioButton) view.findViewById(R.id.rb_native);
      RelativeLayout muteOptionLayout = (RelativeLayout) view.findViewById(R.id.rl_mute_option);
      RelativeLayout internalOptionLayout = (RelativeLayout) view.findViewById(R.id.rl_internal_option);
      RelativeLayout micOptionLayout = (RelativeLayout) view.findViewById(R.id.rl_mic_option);
      RadioButton rbMute = (RadioButton) view.findViewById(R.id.rb_mute);
      RadioButton rbInternalRecording = (RadioButton) view.findViewById(R.id.rb_internal_recording);
      RadioButton rbMicRecording = (RadioButton) view.findViewById(R.id.rb_mic_recording);
      RelativeLayout regionRecordingLayout = (RelativeLayout) view.findViewById(R.id.regionRecording);
      RelativeLayout aboutUsLayout = (RelativeLayout) view.findViewById(R.id.aboutUsll);
      RelativeLayout shareWithFriendsLayout = (RelativeLayout) view.findViewById(R.id.share_with_friendsll);
      RelativeLayout privacyPolicyLayout = (RelativeLayout) view.findViewById(R.id.privacy_policyll);
      RelativeLayout rateUsLayout = (RelativeLayout) view.findViewById(R.id.rateUsll);
      // One holder shared by the audio listeners and the floating listener, so they all write to
      // the same preferences object.
      Ref.ObjectRef<SharedPreferences> sharedPreferences = new Ref.ObjectRef<>();
      sharedPreferences.element = this.requireActivity().getSharedPreferences(this.prefFileName, 0);
      RelativeLayout fpsLayout = (RelativeLayout) view.findViewById(R.id.fpsll);
      floatingSwitch = (Switch) view.findViewById(R.id.floatingSwitch);
      this.drawSwitch = (Switch) view.findViewById(R.id.drawSwitch);
      Switch waterMarkSwitch = (Switch) view.findViewById(R.id.waterMarkswitch);
      // customResolution selects the 720p button; otherwise the native button is checked.
      if (AppState.customResolution) {
         rb720p.setChecked(true);
      } else {
         rbNative.setChecked(true);
      }

      // The radio buttons ignore taps themselves, so their state changes only through the row
      // listeners set below.
      rb720p.setClickable(false);
      rbNative.setClickable(false);
      rbMute.setClickable(false);
      rbInternalRecording.setClickable(false);
      rbMicRecording.setClickable(false);
      // Both resolution rows get the same pair of buttons and differ only in the listener type.
      option1Layout.setOnClickListener(new EnableRadioClickListener(rbNative, rb720p, this));
      option2Layout.setOnClickListener(new DisableRadioClickListener(rbNative, rb720p, this));
      // muteAudio wins over audio_key. With mute off, only the exact value "audio_on", which is
      // also the default, selects mic recording, and any other stored value selects internal
      // recording. Example: muteAudio false with audio_key "audio_off" checks the internal button.
      AppState.muteAudio = sharedPreferences.element.getBoolean("muteAudio", false);
      String audioMode = AppState.audioMode = String.valueOf(sharedPreferences.element.getString("audio_key", "audio_on"));
      if (AppState.muteAudio) {
         rbMicRecording.setChecked(false);
         rbMute.setChecked(true);
         rbInternalRecording.setChecked(false);
      } else if (!"audio_on".equals(audioMode)) {
         rbMicRecording.setChecked(false);
         rbMute.setChecked(false);
         rbInternalRecording.setChecked(true);
      } else {
         rbMicRecording.setChecked(true);
         rbMute.setChecked(false);
         rbInternalRecording.setChecked(false);
      }

      micOptionLayout.setOnClickListener(new AudioOnClickListener(rbMicRecording, rbMute, rbInternalRecording, sharedPreferences, this));
      internalOptionLayout.setOnClickListener(new AudioOffClickListener(rbMicRecording, rbMute, rbInternalRecording, sharedPreferences, this));
      muteOptionLayout.setOnClickListener(new AudioMuteClickListener(rbMicRecording, rbMute, rbInternalRecording, sharedPreferences, this));

      // The same preferences file as above, opened again through the context.
      SharedPreferences watermarkPreferences = this.requireContext().getSharedPreferences(this.prefFileName, 0);
      String watermark = String.valueOf(watermarkPreferences.getString("watermark_key", "watermark_on"));
      boolean watermarkOn;
      // Only the exact value "watermark_off" turns the switch off. "watermark_on", a missing key
      // or any other value leaves it on, each with its own log line.
      if (watermark.equals("watermark_off")) {
         Log.d("SettingFrag", "Set watermark to false");
         watermarkOn = false;
      } else {
         Log.d("SettingFrag", watermark.equals("watermark_on") ? "Set watermark to true" : "Set watermark to true by default");
         watermarkOn = true;
      }

      waterMarkSwitch.setChecked(watermarkOn);
      // The state is set before the listener is attached, so restoring it does not add an overlay.
      Switch drawSwitch = this.drawSwitch;
      if (drawSwitch != null) {
         drawSwitch.setChecked(AppState.showDrawing);
      }

      if (this.drawSwitch != null) {
         this.drawSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
               MainActivity activity = (MainActivity) SettingFragment.this.requireActivity();
               if (isChecked) {
                  AppState.showDrawing = true;
                  // With no service, only the flag changes.
                  WidgetService service = activity.widgetService;
                  if (service != null) {
                     // Inflated without a parent; the overlay becomes its own window, added
                     // through the service's WindowManager below.
                     View overlayView = LayoutInflater.from(service).inflate(R.layout.draw_button, null);
                     service.drawingOverlayView = overlayView;
                     service.rightPaintButtonView = (ImageView) overlayView.findViewById(R.id.floatingPaintButtonRight);
                     service.leftPaintButtonView = (ImageView) service.drawingOverlayView.findViewById(R.id.floatingPaintButtonLeft);
                     int windowType = service.overlayWindowType;
                     // Wrap-content width and height, the service's overlay window type,
                     // FLAG_NOT_FOCUSABLE (8) so focus and keys stay with the window underneath,
                     // and PixelFormat.TRANSLUCENT (-3).
                     WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2, windowType, 8, -3);
                     service.drawingLayoutParams = params;
                     boolean isPortrait = service.isPortrait;
                     // Gravity.TOP. With no horizontal gravity, x is an offset from the horizontal
                     // centre.
                     params.gravity = 48;
                     boolean isPaintButtonOnRight = service.isPaintButtonOnRight;
                     int y;
                     // The button sits 450 px below the top in portrait and 10 px below it
                     // otherwise.
                     if (isPortrait) {
                        y = 450;
                     } else {
                        y = 10;
                     }

                     // params and service.drawingLayoutParams are the same object, so both x and y
                     // land on it. Example: with screenWidth 1080, x is 540 on the right or -540
                     // on the left, and only the image for that side is visible.
                     if (isPaintButtonOnRight) {
                        params.x = service.screenWidth / 2;
                        service.drawingLayoutParams.y = y;
                        service.rightPaintButtonView.setVisibility(View.VISIBLE);
                        service.leftPaintButtonView.setVisibility(View.GONE);
                     } else {
                        params.x = -service.screenWidth / 2;
                        service.drawingLayoutParams.y = y;
                        service.rightPaintButtonView.setVisibility(View.GONE);
                        service.leftPaintButtonView.setVisibility(View.VISIBLE);
                     }

                     ViewManager manager = service.windowManager;
                     manager.addView(service.drawingOverlayView, service.drawingLayoutParams);
                     // The drag listener goes on after the view has been added to the window.
                     service.drawingOverlayView.setOnTouchListener(new DragTouchListener(service));
                  }
               } else {
                  AppState.showDrawing = false;
                  WidgetService service = activity.widgetService;
                  if (service != null) {
                     service.removeDrawingOverlay();
                  }
               }
            }
         });
      }

      // Restored before the listener is attached, so setting it does not show or hide the preview.
      this.faceCamSwitch.setChecked(AppState.showFaceCam);
      this.faceCamSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
            MainActivity activity = (MainActivity) SettingFragment.this.requireActivity();
            if (isChecked) {
               // Without permission, only the permission request is launched; showFaceCam is left
               // unchanged and no preview is shown on this path.
               if (activity.hasCameraPermission) {
                  Log.d("SettingFrag", "Showing camera preview");
                  AppState.showFaceCam = true;
                  WidgetService service = activity.widgetService;
                  if (service != null) {
                     service.showFaceCam();
                  }
               } else {
                  Log.d("SettingFrag", "Asking for camera permission");
                  activity.requestPermissionLauncher.launch(new String[]{"android.permission.CAMERA"});
               }
            } else {
               // Cleared here too, since hideFaceCam clears it only when the service shows a face cam.
               AppState.showFaceCam = false;
               WidgetService service = activity.widgetService;
               if (service != null) {
                  service.hideFaceCam();
               }
            }
         }
      });
      // Defaults to true when the key is absent; the value is also stored in
      // AppState.floatingEnable.
      boolean floatingEnabled = AppState.floatingEnable = sharedPreferences.element.getBoolean("floating_enable", true);
      Switch floating = floatingSwitch;
      if (floating != null) {
         // Checked before FloatingToggleListener is attached, so restoring it neither saves nor
         // toggles anything.
         floating.setChecked(floatingEnabled);
      }

      if (floatingSwitch != null) {
         floatingSwitch.setOnCheckedChangeListener(new FloatingToggleListener(sharedPreferences));
      }

      // FloatingCropClickListener and CacheShareClickListener each serve two rows, told apart by
      // their second argument.
      regionRecordingLayout.setOnClickListener(new FloatingCropClickListener(this, 0));
      aboutUsLayout.setOnClickListener(new MultiClickListener(4, this));
      shareWithFriendsLayout.setOnClickListener(new CacheShareClickListener(this, 1));
      privacyPolicyLayout.setOnClickListener(new FloatingCropClickListener(this, 1));
      rateUsLayout.setOnClickListener(new ActionClickListener(6, this));
      fpsLayout.setOnClickListener(new CacheShareClickListener(this, 0));
      // Attached after the watermark switch has been set, so the restored state does not fire it.
      waterMarkSwitch.setOnCheckedChangeListener(new WatermarkCheckListener(this));
      return view;
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // getActivity is null once the fragment is detached, and then the receiver is not
      // unregistered.
      Context context = this.getActivity();
      if (context != null) {
         context.unregisterReceiver(this.receiver);
      }
   }
}
