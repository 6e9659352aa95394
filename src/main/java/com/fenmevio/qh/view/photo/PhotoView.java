package com.fenmevio.qh.view.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture fitted in the view and lets the user pinch to zoom (1x to 3x)
 * and drag the zoomed picture. The zoom is handled by mAttacher.
 */
public class PhotoView extends ImageView {

	public PhotoViewAttacher mAttacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);
	}

	/**
	 * A new picture starts fitted, at the minimum scale. (ImageView's constructor may call this
	 * before mAttacher exists.)
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
