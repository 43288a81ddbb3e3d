package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose touch listener sees each touch before the children: a gesture whose down
 * event the listener takes goes to the listener alone; any other goes on to the children.
 */
public class MyTouchFrameLayout extends FrameLayout {

    private View.OnTouchListener listener;
    private boolean listenerGesture = false;

    public MyTouchFrameLayout(Context context) {
        super(context);
    }

    public MyTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(View.OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                listenerGesture = listener.onTouch(this, ev);
                if (listenerGesture) {
                    // The gesture is the listener's alone: a scrolling parent does not take it over.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            } else if (listenerGesture) {
                listener.onTouch(this, ev);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    listenerGesture = false;
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
