/*
 * Pager adapter that makes one WelcomePageFragment per position, passing the position as the page
 * number.
 */
package app.main.core.ui.welcome;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The four welcome pages; the tab dots carry no titles.
 */
public class WelcomeFragmentAdapter extends FragmentPagerAdapter {

    public WelcomeFragmentAdapter(@NonNull FragmentManager fragmentManager) {
        // Only the visible page is resumed; the others are held at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return WelcomePageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // WelcomePageFragment indexes its string arrays by this position, so both arrays need at
        // least four entries.
        return 4;
    }
}
