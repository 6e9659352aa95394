/*
 * Shows a full-screen, swipeable gallery of images that opens at a chosen image, with a
 * "current/total" page label. onCreate reads the image list and the current image from the intent,
 * finds its index and attaches a MaxPager adapter. The adapter inflates a zoomable PhotoView page
 * per position and loads its image with a progress spinner. It keeps the live PhotoViews in views,
 * which the scroll listener resets to minimum zoom.
 */
package com.fenmevio.qh;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmevio.qh.view.photo.PhotoView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.UI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewPagerUI extends Activity {

	private ViewPager mViewPager;
	private TextView mTextPage;
	private List<String> mImgListData;
	private String mCurImg;
	/**
	 * Holds only live page images: added when a page is created and removed when it is destroyed.
	 */
	public List<PhotoView> views = new ArrayList<PhotoView>();
	/**
	 * Position of curImg in the list; stays 0 if no entry equals it.
	 */
	private int mIndex;

	@OnClick(R.id.view_max_goback)
	private void OnClick(View v) {
		if (v.getId() == R.id.view_max_goback) {
			AppManager.getAppManager().finishActivity();
		}
	}

	/**
	 * 
	 * 加载布局
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_max_pager);
		ViewUtils.inject(this);
		AppManager.getAppManager().addActivity(this);
		// 多页下载图片
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTextPage = (TextView) findViewById(R.id.text_page);
		String web = this.getIntent().getExtras().getString("web");
		// A non-empty "web" extra means "imgList" is one string split on ";", e.g. "a.jpg;b.jpg"
		// gives two pages; otherwise "imgList" is read as a serialized List.
		if (web != null && !web.equals("")) {
			String[] imgArr = this.getIntent().getExtras()
					.getString("imgList").split(";");
			mImgListData = Arrays.asList(imgArr);
		}else{
			mImgListData = (List<String>) this.getIntent().getExtras()
					.getSerializable("imgList");
		}
		mCurImg = this.getIntent().getExtras().getString("curImg");

		// The first equal entry wins, so a duplicated image opens at its earliest copy.
		for (int i = 0; i < mImgListData.size(); i++) {
			if (mCurImg.equals(mImgListData.get(i))) {
				mIndex = i;
				System.out.println(i);
				break;
			}

		}
		mViewPager.setAdapter(new MaxPager());
		mViewPager.setCurrentItem(mIndex, false);
		// The label is 1-based: index 2 of 5 images shows "3/5".
		mTextPage.setText((mIndex + 1) + "/" + mImgListData.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				mTextPage.setText((position + 1) + "/" + mImgListData.size());
			}

			/*
			 * 当页面显示改变的时候如果图片是缩放的页面 就重置这个图片
			 */
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

				// Runs on every scroll movement, so any zoomed image is back at minimum scale by
				// the time another page settles.
				for (int x = 0; x < views.size(); x++) {
					PhotoView img = views.get(x);
					img.mAttacher.setScale(img.mAttacher.getMinimumScale());
				}
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 返回图片加载器使用的显示选项
	 **/
	public static DisplayImageOptions options() {
		// Empty or failed URIs show the launcher icon. Images are cached on disk, decoded with
		// EXACTLY scaling as RGB_565, rotated per EXIF and faded in over 300 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				// 设置图片uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_launcher)
				// 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(true)
				// 设置图片在下载前是否重置，复位
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 开启一个图片像从哪里填入控件里面 高效的 省内存的
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(
						new FadeInBitmapDisplayer(300))
				// 可以在下载图片完成后进行设置图片的展示样式
				.build();
		return options;
	}

	class MaxPager extends PagerAdapter {

		public int getCount() {

			return mImgListData.size();
		}

		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page view itself as its key, so a page matches only by
			// identity.
			return view == obj;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View) object;
			// The PhotoView is looked up again so the same object that instantiateItem added to
			// views is removed.
			PhotoView img = (PhotoView) v.findViewById(R.id.view_max_img);
			views.remove(img);
			container.removeView(v);
		}

		public Object instantiateItem(ViewGroup container, int position) {
			View v = View.inflate(ViewPagerUI.this, R.layout.view_max_pager_item, null);
			final PhotoView img = (PhotoView) v.findViewById(R.id.view_max_img);
			views.add(img);
			final ProgressBar pb = (ProgressBar) v
					.findViewById(R.id.view_max_loading);
			// The spinner shows when loading starts and hides on either failure or completion; the
			// progress listener does nothing.
			UI.getImageLoader().displayImage(mImgListData.get(position), img,
					options(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							pb.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							pb.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							pb.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
						}
					});
			container.addView(v);
			return v;
		}
	}
}
