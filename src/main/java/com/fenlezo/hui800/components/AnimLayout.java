/*
 * Plays the scale animation on each press and, on release, hands this layout to the registered
 * AnimationEndListener.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.fenlezo.hui800.R;

public class AnimLayout extends LinearLayout {
    private Animation mInAnim;
    private AnimationEndListener listener;

    public AnimLayout(Context context) {
        this(context, null);
    }

    public AnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInAnim = AnimationUtils.loadAnimation(context, R.anim.scale);
        this.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    AnimLayout.this.startAnimation(mInAnim);
                    break;
                case MotionEvent.ACTION_UP:
                    // Fired on finger lift, not when the animation finishes; a cancelled gesture
                    // matches neither case and reports nothing.
                    listener.animationEnd(AnimLayout.this);
                    break;
                }
                // Returning true consumes every touch, so the later events of the gesture reach
                // this listener and ordinary click listeners on the layout do not fire.
                return true;
            }
        });
    }
    
    public  void setAnimationEndListener(AnimationEndListener listener){
        this.listener=listener;
    }
    
    public static interface AnimationEndListener{
        public void  animationEnd(View view);
    }
}
