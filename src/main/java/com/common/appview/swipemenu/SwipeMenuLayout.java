/*
 * Reveals the menu children by scrolling this view's content (scrollX) rather than by moving the
 * children. Measuring sums the menu widths into menuWidth, which places the menus in layout and
 * bounds every scroll. onInterceptTouchEvent decides, at DOWN or at the first long-enough MOVE,
 * whether to take a gesture from the children. onTouchEvent then drags, and UP or CANCEL snaps the
 * row open or shut through one animator.
 */
package com.common.appview.swipemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * A list row whose first child is the content and whose other children are menu buttons, hidden
 * beside it (on the right, or on the left with leftSwipe) and uncovered by a horizontal swipe.
 * A swipe past half the menu width opens it; a shorter one closes it again. With ios (the
 * default) a touch on the content of an open row closes the menu instead of clicking.
 */
public class SwipeMenuLayout extends ViewGroup {

    private final int touchSlop;
    private boolean swipeEnable = true;
    private boolean leftSwipe = true;
    private boolean ios = true;

    /**
     * Sum of the visible menu widths, reset on each measure; it stays 0 until the first measure,
     * so nothing can open before then.
     */
    private int menuWidth = 0;
    /**
     * downX feeds the slop test; lastX is the previous x, so each move scrolls by its own step.
     */
    private float downX;
    private float lastX;
    private boolean dragging = false;
    /**
     * Marks a gesture that began on an open row's content: it never drags and ends by closing.
     */
    private boolean closingOnTouch = false;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout, defStyleAttr, 0);
            swipeEnable = typedArray.getBoolean(R.styleable.SwipeMenuLayout_swipeEnable, true);
            leftSwipe = typedArray.getBoolean(R.styleable.SwipeMenuLayout_leftSwipe, true);
            ios = typedArray.getBoolean(R.styleable.SwipeMenuLayout_ios, true);
            typedArray.recycle();
        }
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        // Disabling also animates an open menu shut.
        if (!swipeEnable) {
            smoothClose();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentHeight = 0;
        int contentWidth = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                contentWidth = child.getMeasuredWidth();
                contentHeight = child.getMeasuredHeight();
            } else {
                int heightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
                // Menus get the content's exact height, and an unbounded width unless their layout
                // width is exact.
                int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width);
                child.measure(widthSpec, heightSpec);
                menuWidth += child.getMeasuredWidth();
            }
        }
        // Height ignores the parent's spec: it is the content's height plus padding.
        setMeasuredDimension(resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                contentHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int menuLeft = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                // Menus grow rightward from the content's right edge when leftSwipe, else leftward
                // from its left edge; e.g. content 0..1080 and two 150 px menus give 1080..1230
                // and 1230..1380.
                menuLeft = leftSwipe ? left + child.getMeasuredWidth() : left;
            } else if (leftSwipe) {
                child.layout(menuLeft, top, menuLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                menuLeft += child.getMeasuredWidth();
            } else {
                child.layout(menuLeft - child.getMeasuredWidth(), top, menuLeft, top + child.getMeasuredHeight());
                menuLeft -= child.getMeasuredWidth();
            }
        }
    }

    private boolean isOpen() {
        return getScrollX() != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                closingOnTouch = false;
                // Taking DOWN on an open row's content keeps the content from getting a click;
                // onTouchEvent then gets the gesture and closes the menu on UP.
                if (ios && isOpen() && isOnContent(ev.getX())) {
                    closingOnTouch = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel is tested; past the slop the children get CANCEL and the
                // parent is told not to intercept, so a scrolling list can't take the swipe.
                if (swipeEnable && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isOnContent(float x) {
        View content = getChildAt(0);
        // Adds scrollX to map the touch into content coordinates: with the row open by 300, a
        // touch at 500 maps to 800, inside content 0..1080; a touch at 900 maps to 1200, on a
        // menu, which keeps its click.
        float contentX = x + getScrollX();
        return content != null && contentX >= content.getLeft() && contentX <= content.getRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // Declining DOWN when swipe is off and the row is closed means the rest of the
                // gesture isn't delivered here.
                return swipeEnable || isOpen();
            case MotionEvent.ACTION_MOVE:
                if (closingOnTouch) {
                    return true;
                }
                if (swipeEnable && (dragging || Math.abs(ev.getX() - downX) > touchSlop)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // A finger moving left gives a positive step and scrolls right, uncovering
                    // right-hand menus; e.g. x going from 400 to 380 adds 20.
                    scrollToLimited(getScrollX() + (int) (lastX - ev.getX()));
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (closingOnTouch) {
                    smoothClose();
                } else if (Math.abs(getScrollX()) > menuWidth / 2) {
                    smoothOpen();
                } else {
                    smoothClose();
                }
                dragging = false;
                closingOnTouch = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void scrollToLimited(int x) {
        // E.g. with menuWidth 300, right-hand menus clamp 350 to 300 and -20 to 0; left-hand menus
        // use -300..0.
        int limited = leftSwipe ? Math.max(0, Math.min(menuWidth, x)) : Math.min(0, Math.max(-menuWidth, x));
        scrollTo(limited, 0);
    }

    private void smoothOpen() {
        animateTo(leftSwipe ? menuWidth : -menuWidth);
    }

    public void smoothClose() {
        animateTo(0);
    }

    private void animateTo(int target) {
        if (animator != null) {
            // A running animation is stopped first so that two animators never fight over scrollX.
            animator.cancel();
        }
        if (getScrollX() == target) {
            return;
        }
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        // Cancelling first means no late update scrolls again; the reset brings the row back
        // closed if it is attached again.
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }
}
