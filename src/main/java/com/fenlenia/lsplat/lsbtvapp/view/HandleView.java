/*
 * Turns a one-finger drag into joystick events. onTouchEvent measures each touch from the view's
 * centre. moveKnob keeps the knob inside the base and reports a new direction only once the finger
 * is more than one knob radius from the middle. The up or cancel branch snaps the knob back and
 * decides whether the gesture was a centre click. knobX, knobY, orientation and moved carry the
 * gesture's state between events, and onDraw paints the knob wherever those methods left it.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * The PTZ joystick: a round base with a knob that follows the finger. Pulling the knob out of the
 * middle reports a direction (1 up, 2 right, 3 down, 4 left) whenever it changes, a tap on the
 * middle is a centre click, and lifting the finger reports the touch end and lets the knob go
 * back. A disabled handle takes no touches.
 */
public class HandleView extends View {

    /**
     * Optional drawables from the layout attributes; when one is absent, onDraw paints a plain
     * circle with paint instead.
     */
    private Drawable baseBackground;
    private Drawable centerBackground;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float knobX;
    private float knobY;
    /**
     * The last direction sent to the listener, or 0 when none has been sent in this gesture;
     * moveKnob compares against it so each direction is reported once until it changes.
     */
    private int orientation = 0;
    /**
     * Set once the finger leaves the knob-sized middle; after that, lifting the finger is not a
     * centre click, even back in the middle.
     */
    private boolean moved = false;
    private OnHandleOrientationListener onHandleOrientationListener;

    public interface OnHandleOrientationListener {
        void onOrientation(int orientation);

        void centerClick();

        void onTouchUp();
    }

    public HandleView(Context context) {
        this(context, null);
    }

    public HandleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HandleView, defStyleAttr, 0);
            baseBackground = a.getDrawable(R.styleable.HandleView_baseBackground);
            centerBackground = a.getDrawable(R.styleable.HandleView_centerBackground);
            a.recycle();
        }
    }

    public void setOnHandleOrientationListener(OnHandleOrientationListener listener) {
        onHandleOrientationListener = listener;
    }

    /**
     * The base fills the smaller side: a 300 by 200 view gives a radius of 100 and, through
     * knobRadius, a knob radius of about 33.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float knobRadius() {
        return radius() / 3f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        knobX = w / 2f;
        knobY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        if (baseBackground != null) {
            baseBackground.setBounds((int) (cx - r), (int) (cy - r), (int) (cx + r), (int) (cy + r));
            baseBackground.draw(canvas);
        } else {
            // Without drawables the base is a translucent black circle and the knob a solid
            // circle, both fainter or grey when the view is disabled.
            paint.setColor(isEnabled() ? 0x33000000 : 0x1A000000);
            canvas.drawCircle(cx, cy, r, paint);
        }
        float kr = knobRadius();
        if (centerBackground != null) {
            centerBackground.setBounds((int) (knobX - kr), (int) (knobY - kr), (int) (knobX + kr), (int) (knobY + kr));
            centerBackground.draw(canvas);
        } else {
            paint.setColor(isEnabled() ? 0xFF3C8CFF : 0xFFB0B0B0);
            canvas.drawCircle(knobX, knobY, kr, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float dx = event.getX() - cx;
        float dy = event.getY() - cy;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing moved and orientation at every down lets a new gesture report its first
                // direction even when it equals the last one of the previous gesture.
                moved = false;
                orientation = 0;
                // Stops parents from intercepting the rest of the gesture, so a scrolling
                // container does not take over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveKnob(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveKnob(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A centre click needs a real up rather than a cancel, no direction reported
                // during the gesture, and a lift point within one knob radius of the middle; a
                // cancel still calls onTouchUp but never centerClick.
                boolean centerClick = !moved && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(dx, dy) <= knobRadius();
                knobX = cx;
                knobY = cy;
                // orientation goes back to 0 without an onOrientation call; onTouchUp is what
                // tells the listener the stick was released.
                orientation = 0;
                invalidate();
                if (onHandleOrientationListener != null) {
                    if (centerClick) {
                        onHandleOrientationListener.centerClick();
                    }
                    onHandleOrientationListener.onTouchUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveKnob(float dx, float dy) {
        float distance = (float) Math.hypot(dx, dy);
        float limit = radius() - knobRadius();
        // Past the limit the offset is scaled back onto a circle of radius minus knob radius: with
        // radius 150 and knob 50 the limit is 100, so a drag to dx 200 puts the knob 100 right of
        // centre. The distance > 0 test avoids dividing by zero.
        float scale = distance > limit && distance > 0 ? limit / distance : 1f;
        knobX = getWidth() / 2f + dx * scale;
        knobY = getHeight() / 2f + dy * scale;
        invalidate();
        // Within one knob radius nothing is reported, so a small wobble is not a direction; the
        // direction uses the raw, unclamped offset.
        if (distance > knobRadius()) {
            moved = true;
            int newOrientation = orientationOf(dx, dy);
            if (newOrientation != orientation) {
                orientation = newOrientation;
                if (onHandleOrientationListener != null) {
                    onHandleOrientationListener.onOrientation(orientation);
                }
            }
        }
    }

    /**
     * The direction nearest to the offset: 1 up, 2 right, 3 down, 4 left (screen y grows down).
     */
    static int orientationOf(float dx, float dy) {
        // Ties such as dx 40, dy 40 go to the horizontal side; dx 30, dy -40 has the larger,
        // negative |dy|, so it gives 1 (up).
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx >= 0 ? 2 : 4;
        }
        return dy < 0 ? 1 : 3;
    }
}
