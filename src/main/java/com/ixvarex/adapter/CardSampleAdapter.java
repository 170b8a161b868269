/*
 * Backs a ViewPager with a caller-owned fragment list. A position indexes straight into the list
 * and the count is its size, so the list should not change size without the adapter being
 * notified.
 */
package com.ixvarex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through the given fragments in list order.
 */
public class CardSampleAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList;

    public CardSampleAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
        super(fragmentManager);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
