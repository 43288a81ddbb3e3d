package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws areas over the live picture. Each area is a polygon whose corners are fractions (0 to 1)
 * of the view's width and height, filled and bordered in its own colours; an area marked as
 * holding no data is not drawn. A grid can be drawn over the view. While the view is enabled,
 * the corners can be dragged; with setShouldChangeSync(true) a four-cornered area stays a
 * rectangle, its neighbouring corners following the dragged one.
 */
public class AreaView extends View {

    private final List<AreaBean> areaBeanList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean needDrawPoint = true;
    private boolean needGridLine = false;
    private boolean shouldChangeSync = false;
    private int gridColor = 0xFFFFFFFF;
    private int bgColor = 0;
    private AreaPoint dragPoint;
    private AreaBean dragBean;

    private static final int GRID_COLUMNS = 22;
    private static final int GRID_ROWS = 18;

    public AreaView(Context context) {
        super(context);
    }

    public AreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds an area; the screens add one per slot.
     */
    public void setAreaBean(AreaBean areaBean) {
        if (areaBean != null) {
            areaBeanList.add(areaBean);
            invalidate();
        }
    }

    /**
     * The first area, or null before one is added.
     */
    public AreaBean getAreaBean() {
        return areaBeanList.isEmpty() ? null : areaBeanList.get(0);
    }

    public List<AreaBean> getAreaBeanList() {
        return areaBeanList;
    }

    public int getViewWidth() {
        return getWidth();
    }

    public int getViewHeight() {
        return getHeight();
    }

    public void setNeedDrawPoint(boolean needDrawPoint) {
        this.needDrawPoint = needDrawPoint;
        invalidate();
    }

    public void setNeedGridLine(boolean needGridLine) {
        this.needGridLine = needGridLine;
        invalidate();
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
        invalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setShouldChangeSync(boolean shouldChangeSync) {
        this.shouldChangeSync = shouldChangeSync;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (bgColor != 0) {
            canvas.drawColor(bgColor);
        }
        if (needGridLine) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(gridColor);
            for (int i = 1; i < GRID_COLUMNS; i++) {
                float x = width * i / (float) GRID_COLUMNS;
                canvas.drawLine(x, 0, x, height, paint);
            }
            for (int i = 1; i < GRID_ROWS; i++) {
                float y = height * i / (float) GRID_ROWS;
                canvas.drawLine(0, y, width, y, paint);
            }
        }
        float pointRadius = 6 * getResources().getDisplayMetrics().density;
        for (AreaBean bean : areaBeanList) {
            AreaPoint[] points = bean.getAreaPoints();
            if (bean.isNullData() || points == null || points.length == 0) {
                continue;
            }
            path.reset();
            for (int i = 0; i < points.length; i++) {
                float x = points[i].getX() * width;
                float y = points[i].getY() * height;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(bean.getAreaFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            paint.setColor(bean.getAreaBorderColor());
            canvas.drawPath(path, paint);
            if (needDrawPoint && isEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                for (AreaPoint point : points) {
                    canvas.drawCircle(point.getX() * width, point.getY() * height, pointRadius, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float fx = clamp(event.getX() / getWidth());
        float fy = clamp(event.getY() / getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                findNearestPoint(event.getX(), event.getY());
                if (dragPoint == null) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragPoint != null) {
                    movePoint(dragBean, dragPoint, fx, fy);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPoint = null;
                dragBean = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private void findNearestPoint(float x, float y) {
        float touchLimit = 32 * getResources().getDisplayMetrics().density;
        float best = touchLimit;
        dragPoint = null;
        dragBean = null;
        for (AreaBean bean : areaBeanList) {
            if (bean.isNullData() || bean.getAreaPoints() == null) {
                continue;
            }
            for (AreaPoint point : bean.getAreaPoints()) {
                float distance = (float) Math.hypot(point.getX() * getWidth() - x, point.getY() * getHeight() - y);
                if (distance <= best) {
                    best = distance;
                    dragPoint = point;
                    dragBean = bean;
                }
            }
        }
    }

    /**
     * In a synced rectangle (corners in order around it) the corner before the dragged one shares
     * its x or y, and the corner after it the other.
     */
    private void movePoint(AreaBean bean, AreaPoint point, float x, float y) {
        AreaPoint[] points = bean.getAreaPoints();
        if (shouldChangeSync && points.length == 4) {
            int index = 0;
            while (index < 4 && points[index] != point) {
                index++;
            }
            AreaPoint previous = points[(index + 3) % 4];
            AreaPoint next = points[(index + 1) % 4];
            if (previous.getX() == point.getX()) {
                previous.x = x;
                next.y = y;
            } else {
                previous.y = y;
                next.x = x;
            }
        }
        point.x = x;
        point.y = y;
    }

    public static class AreaPoint {
        private float x;
        private float y;

        public AreaPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class AreaBean {
        private int areaId;
        private String areaName;
        private int areaBorderColor = 0xFFFB5556;
        private int areaFillColor = 0x26FB5556;
        private boolean nullArea;
        private boolean nullData;
        private AreaPoint[] areaPoints;

        public void setAreaId(int areaId) {
            this.areaId = areaId;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public int getAreaBorderColor() {
            return areaBorderColor;
        }

        public void setAreaBorderColor(int areaBorderColor) {
            this.areaBorderColor = areaBorderColor;
        }

        public int getAreaFillColor() {
            return areaFillColor;
        }

        public void setAreaFillColor(int areaFillColor) {
            this.areaFillColor = areaFillColor;
        }

        public void setNullArea(boolean nullArea) {
            this.nullArea = nullArea;
        }

        public boolean isNullData() {
            return nullData;
        }

        public void setNullData(boolean nullData) {
            this.nullData = nullData;
        }

        public AreaPoint[] getAreaPoints() {
            return areaPoints;
        }

        public void setAreaPoints(AreaPoint[] areaPoints) {
            this.areaPoints = areaPoints;
        }
    }
}
