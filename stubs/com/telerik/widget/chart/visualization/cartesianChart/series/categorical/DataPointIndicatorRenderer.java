// Stand-in for Telerik UI for Android's DataPointIndicatorRenderer (not served), written from the
// app's calls: draws the mark on each point of a LineSeries; by default a small dot in the
// series' colour.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import com.telerik.android.common.Util;
import com.telerik.widget.chart.visualization.common.ChartSeries;

public class DataPointIndicatorRenderer {

    private static final float RADIUS_DP = 3.0f;

    protected ChartSeries owner;
    protected Paint pointIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DataPointIndicatorRenderer(ChartSeries owner) {
        this.owner = owner;
    }

    /**
     * @param x the point's x in chart pixels, equal to its layout slot's x
     * @param y the point's y in chart pixels, equal to its layout slot's y
     */
    protected void drawDataPointIndicator(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, Util.getDimen(TypedValue.COMPLEX_UNIT_DIP, RADIUS_DP), pointIndicatorPaint);
    }
}
