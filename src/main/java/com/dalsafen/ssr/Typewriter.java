package com.dalsafen.ssr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.overlay.ui.TypewriterTickRunnable;

/**
 * A TextView that types its text one character per tick; TypewriterTickRunnable does each tick.
 */
public class Typewriter extends AppCompatTextView {
    public CharSequence textToType;
    public int charIndex;
    public long delay = 150L;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public Typewriter(Context context) {
        super(context);
    }

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts typing text from its first character, dropping a typing still under way. */
    public void animateText(CharSequence text) {
        textToType = text;
        charIndex = 0;
        setText("");
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new TypewriterTickRunnable(this), delay);
    }
}
