/*
 * Contract for a touch handler that reports whether it is scaling and forwards gestures to a
 * listener.
 */
package com.fenmevio.qh.view.photo.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);
}
