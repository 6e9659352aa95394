package com.lanlavia.lib.animator;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/** Ready-made property animators; callers set the duration and start them. */
public class AnimatorUtils {

	public static ObjectAnimator alpha(View view, float from, float to) {
		return ObjectAnimator.ofFloat(view, "alpha", from, to);
	}

	public static ObjectAnimator translationX(View view, float from, float to) {
		return ObjectAnimator.ofFloat(view, "translationX", from, to);
	}
}
