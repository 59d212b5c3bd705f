// Stand-in for Telerik UI for Android's LineSeries (not served), written from the app's calls:
// a line through the points in order (broken at points without a value), with the indicator
// renderer's mark on each point.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;

import com.telerik.android.common.Util;
import com.telerik.android.common.math.RadRect;
import com.telerik.widget.chart.engine.dataPoints.CategoricalDataPoint;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;

/**
 * Joins the points' layout-slot origins in order into one stroked path, starting a new run after
 * each NaN value, then has any indicator renderer mark every non-NaN point in the stroke colour.
 */
public class LineSeries extends CategoricalSeries {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private DataPointIndicatorRenderer mIndicatorRenderer;

    public LineSeries() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(Util.getDimen(TypedValue.COMPLEX_UNIT_DIP, 2));
    }

    public void setStrokeThickness(float thickness) {
        mLinePaint.setStrokeWidth(thickness);
    }

    public void setDataPointIndicatorRenderer(DataPointIndicatorRenderer renderer) {
        mIndicatorRenderer = renderer;
    }

    @Override
    public void draw(Canvas canvas) {
        mLinePaint.setColor(strokeColor());
        mPath.reset();
        boolean drawing = false;
        for (DataPoint point : model().dataPoints()) {
            if (Double.isNaN(((CategoricalDataPoint)point).getValue())) {
                drawing = false;
                continue;
            }
            final RadRect slot = point.getLayoutSlot();
            if (drawing) {
                mPath.lineTo((float)slot.getX(), (float)slot.getY());
            } else {
                mPath.moveTo((float)slot.getX(), (float)slot.getY());
                drawing = true;
            }
        }
        canvas.drawPath(mPath, mLinePaint);

        if (mIndicatorRenderer != null) {
            mIndicatorRenderer.pointIndicatorPaint.setColor(strokeColor());
            for (DataPoint point : model().dataPoints()) {
                if (!Double.isNaN(((CategoricalDataPoint)point).getValue())) {
                    mIndicatorRenderer.drawDataPointIndicator(canvas, (float)point.getLayoutSlot().getX(), (float)point.getLayoutSlot().getY());
                }
            }
        }
    }
}
