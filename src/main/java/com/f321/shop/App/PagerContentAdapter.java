/*
 * Feeds a ViewPager from a list of fragments, one page per list entry, in list order.
 */
package com.f321.shop.App;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 第 i 页显示第 i 个 Fragment
 */
public class PagerContentAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public PagerContentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// Keeps the caller's list itself, so its current size and order are what the pager sees.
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
