/*
 * Serves fragments from a caller-owned array. A null slot is filled once by createFragment and
 * written back, so later calls return the same instance. Only the current fragment is resumed.
 */
package com.common.app.common.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * One page per slot of the array; an empty slot is filled by createFragment.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments;

    public TabPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    public Fragment createFragment(int position) {
        // The base version returns the slot itself, so a null slot stays null unless a subclass
        // overrides this.
        return fragments[position];
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            fragments[position] = createFragment(position);
        }
        return fragments[position];
    }

    @Override
    public long getItemId(int position) {
        // The id follows the fragment instance, so putting another fragment in a slot gives it a
        // new id.
        return System.identityHashCode(getItem(position));
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
