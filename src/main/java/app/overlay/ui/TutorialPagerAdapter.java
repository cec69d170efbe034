package app.overlay.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Passes the given manager straight to its base class and pages through the three tutorial
 * fragments in order.
 */
public final class TutorialPagerAdapter extends FragmentPagerAdapter {
    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Tutorial1Fragment();
            case 1:
                return new Tutorial2Fragment();
            default:
                return new Tutorial3Fragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
