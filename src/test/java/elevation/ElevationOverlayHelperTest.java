/*
 * Checks that ElevationOverlayHelper.elevateColor, under the dark MaterialComponents theme,
 * lightens only the theme's surface colour by a white overlay that grows with elevation, keeps the
 * caller's alpha, and returns other colours unchanged.
 */
package elevation;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.dalsafen.ssr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElevationOverlayHelperTest {
    @Test
    public void darkThemeSurfaceIsLightenedAtElevationOtherColoursPassThrough() {
        // Theme.MaterialComponents (dark): surface #121212, overlay white, overlay enabled.
        Context context = new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents);
        ElevationOverlayHelper helper = new ElevationOverlayHelper(context);
        // Elevation is passed in pixels, so 8dp is scaled by the display density; the expected
        // #2D2D2D holds only for exactly 8dp.
        float eightDp = 8 * context.getResources().getDisplayMetrics().density;

        // ln(1+8)*4.5+2 = 11.9 % white over #121212 gives #2D2D2D; the caller's alpha is kept.
        assertEquals(0xFF2D2D2D, helper.elevateColor(0xFF121212, eightDp));
        assertEquals(0x802D2D2D, helper.elevateColor(0x80121212, eightDp));
        // #6200EE is not the theme's surface colour, so no overlay is applied.
        assertEquals(0xFF6200EE, helper.elevateColor(0xFF6200EE, eightDp));
    }
}
