// Stand-in for Telerik UI for Android's ChartTooltipContentAdapter (not served), written from the
// app's calls: by default a text with "category: value" for each categorical target point.
package com.telerik.widget.chart.visualization.behaviors;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telerik.android.primitives.widget.tooltip.contracts.TooltipContentAdapter;
import com.telerik.widget.chart.engine.dataPoints.CategoricalDataPoint;

import java.text.NumberFormat;

public class ChartTooltipContentAdapter implements TooltipContentAdapter {

    protected Context context;

    public ChartTooltipContentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(Object[] targets) {
        final StringBuilder text = new StringBuilder();
        for (Object target : targets) {
            if (target instanceof CategoricalDataPoint) {
                final CategoricalDataPoint point = (CategoricalDataPoint)target;
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(point.getCategory()).append(": ").append(NumberFormat.getInstance().format(point.getValue()));
            }
        }
        final TextView view = new TextView(context);
        view.setText(text);
        return view;
    }
}
