package app.request;

import a1.c0_2;

import a2.m_2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.dalsafen.ssr.R;

import n2.j_2;

import q1.h_2;

import t1.l_2;

/**
 * Chainable load options. Each setter records its field as a bit in flags, so apply() copies only
 * the fields the other options set explicitly. With isAutoCloneEnabled set, setters work on a
 * clone and leave this instance untouched.
 */
public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> implements Cloneable {
    /**
     * Only the errorDrawable and theme bits have names; the other bits appear as literals. Each
     * bit must stay unique across the setters, apply() and the complement masks.
     */
    private static final int ERROR_PLACEHOLDER = 8192;
    private static final int THEME = 32768;
    public boolean isAutoCloneEnabled;
    public boolean isDefaultTransformationsAllowed = true;
    public boolean isLocked;
    public boolean isTransformationAllowed = true;
    public boolean isTransformationRequired;
    public boolean onlyRetrieveFromCache;
    public n2.b_2 transformations = new n2.b_2<>();
    public boolean useAnimationPool;
    public boolean useUnlimitedPool;
    public int flags;
    public Drawable placeholder;
    public int placeholderId;
    public Drawable fallbackDrawable;
    public int fallbackId;
    public Drawable errorDrawable;
    public int errorId;
    public Resources.Theme theme;
    public float sizeMultiplier = 1.0f;
    public l_2 diskCacheStrategy = l_2.d;
    public Priority priority = Priority.NORMAL;
    public boolean isMemoryCacheable = true;
    /**
     * A value of -1 means no size override.
     */
    public int overrideWidth = -1;
    public int overrideHeight = -1;
    public q1.f_2 signature = m2.a_2.b;
    public Class<?> resourceClass = Object.class;
    public h_2 options = new h_2();

    /**
     * True when any bit of i2 is set in i.
     */
    public static boolean hasFlag(int i, int i2) {
        return (i & i2) != 0;
    }

    /**
     * Copies only the fields flagged in the argument and keeps this object's values for the rest.
     * For example, argument flags 8|512 copy priority and both override sizes, nothing else.
     */
    public T apply(BaseRequestOptions<?> baseRequestOptions) {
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
        // Drawable and resource id form an exclusive pair, so taking one clears the other and its
        // bit (-33 is ~32). Fallback 64/128 and error 8192/16384 follow the same rule.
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
        // putAll merges, so classes present only here keep their transformation.
        if (hasFlag(baseRequestOptions.flags, 2048)) {
            this.transformations.putAll(baseRequestOptions.transformations);
            this.isDefaultTransformationsAllowed = baseRequestOptions.isDefaultTransformationsAllowed;
        }
        if (hasFlag(baseRequestOptions.flags, 524288)) {
            this.useUnlimitedPool = baseRequestOptions.useUnlimitedPool;
        }
        // This runs after the copies so that a merged disallow also drops transformations already
        // held. -2049 and -131073 clear bits 2048 and 131072.
        if (!this.isTransformationAllowed) {
            this.transformations.clear();
            this.flags = this.flags & -2049;
            this.isTransformationRequired = false;
            this.flags = this.flags & -131073;
            this.isDefaultTransformationsAllowed = true;
        }
        // Merged last so the argument's bits survive. A pair bit cleared above comes back only if
        // the argument set it too.
        this.flags |= baseRequestOptions.flags;
        this.options.b.i(baseRequestOptions.options.b);
        checkNotLocked();
        return (T) this;
    }

    /**
     * Shallow copy with fresh options and transformations containers, so later puts on either side
     * stay separate. Drawables, theme and signature stay shared. The copy is unlocked and does not
     * auto-clone, so it can be edited directly.
     */
    @Override
    public T clone() {
        try {
            BaseRequestOptions<T> baseRequestOptions = (T) ((BaseRequestOptions) super.clone());
            baseRequestOptions.options = new h_2();
            baseRequestOptions.options.b.i(this.options.b);
            baseRequestOptions.transformations = new n2.b_2<>();
            baseRequestOptions.transformations.putAll(this.transformations);
            baseRequestOptions.isLocked = false;
            baseRequestOptions.isAutoCloneEnabled = false;
            return (T) baseRequestOptions;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while this class implements Cloneable.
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

    public final T setDiskCacheStrategy(l_2 diskCacheStrategy) {
        if (this.isAutoCloneEnabled) {
            return (T) clone().setDiskCacheStrategy(diskCacheStrategy);
        }
        c0_2.l(diskCacheStrategy);
        this.diskCacheStrategy = diskCacheStrategy;
        this.flags |= 4;
        checkNotLocked();
        return (T) this;
    }

    /**
     * Switches to a resource-id placeholder, dropping any drawable and its bit (-17 is ~16).
     */
    public final BaseRequestOptions useDefaultPlaceholder() {
        if (this.isAutoCloneEnabled) {
            return clone().useDefaultPlaceholder();
        }
        this.placeholderId = R.drawable.ic_launcher_background;
        this.flags |= 32;
        this.placeholder = null;
        this.flags &= -17;
        checkNotLocked();
        return this;
    }

    /**
     * Must compare the same fields that hashCode hashes. Flags, lock state, useAnimationPool and
     * isDefaultTransformationsAllowed are left out of both.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof BaseRequestOptions) {
            BaseRequestOptions baseRequestOptions = (BaseRequestOptions) obj;
            return Float.compare(baseRequestOptions.sizeMultiplier, this.sizeMultiplier) == 0 && this.placeholderId == baseRequestOptions.placeholderId && j_2.a(this.placeholder, baseRequestOptions.placeholder) && this.fallbackId == baseRequestOptions.fallbackId && j_2.a(this.fallbackDrawable, baseRequestOptions.fallbackDrawable) && this.errorId == baseRequestOptions.errorId && j_2.a(this.errorDrawable, baseRequestOptions.errorDrawable) && this.isMemoryCacheable == baseRequestOptions.isMemoryCacheable && this.overrideWidth == baseRequestOptions.overrideWidth && this.overrideHeight == baseRequestOptions.overrideHeight && this.isTransformationRequired == baseRequestOptions.isTransformationRequired && this.isTransformationAllowed == baseRequestOptions.isTransformationAllowed && this.onlyRetrieveFromCache == baseRequestOptions.onlyRetrieveFromCache && this.useUnlimitedPool == baseRequestOptions.useUnlimitedPool && this.diskCacheStrategy.equals(baseRequestOptions.diskCacheStrategy) && this.priority == baseRequestOptions.priority && this.options.equals(baseRequestOptions.options) && this.transformations.equals(baseRequestOptions.transformations) && this.resourceClass.equals(baseRequestOptions.resourceClass) && j_2.a(this.signature, baseRequestOptions.signature) && j_2.a(this.theme, baseRequestOptions.theme);
        } else {
            return false;
        }
    }

    /**
     * setTransformation clears isDefaultTransformationsAllowed, so it is set back afterwards.
     * Swapping the two steps would lose it. The flag is set on the returned object, which may be a
     * clone.
     */
    public final T dontTransform() {
        BaseRequestOptions baseRequestOptions = applyTransform(a2.j_2.b, new a2.h_2());
        baseRequestOptions.isDefaultTransformationsAllowed = true;
        return (T) baseRequestOptions;
    }

    /**
     * Stores the downsample strategy as an option, then registers the transformation as not
     * required.
     */
    public final BaseRequestOptions applyTransform(a2.j_2 downsampleStrategy, a2.e_2 downsampleTransformation) {
        if (this.isAutoCloneEnabled) {
            return clone().applyTransform(downsampleStrategy, downsampleTransformation);
        }
        q1.g_2 option = a2.j_2.f;
        c0_2.l(downsampleStrategy);
        setOption(option, downsampleStrategy);
        return setBitmapTransformation(downsampleTransformation, false);
    }

    /**
     * 527 is the seed 17*31. floatToIntBits agrees with Float.compare in equals, so NaN and -0.0
     * hash consistently.
     */
    @Override
    public final int hashCode() {
        float f = this.sizeMultiplier;
        char[] cArr = j_2.a_5;
        return j_2.e(j_2.e(j_2.e(j_2.e(j_2.e(j_2.e(j_2.e(((((((j_2.e(j_2.e(j_2.e((Float.floatToIntBits(f) + 527) * 31
                + this.placeholderId, this.placeholder) * 31 + this.fallbackId, this.fallbackDrawable) * 31 + this.errorId, this.errorDrawable) * 31
                + (this.isMemoryCacheable ? 1 : 0)) * 31 + this.overrideWidth) * 31 + this.overrideHeight) * 31
                + (this.isTransformationRequired ? 1 : 0)) * 31 + (this.isTransformationAllowed ? 1 : 0)) * 31
                + (this.onlyRetrieveFromCache ? 1 : 0)) * 31 + (this.useUnlimitedPool ? 1 : 0), this.diskCacheStrategy), this.priority),
                this.options), this.transformations), this.resourceClass), this.signature), this.theme);
    }

    public final T overrideSize(int i, int i2) {
        if (this.isAutoCloneEnabled) {
            return (T) clone().overrideSize(i, i2);
        }
        this.overrideHeight = i;
        this.overrideWidth = i2;
        this.flags |= 512;
        checkNotLocked();
        return (T) this;
    }

    /**
     * -65 clears the fallback drawable bit, since the resource id now wins.
     */
    public final BaseRequestOptions useDefaultFallback() {
        if (this.isAutoCloneEnabled) {
            return clone().useDefaultFallback();
        }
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

    /**
     * Once the options are locked, callers must clone() before changing them.
     */
    public final void checkNotLocked() {
        if (this.isLocked) {
            throw new IllegalStateException("You cannot modify locked T, consider clone()");
        }
    }

    /**
     * Options carry no flag bit, and apply() always merges them.
     */
    public final <Y> T setOption(q1.g_2<Y> key, Y y) {
        if (this.isAutoCloneEnabled) {
            return (T) clone().setOption(key, y);
        }
        c0_2.l(key);
        c0_2.l(y);
        this.options.b.put(key, y);
        checkNotLocked();
        return (T) this;
    }

    public final BaseRequestOptions setSignature(m2.b_2 key) {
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

    /**
     * Same as applyTransform, but the transformation is marked required.
     */
    public final BaseRequestOptions optionalTransform(a2.j_2.d scale, a2.g_2 bitmapTransformation) {
        if (this.isAutoCloneEnabled) {
            return clone().optionalTransform(scale, bitmapTransformation);
        }
        q1.g_2 option = a2.j_2.f;
        c0_2.l(scale);
        setOption(option, scale);
        return setBitmapTransformation(bitmapTransformation, true);
    }

    /**
     * Replaces any transformation already held for cls. It also forces isTransformationAllowed and
     * turns off the default transformations, and z additionally marks it required.
     */
    public final <Y> T setTransformation(Class<Y> cls, q1.l_2<Y> transformation, boolean z) {
        if (this.isAutoCloneEnabled) {
            return (T) clone().setTransformation(cls, transformation, z);
        }
        c0_2.l(transformation);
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
     * Registers one transformation for Bitmap, Drawable, BitmapDrawable and e2.c_2. The drawable
     * types get wrappers around it, all with the same required flag.
     */
    public final T setBitmapTransformation(q1.l_2<Bitmap> transformation, boolean z) {
        if (this.isAutoCloneEnabled) {
            return clone().setBitmapTransformation(transformation, z);
        }
        m_2 drawableTransformation = new m_2(transformation, z);
        setTransformation(Bitmap.class, transformation, z);
        setTransformation(Drawable.class, drawableTransformation, z);
        setTransformation(BitmapDrawable.class, drawableTransformation, z);
        setTransformation(e2.c_2.class, new e2.e_2(transformation), z);
        checkNotLocked();
        return (T) this;
    }

    public final BaseRequestOptions useAnimationPool() {
        if (this.isAutoCloneEnabled) {
            return clone().useAnimationPool();
        }
        this.useAnimationPool = true;
        this.flags |= 1048576;
        checkNotLocked();
        return this;
    }
}
