/*
 * Holds the settings of an image load in the Glide style and lets them be chained and merged.
 * Setters first check isAutoCloneEnabled and, if it is set, repeat themselves on a clone so the
 * original stays unchanged. Otherwise they write the field, usually set its bit in flags, and call
 * checkNotLocked. apply merges another options object by copying only the fields whose bits are
 * set in it. equals and hashCode work over the same set of value fields.
 */
package app.request;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.resource.bitmap.DrawableTransformation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.util.CachedHashCodeArrayMap;
import com.dalsafen.ssr.R;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Map;

public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> implements Cloneable {
    /**
     * Bit marking errorDrawable as set; it excludes the errorId bit 16384.
     */
    private static final int ERROR_PLACEHOLDER = 8192;
    /**
     * Bit marking theme as set.
     */
    private static final int THEME = 32768;
    public boolean isAutoCloneEnabled;
    /**
     * setTransformation turns this off whenever it stores a transformation. dontTransform turns it
     * back on, and so does apply when it finds transformations disallowed.
     */
    public boolean isDefaultTransformationsAllowed = true;
    public boolean isLocked;
    public boolean isTransformationAllowed = true;
    public boolean isTransformationRequired;
    public boolean onlyRetrieveFromCache;
    /**
     * Keyed by resource class, so storing a transformation for a class replaces the earlier one
     * for that class.
     */
    public Map<Class<?>, Transformation<?>> transformations = new CachedHashCodeArrayMap<>();
    public boolean useAnimationPool;
    public boolean useUnlimitedPool;
    /**
     * Bits that apply reads to decide which fields to copy: 2 sizeMultiplier, 4 diskCacheStrategy,
     * 8 priority, 16 placeholder, 32 placeholderId, 64 fallbackDrawable, 128 fallbackId, 256
     * isMemoryCacheable, 512 override size, 1024 signature, 2048 transformations, 4096
     * resourceClass, 8192 errorDrawable, 16384 errorId, 32768 theme, 65536
     * isTransformationAllowed, 131072 isTransformationRequired, 262144 onlyRetrieveFromCache,
     * 524288 useUnlimitedPool, 1048576 useAnimationPool.
     */
    public int flags;
    public Drawable placeholder;
    public int placeholderId;
    public Drawable fallbackDrawable;
    public int fallbackId;
    public Drawable errorDrawable;
    public int errorId;
    public Resources.Theme theme;
    public float sizeMultiplier = 1.0f;
    public DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
    public Priority priority = Priority.NORMAL;
    public boolean isMemoryCacheable = true;
    public int overrideWidth = -1;
    public int overrideHeight = -1;
    public Key signature = EmptySignature.obtain();
    public Class<?> resourceClass = Object.class;
    public Options options = new Options();

    /**
     * True when any bit of mask i2 is set in i; every call here passes a single bit.
     */
    public static boolean hasFlag(int i, int i2) {
        return (i & i2) != 0;
    }

    public T apply(BaseRequestOptions<?> baseRequestOptions) {
        // With auto-clone on, the merge goes into a copy and the copy is returned, so this object
        // stays as it was.
        if (this.isAutoCloneEnabled) {
            return (T) clone().apply(baseRequestOptions);
        }
        if (hasFlag(baseRequestOptions.flags, 2)) {
            this.sizeMultiplier = baseRequestOptions.sizeMultiplier;
        }
        if (hasFlag(baseRequestOptions.flags, 262144)) {
            this.onlyRetrieveFromCache = baseRequestOptions.onlyRetrieveFromCache;
        }
        if (hasFlag(baseRequestOptions.flags, 1048576)) {
            this.useAnimationPool = baseRequestOptions.useAnimationPool;
        }
        if (hasFlag(baseRequestOptions.flags, 4)) {
            this.diskCacheStrategy = baseRequestOptions.diskCacheStrategy;
        }
        if (hasFlag(baseRequestOptions.flags, 8)) {
            this.priority = baseRequestOptions.priority;
        }
        // A drawable and a resource id for the same slot exclude each other: taking one clears the
        // other value and its bit (-33 is ~32, -17 is ~16). If the source has both bits, the id
        // branch runs second and its value wins.
        if (hasFlag(baseRequestOptions.flags, 16)) {
            this.placeholder = baseRequestOptions.placeholder;
            this.placeholderId = 0;
            this.flags &= -33;
        }
        if (hasFlag(baseRequestOptions.flags, 32)) {
            this.placeholderId = baseRequestOptions.placeholderId;
            this.placeholder = null;
            this.flags &= -17;
        }
        if (hasFlag(baseRequestOptions.flags, 64)) {
            this.fallbackDrawable = baseRequestOptions.fallbackDrawable;
            this.fallbackId = 0;
            this.flags &= -129;
        }
        if (hasFlag(baseRequestOptions.flags, 128)) {
            this.fallbackId = baseRequestOptions.fallbackId;
            this.fallbackDrawable = null;
            this.flags &= -65;
        }
        if (hasFlag(baseRequestOptions.flags, 256)) {
            this.isMemoryCacheable = baseRequestOptions.isMemoryCacheable;
        }
        if (hasFlag(baseRequestOptions.flags, 512)) {
            this.overrideHeight = baseRequestOptions.overrideHeight;
            this.overrideWidth = baseRequestOptions.overrideWidth;
        }
        if (hasFlag(baseRequestOptions.flags, 1024)) {
            this.signature = baseRequestOptions.signature;
        }
        if (hasFlag(baseRequestOptions.flags, 4096)) {
            this.resourceClass = baseRequestOptions.resourceClass;
        }
        if (hasFlag(baseRequestOptions.flags, ERROR_PLACEHOLDER)) {
            this.errorDrawable = baseRequestOptions.errorDrawable;
            this.errorId = 0;
            this.flags &= -16385;
        }
        if (hasFlag(baseRequestOptions.flags, 16384)) {
            this.errorId = baseRequestOptions.errorId;
            this.errorDrawable = null;
            this.flags &= -8193;
        }
        if (hasFlag(baseRequestOptions.flags, THEME)) {
            this.theme = baseRequestOptions.theme;
        }
        if (hasFlag(baseRequestOptions.flags, 65536)) {
            this.isTransformationAllowed = baseRequestOptions.isTransformationAllowed;
        }
        if (hasFlag(baseRequestOptions.flags, 131072)) {
            this.isTransformationRequired = baseRequestOptions.isTransformationRequired;
        }
        if (hasFlag(baseRequestOptions.flags, 2048)) {
            // putAll merges the maps: classes found only in this object keep their
            // transformations, and classes found in both take the source's.
            this.transformations.putAll(baseRequestOptions.transformations);
            this.isDefaultTransformationsAllowed = baseRequestOptions.isDefaultTransformationsAllowed;
        }
        if (hasFlag(baseRequestOptions.flags, 524288)) {
            this.useUnlimitedPool = baseRequestOptions.useUnlimitedPool;
        }
        // When the merged result disallows transformations, the stored ones are dropped along with
        // their bits (-2049 is ~2048, -131073 is ~131072), and default transformations are allowed
        // again.
        if (!this.isTransformationAllowed) {
            this.transformations.clear();
            this.flags = this.flags & -2049;
            this.isTransformationRequired = false;
            this.flags = this.flags & -131073;
            this.isDefaultTransformationsAllowed = true;
        }
        // The source's bits are added last, so the clears above only remove this object's bits and
        // never the ones just taken from the source.
        this.flags |= baseRequestOptions.flags;
        // Options have no bit of their own, so every entry of the source's options is merged in
        // regardless of flags.
        this.options.putAll(baseRequestOptions.options);
        checkNotLocked();
        return (T) this;
    }

    @Override
    public T clone() {
        try {
            // Object.clone copies fields shallowly, so the two collections are replaced with fresh
            // copies below, while drawables, theme and signature stay shared by both objects.
            BaseRequestOptions<T> baseRequestOptions = (T) ((BaseRequestOptions) super.clone());
            baseRequestOptions.options = new Options();
            baseRequestOptions.options.putAll(this.options);
            baseRequestOptions.transformations = new CachedHashCodeArrayMap<>();
            baseRequestOptions.transformations.putAll(this.transformations);
            // The copy starts unlocked and with auto-clone off. Otherwise each setter called on it
            // would recurse into clone without end.
            baseRequestOptions.isLocked = false;
            baseRequestOptions.isAutoCloneEnabled = false;
            return (T) baseRequestOptions;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here; the checked
            // exception is just rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public final T setResourceClass(Class<?> cls) {
        if (this.isAutoCloneEnabled) {
            return (T) clone().setResourceClass(cls);
        }
        this.resourceClass = cls;
        this.flags |= 4096;
        checkNotLocked();
        return (T) this;
    }

    public final T setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        if (this.isAutoCloneEnabled) {
            return (T) clone().setDiskCacheStrategy(diskCacheStrategy);
        }
        // The null check runs before the field is written, so a null strategy leaves the object
        // unchanged.
        Preconditions.checkNotNull(diskCacheStrategy);
        this.diskCacheStrategy = diskCacheStrategy;
        this.flags |= 4;
        checkNotLocked();
        return (T) this;
    }

    public final BaseRequestOptions useDefaultPlaceholder() {
        if (this.isAutoCloneEnabled) {
            return clone().useDefaultPlaceholder();
        }
        // Selects a placeholder by resource id and drops any placeholder drawable along with its
        // bit (-17 is ~16).
        this.placeholderId = R.drawable.ic_launcher_background;
        this.flags |= 32;
        this.placeholder = null;
        this.flags &= -17;
        checkNotLocked();
        return this;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof BaseRequestOptions) {
            BaseRequestOptions baseRequestOptions = (BaseRequestOptions) obj;
            // Compares every value field except flags, useAnimationPool,
            // isDefaultTransformationsAllowed and the lock and auto-clone states. hashCode uses
            // the same set, so a field added to one must be added to the other. The check is
            // instanceof, so different subclasses with equal values compare equal.
            return Float.compare(baseRequestOptions.sizeMultiplier, this.sizeMultiplier) == 0 && this.placeholderId == baseRequestOptions.placeholderId && Util.bothNullOrEqual(this.placeholder, baseRequestOptions.placeholder) && this.fallbackId == baseRequestOptions.fallbackId && Util.bothNullOrEqual(this.fallbackDrawable, baseRequestOptions.fallbackDrawable) && this.errorId == baseRequestOptions.errorId && Util.bothNullOrEqual(this.errorDrawable, baseRequestOptions.errorDrawable) && this.isMemoryCacheable == baseRequestOptions.isMemoryCacheable && this.overrideWidth == baseRequestOptions.overrideWidth && this.overrideHeight == baseRequestOptions.overrideHeight && this.isTransformationRequired == baseRequestOptions.isTransformationRequired && this.isTransformationAllowed == baseRequestOptions.isTransformationAllowed && this.onlyRetrieveFromCache == baseRequestOptions.onlyRetrieveFromCache && this.useUnlimitedPool == baseRequestOptions.useUnlimitedPool && this.diskCacheStrategy.equals(baseRequestOptions.diskCacheStrategy) && this.priority == baseRequestOptions.priority && this.options.equals(baseRequestOptions.options) && this.transformations.equals(baseRequestOptions.transformations) && this.resourceClass.equals(baseRequestOptions.resourceClass) && Util.bothNullOrEqual(this.signature, baseRequestOptions.signature) && Util.bothNullOrEqual(this.theme, baseRequestOptions.theme);
        } else {
            return false;
        }
    }

    public final T dontTransform() {
        // Applies center-inside scaling as a non-required transformation, then turns default
        // transformations back on, which setTransformation had switched off. The flag is set on
        // the returned object because auto-clone may have returned a copy.
        BaseRequestOptions baseRequestOptions = applyTransform(DownsampleStrategy.CENTER_INSIDE, new CenterInside());
        baseRequestOptions.isDefaultTransformationsAllowed = true;
        return (T) baseRequestOptions;
    }

    public final BaseRequestOptions applyTransform(DownsampleStrategy downsampleStrategy, BitmapTransformation downsampleTransformation) {
        if (this.isAutoCloneEnabled) {
            return clone().applyTransform(downsampleStrategy, downsampleTransformation);
        }
        Option<DownsampleStrategy> option = DownsampleStrategy.OPTION;
        Preconditions.checkNotNull(downsampleStrategy);
        // The downsample strategy goes into options, which carry no flag bit. The same
        // transformation is then registered for all four types with required set to false.
        setOption(option, downsampleStrategy);
        return setBitmapTransformation(downsampleTransformation, false);
    }

    @Override
    public final int hashCode() {
        float f = this.sizeMultiplier;
        // Chains 31-based hashes starting from the float bits of sizeMultiplier plus 527; for the
        // default 1.0f that is 1065353216 + 527 before the first multiply. Overflow wraps, which
        // does no harm in a hash. floatToIntBits agrees with Float.compare in equals, so NaN
        // hashes the same way each time.
        return Util.hashCode(this.theme, Util.hashCode(this.signature, Util.hashCode(this.resourceClass, Util.hashCode(this.transformations, Util.hashCode(this.options, Util.hashCode(this.priority, Util.hashCode(this.diskCacheStrategy, ((((((Util.hashCode(this.errorDrawable, Util.hashCode(this.fallbackDrawable, Util.hashCode(this.placeholder, (Float.floatToIntBits(f) + 527) * 31
                + this.placeholderId) * 31 + this.fallbackId) * 31 + this.errorId) * 31
                + (this.isMemoryCacheable ? 1 : 0)) * 31 + this.overrideWidth) * 31 + this.overrideHeight) * 31
                + (this.isTransformationRequired ? 1 : 0)) * 31 + (this.isTransformationAllowed ? 1 : 0)) * 31
                + (this.onlyRetrieveFromCache ? 1 : 0)) * 31 + (this.useUnlimitedPool ? 1 : 0))))))));
    }

    /**
     * Width and height are stored as given, with no range check.
     */
    public final T overrideSize(int i, int i2) {
        if (this.isAutoCloneEnabled) {
            return (T) clone().overrideSize(i, i2);
        }
        this.overrideWidth = i;
        this.overrideHeight = i2;
        this.flags |= 512;
        checkNotLocked();
        return (T) this;
    }

    public final BaseRequestOptions useDefaultFallback() {
        if (this.isAutoCloneEnabled) {
            return clone().useDefaultFallback();
        }
        // Handles the pair the same way as the placeholder: the id is set, and the fallback
        // drawable and its bit 64 are cleared (-65 is ~64).
        this.fallbackId = R.drawable.ic_baseline_pause_circle_outline_24;
        this.flags |= 128;
        this.fallbackDrawable = null;
        this.flags &= -65;
        checkNotLocked();
        return this;
    }

    public final BaseRequestOptions setPriorityLow() {
        if (this.isAutoCloneEnabled) {
            return clone().setPriorityLow();
        }
        this.priority = Priority.LOW;
        this.flags |= 8;
        checkNotLocked();
        return this;
    }

    public final void checkNotLocked() {
        if (this.isLocked) {
            throw new IllegalStateException("You cannot modify locked T, consider clone()");
        }
    }

    /**
     * Unlike the other setters, this one sets no flag bit, since apply merges options either way.
     * Both key and value must be non-null.
     */
    public final <Y> T setOption(Option<Y> key, Y y) {
        if (this.isAutoCloneEnabled) {
            return (T) clone().setOption(key, y);
        }
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(y);
        this.options.set(key, y);
        checkNotLocked();
        return (T) this;
    }

    public final BaseRequestOptions setSignature(Key key) {
        if (this.isAutoCloneEnabled) {
            return clone().setSignature(key);
        }
        this.signature = key;
        this.flags |= 1024;
        checkNotLocked();
        return this;
    }

    public final BaseRequestOptions skipMemoryCache() {
        if (this.isAutoCloneEnabled) {
            return clone().skipMemoryCache();
        }
        this.isMemoryCacheable = false;
        this.flags |= 256;
        checkNotLocked();
        return this;
    }

    public final BaseRequestOptions optionalTransform(DownsampleStrategy scale, CenterCrop bitmapTransformation) {
        if (this.isAutoCloneEnabled) {
            return clone().optionalTransform(scale, bitmapTransformation);
        }
        Option<DownsampleStrategy> option = DownsampleStrategy.OPTION;
        Preconditions.checkNotNull(scale);
        setOption(option, scale);
        // Same as applyTransform, except that the transformation is registered as required.
        return setBitmapTransformation(bitmapTransformation, true);
    }

    /**
     * Storing one transformation also marks transformations as allowed and default transformations
     * as disallowed. With z false, a required flag set earlier stays as it was.
     */
    public final <Y> T setTransformation(Class<Y> cls, Transformation<Y> transformation, boolean z) {
        if (this.isAutoCloneEnabled) {
            return (T) clone().setTransformation(cls, transformation, z);
        }
        Preconditions.checkNotNull(transformation);
        this.transformations.put(cls, transformation);
        this.flags |= 2048;
        this.isTransformationAllowed = true;
        this.flags = this.flags | 65536;
        this.isDefaultTransformationsAllowed = false;
        if (z) {
            this.flags |= 131072;
            this.isTransformationRequired = true;
        }
        checkNotLocked();
        return (T) this;
    }

    /**
     * Registers one transformation for Bitmap, Drawable, BitmapDrawable and GifDrawable. The drawable
     * types get wrappers around it, all with the same required flag.
     */
    public final T setBitmapTransformation(Transformation<Bitmap> transformation, boolean z) {
        if (this.isAutoCloneEnabled) {
            return clone().setBitmapTransformation(transformation, z);
        }
        // One DrawableTransformation serves Drawable directly and BitmapDrawable through
        // asBitmapDrawable.
        DrawableTransformation drawableTransformation = new DrawableTransformation(transformation, z);
        setTransformation(Bitmap.class, transformation, z);
        setTransformation(Drawable.class, drawableTransformation, z);
        setTransformation(BitmapDrawable.class, drawableTransformation.asBitmapDrawable(), z);
        setTransformation(GifDrawable.class, new GifDrawableTransformation(transformation), z);
        checkNotLocked();
        return (T) this;
    }

    public final BaseRequestOptions useAnimationPool() {
        if (this.isAutoCloneEnabled) {
            return clone().useAnimationPool();
        }
        this.useAnimationPool = true;
        // Bit 1048576 lets apply carry this setting over to another object.
        this.flags |= 1048576;
        checkNotLocked();
        return this;
    }
}
