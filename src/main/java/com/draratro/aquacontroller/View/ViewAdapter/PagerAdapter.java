package com.draratro.aquacontroller.View.ViewAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.draratro.aquacontroller.View.Fragments.timers.DailyFragment;
import com.draratro.aquacontroller.View.Fragments.timers.HourFragment;
import com.draratro.aquacontroller.View.Fragments.timers.PWMFragment;
import com.draratro.aquacontroller.View.Fragments.timers.SecondFragment;

/**
 * Pages of the timer tabs, one per tab: daily, hours, seconds and PWM. The page count is the tab
 * count, so the PWM page exists only when its tab was added.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    private final int tabCount;

    public PagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new HourFragment();
            case 2:
                return new SecondFragment();
            case 3:
                return new PWMFragment();
            default:
                return new DailyFragment();
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
