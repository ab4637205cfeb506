/*
 * Serves view pager pages from two position-indexed lists: getItem reads the fragment list, while
 * getPageTitle and getCount read the title list.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titles = new ArrayList<String>();

	@Override
	public Fragment getItem(int pos) {
		return fragments.get(pos);
	}

	@Override
	public int getCount() {
		// The count comes from titles, so getItem expects fragments to hold at least as many
		// entries as titles.
		return this.titles.size();
	}

	@Override
	public CharSequence getPageTitle(int pos) {
		return this.titles.get(pos);
	}

	protected MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

}
