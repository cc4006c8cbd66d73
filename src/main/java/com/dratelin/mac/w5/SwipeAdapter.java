package com.dratelin.mac.w5;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Five pages, one per stored day: NOW, TOMORROW and the three days after. Each page is a
 * PageFragment whose "count" argument is its position.
 */
public class SwipeAdapter extends FragmentPagerAdapter {

    public SwipeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment fragment = PageFragment.newInstance(null, null);
        fragment.getArguments().putInt("count", position);
        return fragment;
    }

    @Override
    public int getCount() {
        return 5;
    }
}
