/*
 * Mirrors the floating switch onto the shared floating button: unchecked hides it (GONE, 8) and
 * checked shows it (VISIBLE, 0), skipping the view when it is null. The new state goes into
 * AppState.floatingEnable and is saved under "floating_enable" in the preferences the holder
 * points to.
 */
package app.recorder.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import app.overlay.ui.AppState;

import com.dalsafen.ssr.WidgetService;

import kotlin.jvm.internal.Ref;

public final class FloatingToggleListener implements CompoundButton.OnCheckedChangeListener {
   public final Ref.ObjectRef<SharedPreferences> sharedPreferences;

   public FloatingToggleListener(Ref.ObjectRef<SharedPreferences> sharedPreferences) {
      this.sharedPreferences = sharedPreferences;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      boolean enabled = false;
      if (!isChecked) {
         View floatingButton = WidgetService.sharedFloatingButton;
         if (floatingButton != null) {
            floatingButton.setVisibility(8);
         }
      } else {
         View floatingButton = WidgetService.sharedFloatingButton;
         if (floatingButton != null) {
            floatingButton.setVisibility(0);
         }

         enabled = true;
      }

      AppState.floatingEnable = enabled;
      // The preferences are read from the holder on each change, so whichever object it holds at
      // that moment is the one written.
      SharedPreferences.Editor editor = this.sharedPreferences.element.edit();
      editor.putBoolean("floating_enable", AppState.floatingEnable);
      editor.apply();
      editor.commit();
   }
}
