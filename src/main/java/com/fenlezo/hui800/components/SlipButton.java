/*
 * Draws a two-state slide switch from three bitmaps (an on background, an off background and a
 * knob) and drives it by touch. onTouch records the finger's x and whether a drag is under way,
 * then invalidates. onDraw reads those fields to pick the background and place the knob. On
 * release the checked state comes from the release x. setChecked sets the state from code without
 * notifying the listener.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlezo.hui800.R;

public class SlipButton extends View implements View.OnTouchListener {
    /**
     * True from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while set, the knob
     * follows mCurrentX instead of resting at an end.
     */
    private boolean          mIsOnSlip;
    private float            mDownX;
    private float            mCurrentX;
    private OnChangedListener mChangeListener;
    private boolean          mCheckOnNextDraw;
    private boolean          mCurrentStats;
    private Bitmap           mBgOn;
    private Bitmap           mBgOff;
    private Bitmap           mBgSlip;
    private Rect             mOn;
    private Rect             mOff;

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlipButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        mBgOn = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_on);
        mBgOff = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_off);
        mBgSlip = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_alpha);
        // Only the left edges of mOn and mOff are read, as the knob's two resting places: 0, and
        // the off background's width minus the knob's width.
        mOn = new Rect(0, 0, mBgSlip.getWidth(), mBgSlip.getHeight());
        mOff = new Rect(mBgOff.getWidth() - mBgSlip.getWidth(), 0, mBgOff
                .getWidth(), mBgSlip.getHeight());
        setOnTouchListener(this);
    }

    public boolean getCurrentState() {
        return mCurrentStats;
    }

    /**
     * Neither redraws nor notifies the listener. mCheckOnNextDraw makes the next onDraw reset
     * mCurrentX to 80, which picks the background until a touch moves it.
     */
    public void setChecked(boolean isChecked) {
        if (isChecked) {
            mCheckOnNextDraw = true;
            mCurrentStats = true;
            mCurrentX = 80;
        } else {
            mCheckOnNextDraw = false;
            mCurrentStats = false;
            mCurrentX = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        if (mCheckOnNextDraw) {
            mCurrentX = 80;
            mCheckOnNextDraw = false;
        }
        // Integer half width, so a 100-pixel background shows off at x 49.9 and on at x 50.
        if (mCurrentX < (mBgOn.getWidth() / 2)) {
            canvas.drawBitmap(mBgOff, matrix, paint);
        } else {
            canvas.drawBitmap(mBgOn, matrix, paint);
        }
        float x = 0;

        // During a drag the knob is centred on the finger; past the right edge it is held as if
        // the finger were at that edge.
        if (mIsOnSlip) {
            if (mCurrentX >= mBgOn.getWidth()) {
                x = mBgOn.getWidth() - mBgSlip.getWidth() / 2;
            } else {
                x = mCurrentX - mBgSlip.getWidth() / 2;
            }
        } else {
            if (mCurrentStats) {
                x = mOff.left;
            } else {
                x = mOn.left;
            }
        }
        // Keeps the knob inside the on background: with a 100-pixel background and a 40-pixel
        // knob, a finger at 90 gives 70, clamped to 60, and a finger at 5 gives -15, clamped to 0.
        if (x < 0) {
            x = 0;
        } else if (x > mBgOn.getWidth() - mBgSlip.getWidth()) {
            x = mBgOn.getWidth() - mBgSlip.getWidth();
        }
        canvas.drawBitmap(mBgSlip, x, 0, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mCurrentX = event.getX();
                break;
            case MotionEvent.ACTION_DOWN:
                // A press right of or below the background is refused; returning false passes it
                // on and skips the redraw.
                if (event.getX() > mBgOn.getWidth()
                        || event.getY() > mBgOn.getHeight()) {
                    return false;
                }
                mIsOnSlip = true;
                mCurrentX = event.getX();
                mDownX = mCurrentX;
                break;
            case MotionEvent.ACTION_UP:
                mIsOnSlip = false;
                boolean lastState = mCurrentStats;
                // The state comes from where the finger is lifted, not how far it moved, so a tap
                // on the right half checks the switch.
                if (event.getX() >= (mBgOn.getWidth() / 2)) {
                    mCurrentStats = true;
                } else {
                    mCurrentStats = false;
                }
                if (lastState != mCurrentStats && mChangeListener != null) {
                    mChangeListener.OnChanged(mCurrentStats);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent that takes the gesture over leaves the switch as it was.
                mIsOnSlip = false;
                setChecked(mCurrentStats);
                break;
        }
        // Every accepted event redraws, and returning true consumes it so the rest of the gesture
        // keeps arriving here.
        invalidate();
        return true;
    }

    public void setOnChangedListener(OnChangedListener l) {
        mChangeListener = l;
    }

    public interface OnChangedListener {
        void OnChanged(boolean checkState);
    }
}
