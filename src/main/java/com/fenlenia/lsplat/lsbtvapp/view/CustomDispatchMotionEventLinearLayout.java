/*
 * Every touch event goes first to each dispatch listener, in the order they were added, and then
 * to LinearLayout's normal dispatch, so listeners see events even when a child consumes them. The
 * intercept listener is asked in onInterceptTouchEvent. A true answer makes the framework send the
 * rest of that gesture to this layout's onTouchEvent, where the listener is asked again for each
 * event.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that shows every touch to its listeners before its children get it, and that
 * takes the touches for itself while the intercept listener says so.
 */
public class CustomDispatchMotionEventLinearLayout extends LinearLayout {

    /**
     * addListener keeps this list free of nulls and duplicates. The order of registration is the
     * order of the calls.
     */
    private final List<CustomDispatchMotionEventListener> listeners = new ArrayList<>();
    /**
     * Only one intercept listener is held. Setting a new one replaces the old one, and null turns
     * interception off.
     */
    private CustomInterceptTouchEventListener customInterceptTouchEventListener;

    public interface CustomDispatchMotionEventListener {
        void dispatchTouchEvent(MotionEvent ev);
    }

    public interface CustomInterceptTouchEventListener {
        boolean interceptTouchEvent(MotionEvent ev);
    }

    public CustomDispatchMotionEventLinearLayout(Context context) {
        super(context);
    }

    public CustomDispatchMotionEventLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDispatchMotionEventLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addListener(CustomDispatchMotionEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CustomDispatchMotionEventListener listener) {
        listeners.remove(listener);
    }

    public void setCustomInterceptTouchEventListener(CustomInterceptTouchEventListener listener) {
        customInterceptTouchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The loop runs over a copy, so a listener may add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (CustomDispatchMotionEventListener listener : new ArrayList<>(listeners)) {
            listener.dispatchTouchEvent(ev);
        }
        // The listeners' calls return nothing. The result is only LinearLayout's own dispatch
        // result.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A true answer makes the framework cancel the gesture for the child that had it and route
        // the following events to onTouchEvent.
        if (customInterceptTouchEventListener != null && customInterceptTouchEventListener.interceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Touches taken by the intercept listener end here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A false answer here falls back to the default handling, which consumes the event only if
        // the layout is clickable.
        if (customInterceptTouchEventListener != null && customInterceptTouchEventListener.interceptTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
