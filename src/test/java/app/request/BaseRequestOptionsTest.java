/*
 * Checks the request-options base class through an empty subclass. apply copies only the fields
 * whose set flags are on in its argument, and leaves every other target field as it was. clone
 * gives an equal copy with the same hash code, and later changes to the copy do not reach the
 * original's transformations or options.
 */
package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestOptionsTest {
    /**
     * Supplies a concrete type for the self-typed generic base, so the tests can create instances.
     */
    static class TestOptions extends BaseRequestOptions<TestOptions> {
    }

    @Test
    public void applyCopiesOnlyTheFieldsFlaggedInItsArgument() {
        TestOptions target = new TestOptions();
        target.skipMemoryCache();
        TestOptions other = new TestOptions();
        other.setPriorityLow();
        other.overrideSize(64, 48); // width, then height
        // Assigning the field directly skips the setter, so no flag is set and apply must keep the
        // target's default of 1.0.
        other.sizeMultiplier = 0.5f; // set without its flag

        target.apply(other);

        assertEquals(Priority.LOW, target.priority);
        assertEquals(64, target.overrideWidth);
        assertEquals(48, target.overrideHeight);
        assertEquals(1.0f, target.sizeMultiplier, 0f);
        // The target's own skipMemoryCache survives because other never set that field.
        assertFalse(target.isMemoryCacheable);
    }

    @Test
    public void cloneIsEqualButIndependentAndTransformsAreRecorded() {
        TestOptions options = new TestOptions();
        options.optionalTransform(DownsampleStrategy.CENTER_OUTSIDE, new CenterCrop());
        // This single call records 4 entries in transformations and marks a transformation as
        // required.
        assertEquals(4, options.transformations.size());
        assertTrue(options.isTransformationRequired);

        TestOptions copy = options.clone();
        assertEquals(options, copy);
        assertEquals(options.hashCode(), copy.hashCode());

        // dontTransform on the copy puts CenterInside as its Bitmap transformation. The original
        // keeps CenterCrop and its downsample option, which proves the clone has maps of its own.
        copy.dontTransform();
        assertNotEquals(options, copy);
        assertTrue(copy.transformations.get(Bitmap.class) instanceof CenterInside);
        assertTrue(options.transformations.get(Bitmap.class) instanceof CenterCrop);
        assertEquals(DownsampleStrategy.CENTER_OUTSIDE, options.options.get(DownsampleStrategy.OPTION));
    }
}
