// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws its data set as a pie: one slice per entry, sized by its share of the sum, in the data
 * set's colours, clockwise from the rotation angle, with an optional hole in the middle. It draws
 * no labels, values, legend or description, and does not react to touch.
 */
public class PieChart extends View {
    private final Description description = new Description();

    private final Legend legend = new Legend();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF pieBounds = new RectF();

    private PieData data;

    private float extraLeft;

    private float extraTop;

    private float extraRight;

    private float extraBottom;

    private float rotationAngle = 270f;

    private boolean drawHole = true;

    private int holeColor = Color.WHITE;

    private float holeRadius = 50f;

    private int transparentCircleColor = Color.WHITE;

    private int transparentCircleAlpha = 100;

    private float transparentCircleRadius = 55f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + extraLeft * density;
        float top = getPaddingTop() + extraTop * density;
        float right = getWidth() - getPaddingRight() - extraRight * density;
        float bottom = getHeight() - getPaddingBottom() - extraBottom * density;
        float radius = Math.min(right - left, bottom - top) / 2f;
        float sum = 0f;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            sum += dataSet.getEntryForIndex(i).getValue();
        }
        if (radius <= 0f || sum <= 0f) {
            return;
        }
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;
        pieBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // The space between slices is a length at the rim, turned into an angle.
        float spaceAngle = dataSet.getEntryCount() > 1
                ? (float) Math.toDegrees(dataSet.getSliceSpace() * density / radius) : 0f;
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            float sweep = 360f * dataSet.getEntryForIndex(i).getValue() / sum;
            if (sweep > spaceAngle) {
                paint.setColor(dataSet.getColor(i));
                canvas.drawArc(pieBounds, angle + spaceAngle / 2f, sweep - spaceAngle, true, paint);
            }
            angle += sweep;
        }

        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, radius * holeRadius / 100f, paint);
        }
    }

    /**
     * Sets the data to draw; {@link #invalidate()} redraws with it.
     */
    public void setData(PieData data) {
        this.data = data;
    }

    /**
     * Returns the chart's description, which the stand-in never draws.
     */
    public Description getDescription() {
        return description;
    }

    /**
     * Returns the chart's legend, which the stand-in never draws.
     */
    public Legend getLegend() {
        return legend;
    }

    /**
     * Sets the extra space around the pie, in dp.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    /**
     * Sets where the first slice starts, in degrees clockwise from three o'clock.
     */
    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    /**
     * Sets whether a hole (and the see-through ring around it) is drawn in the middle.
     */
    public void setDrawHoleEnabled(boolean drawHole) {
        this.drawHole = drawHole;
    }

    /**
     * Sets the hole's colour.
     */
    public void setHoleColor(int holeColor) {
        this.holeColor = holeColor;
    }

    /**
     * Sets the hole's radius, in percent of the pie's radius.
     */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /**
     * Sets the colour of the see-through ring around the hole.
     */
    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /**
     * Sets the alpha (0-255) of the see-through ring around the hole.
     */
    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /**
     * Sets the radius of the see-through ring around the hole, in percent of the pie's radius.
     */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /**
     * Accepted; the stand-in draws no values.
     */
    public void setUsePercentValues(boolean enabled) {
    }

    /**
     * Accepted; the stand-in draws no centre text.
     */
    public void setDrawCenterText(boolean enabled) {
    }

    /**
     * Accepted; the stand-in draws no entry labels.
     */
    public void setEntryLabelColor(int color) {
    }

    /**
     * Accepted; the stand-in draws no entry labels.
     */
    public void setEntryLabelTextSize(float size) {
    }

    /**
     * Accepted; the stand-in cannot be turned by touch.
     */
    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    /**
     * Accepted; the stand-in cannot be turned by touch.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * Accepted; the stand-in highlights nothing on tap.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /**
     * Accepted; the stand-in highlights no slice.
     */
    public void highlightValues(Highlight[] highlights) {
    }

    /**
     * Accepted; the stand-in draws the whole pie at once, without animation.
     */
    public void animateY(int durationMillis) {
    }
}
