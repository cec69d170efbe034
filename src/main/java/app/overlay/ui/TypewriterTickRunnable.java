/*
 * Shows one more character of textToType on each run, reposting itself on the Typewriter's handler
 * after delay until the whole text is shown.
 */
package app.overlay.ui;

import kotlin.jvm.internal.Intrinsics;
import com.dalsafen.ssr.Typewriter;

public final class TypewriterTickRunnable implements Runnable {
    public TypewriterTickRunnable(Typewriter typewriter) {
        this.typewriter = typewriter;
    }

    public final Typewriter typewriter;

    @Override
    public final void run() {
        Typewriter viewHelperInstace = typewriter;
        CharSequence text = viewHelperInstace.textToType;
        Intrinsics.checkNotNull(text);

        // Shows the first charIndex characters, then increments charIndex. For "abc" from 0 the
        // runs show "", "a", "ab" and "abc", then stop when the index reaches 4. charIndex must
        // not exceed the length, or subSequence throws.
        viewHelperInstace.setText(text.subSequence(0, typewriter.charIndex++));
        Typewriter viewHelperInstanceX = typewriter;

        int sharderT = viewHelperInstanceX.charIndex;
        CharSequence text2 = viewHelperInstanceX.textToType;
        Intrinsics.checkNotNull(text2);

        if (sharderT <= text2.length()) {
            Typewriter typewriterX = typewriter;
            typewriterX.handler.postDelayed(this, typewriterX.delay);
        }
    }
}
