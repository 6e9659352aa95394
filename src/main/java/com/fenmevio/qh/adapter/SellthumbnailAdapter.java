/*
 * Pages thumbnails, building one ThumbnailFragment per position from that item's type, url and
 * thumbnail, plus the whole list. setList moves baseId past the old item count, so every position
 * gets a new item id. getItemPosition returns POSITION_NONE, so the pager drops its existing
 * pages. Together these make a replaced list show new fragments instead of cached ones.
 */
package com.fenmevio.qh.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.fenmevio.qh.bean.Thumbnail;
import com.fenmevio.qh.fragment.ThumbnailFragment;

import java.util.List;

public class SellthumbnailAdapter extends FragmentPagerAdapter {
	private List<Thumbnail> thumbnails;
	private long baseId = 0;

	public SellthumbnailAdapter(FragmentManager fm,List<Thumbnail> thumbnails) {
		super(fm);
		this.thumbnails = thumbnails;
	}
	@Override
	public Fragment getItem(int position) {
		Thumbnail mode = thumbnails.get(position);
		ThumbnailFragment fragment = new ThumbnailFragment(mode.type,mode.url,mode.thumbnail,thumbnails);
		return fragment;
	}
	public void setList(List<Thumbnail> imgUrls) {
		// This must run before the list is replaced, since getCount reads the old list. Example:
		// with 3 old items, baseId goes from 0 to 3, so position 0 now has id 3 instead of 0.
		baseId += getCount();
		this.thumbnails = imgUrls;
	}

	@Override
	public long getItemId(int position) {
		return baseId + position;
	}
	
	@Override
	public int getCount() {
		return thumbnails.size();
	}
	@Override
	public int getItemPosition(Object object) {
		return 	PagerAdapter.POSITION_NONE;
	}
	
}
