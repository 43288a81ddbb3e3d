/*
 * Keeps the chosen value in value and a pixel offsetY by which all rows are drawn shifted from
 * rest; onDraw lays rows out from these two, one itemHeight apart around the centre. A drag adds
 * finger movement to offsetY and, each time it passes half a row, steps value by one and takes a
 * row off the offset, so the picture stays continuous. Release and smoothScrollToValue animate
 * offsetY back to 0. Every change goes through stopAnimation first, so one ValueAnimator at most
 * drives offsetY.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.fenlenia.lsplat.lsbtvapp.R;

import java.util.Locale;

/**
 * A wheel of the whole numbers minValue to maxValue (shown as two digits, or as the texts of
 * npv_TextArray), with shownCount rows and the chosen one in the middle between two dividers.
 * Dragging turns the wheel, which settles on the nearest value; the listener hears of each change
 * made by a drag or by smoothScrollToValue, while setValue changes the value silently.
 */
public class NumberPickerView extends View {

    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private int shownCount = 3;
    private boolean wrapSelectorWheel = true;
    private boolean showDivider = true;
    private CharSequence[] textArray;

    private int textColorNormal = 0xFF999999;
    private int textColorSelected = 0xFF333333;
    private float textSizeNormal;
    private float textSizeSelected;
    private int dividerColor = 0xFFDDDDDD;
    private float dividerHeight;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Positive offsets move rows down, bringing the smaller values above the middle towards it.
     */
    private float offsetY = 0;
    private float lastY;
    private ValueAnimator animator;
    private OnValueChangeListener onValueChangeListener;

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSizeNormal = sp(14);
        textSizeSelected = sp(16);
        dividerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerView, defStyleAttr, 0);
            // shownCount is at least 1 and made odd below, so one row sits exactly in the middle:
            // 4 becomes 5.
            shownCount = Math.max(1, a.getInt(R.styleable.NumberPickerView_npv_ShownCount, shownCount));
            textColorNormal = a.getColor(R.styleable.NumberPickerView_npv_TextColorNormal, textColorNormal);
            textColorSelected = a.getColor(R.styleable.NumberPickerView_npv_TextColorSelected, textColorSelected);
            textSizeNormal = a.getDimension(R.styleable.NumberPickerView_npv_TextSizeNormal, textSizeNormal);
            textSizeSelected = a.getDimension(R.styleable.NumberPickerView_npv_TextSizeSelected, textSizeSelected);
            dividerColor = a.getColor(R.styleable.NumberPickerView_npv_DividerColor, dividerColor);
            dividerHeight = a.getDimension(R.styleable.NumberPickerView_npv_DividerHeight, dividerHeight);
            showDivider = a.getBoolean(R.styleable.NumberPickerView_npv_ShowDivider, showDivider);
            wrapSelectorWheel = a.getBoolean(R.styleable.NumberPickerView_npv_WrapSelectorWheel, wrapSelectorWheel);
            textArray = a.getTextArray(R.styleable.NumberPickerView_npv_TextArray);
            minValue = a.getInt(R.styleable.NumberPickerView_npv_MinValue, minValue);
            // Texts imply one value each from minValue: 12 texts with minValue 1 give maxValue 12.
            // An npv_MaxValue read next still overrides this.
            if (textArray != null && textArray.length > 0) {
                maxValue = minValue + textArray.length - 1;
            }
            maxValue = a.getInt(R.styleable.NumberPickerView_npv_MaxValue, maxValue);
            a.recycle();
        }
        if (shownCount % 2 == 0) {
            shownCount++;
        }
        value = minValue;
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    /**
     * Raising minValue above maxValue pulls maxValue up with it; setValue then re-clamps the
     * current value without a listener call.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = Math.max(minValue, maxValue);
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    /**
     * Values outside minValue to maxValue are clamped.
     */
    public void setValue(int newValue) {
        // A running settle is stopped first, so it cannot later overwrite offsetY.
        stopAnimation();
        value = clamp(newValue);
        offsetY = 0;
        invalidate();
    }

    public void smoothScrollToValue(int target) {
        int newValue = clamp(target);
        stopAnimation();
        final int oldValue = value;
        if (newValue == oldValue) {
            offsetY = 0;
            invalidate();
            return;
        }
        value = newValue;
        // value changes at once, but offsetY starts at the rows' distance so the old value is
        // still drawn in the middle: from 3 to 5 with 40-pixel rows, offsetY is 80 and row -2,
        // holding 3, sits at the centre. The animation then slides 5 in and reports 3 to 5 at its
        // end.
        offsetY = (newValue - oldValue) * itemHeight();
        animateOffsetToZero(oldValue);
    }

    private int clamp(int v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private float itemHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Rows split the content height evenly; before layout, when the height is 0, a row is
        // taken as twice the selected text size so offsets still have a scale.
        return height > 0 ? height / (float) shownCount : textSizeSelected * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (textSizeSelected * 2 * shownCount) + getPaddingTop() + getPaddingBottom();
        int desiredWidth = (int) (textSizeSelected * 4) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    private String textOf(int v) {
        if (textArray != null && v - minValue >= 0 && v - minValue < textArray.length) {
            return String.valueOf(textArray[v - minValue]);
        }
        // Values outside the text array fall back to at least two digits, such as 5 as 05 and 123
        // as 123; Locale.US keeps the digits ASCII whatever the device language.
        return String.format(Locale.US, "%02d", v);
    }

    /**
     * The value i rows away from the middle one, or null past an end of a wheel that does not
     * wrap.
     */
    private Integer valueAt(int center, int i) {
        int v = center + i;
        int count = maxValue - minValue + 1;
        if (v < minValue || v > maxValue) {
            // A range with fewer values than shownCount does not wrap, leaving empty rows instead
            // of repeating values.
            if (!wrapSelectorWheel || count < shownCount) {
                return null;
            }
            // The double modulo also maps values below the range: with 0 to 9, v = -1 gives ((-1 %
            // 10) + 10) % 10 = 9.
            v = minValue + ((v - minValue) % count + count) % count;
        }
        return v;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getWidth() / 2f;
        // One extra row beyond each edge is drawn, so a row sliding in during a drag is already
        // there: shownCount 5 gives i from -3 to 3.
        int half = shownCount / 2 + 1;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = -half; i <= half; i++) {
            Integer v = valueAt(value, i);
            if (v == null) {
                continue;
            }
            float y = centerY + i * itemHeight + offsetY;
            // Whichever row lies within half a row of the centre gets the selected style, so the
            // highlight follows the drag rather than value.
            boolean selected = Math.abs(y - centerY) < itemHeight / 2;
            paint.setColor(selected ? textColorSelected : textColorNormal);
            paint.setTextSize(selected ? textSizeSelected : textSizeNormal);
            // Subtracting half of descent plus ascent (ascent is negative) puts the text's
            // vertical middle on y instead of its baseline.
            canvas.drawText(textOf(v), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        if (showDivider) {
            paint.setColor(dividerColor);
            paint.setStrokeWidth(dividerHeight);
            canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
            canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Grabbing a settling wheel stops the animation but keeps the current offset, so
                // the drag continues from what is shown.
                stopAnimation();
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                float itemHeight = itemHeight();
                // A downward drag past half a row selects the previous value and removes one row
                // from the offset; the loops cover one move spanning several rows. At the end of a
                // non-wrapping wheel valueAt gives null, the loop stops, and offsetY keeps growing
                // until release animates it back to 0.
                while (offsetY > itemHeight / 2 && valueAt(value, -1) != null) {
                    moveValue(valueAt(value, -1));
                    offsetY -= itemHeight;
                }
                while (offsetY < -itemHeight / 2 && valueAt(value, 1) != null) {
                    moveValue(valueAt(value, 1));
                    offsetY += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Passing the current value as oldValue means the settle reports nothing;
                // moveValue already reported each step of the drag.
                animateOffsetToZero(value);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveValue(int newValue) {
        int oldValue = value;
        value = newValue;
        if (onValueChangeListener != null && oldValue != newValue) {
            onValueChangeListener.onValueChange(this, oldValue, newValue);
        }
    }

    /**
     * Settles the wheel; when oldValue differs from the value, the listener hears of it at the
     * end.
     */
    private void animateOffsetToZero(final int oldValue) {
        animator = ValueAnimator.ofFloat(offsetY, 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs when the animation is cancelled, since Animator.cancel ends it;
                // stopAnimation allows for that.
                offsetY = 0;
                if (onValueChangeListener != null && oldValue != value) {
                    onValueChangeListener.onValueChange(NumberPickerView.this, oldValue, value);
                }
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            // animator is cleared and the offset saved before cancel, because cancel fires
            // onAnimationEnd, which zeroes offsetY; restoring it keeps the rows where they were
            // drawn. The end listener may still report the pending change of a
            // smoothScrollToValue, whose value was already set.
            ValueAnimator running = animator;
            animator = null;
            float offset = offsetY;
            running.removeAllUpdateListeners();
            running.cancel();
            offsetY = offset;
        }
    }
}
