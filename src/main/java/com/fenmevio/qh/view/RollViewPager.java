/*
 * An auto-rolling image carousel that shows either drawable ids or image URLs, with a row of dot
 * indicators and an optional caption. An init overload must run first: it stores the image source
 * and builds the dots. Then start() attaches the adapter and page listener, jumps to a middle page
 * and posts a handler message that moves one page forward every mRollTime ms. With more than one
 * image the adapter reports Integer.MAX_VALUE pages and maps each position back by modulo, so the
 * pages wrap. A touch pauses the roll, and a short tap reports the image index to OnPageItemClick.
 */
package com.fenmevio.qh.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.base.BaseUI;
import com.lanlavia.lib.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class RollViewPager extends ViewPager {

	private Context mContext;
	private LayoutInflater localinflater;
	/** 图片资源 */
	private int[] mResIdList;
	/** 图片网址 */
	private List<String> mUrlList;
	/** 图片文字 */
	private List<String> mTitleList;
	private TextView mTextView;
	private List<ImageView> mDotList;
	private ViewGroup mViewGroup;
	/** 底部小点宽高 */
	private int dot_width = UI.dip2px(5), dot_height = UI.dip2px(5);
	private int lastPostition;
	private boolean mIsRunning;
	/** 滚动时间 */
	private int mRollTime = 3000;
	private OnPageItemClick mOnPageItemClick;

	public void setOnPageItemClick(OnPageItemClick onPageItemClick) {
		this.mOnPageItemClick = onPageItemClick;
	}

	public RollViewPager(Context context) {
		// The two-argument constructor already fetched the inflater and ran init, so the check
		// below only repeats that work.
		this(context, null);
		if (null == localinflater) {
			localinflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	public RollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (null == localinflater) {
			localinflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		if (null == localinflater) {
			localinflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		this.mContext = context;
	}

	/**
	 * Needs an init overload first: mDotList is created there, and get(0) below fails if it is
	 * null or empty.
	 */
	public void start() {
		setOnPageChangeListener(new RollPageChangeListener());
		setAdapter(new RollViewPagerAdapter());
		// Starting at 100 times the count leaves room to swipe backwards, while the modulo still
		// lands on image 0; for example, 3 images give page 300, and 300 % 3 = 0. When both
		// sources are set, the URL branch runs last and wins.
		if (null != mResIdList && mResIdList.length > 1) {
			setCurrentItem(100 * mResIdList.length);
		}
		if (null != mUrlList && mUrlList.size() > 1) {
			setCurrentItem(100 * mUrlList.size());
		}
		mDotList.get(0).setBackgroundResource(R.drawable.dot_focused);
		mIsRunning = true;
		// Clearing any pending tick keeps repeated start() calls from running two roll loops at
		// once.
		if (null != handler) {
			handler.removeMessages(0);
		}
		handler.sendEmptyMessageDelayed(0, mRollTime);
	}

	public void init(List<String> urls, ViewGroup radioGroup, TextView textView,
			List<String> textList) {
		this.mUrlList = urls;
		initData(radioGroup, textView, textList);
	}

	/**
	 * Only this overload sets the dot size and the roll interval; the others keep 5 dp dots and
	 * 3 seconds. second is in seconds and is stored in milliseconds, so 3 becomes 3000.
	 */
	public void init(List<String> urls, ViewGroup radioGroup, int width,
			int height, int second) {
		this.mUrlList = urls;
		this.dot_width = width;
		this.dot_height = height;
		this.mRollTime = second * 1000;
		// Delegates with no caption view or titles, so only the dots are set up.
		init(urls, radioGroup, null, null);
	}

	public void init(int[] resIdList, ViewGroup radioGroup, TextView textView,
			List<String> textList) {
		this.mResIdList = resIdList;
		initData(radioGroup, textView, textList);
	}

	public void init(int[] resIdList, ViewGroup radioGroup) {
		this.mResIdList = resIdList;
		// No caption view or titles are passed, so the overload above only builds the dots.
		init(resIdList, radioGroup, null, null);
	}

	private void initData(ViewGroup radioGroup, TextView textView,
			List<String> textList) {
		this.mTextView = textView;
		this.mTitleList = textList;
		this.mViewGroup = radioGroup;
		this.mDotList = new ArrayList<ImageView>();
		this.lastPostition = 0;
		if (null != textView && null != textList && textList.size() > 0) {
			textView.setText(textList.get(0));
		}
		// The dot count comes from the URL list when it has entries, otherwise from the resource
		// array, so one of the two must be set before this runs.
		int length = 0;
		if (null != mUrlList && 0 != mUrlList.size()) {
			length = mUrlList.size();
		} else {
			length = mResIdList.length;
		}
		// Clearing the container first keeps a second init from doubling the dots.
		radioGroup.removeAllViews();
		for (int index = 0; index < length; index++) {
			ImageView imgView = new ImageView(mContext);
			imgView.setBackgroundResource(R.drawable.dot_normal);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dot_width, dot_height);
			params.rightMargin = UI.dip2px(5);
			imgView.setLayoutParams(params);
			radioGroup.addView(imgView);
			mDotList.add(imgView);
		}
	}

	class RollViewPagerAdapter extends PagerAdapter {

		private ImageView imgs_iv;
		private LinearLayout img_ll;

		@Override
		public int getCount() {
			// A single image, or none, gives exactly one page, so swiping and wrapping only apply
			// from two images up.
			if ((mResIdList != null && mResIdList.length > 1)
					|| (mUrlList != null && mUrlList.size() > 1)) {
				return Integer.MAX_VALUE;
			}
			return 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = null;
			// Unlike initData, this prefers the resource array over URLs when both are set.
			if (mUrlList != null || mResIdList != null) {
				view = localinflater.inflate(R.layout.viewpager_item, null);
				imgs_iv = (ImageView) view.findViewById(R.id.imgs_iv);
				img_ll = (LinearLayout) view.findViewById(R.id.img_ll);
				img_ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				imgs_iv.setImageResource(R.drawable.ic_default);
				if (mResIdList != null && mResIdList.length > 0) {
					// The modulo maps the huge position to a real index; for example, page 301
					// with 3 images shows image 1.
					imgs_iv.setImageResource(mResIdList[position % mResIdList.length]);
				} else if (mUrlList != null && mUrlList.size() > 0) {
					UI.getImageLoader().displayImage(
							mUrlList.get(position % mUrlList.size()), imgs_iv,
							UI.getOptions(),
							new BaseUI.mImageLoadingListener());
				}
				((ViewPager) container).addView(view, 0);
			}
			// The inflated view is itself the page key, which isViewFromObject matches by identity
			// and destroyItem removes.
			return view;
		}
	}

	/**
	 * 实现底部滚动的小点
	 */
	class RollPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			if (null != mTextView && null != mTitleList && mTitleList.size() > 0) {
				// Titles are indexed by the same modulo as the images, so the title list should
				// line up with the image list.
				mTextView.setText(mTitleList.get(arg0 % mTitleList.size()));
			}
			// Highlights the new dot, resets the previous one, and stores the new dot's index (not
			// the page number) for the next change.
			if (mDotList.size() > 0 && null != mDotList) {
				ImageView imgView = mDotList.get(arg0 % mDotList.size());
				imgView.setBackgroundResource(R.drawable.dot_focused);
				mDotList.get(lastPostition).setBackgroundResource(R.drawable.dot_normal);
				lastPostition = arg0 % mDotList.size();
			}
		}
	}

	/**
	 * 处理翻页
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Moves one page forward; with Integer.MAX_VALUE pages this keeps going in practice.
			setCurrentItem(getCurrentItem() + 1);
			// Re-posting from inside the handler is what forms the timed loop.
			if (mIsRunning) {
				handler.sendEmptyMessageDelayed(0, mRollTime);
			}
		};
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the loop that onDetachedFromWindow stopped, but only if start() has run.
		if (mIsRunning) {
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, mRollTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending tick so the handler does not keep paging a view that is off screen.
		handler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	int firstX;
	int firstY;
	long startTime;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The pager still gets every event for swiping; this method adds the pause and tap logic
		// and returns true to take the whole gesture.
		super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTime = System.currentTimeMillis();
			firstX = (int) ev.getX();
			firstY = (int) ev.getY();
			// A press stops the roll until ACTION_UP posts the next tick.
			handler.removeMessages(0);
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:
			long end = System.currentTimeMillis() - startTime;
			int lastX = (int) (ev.getX() - firstX);
			int lastY = (int) (ev.getY() - firstY);
			// A tap counts only if it lasts 1000 ms or less and moves under 10 px on each axis.
			if (end <= 1000 && Math.abs(lastX) < 10 && Math.abs(lastY) < 10) {
				int position = 0;
				if (mUrlList != null && mUrlList.size() != 0) {
					position = getCurrentItem() % mUrlList.size();
				} else {
					position = getCurrentItem() % mResIdList.length;
				}
				if (mOnPageItemClick != null) {
					mOnPageItemClick.itemClick(position);
				}
			}
			// The roll resumes after every release, whether it was a tap or a swipe.
			handler.sendEmptyMessageDelayed(0, mRollTime);
			break;
		default:
			break;
		}
		return true;
	}

	public interface OnPageItemClick {
		public void itemClick(int position);
	}

	/**
	 * Turns dp into pixels with the display metrics; it relies on mContext, which init sets.
	 */
	private int dp2px(float dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpVal, mContext.getResources().getDisplayMetrics());
	}

}
