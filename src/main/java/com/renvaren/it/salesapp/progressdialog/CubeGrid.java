package com.renvaren.it.salesapp.progressdialog;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The progress spinner: a 3 x 3 grid of squares that shrink and grow in a wave running from the
 * bottom-left corner to the top-right one.
 */
public class CubeGrid extends Drawable implements Animatable, Runnable {
    private static final long CYCLE_MS = 1300;
    private static final long FRAME_MS = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cell = Math.min(bounds.width(), bounds.height()) / 3f;
        long now = SystemClock.uptimeMillis();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // each diagonal starts a tenth of a cycle after the one below-left of it
                float phase = ((now + (col + 2 - row) * CYCLE_MS / 10) % CYCLE_MS) / (float) CYCLE_MS;
                float scale = phase < 0.35f ? 1f - phase / 0.35f : phase < 0.7f ? (phase - 0.35f) / 0.35f : 1f;
                float half = cell * scale / 2f;
                float cx = bounds.left + cell * (col + 0.5f);
                float cy = bounds.top + cell * (row + 0.5f);
                canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
            }
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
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
