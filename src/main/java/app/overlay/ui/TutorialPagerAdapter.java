package app.overlay.ui;

import androidx.fragment.app.e0_2;
import androidx.fragment.app.i0_2;

/**
 * Passes the given manager straight to its base class. The overridden c() does nothing.
 */
public final class TutorialPagerAdapter extends i0_2 {
    public TutorialPagerAdapter(e0_2 fm) {
        super(fm);
    }

    @Override
    public final void c() {
    }

}
