/*
 * The bar is built entirely in code. An inner FrameLayout of fixed 48dp height holds the back icon
 * at the start, the centred title, and an end-aligned row of the text action and two icons.
 * Defaults are set first. When the view is inflated with attributes, each attribute that is
 * present overrides its default. Setters and getters then let screens change the content, and
 * getRootView hands out the inner bar so its background can be set apart from this outer frame.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Title bar of the screens: a back button on the left (it finishes the activity unless another
 * listener is set), the title in the middle, and on the right a text action and two icon actions
 * (play device and remind), each hidden until it is given content.
 */
public class CustomTitleView extends FrameLayout {

    /**
     * The outer FrameLayout only hosts this bar, so the customBackground attribute and callers of
     * getRootView colour this view.
     */
    private final FrameLayout titleRootView;
    private final ImageView leftBackView;
    private final TextView titleContentTextView;
    private final TextView titleRightContentTextView;
    private final ImageView rightPlayDeviceView;
    private final ImageView rightPlayRemindView;

    public CustomTitleView(Context context) {
        this(context, null);
    }

    public CustomTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // At density 2.0 this is 96 px. Each icon slot is a square of this size.
        int barHeight = dp(48);
        titleRootView = new FrameLayout(context);
        addView(titleRootView, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        leftBackView = new ImageView(context);
        leftBackView.setScaleType(ImageView.ScaleType.CENTER);
        leftBackView.setImageResource(R.mipmap.title_view_left_back);
        leftBackView.setContentDescription("back");
        // The CENTER scale type draws the icon at its own size, without scaling it to the square
        // slot.
        titleRootView.addView(leftBackView, new LayoutParams(barHeight, barHeight, Gravity.START | Gravity.CENTER_VERTICAL));

        titleContentTextView = new TextView(context);
        titleContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleContentTextView.setTextColor(context.getColor(R.color.black_text));
        titleContentTextView.setSingleLine(true);
        titleContentTextView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The margins of two bar heights on each side keep the centred title clear of the back
        // icon and the first right-hand slots. A longer title stays on one line.
        titleParams.leftMargin = barHeight * 2;
        titleParams.rightMargin = barHeight * 2;
        titleRootView.addView(titleContentTextView, titleParams);

        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The row is only as wide as its visible children. They are added in the order text,
        // remind, device, so the device icon sits rightmost.
        titleRootView.addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.END | Gravity.CENTER_VERTICAL));

        titleRightContentTextView = new TextView(context);
        titleRightContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleRightContentTextView.setTextColor(0xFF1E6FFF);
        titleRightContentTextView.setGravity(Gravity.CENTER);
        titleRightContentTextView.setPadding(dp(12), 0, dp(12), 0);
        // GONE rather than INVISIBLE, so a hidden action takes no width in the row.
        titleRightContentTextView.setVisibility(GONE);
        rightLayout.addView(titleRightContentTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, barHeight));

        rightPlayRemindView = new ImageView(context);
        rightPlayRemindView.setScaleType(ImageView.ScaleType.CENTER);
        rightPlayRemindView.setVisibility(GONE);
        rightLayout.addView(rightPlayRemindView, new LinearLayout.LayoutParams(barHeight, barHeight));

        rightPlayDeviceView = new ImageView(context);
        rightPlayDeviceView.setScaleType(ImageView.ScaleType.CENTER);
        rightPlayDeviceView.setVisibility(GONE);
        rightLayout.addView(rightPlayDeviceView, new LinearLayout.LayoutParams(barHeight, barHeight));

        // This is the default back action. setLeftBackClickListener replaces it, because a view
        // keeps a single click listener.
        leftBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the context is not an Activity (for example a ContextWrapper), a click does
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });

        // When the view is created in code, attrs is null and every default above stays.
        if (attrs != null) {
            // defStyleAttr is passed so that a theme style can also supply these values.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleView, defStyleAttr, 0);
            Drawable background = typedArray.getDrawable(R.styleable.CustomTitleView_customBackground);
            if (background != null) {
                // Its own copy: pages fade the title's background (the cloud page from alpha 0),
                // which must not fade the page's own background of the same colour.
                titleRootView.setBackground(background.mutate());
            }
            Drawable leftImage = typedArray.getDrawable(R.styleable.CustomTitleView_leftImage);
            if (leftImage != null) {
                leftBackView.setImageDrawable(leftImage);
            }
            CharSequence title = typedArray.getText(R.styleable.CustomTitleView_title);
            if (title != null) {
                titleContentTextView.setText(title);
            }
            // The hasValue check keeps the black_text colour set above when the attribute is
            // absent, instead of taking getColor's fallback.
            if (typedArray.hasValue(R.styleable.CustomTitleView_titleColor)) {
                titleContentTextView.setTextColor(typedArray.getColor(R.styleable.CustomTitleView_titleColor, 0xFF333333));
            }
            CharSequence rightContent = typedArray.getText(R.styleable.CustomTitleView_rightContent);
            if (rightContent != null) {
                // This goes through the setter, so the text also becomes visible.
                setTitleRightContent(rightContent.toString());
            }
            if (typedArray.hasValue(R.styleable.CustomTitleView_rightContentColor)) {
                titleRightContentTextView.setTextColor(typedArray.getColor(R.styleable.CustomTitleView_rightContentColor, 0xFF1E6FFF));
            }
            Drawable playDevice = typedArray.getDrawable(R.styleable.CustomTitleView_rightPlayDeviceImage);
            if (playDevice != null) {
                // This goes through the setter, so the icon also becomes visible. The remind icon
                // has no setter, so it is shown inline below.
                setRightPlayDevice(playDevice);
            }
            Drawable playRemind = typedArray.getDrawable(R.styleable.CustomTitleView_rightPlayRemindImage);
            if (playRemind != null) {
                rightPlayRemindView.setImageDrawable(playRemind);
                rightPlayRemindView.setVisibility(VISIBLE);
            }
            // The dot is set even when no remind image is given. In that case the view stays GONE
            // and the dot is not seen.
            if (typedArray.getBoolean(R.styleable.CustomTitleView_rightPlayRemindWhiteDot, false)) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(Color.WHITE);
                // A 6dp oval, which is 12 px at density 2.0, pinned to the top-end corner of the
                // 48dp slot by the foreground gravity.
                dot.setSize(dp(6), dp(6));
                rightPlayRemindView.setForeground(dot);
                rightPlayRemindView.setForegroundGravity(Gravity.TOP | Gravity.END);
            }
            // recycle has to come after every read from the TypedArray.
            typedArray.recycle();
        }
    }

    private int dp(float value) {
        // Converts dp to pixels with the current density and rounds the result, for example dp(12)
        // at density 2.75 gives 33 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    /**
     * The bar itself, so callers colour the bar and not the window.
     */
    @Override
    public View getRootView() {
        // Any caller of getRootView on this view gets the inner bar instead of the top view of the
        // hierarchy.
        return titleRootView;
    }

    public void setTitleContent(int resId) {
        // TextView.setText(int) throws Resources.NotFoundException if resId is not a string
        // resource.
        titleContentTextView.setText(resId);
    }

    public void setTitleContent(String title) {
        titleContentTextView.setText(title);
    }

    public void setTitleRightContent(String content) {
        // Setting any text, even an empty one, shows the action. Nothing in this class hides it
        // again.
        titleRightContentTextView.setText(content);
        titleRightContentTextView.setVisibility(VISIBLE);
    }

    public void setRightPlayDevice(Drawable drawable) {
        // A null drawable leaves an empty but visible 48dp slot.
        rightPlayDeviceView.setImageDrawable(drawable);
        rightPlayDeviceView.setVisibility(VISIBLE);
    }

    public void setLeftBackClickListener(OnClickListener listener) {
        // Passing null removes the default finish, so the back icon then does nothing when
        // clicked.
        leftBackView.setOnClickListener(listener);
    }

    public ImageView getLeftBackView() {
        return leftBackView;
    }

    public TextView getTitleContentTextView() {
        return titleContentTextView;
    }

    public TextView getTitleRightContentTextView() {
        return titleRightContentTextView;
    }

    public ImageView getRightPlayDevice() {
        return rightPlayDeviceView;
    }

    /**
     * The remind icon has no setter, so callers set its image and visibility through this view.
     */
    public ImageView getRightPlayRemind() {
        return rightPlayRemindView;
    }
}
