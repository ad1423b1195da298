package com.ixlevex.keylines.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * <p/>
 * The pager adapter of the cards pager: one page for each fragment of the list, in its order.
 */
public class CardPagerAdapter extends FragmentPagerAdapter {

    // The pages, one fragment each
    private final List<Fragment> fragments;

    public CardPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
