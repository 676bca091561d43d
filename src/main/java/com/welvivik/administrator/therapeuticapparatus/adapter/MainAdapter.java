/*
 * Pager adapter that hands the view pager the fragments of the given list by position, so page
 * count and order follow the list's size and order.
 */
package com.welvivik.administrator.therapeuticapparatus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主界面三个标签页
 */
public class MainAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> mFragments;

    public MainAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
