/*
 * Immutable record of one drawn line, holding its color, stroke width and Path. equals, hashCode
 * and toString are all based on these three values.
 */
package app.overlay.ui;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.Path;

public final class Stroke {
    public final int color;
    public final int strokeWidth;
    public final Path path;

    public Stroke(int color, int strokeWidth, Path path) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.path = path;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Stroke)) {
            return false;
        }
        Stroke stroke = (Stroke) object;
        if (color != stroke.color) {
            return false;
        }
        if (strokeWidth != stroke.strokeWidth) {
            return false;
        }
        // Paths are compared with Path.equals through areEqual.
        return Intrinsics.areEqual(path, stroke.path);
    }

    @Override
    public final int hashCode() {
        int colorHash = Integer.hashCode(color);
        int widthHash = Integer.hashCode(strokeWidth);
        // Combines the values with the usual 31 multiplier. Color 1 and width 2 give (1·31 + 2)·31
        // = 1023, and the path's hash is added to that.
        return path.hashCode() + ((colorHash * 31 + widthHash) * 31);
    }

    @Override
    public final String toString() {
        int color = this.color;
        int strokeWidth = this.strokeWidth;
        Path path = this.path;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Stroke(color=");
        stringBuilder.append(color);
        stringBuilder.append(", strokeWidth=");
        stringBuilder.append(strokeWidth);
        stringBuilder.append(", path=");
        stringBuilder.append(path);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
