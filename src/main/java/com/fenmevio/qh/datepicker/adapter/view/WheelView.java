package com.fenmevio.qh.datepicker.adapter.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fenmevio.qh.datepicker.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮控件
 * A vertical wheel: the current item sits in the middle row between two lines, with
 * visibleItems rows shown in all. Dragging or flinging scrolls it; when the finger lifts or the
 * fling ends it settles on the nearest item. Listeners hear each change of the current item and
 * the start and end of every scroll.
 */
public class WheelView extends View {

	private static final int SETTLE_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;

	/**
	 * Height of one row: the tallest item view seen so far.
	 */
	private int itemHeight = 0;

	/**
	 * How far the wheel is pulled from the current item, in pixels; positive is downwards,
	 * towards the items before it. Stays within one row.
	 */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;
	private int lastScrollY;

	/**
	 * True while a finger is on the wheel: a finished scroller then does not settle the wheel.
	 */
	private boolean isTouching = false;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();

	/**
	 * The item views on screen by item index (indexes outside the adapter hold empty items), and
	 * views that scrolled away, kept for reuse.
	 */
	private SparseArray<View> shownViews = new SparseArray<View>();
	private LinkedList<View> recycledViews = new LinkedList<View>();

	/**
	 * Parent handed to the adapter when it inflates item views; the views are never added to it.
	 */
	private final LinearLayout itemsParent;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			clearItemViews();
			int count = getItemsCount();
			if (currentItem >= count) {
				currentItem = Math.max(count - 1, 0);
			}
			invalidate();
		}

		@Override
		public void onInvalidated() {
			clearItemViews();
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				int max = Integer.MAX_VALUE;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
				startScrolling();
				invalidate();
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		linePaint.setColor(Color.parseColor("#dddddd"));
		linePaint.setStrokeWidth(2);
	}

	/**
	 * Number of rows shown, the current one in the middle.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * Shows the adapter's items. A current item past the new end moves to the last item.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// views of the old adapter must not be handed to the new one
		shownViews.clear();
		recycledViews.clear();
		scroller.forceFinished(true);
		scrollingOffset = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index (kept within the items) the current item. Animated, the wheel scrolls there and
	 * the scrolling listeners hear it start and finish; otherwise it jumps. The changing listeners
	 * hear every change either way. Nothing happens without items.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		if (animated && itemHeight > 0) {
			int distance = (currentItem - index) * itemHeight - scrollingOffset;
			if (distance == 0) {
				return;
			}
			scroller.forceFinished(true);
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
			startScrolling();
			invalidate();
		} else {
			scroller.forceFinished(true);
			scrollingOffset = 0;
			changeCurrentItem(index);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			// listeners may have changed the item views
			invalidate();
		}
	}

	/**
	 * Moves the wheel by delta pixels (positive is downwards). Every whole row passed changes the
	 * current item; at the first and last item the pull is held to half a row. Returns true
	 * when the wheel was held at an end.
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return true;
		}
		scrollingOffset += delta;
		int moved = scrollingOffset / itemHeight;
		int target = currentItem - moved;
		if (target < 0) {
			moved = currentItem;
			target = 0;
		} else if (target >= count) {
			moved = currentItem - (count - 1);
			target = count - 1;
		}
		scrollingOffset -= moved * itemHeight;
		int limit = itemHeight / 2;
		boolean held = false;
		if (target == 0 && scrollingOffset > limit) {
			scrollingOffset = limit;
			held = true;
		} else if (target == count - 1 && scrollingOffset < -limit) {
			scrollingOffset = -limit;
			held = true;
		}
		changeCurrentItem(target);
		invalidate();
		return held;
	}

	/**
	 * Starts the short scroll that lines the nearest item up with the middle row; with nothing
	 * to line up the scroll is over.
	 */
	private void settle() {
		int count = getItemsCount();
		int distance = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && currentItem < count - 1) {
			distance = -itemHeight - scrollingOffset;
		}
		if (distance != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		if (!isScrollingPerformed) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0 && doScroll(delta)) {
				// a fling ran into the first or last item
				scroller.forceFinished(true);
			}
			invalidate();
		} else if (!isTouching) {
			settle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			scroller.forceFinished(true);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			break;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			settle();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int contentWidth = buildItems(widthMode == MeasureSpec.UNSPECIFIED ? -1 : width);
		int desiredWidth = contentWidth + getPaddingLeft() + getPaddingRight();
		int desiredHeight = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int oldHeight = itemHeight;
		buildItems(width);
		if (itemHeight != oldHeight) {
			requestLayout();
		}
		if (itemHeight == 0) {
			return;
		}
		int half = visibleItems / 2;
		int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
		for (int index = currentItem - half - 1; index <= currentItem + half + 1; index++) {
			View view = shownViews.get(index);
			if (view == null) {
				continue;
			}
			int top = centerTop + (index - currentItem) * itemHeight + scrollingOffset;
			canvas.save();
			canvas.translate(getPaddingLeft(), top);
			view.draw(canvas);
			canvas.restore();
		}
		// the middle row's lines
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}

	/**
	 * Gets the views of the rows that can be seen (one more on each side, for scrolling),
	 * measures them to the given width (their own width when -1) and lays them out one row
	 * high. Returns the widest item view.
	 */
	private int buildItems(int width) {
		if (viewAdapter == null) {
			return 0;
		}
		int count = viewAdapter.getItemsCount();
		int half = visibleItems / 2;
		int first = currentItem - half - 1;
		int last = currentItem + half + 1;
		SparseArray<View> views = new SparseArray<View>();
		// keep views still in range, recycle the rest
		for (int i = 0; i < shownViews.size(); i++) {
			int index = shownViews.keyAt(i);
			View view = shownViews.valueAt(i);
			if (index >= first && index <= last) {
				views.put(index, view);
			} else {
				recycledViews.add(view);
			}
		}
		for (int index = first; index <= last; index++) {
			if (views.get(index) != null) {
				continue;
			}
			View cached = recycledViews.poll();
			View view;
			if (index >= 0 && index < count) {
				view = viewAdapter.getItem(index, cached, itemsParent);
			} else {
				view = viewAdapter.getEmptyItem(cached, itemsParent);
			}
			if (view != null) {
				// a TextView without layout params fails when its text is set again later
				if (view.getLayoutParams() == null) {
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				views.put(index, view);
			}
		}
		shownViews = views;
		int widthSpec = width < 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxWidth = 0;
		for (int i = 0; i < views.size(); i++) {
			View view = views.valueAt(i);
			view.measure(widthSpec, heightSpec);
			itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
			maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
		}
		for (int i = 0; i < views.size(); i++) {
			View view = views.valueAt(i);
			int w = width < 0 ? view.getMeasuredWidth() : width;
			view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, w, itemHeight);
		}
		return maxWidth;
	}

	private void clearItemViews() {
		shownViews.clear();
		recycledViews.clear();
	}
}
