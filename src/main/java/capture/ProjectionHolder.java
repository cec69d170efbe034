package capture;

import android.media.projection.MediaProjection;
import android.view.Surface;

/**
 * The recording's media projection and the surface it records into. The recording service sets
 * both while it records and clears them when it stops, so a screenshot taken meanwhile copies from
 * that surface instead of asking for a new projection.
 */
public final class ProjectionHolder {
    public static MediaProjection mediaProjection;

    public static Surface surface;
}
