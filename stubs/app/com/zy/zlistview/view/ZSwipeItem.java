/*
 * Stand-in for ZListView's ZSwipeItem (com.zy.zlistview), written from the app's calls:
 * a swipe row. It is a FrameLayout with two children, the bottom view first and the top
 * (surface) view second. Dragging the surface away from the drag edge reveals the bottom
 * view, up to the bottom view's size; on release it snaps open or shut. A tap that is not a
 * drag closes an open row, or else clicks the row in its list. Attributes come from
 * com.zy.zlistview.R.styleable.ZSwipeItem (drag_edge, show_mode).
 */
package com.zy.zlistview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.zy.zlistview.R;
import com.zy.zlistview.enums.DragEdge;
import com.zy.zlistview.enums.ShowMode;

public class ZSwipeItem extends FrameLayout {
	private DragEdge mDragEdge;
	private ShowMode mShowMode;
	/** How far the surface has moved from its closed place, 0 .. getOpenDistance(). */
	private int mOffset;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mStartOffset;
	private boolean mDragging;

	public ZSwipeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZSwipeItem);
		mDragEdge = DragEdge.values()[a.getInt(R.styleable.ZSwipeItem_drag_edge, DragEdge.Right.ordinal())];
		mShowMode = ShowMode.values()[a.getInt(R.styleable.ZSwipeItem_show_mode, ShowMode.PullOut.ordinal())];
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setShowMode(ShowMode mode) {
		mShowMode = mode;
		requestLayout();
	}

	public void setDragEdge(DragEdge edge) {
		mDragEdge = edge;
		requestLayout();
	}

	public void open() {
		setOffset(getOpenDistance());
	}

	public void close() {
		setOffset(0);
	}

	private View getBottomView() {
		return getChildCount() >= 2 ? getChildAt(0) : null;
	}

	private View getSurfaceView() {
		return getChildCount() >= 2 ? getChildAt(getChildCount() - 1) : null;
	}

	private boolean isHorizontal() {
		return mDragEdge == DragEdge.Left || mDragEdge == DragEdge.Right;
	}

	private int getOpenDistance() {
		View bottom = getBottomView();
		if (bottom == null) {
			return 0;
		}
		return isHorizontal() ? bottom.getMeasuredWidth() : bottom.getMeasuredHeight();
	}

	private void setOffset(int offset) {
		offset = Math.max(0, Math.min(offset, getOpenDistance()));
		if (offset != mOffset) {
			mOffset = offset;
			placeChildren(getWidth(), getHeight());
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View bottom = getBottomView();
		if (bottom != null) {
			// the bottom view fills the row across the swipe direction
			if (isHorizontal()) {
				bottom.measure(MeasureSpec.makeMeasureSpec(bottom.getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
			} else {
				bottom.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(bottom.getMeasuredHeight(), MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (getSurfaceView() == null) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}
		mOffset = Math.min(mOffset, getOpenDistance());
		placeChildren(right - left, bottom - top);
	}

	private void placeChildren(int w, int h) {
		View surface = getSurfaceView();
		View bottom = getBottomView();
		if (surface == null) {
			return;
		}
		int bw = bottom.getMeasuredWidth();
		int bh = bottom.getMeasuredHeight();
		boolean pullOut = mShowMode == ShowMode.PullOut;
		switch (mDragEdge) {
		case Left: {
			surface.layout(mOffset, 0, mOffset + w, h);
			int bl = pullOut ? mOffset - bw : 0;
			bottom.layout(bl, 0, bl + bw, h);
			break;
		}
		case Right: {
			surface.layout(-mOffset, 0, w - mOffset, h);
			int bl = pullOut ? w - mOffset : w - bw;
			bottom.layout(bl, 0, bl + bw, h);
			break;
		}
		case Top: {
			surface.layout(0, mOffset, w, mOffset + h);
			int bt = pullOut ? mOffset - bh : 0;
			bottom.layout(0, bt, w, bt + bh);
			break;
		}
		default: {
			surface.layout(0, -mOffset, w, h - mOffset);
			int bt = pullOut ? h - mOffset : h - bh;
			bottom.layout(0, bt, w, bt + bh);
			break;
		}
		}
	}

	/** Distance pulled since the touch went down, positive when opening. */
	private float pulled(MotionEvent ev) {
		switch (mDragEdge) {
		case Left:
			return ev.getX() - mDownX;
		case Right:
			return mDownX - ev.getX();
		case Top:
			return ev.getY() - mDownY;
		default:
			return mDownY - ev.getY();
		}
	}

	private float across(MotionEvent ev) {
		return isHorizontal() ? ev.getY() - mDownY : ev.getX() - mDownX;
	}

	private void touchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartOffset = mOffset;
		mDragging = false;
	}

	/** Starts a drag once the finger has moved far enough along the swipe direction. */
	private boolean checkDrag(MotionEvent ev) {
		if (!mDragging && getSurfaceView() != null) {
			float along = Math.abs(pulled(ev));
			if (along > mTouchSlop && along > Math.abs(across(ev))) {
				mDragging = true;
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getSurfaceView() == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				setOffset(Math.round(mStartOffset + pulled(ev)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				if (mOffset * 2 > getOpenDistance()) {
					open();
				} else {
					close();
				}
			} else if (mOffset > 0) {
				close();
			} else {
				clickRow();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				setOffset(mStartOffset);
			}
			return true;
		default:
			return true;
		}
	}

	/** This view takes the touches, so a plain tap is passed on as a click on its list row. */
	private void clickRow() {
		View row = this;
		ViewParent parent = getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		} else {
			performClick();
		}
	}
}
