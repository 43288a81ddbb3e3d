/*
 * A loading overlay whose visibility is pinned to a stored value: whenever the view or its window
 * reports a visibility different from visibilityValue, setVisibility(visibilityValue) is applied
 * again, so only setVisibilityValue changes what is shown. The two-argument form also fills an
 * optional message text view.
 */
package com.taltator.ibpct.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.taltator.ibpct.R;

public class MyLoadingFrameLayout extends ConstraintLayout {

    /**
     * Starts as GONE, so any visibility callback that arrives before setVisibilityValue forces the
     * overlay hidden.
     */
    private int visibilityValue = View.GONE;
    private TextView loadingTextView;

    public MyLoadingFrameLayout(Context context) {
        super(context);
    }

    public MyLoadingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLoadingFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyLoadingFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        checkVisibilityValue(visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        checkVisibilityValue(visibility);
    }

    private void checkVisibilityValue(int visibility) {
        // The visibility passed in may belong to an ancestor or to the window, but the reset is
        // applied to this view itself.
        if(visibility != visibilityValue) {
            setVisibility(visibilityValue);
        }
    }

    public void setVisibilityValue(int visibilityValue) {
        this.visibilityValue = visibilityValue;
        setVisibility(this.visibilityValue);
    }

    public void setVisibilityValue(int visibilityValue, String loadingContentValue) {
        this.visibilityValue = visibilityValue;
        setVisibility(this.visibilityValue);
        // Text is touched only when showing; hiding leaves the previous message in place.
        if(visibilityValue != VISIBLE) {
            return;
        }
        try {
            // An empty message leaves the text view unchanged. The child with id loading_content
            // is looked up once and cached, so it must be present in this layout.
            if(!TextUtils.isEmpty(loadingContentValue)) {
                if(loadingTextView == null) {
                    loadingTextView = findViewById(R.id.loading_content);
                }
                loadingTextView.setText(loadingContentValue);
                loadingTextView.setVisibility(VISIBLE);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
