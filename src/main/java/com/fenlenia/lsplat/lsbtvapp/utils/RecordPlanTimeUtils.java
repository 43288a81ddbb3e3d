package com.fenlenia.lsplat.lsbtvapp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Draws one day of a recording plan as a bar: each item is {start px, end px, type} on a bar of
 * the given width, coloured by type (1 timed, 2 motion, 3 alarm, 4 motion or alarm). The corner
 * radius rounds the ends of the bar.
 */
public class RecordPlanTimeUtils {

    static final int BAR_BACKGROUND = 0xFFE8ECF2;
    static final int[] TYPE_COLORS = {0xFF3C8CFF, 0xFFFF9F2E, 0xFFFF5A5A, 0xFF2EC07A};

    private RecordPlanTimeUtils() {
    }

    public static Drawable createTimeColorDrawable(Context context, int width, int[][] items, float cornerRadius) {
        return new TimeColorDrawable(width, items, cornerRadius);
    }

    static int colorOfType(int type) {
        if (type >= 1 && type <= TYPE_COLORS.length) {
            return TYPE_COLORS[type - 1];
        }
        return TYPE_COLORS[0];
    }

    private static class TimeColorDrawable extends Drawable {
        private final int width;
        private final int[][] items;
        private final float cornerRadius;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TimeColorDrawable(int width, int[][] items, float cornerRadius) {
            this.width = width;
            this.items = items == null ? new int[0][] : items;
            this.cornerRadius = cornerRadius;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            float height = getBounds().height();
            float scale = width > 0 ? getBounds().width() / (float) width : 1f;
            canvas.save();
            canvas.translate(getBounds().left, getBounds().top);
            RectF bar = new RectF(0, 0, getBounds().width(), height);
            Path clip = new Path();
            clip.addRoundRect(bar, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clip);
            paint.setColor(BAR_BACKGROUND);
            canvas.drawRoundRect(bar, cornerRadius, cornerRadius, paint);
            for (int[] item : items) {
                if (item == null || item.length < 3 || item[1] <= item[0]) {
                    continue;
                }
                paint.setColor(colorOfType(item[2]));
                canvas.drawRect(item[0] * scale, 0, item[1] * scale, height, paint);
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
