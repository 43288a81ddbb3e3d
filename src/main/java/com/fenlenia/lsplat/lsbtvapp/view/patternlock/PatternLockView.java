/*
 * Tracks one pattern per gesture: a down clears the grid and cancels a pending error clear, each
 * down or move adds the dot under the finger through cellAt and addCell, and the up hands a copy
 * of the list to the listener through complete. The touch path and onDraw share pattern, drawing
 * and error. onDraw draws the joining lines, a line from the last dot to the finger while drawing,
 * and the dots sized and coloured by state. A rejected pattern stays until clearRunnable runs or
 * the next down.
 */
package com.fenlenia.lsplat.lsbtvapp.view.patternlock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlenia.lsplat.lsbtvapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of dots (3 by 3 unless plv_rowCount and plv_columnCount say otherwise) on which a
 * pattern is drawn. The pattern is the list of touched cells, numbered row by row from 0, each
 * used once. The listener hears of the start, of every added cell, and of the completed pattern:
 * it returns true to accept it, which clears the grid, or false, which shows the pattern in the
 * error colours for plv_errorDuration before clearing it.
 */
public class PatternLockView extends View {

    private int rowCount = 3;
    private int columnCount = 3;
    private int regularDotColor = 0xFFB0B8C4;
    private int selectedDotColor = 0xFF3C8CFF;
    private int errorDotColor = 0xFFFF5A5A;
    private int regularLineColor = 0xFF3C8CFF;
    private int errorLineColor = 0xFFFF5A5A;
    /**
     * Defaults to 3 dp, converted with the display density.
     */
    private float lineWidth;
    /**
     * Each ratio is a dot's diameter as a share of the smaller cell side.
     */
    private float regularDotRadiusRatio = 0.15f;
    private float selectedDotRadiusRatio = 0.25f;
    private float errorDotRadiusRatio = 0.25f;
    private int errorDuration = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> pattern = new ArrayList<>();
    private float touchX;
    private float touchY;
    private boolean drawing = false;
    private boolean error = false;
    private OnPatternListener onPatternListener;

    /**
     * Posted after a rejected pattern and removed at every down, so a late clear cannot wipe a new
     * pattern.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public interface OnPatternListener {
        void onStarted();

        void onProgress(List<Integer> value);

        boolean onComplete(List<Integer> value);
    }

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineWidth = 3 * getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PatternLockView, defStyleAttr, 0);
            rowCount = Math.max(1, a.getInt(R.styleable.PatternLockView_plv_rowCount, rowCount));
            columnCount = Math.max(1, a.getInt(R.styleable.PatternLockView_plv_columnCount, columnCount));
            regularDotColor = a.getColor(R.styleable.PatternLockView_plv_regularDotColor, regularDotColor);
            selectedDotColor = a.getColor(R.styleable.PatternLockView_plv_selectedDotColor, selectedDotColor);
            errorDotColor = a.getColor(R.styleable.PatternLockView_plv_errorDotColor, errorDotColor);
            regularLineColor = a.getColor(R.styleable.PatternLockView_plv_regularLineColor, regularLineColor);
            errorLineColor = a.getColor(R.styleable.PatternLockView_plv_errorLineColor, errorLineColor);
            lineWidth = a.getDimension(R.styleable.PatternLockView_plv_lineWidth, lineWidth);
            regularDotRadiusRatio = a.getFloat(R.styleable.PatternLockView_plv_regularDotRadiusRatio, regularDotRadiusRatio);
            selectedDotRadiusRatio = a.getFloat(R.styleable.PatternLockView_plv_selectedDotRadiusRatio, selectedDotRadiusRatio);
            errorDotRadiusRatio = a.getFloat(R.styleable.PatternLockView_plv_errorDotRadiusRatio, errorDotRadiusRatio);
            errorDuration = a.getInt(R.styleable.PatternLockView_plv_errorDuration, errorDuration);
            a.recycle();
        }
    }

    public void setOnPatternListener(OnPatternListener listener) {
        onPatternListener = listener;
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) columnCount;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) rowCount;
    }

    private float centerX(int cell) {
        // Cells go row by row: with 3 columns, cell 5 is row 1, column 2, centred half a cell in
        // from that cell's corner.
        return getPaddingLeft() + (cell % columnCount + 0.5f) * cellWidth();
    }

    private float centerY(int cell) {
        return getPaddingTop() + (cell / columnCount + 0.5f) * cellHeight();
    }

    /**
     * The cell whose dot area (the inner half of the cell) holds the point, or -1.
     */
    private int cellAt(float x, float y) {
        // The hit circle's radius is a quarter of the smaller cell side: a 100 by 120 cell is hit
        // within 25 pixels of its centre. The scan returns the lowest matching cell.
        float cellSize = Math.min(cellWidth(), cellHeight());
        for (int cell = 0; cell < rowCount * columnCount; cell++) {
            if (Math.hypot(x - centerX(cell), y - centerY(cell)) <= cellSize / 4f) {
                return cell;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellSize = Math.min(cellWidth(), cellHeight());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(error ? errorLineColor : regularLineColor);
        // Lines are drawn before the dots, so the dots cover the line ends.
        for (int i = 1; i < pattern.size(); i++) {
            canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)),
                    centerX(pattern.get(i)), centerY(pattern.get(i)), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (int cell = 0; cell < rowCount * columnCount; cell++) {
            float ratio = regularDotRadiusRatio;
            int color = regularDotColor;
            if (pattern.contains(cell)) {
                ratio = error ? errorDotRadiusRatio : selectedDotRadiusRatio;
                color = error ? errorDotColor : selectedDotColor;
            }
            paint.setColor(color);
            // With a cell side of 100 and the default regular ratio 0.15, a dot has radius 7.5;
            // selected and error dots at 0.25 have radius 12.5.
            canvas.drawCircle(centerX(cell), centerY(cell), cellSize * ratio / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearRunnable);
                pattern.clear();
                error = false;
                drawing = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onPatternListener != null) {
                    onPatternListener.onStarted();
                }
                // A down on a dot starts the pattern with it; a down between dots leaves the list
                // empty until a move reaches one.
                addCell(cellAt(touchX, touchY));
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    // Only the dot under the finger is added, so dots passed over between two
                    // others are not added.
                    addCell(cellAt(touchX, touchY));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    complete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the grid without calling onComplete.
                drawing = false;
                clearPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addCell(int cell) {
        // Points outside every dot give -1, and a dot already in the pattern is skipped, so each
        // cell appears once.
        if (cell < 0 || pattern.contains(cell)) {
            return;
        }
        pattern.add(cell);
        if (onPatternListener != null) {
            // The listener gets a copy, so the list it keeps is not changed by later touches or
            // clearing.
            onPatternListener.onProgress(new ArrayList<>(pattern));
        }
    }

    private void complete() {
        // A gesture that touched no dot calls no onComplete; invalidate only removes the line to
        // the finger.
        if (pattern.isEmpty()) {
            invalidate();
            return;
        }
        // Without a listener every pattern is accepted and cleared at once.
        boolean accepted = onPatternListener == null || onPatternListener.onComplete(new ArrayList<>(pattern));
        if (accepted) {
            clearPattern();
        } else {
            error = true;
            invalidate();
            // errorDuration is in milliseconds for postDelayed; until then onDraw uses the error
            // colours and ratios.
            postDelayed(clearRunnable, errorDuration);
        }
    }

    private void clearPattern() {
        pattern.clear();
        error = false;
        invalidate();
    }
}
