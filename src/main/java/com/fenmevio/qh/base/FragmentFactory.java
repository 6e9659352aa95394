package com.fenmevio.qh.base;

import android.support.v4.app.Fragment;

import com.fenmevio.qh.fragment.DatingFragment;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.fragment.HomeFragment;
import com.fenmevio.qh.fragment.MessageFragment;
import com.fenmevio.qh.fragment.MyFragment;
import com.lanlavia.lib.utils.UI;

/**
 * The fragment of each main tab, in the order of R.array.arr_tab_names. The message and friend
 * tabs belong to a signed-in user: before login they show the "my" page, where one signs in.
 */
public class FragmentFactory {

	public static Fragment createFragment(int position) {
		if (!UI.getBoolean("is_login", false) && (position == 2 || position == 3)) {
			return new MyFragment();
		}
		switch (position) {
		case 0:
			return new HomeFragment();
		case 1:
			return new DatingFragment();
		case 2:
			return new MessageFragment();
		case 3:
			return new FriendFrag();
		default:
			return new MyFragment();
		}
	}
}
