package com.ralnevio.documentreader.api.utils.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralnevio.documentreader.api.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Four draggable crop corners (keys 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom) and the
 * lines between them. Points are in the coordinates of the image view below; this view is larger than
 * the image by crop_padding on each side, so they are drawn and touched shifted by that padding.
 */
public class PolygonView extends View {
    private final Map<Integer, PointF> points = new HashMap<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The padding also sets the handle radius (half of it) and the touch reach (twice it).
     */
    private final float padding;
    private float bitmapScaleX = 1;
    private float bitmapScaleY = 1;
    /**
     * Key of the corner being dragged, null while no drag is in progress.
     */
    private Integer dragged;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = getResources().getDimension(R.dimen.crop_padding);
        linePaint.setColor(ContextCompat.getColor(context, R.color.crop_line));
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.crop_line_width));
        handlePaint.setColor(ContextCompat.getColor(context, R.color.crop_handle));
    }

    /**
     * Bitmap pixels per view pixel, used by {@link #toBitmap(PointF)}.
     */
    public void setScale(float scaleX, float scaleY) {
        bitmapScaleX = scaleX;
        bitmapScaleY = scaleY;
    }

    /**
     * Each point is copied, so later changes to the caller's PointF objects do not move the
     * corners.
     */
    public void setPoints(Map<Integer, PointF> pointFMap) {
        points.clear();
        for (Map.Entry<Integer, PointF> entry : pointFMap.entrySet()) {
            points.put(entry.getKey(), new PointF(entry.getValue().x, entry.getValue().y));
        }
        invalidate();
    }

    /**
     * A copy of the corners, or null unless they form a valid shape.
     */
    public Map<Integer, PointF> getPoints() {
        Map<Integer, PointF> copy = new HashMap<>();
        for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
            copy.put(entry.getKey(), new PointF(entry.getValue().x, entry.getValue().y));
        }
        // The copy is what gets validated, so the caller receives exactly the corners that passed
        // the check.
        return isValidShape(copy) ? copy : null;
    }

    /**
     * True for four corners with both left ones left of both right ones and both top ones above
     * both bottom ones.
     */
    public boolean isValidShape(Map<Integer, PointF> pointFMap) {
        if (pointFMap == null) {
            return false;
        }
        PointF leftTop = pointFMap.get(0);
        PointF rightTop = pointFMap.get(1);
        PointF leftBottom = pointFMap.get(2);
        PointF rightBottom = pointFMap.get(3);
        if (leftTop == null || rightTop == null || leftBottom == null || rightBottom == null) {
            return false;
        }
        // The comparisons are strict: a left x of 100 with a right x of 100 makes the shape
        // invalid.
        return Math.max(leftTop.x, leftBottom.x) < Math.min(rightTop.x, rightBottom.x)
                && Math.max(leftTop.y, rightTop.y) < Math.min(leftBottom.y, rightBottom.y);
    }

    /**
     * Maps a point of this view back to bitmap pixels.
     */
    public PointF toBitmap(PointF point) {
        // The padding plays no part here, since points are stored without it. With scale 2, view
        // point (40, 30) maps to bitmap pixel (80, 60).
        return new PointF(point.x * bitmapScaleX, point.y * bitmapScaleY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Point (0, 0) then lands on the image's corner rather than the view's.
        canvas.translate(padding, padding);
        // The edges run 0-1-3-2, so the outline goes round the quad instead of along a diagonal.
        drawLine(canvas, 0, 1);
        drawLine(canvas, 1, 3);
        drawLine(canvas, 3, 2);
        drawLine(canvas, 2, 0);
        for (PointF point : points.values()) {
            // A radius of half the padding keeps a handle at the image edge inside this view.
            canvas.drawCircle(point.x, point.y, padding / 2, handlePaint);
        }
        canvas.restore();
    }

    private void drawLine(Canvas canvas, int from, int to) {
        PointF a = points.get(from);
        PointF b = points.get(to);
        if (a != null && b != null) {
            canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are moved into point coordinates before hit testing and dragging.
        float x = event.getX() - padding;
        float y = event.getY() - padding;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = nearestCorner(x, y);
                // Returning false when no corner is near lets the gesture go to views below, and
                // this view receives no more of its events.
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    // The corner stays on the image, which fills this view minus the padding.
                    points.get(dragged).set(Math.max(0, Math.min(x, getWidth() - 2 * padding)),
                            Math.max(0, Math.min(y, getHeight() - 2 * padding)));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The corner within twice the padding of the touch, nearest first; null if none.
     */
    private Integer nearestCorner(float x, float y) {
        Integer nearest = null;
        // The reach is twice the padding, for example 40 px for a padding of 20 px.
        float best = 2 * padding;
        for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
            float distance = (float) Math.hypot(entry.getValue().x - x, entry.getValue().y - y);
            // "<=" still picks a corner exactly at the reach limit. Each closer corner replaces
            // the previous pick, and on a tie the later one in map order wins.
            if (distance <= best) {
                best = distance;
                nearest = entry.getKey();
            }
        }
        return nearest;
    }
}
