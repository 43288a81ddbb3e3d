/*
 * Draws a one-day timeline that slides under a fixed red centre line, with recordings as coloured
 * rectangles and time labels above them. The shared state is dayStart and currentTime: every pixel
 * position comes from xOf, which scales the distance from currentTime by millisPerPixel. Touch
 * moves change currentTime and report each change through the listener. setPlayCalendar moves
 * currentTime only while followPlayer is true and no drag is in progress. The constructor calls
 * resetCalendar, so dayStart is set before the first draw.
 */
package com.fenlenia.lsplat.lsbtvapp.view.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The playback time bar of one day. The time under the middle line is the current time; the
 * recordings are drawn as coloured spans and the zoom (0 to 5) sets how much of the day the bar
 * shows, from 24 hours down to 30 minutes. Dragging moves the time within the day, reporting it
 * as it changes and, on release, as the position to play from. While the player drives the bar
 * (setRefereshPlayTimeWithPlayer), setPlayCalendar moves it, to the time's day if it is another;
 * a drag stops that until the next call.
 */
public class TimerShaftBar extends View {

    private static final long HOUR = 3600L * 1000L;
    /**
     * Visible span for each zoom index, and the bar's full width always covers ZOOM_SPANS[zoom];
     * for example, zoom 3 on a 1000 px view shows 2 hours, which is 7200 ms per pixel.
     */
    static final long[] ZOOM_SPANS = {24 * HOUR, 12 * HOUR, 6 * HOUR, 2 * HOUR, HOUR, HOUR / 2};
    /**
     * Indexed by fileType - 1; onDraw uses the first colour for any type outside 1 to 4.
     */
    private static final int[] TYPE_COLORS = {0xFF3C8CFF, 0xFFFF9F2E, 0xFFFF5A5A, 0xFF2EC07A};

    /**
     * Local midnight of the shown day in epoch ms; it bounds clampToDay and is the origin of the
     * tick labels.
     */
    private long dayStart;
    /**
     * Every write goes through clampToDay, so this stays within [dayStart, dayStart + 24h - 1s].
     */
    private long currentTime;
    private int zoom = 1;
    /**
     * Cleared on touch down and set again only by setRefereshPlayTimeWithPlayer.
     */
    private boolean followPlayer = true;
    private boolean dragging = false;
    /**
     * Updated on every move, so each ACTION_MOVE adds only its own increment rather than the total
     * distance from the down point.
     */
    private float lastX;
    private final List<TimerShaftRegionItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TimerShaftBarListener listener;

    public interface TimerShaftBarListener {
        void onTimerShaftBarPosChanged(Calendar calendar);

        void onCurrentTimeChanged(long time);

        void onTimerShaftBarDown();
    }

    public TimerShaftBar(Context context) {
        this(context, null);
    }

    public TimerShaftBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerShaftBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetCalendar(Calendar.getInstance());
    }

    public void setTimerShaftLayoutListener(TimerShaftBarListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the day of the calendar, with the current time at the calendar's time.
     */
    public void resetCalendar(Calendar calendar) {
        // Works on a clone so the set calls below leave the caller's calendar unchanged.
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        dayStart = day.getTimeInMillis();
        currentTime = clampToDay(calendar.getTimeInMillis());
        invalidate();
    }

    public void setRefereshPlayTimeWithPlayer() {
        followPlayer = true;
    }

    public void setPlayCalendar(Calendar calendar) {
        if (!followPlayer || dragging) {
            return;
        }
        // A play time outside the shown day switches days first; for example, a time 24h 5min
        // after dayStart shows the next day at 00:05.
        if (calendar.getTimeInMillis() < dayStart || calendar.getTimeInMillis() >= dayStart + 24 * HOUR) {
            resetCalendar(calendar);
        }
        currentTime = clampToDay(calendar.getTimeInMillis());
        invalidate();
        if (listener != null) {
            listener.onCurrentTimeChanged(currentTime);
        }
    }

    public void setTimeShaftItems(List<TimerShaftRegionItem> timeShaftItems) {
        items.clear();
        if (timeShaftItems != null) {
            items.addAll(timeShaftItems);
        }
        invalidate();
    }

    public void setZoom(int zoom) {
        // Out-of-range values are clamped, so -2 becomes 0 and 9 becomes 5.
        this.zoom = Math.max(0, Math.min(ZOOM_SPANS.length - 1, zoom));
        invalidate();
    }

    public int getZoomValue() {
        return zoom;
    }

    private long clampToDay(long time) {
        // The upper bound is one second before the next midnight, so a released position never
        // falls on the following day.
        return Math.max(dayStart, Math.min(dayStart + 24 * HOUR - 1000, time));
    }

    private float millisPerPixel() {
        // Before layout the width is 0; returning 1 avoids dividing by zero, so xOf uses 1 ms per
        // pixel until then.
        return getWidth() > 0 ? ZOOM_SPANS[zoom] / (float) getWidth() : 1f;
    }

    private float xOf(long time) {
        // Example: width 1000 at zoom 1 (12h) gives 43200 ms/px, so a time one hour after
        // currentTime lands at 500 + 3600000/43200 ≈ 583 px.
        return getWidth() / 2f + (time - currentTime) / millisPerPixel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        float density = getResources().getDisplayMetrics().density;
        canvas.drawColor(0xFFF4F6F9);
        for (TimerShaftRegionItem item : items) {
            int type = item.getFileType();
            paint.setColor(type >= 1 && type <= TYPE_COLORS.length ? TYPE_COLORS[type - 1] : TYPE_COLORS[0]);
            // Each span fills from one third of the height to the bottom; spans off screen are
            // still drawn and clipped by the canvas.
            canvas.drawRect(xOf(item.getStartTime()), height / 3f, xOf(item.getEndTime()), height, paint);
        }
        // Six ticks per visible span: every 4 hours at zoom 0, every 5 minutes at zoom 5.
        long step = ZOOM_SPANS[zoom] / 6;
        paint.setColor(0xFF666666);
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // The bound is inclusive, so the closing tick at 1440 minutes is labelled "24:00".
        for (long t = dayStart; t <= dayStart + 24 * HOUR; t += step) {
            float x = xOf(t);
            // The 50 px margin keeps ticks whose centred labels overlap the edges.
            if (x < -50 || x > getWidth() + 50) {
                continue;
            }
            canvas.drawLine(x, 0, x, height / 4f, paint);
            long minutes = (t - dayStart) / 60000L;
            canvas.drawText(String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60), x, height / 4f + 12 * density, paint);
        }
        paint.setColor(0xFFFF5A5A);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, height, paint);
        // Resets the stroke width so the next frame's tick lines are not drawn at the centre
        // line's width.
        paint.setStrokeWidth(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                followPlayer = false;
                lastX = event.getX();
                // Stops a parent from taking over horizontal drags.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onTimerShaftBarDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger right subtracts time, so the content follows the finger; for
                // example, at zoom 4 on 1200 px (3000 ms/px), 40 px to the right moves back 120 s.
                currentTime = clampToDay(currentTime - (long) ((event.getX() - lastX) * millisPerPixel()));
                lastX = event.getX();
                invalidate();
                if (listener != null) {
                    listener.onCurrentTimeChanged(currentTime);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // followPlayer stays false, so the player cannot move the bar again until
                // setRefereshPlayTimeWithPlayer is called.
                dragging = false;
                if (listener != null) {
                    // The calendar is built in the default time zone from the clamped currentTime.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentTime);
                    listener.onTimerShaftBarPosChanged(calendar);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
