/*
 * Computes surface colors tinted for elevation in the manner of the Material elevation overlay.
 * The constructor resolves the enable flag, overlay color, accent color, surface color and screen
 * density from the context's theme once, and elevateColor reuses them on every call. Missing theme
 * attributes fall back to false and 0, so a theme without them leaves colors unchanged.
 */
package elevation;

import com.google.android.material.color.MaterialColors;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.dalsafen.ssr.R;

import com.google.android.material.resources.MaterialAttributes;

public final class ElevationOverlayHelper {
    /**
     * Rounds 5.1 to 5, the alpha out of 255 used for the accent tint.
     */
    public static final int OVERLAY_ALPHA = (int) Math.round(5.1000000000000005);

    public final boolean enabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float density;

    public ElevationOverlayHelper(Context context) {
        boolean elevationOverlayEnabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        int elevationOverlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        int elevationOverlayAccentColor =
                MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        int colorSurface = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        float density = context.getResources().getDisplayMetrics().density;
        this.enabled = elevationOverlayEnabled;
        this.overlayColor = elevationOverlayColor;
        this.accentColor = elevationOverlayAccentColor;
        this.surfaceColor = colorSurface;
        this.density = density;
    }

    /**
     * Blends the elevation overlay into the given color when the overlay is enabled
     * and the color (ignoring alpha) is the theme's surface color.
     */
    public final int elevateColor(int colorSurface, float elevation) {
        // Alpha is forced to 255 before the comparison, so a half-transparent surface color still
        // counts as the surface.
        if (!enabled || (ColorUtils.setAlphaComponent(colorSurface, 255) != surfaceColor)) {
            return colorSurface;
        }

        // For example, density 2 and elevation 8 give log1p(4) ≈ 1.609, times 4.5 ≈ 7.24, plus 2 ≈
        // 9.24, divided by 100 ≈ 0.092, so the overlay covers about 9% of the surface. Zero or
        // negative elevation or density gives 0.
        float overlayAlphaFraction = (density <= 0 || elevation <= 0)
                ? 0f
                : ((float) Math.log1p(elevation / density) * 4.5f + 2.0f) / 100f;
        float backgroundAlphaFraction = Math.min(overlayAlphaFraction, 1f);
        int alpha = Color.alpha(colorSurface);
        int colorSurfaceOpaque = ColorUtils.setAlphaComponent(colorSurface, 255);
        int elevationOverlayViewColorSurface =
                MaterialColors.layer(colorSurfaceOpaque, overlayColor, backgroundAlphaFraction);
        // The accent is added only when some overlay was applied and an accent color was resolved.
        if (backgroundAlphaFraction > 0 && accentColor != 0) {
            elevationOverlayViewColorSurface =
                    ColorUtils.compositeColors(
                            ColorUtils.setAlphaComponent(accentColor, OVERLAY_ALPHA),
                            elevationOverlayViewColorSurface);
        }
        // The caller's original alpha is restored on the result.
        return ColorUtils.setAlphaComponent(elevationOverlayViewColorSurface, alpha);
    }
}
