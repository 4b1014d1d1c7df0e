/*
 * Backs a ViewPager with a caller-supplied fragment array; FragmentPagerAdapter asks getItem for a
 * page only when it has no fragment for that position yet.
 */
package com.talrimex.playboynow.generic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages over a fixed array of fragments, one page per entry.
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Kept as the given reference, not copied; its length fixes the page count, and indexes run
     * from 0 to length minus 1.
     */
    private Fragment[] fragments;

    public ViewPagerFragmentAdapter(FragmentManager fragmentManager, Fragment[] fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
