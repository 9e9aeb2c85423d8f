/*
 * Spins the first child of its inflated layout about its own centre, one turn every 2000 ms at
 * constant speed, until stopRotate clears the animation.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.fenlezo.hui800.R;

/**
 * 首页附近入口上转动的图标
 */
public class NearRotateView extends FrameLayout {

	public NearRotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.include_near_rotate, this);
	}

	public void startRotate() {
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(2000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		// A second call starts a new animation in place of the running one.
		getChildAt(0).startAnimation(rotate);
	}

	public void stopRotate() {
		getChildAt(0).clearAnimation();
	}
}
