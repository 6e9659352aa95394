package com.fenmevio.qh.view.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

import com.fenmevio.qh.view.photo.gestures.GestureDetector;
import com.fenmevio.qh.view.photo.gestures.OnGestureListener;

/**
 * Pinch zoom and drag for an ImageView with ScaleType.MATRIX. The picture is first fitted and
 * centred in the view (the base matrix); the user's zoom and drag are kept in a second matrix on
 * top of it, whose scale runs from getMinimumScale() (1, fitted) to 3. The picture is always kept
 * centred when smaller than the view and edge to edge when larger.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	private final GestureDetector mScaleDragDetector;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setOnTouchListener(this);
		mScaleDragDetector = new ScaleDragDetector(imageView.getContext());
		mScaleDragDetector.setOnGestureListener(this);
	}

	public float getMinimumScale() {
		return MIN_SCALE;
	}

	/**
	 * The user's zoom on top of the fitted picture: 1 is fitted.
	 */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * Zooms to scale (kept between 1 and 3) around the centre of the view.
	 */
	public void setScale(float scale) {
		scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		mSuppMatrix.setScale(scale, scale, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f);
		checkAndDisplayMatrix();
	}

	/**
	 * Fits the current picture into the current view size again and drops the user's zoom.
	 */
	public void update() {
		resetBaseMatrix();
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		mScaleDragDetector.onTouchEvent(ev);
		// While zoomed in the picture takes the drags; at the fitted size a parent such as a
		// ViewPager may take them.
		ViewParent parent = v.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(mScaleDragDetector.isScaling()
					|| getScale() > MIN_SCALE);
		}
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& getScale() < MIN_SCALE) {
			setScale(MIN_SCALE);
		}
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		if (mScaleDragDetector.isScaling()) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// No fling: the picture stops where the finger leaves it.
	}

	/**
	 * Zooms around the focus point, down to 3/4 of the minimum while pinching (set back on release)
	 * and up to the maximum.
	 */
	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE * 0.75f || scaleFactor > 1f)) {
			mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	private void resetBaseMatrix() {
		mBaseMatrix.reset();
		Drawable d = mImageView.getDrawable();
		float viewWidth = getImageViewWidth();
		float viewHeight = getImageViewHeight();
		if (d == null || viewWidth <= 0 || viewHeight <= 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	/**
	 * Moves the picture back so it is centred on an axis where it is smaller than the view, and
	 * leaves no gap at the edges on an axis where it is larger. Then shows it.
	 */
	private void checkAndDisplayMatrix() {
		Drawable d = mImageView.getDrawable();
		if (d != null) {
			mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			getDrawMatrix().mapRect(mDisplayRect);
			float dx = delta(mDisplayRect.left, mDisplayRect.right, getImageViewWidth());
			float dy = delta(mDisplayRect.top, mDisplayRect.bottom, getImageViewHeight());
			mSuppMatrix.postTranslate(dx, dy);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}

	private static float delta(float start, float end, float viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			return (viewSize - size) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private int getImageViewWidth() {
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int getImageViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	/**
	 * Turns touch events into onScale (two-finger pinch, via ScaleGestureDetector) and onDrag
	 * (movement of the fingers' midpoint once past the touch slop).
	 */
	private static class ScaleDragDetector implements GestureDetector,
			ScaleGestureDetector.OnScaleGestureListener {
		private final ScaleGestureDetector mDetector;
		private final float mTouchSlop;
		private OnGestureListener mListener;
		private float mLastX;
		private float mLastY;
		private boolean mIsDragging;

		ScaleDragDetector(Context context) {
			mDetector = new ScaleGestureDetector(context, this);
			mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			mListener = listener;
		}

		@Override
		public boolean isScaling() {
			return mDetector.isInProgress();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			mDetector.onTouchEvent(ev);
			float x = 0;
			float y = 0;
			int count = ev.getPointerCount();
			int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
			int used = 0;
			for (int i = 0; i < count; i++) {
				if (i != skip) {
					x += ev.getX(i);
					y += ev.getY(i);
					used++;
				}
			}
			if (used > 0) {
				x /= used;
				y /= used;
			}
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mIsDragging = false;
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// the midpoint jumps when a finger comes or goes: start from the new one
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = x - mLastX;
				float dy = y - mLastY;
				if (!mIsDragging) {
					mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				}
				if (mIsDragging) {
					if (mListener != null) {
						mListener.onDrag(dx, dy);
					}
					mLastX = x;
					mLastY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsDragging = false;
				break;
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			if (Float.isNaN(factor) || Float.isInfinite(factor)) {
				return false;
			}
			if (mListener != null) {
				mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}
}
