/*
 * Draws a horizontal slider with pointNum stops: a rounded background band, a small white dot per
 * stop and a knob that follows the finger. onSizeChanged derives all sizes from the view's width
 * and height. Touches move event_x and trigger a redraw, touch down fires onDownView, and on
 * release event_x snaps to a stop that becomes curPosition and is reported through onUpView.
 * event_x is shared by drawing, hit tests and snapping, and drawing may clamp it so the knob stays
 * inside the view.
 */
package com.taltator.ibpct.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HorScrollSelectView extends View {
    private static final String TAG = "HorScrollSelectView";
    /**
     * Stop count; stops sit space = width / (pointNum - 1) apart, from x = 0 to x = width.
     */
    private int pointNum = 3;
    private float viewHeight;
    private float viewWidth;
    private float event_x;
    private float event_y;
    private float midRadiu;
    private float smallRadius;
    /**
     * Gap in pixels kept between the edge and the end dots or the knob, and subtracted from the
     * dot radius.
     */
    private int smallPointPadding = 8;
    private float space;
    private int curPosition;
    private float bigCy;
    private Paint bgPaint = new Paint();
    private Paint bigPaint;
    private Paint midPaint;
    private Paint smallPaint;

    public HorScrollSelectView(Context context) {
        this(context, null);
    }
    public HorScrollSelectView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    public HorScrollSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#EFEFF4"));

        smallPaint = new Paint();
        smallPaint.setAntiAlias(true);
        smallPaint.setColor(Color.parseColor("#FFFFFF"));

        midPaint = new Paint();
        midPaint.setAntiAlias(true);
        midPaint.setColor(Color.parseColor("#FB5556"));

        bigPaint = new Paint();
        bigPaint.setAntiAlias(true);
        bigPaint.setColor(Color.parseColor("#C4C4C4"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Example: a 300 x 40 view gives bigCy 20, space 150 (stops at 0, 150, 300), smallRadius
        // 40/2/2 - 8 = 2 and midRadiu about 11.4; the knob's outer circle uses bigCy as its
        // radius, so it fills the full height.
        bigCy = viewHeight / 2;
        space = viewWidth / (pointNum - 1);
        // Puts the knob back on the stored stop, so a setCurPosition made before layout, when
        // space was still 0, takes effect here.
        event_x = curPosition * space;
        smallRadius = viewHeight/2/2 - smallPointPadding;
        midRadiu = viewHeight / 3.5f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the first size pass has produced non-zero dimensions.
        if(viewHeight == 0 || viewWidth == 0) {
            return;
        }
        drawBgRoundRect(canvas, bigCy);
        if (pointNum >= 2) {
            drawBgPoints(canvas);
            drawMovePoint(canvas);
        }
    }

    private void drawMovePoint(Canvas canvas) {
        // Keeps the outer circle inside the view: with width 300 and radius 20, any event_x above
        // 272 is drawn at 280 and any below 28 at 20. The clamp writes event_x itself, so the
        // stored value changes too.
        if(isRightPoint(bigCy)) {
            event_x = viewWidth - bigCy;
        }else if(isLeftPoint(bigCy)) {
            event_x = bigCy;
        }
        canvas.drawCircle(event_x , bigCy, bigCy, bigPaint);
        canvas.drawCircle(event_x , bigCy, midRadiu, midPaint);
    }

    private void drawBgPoints(final Canvas canvas) {
        for (int i = 0; i < pointNum; i++) {
            // The first and last dots are pulled inward by their radius plus padding so they are
            // not cut off; with the example sizes they land at 10 and 290 instead of 0 and 300.
            if(i == 0) {
                //开头处补偿
                canvas.drawCircle(i * space + smallRadius + smallPointPadding, viewHeight / 2, smallRadius, smallPaint);
            } else if(i == pointNum - 1) {
                //结尾处补偿
                canvas.drawCircle(i * space - smallRadius - smallPointPadding, viewHeight / 2, smallRadius, smallPaint);
            } else {
                canvas.drawCircle(i * space, viewHeight / 2, smallRadius, smallPaint);
            }
        }
    }

    private boolean isLeftPoint(float bigRadius) {
        // True when the knob plus padding would cross the left edge; isRightPoint below is the
        // mirror test for the right edge.
        return event_x - bigRadius - smallPointPadding < 0;
    }

    private boolean isRightPoint(float bigRadius) {
        return event_x + bigRadius + smallPointPadding > viewWidth;
    }

    private void drawBgRoundRect(Canvas canvas, float bigRadius) {
        RectF rectF = new RectF();
        rectF.left = 0f;
        rectF.right = viewWidth;
        // The band covers the middle half of the height; a corner radius equal to the full height
        // turns both ends into semicircles.
        rectF.top = viewHeight / 4f;
        rectF.bottom = viewHeight - rectF.top;
        canvas.drawRoundRect(rectF,viewHeight,viewHeight, bgPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action updates event_x first, so the knob tracks the finger on MOVE and UP snaps
        // from the release point. Returning true keeps all events of the gesture coming here.
        this.event_x = event.getX();
        this.event_y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if(callback != null) {
                    callback.onDownView();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                int position;
                // Releases near either edge snap to the end stops; otherwise getPositon picks the
                // stop whose band contains event_x.
                if(isRightPoint(bigCy)) {
                    position = pointNum - 1;
                }else if(isLeftPoint(bigCy)) {
                    position = 0;
                }else {
                    position = getPositon();
                }
                curPosition = position;
                // Places event_x exactly on the stop; onDraw then clamps the end stops inward for
                // display.
                event_x = position * space;
                invalidate();
                if(callback != null) {
                    callback.onUpView(position);
                }
                break;
            }
        }
        return true;
    }

    public void setCurPosition(int position) {
        // Out-of-range positions are clamped to 0..pointNum - 1, e.g. 5 becomes 2 with three
        // stops. No callback fires from here.
        if(position < 0) {
            position = 0;
        }
        if(position > pointNum - 1) {
            position = pointNum - 1;
        }
        curPosition = position;
        event_x = position * space;
        invalidate();
    }

    private int getPositon() {
        try {
            for (int n = 0; n < pointNum; n++) {
                // Each stop owns a band one space wide centred on it: with space 150 the bands are
                // [-75, 75], [75, 225] and [225, 375], so x = 200 gives stop 1. A shared boundary
                // goes to the lower stop, and a point outside every band returns 0.
                float start_x = (n - 0.5f) * space;
                float end_x = start_x + space;
                if (event_x >= start_x &&  event_x <= end_x) {
                    return n;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setCallback(IHorScrollSelectViewCallback callback) {
        this.callback = callback;
    }

    public void removeCallback() {
        this.callback = null;
    }

    private IHorScrollSelectViewCallback callback;

    public interface IHorScrollSelectViewCallback {
        void onDownView();
        void onUpView(int pos);
    }
}
