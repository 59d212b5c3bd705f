// Stand-in for Telerik UI for Android's BarSeries (not served), written from the app's calls:
// a filled, outlined bar for each point, optionally labelled with its value.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import com.telerik.android.common.Util;
import com.telerik.android.common.math.RadRect;
import com.telerik.widget.chart.engine.dataPoints.CategoricalDataPoint;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;

import java.text.NumberFormat;

/**
 * Fills each point's layout slot as a bar, outlines it at positive stroke widths, and centres the
 * point's value inside when labels are on.
 */
public class BarSeries extends CategoricalSeries {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mFillColor = Color.GRAY;
    private boolean mShowLabels;

    public BarSeries() {
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(0);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextSize(Util.getDimen(TypedValue.COMPLEX_UNIT_SP, 12));
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setStrokeWidth(float width) {
        mStrokePaint.setStrokeWidth(width);
    }

    public void setShowLabels(boolean showLabels) {
        mShowLabels = showLabels;
    }

    @Override
    public void draw(Canvas canvas) {
        mFillPaint.setColor(withPalette(mFillColor));
        mStrokePaint.setColor(strokeColor());
        mLabelPaint.setColor(Color.BLACK);
        for (DataPoint point : model().dataPoints()) {
            final RadRect slot = point.getLayoutSlot();
            mRect.set((float)slot.getX(), (float)slot.getY(), (float)(slot.getX() + slot.getWidth()), (float)(slot.getY() + slot.getHeight()));
            canvas.drawRect(mRect, mFillPaint);
            // A width of 0, which Android's Paint would draw as a hairline, leaves the bar
            // unoutlined.
            if (mStrokePaint.getStrokeWidth() > 0) {
                canvas.drawRect(mRect, mStrokePaint);
            }
            if (mShowLabels) {
                final String label = NumberFormat.getInstance().format(((CategoricalDataPoint)point).getValue());
                canvas.drawText(label, mRect.centerX(), mRect.centerY() - (mLabelPaint.ascent() + mLabelPaint.descent()) / 2, mLabelPaint);
            }
        }
    }
}
