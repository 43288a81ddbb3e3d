/*
 * A RecyclerView that hands each touch event to an optional listener instead of processing it, so
 * the list neither scrolls nor passes touches to its children.
 */
package com.taltator.ibpct.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class DispatchTouchEventRecyclerView extends RecyclerView {

    private OnDispatchTouchListener listener;

    public DispatchTouchEventRecyclerView(Context context) {
        super(context);
    }

    public DispatchTouchEventRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnDispatchTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(listener != null) {
            listener.onDispatchTouch(ev);
        }
        // Without a listener the event is simply dropped; returning true still claims the gesture,
        // so later events of it keep arriving here.
        return true;
    }

    public interface OnDispatchTouchListener {
        void onDispatchTouch(MotionEvent ev);
    }

}
