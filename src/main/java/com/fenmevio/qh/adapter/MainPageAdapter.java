/*
 * Feeds the main screen's pager one fragment per tab, with the page count taken from the length of
 * the arr_tab_names string array.
 */
package com.fenmevio.qh.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenmevio.qh.R;
import com.fenmevio.qh.base.FragmentFactory;
import com.lanlavia.lib.utils.UI;

public class MainPageAdapter extends FragmentStatePagerAdapter {

	private String[] mTabNames = UI.getStringArray(R.array.arr_tab_names);

	public MainPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		System.out.println("加载" + position);
		// A fresh fragment comes from FragmentFactory for each requested position below
		// getCount(), so a name added to arr_tab_names also adds a position the factory is asked
		// for.
		return FragmentFactory.createFragment(position);
	}

	@Override
	public int getCount() {
		return mTabNames.length;
	}

}
