package com.common.app.common.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * TabPagerAdapter unchanged; TabSelectedListener drives it by hand instead of a ViewPager.
 */
public class MainPagerAdapter extends TabPagerAdapter {

    public MainPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm, fragments);
    }
}
