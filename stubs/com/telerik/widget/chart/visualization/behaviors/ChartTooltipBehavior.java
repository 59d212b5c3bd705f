// Stand-in for Telerik UI for Android's ChartTooltipBehavior (not served), written from the app's
// calls. Opens the presenter made by createPresenter (a RadTooltipView by default) over a data
// point, with the view made by contentAdapter(); remembers the point as the last chart context.
package com.telerik.widget.chart.visualization.behaviors;

import android.content.Context;
import android.graphics.Point;

import com.telerik.android.common.math.RadRect;
import com.telerik.android.primitives.widget.tooltip.RadTooltipView;
import com.telerik.android.primitives.widget.tooltip.contracts.TooltipAdapter;
import com.telerik.android.primitives.widget.tooltip.contracts.TooltipContentAdapter;
import com.telerik.android.primitives.widget.tooltip.views.TooltipPresenterBase;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.visualization.common.ChartSeries;

public class ChartTooltipBehavior extends ChartBehavior implements TooltipAdapter {

    private final Context mContext;
    private TooltipTriggerMode mTriggerMode = TooltipTriggerMode.TAP;
    private TooltipPresenterBase mPresenter;
    private TooltipContentAdapter mContentAdapter;
    private ChartDataContext mLastChartContext;

    public ChartTooltipBehavior(Context context) {
        mContext = context;
    }

    protected TooltipPresenterBase createPresenter(Context context) {
        return new RadTooltipView(context, this);
    }

    @Override
    public TooltipContentAdapter contentAdapter() {
        if (mContentAdapter == null) {
            mContentAdapter = new ChartTooltipContentAdapter(mContext);
        }
        return mContentAdapter;
    }

    /**
     * @return the presenter, made by createPresenter on first use
     */
    public TooltipPresenterBase getPopupPresenter() {
        if (mPresenter == null) {
            mPresenter = createPresenter(mContext);
        }
        return mPresenter;
    }

    /**
     * @return the context of the tooltip opened last, or null if none was opened yet
     */
    public ChartDataContext getLastChartContext() {
        return mLastChartContext;
    }

    public boolean isTooltipDisplayed() {
        return mPresenter != null && mPresenter.isOpen();
    }

    /**
     * @param mode TAP (the default) to open and close the tooltip with taps; null to ignore taps
     */
    public void setTriggerMode(TooltipTriggerMode mode) {
        mTriggerMode = mode;
    }

    /**
     * Opens the tooltip over the point, as if its centre were tapped.
     */
    public void open(DataPoint point) {
        final RadRect slot = point.getLayoutSlot();
        open(point, new Point((int)Math.round(slot.getX() + slot.getWidth() / 2), (int)Math.round(slot.getY() + slot.getHeight() / 2)));
    }

    public void close() {
        if (mPresenter != null) {
            mPresenter.close();
        }
        if (chart != null) {
            chart.invalidate();
        }
    }

    @Override
    public boolean onTap(float x, float y) {
        if (mTriggerMode != TooltipTriggerMode.TAP || chart == null) {
            return false;
        }
        if (isTooltipDisplayed()) {
            close();
            return true;
        }
        DataPoint closest = null;
        double closestDistance = Double.POSITIVE_INFINITY;
        for (ChartSeries series : chart.getSeries()) {
            for (DataPoint point : series.model().dataPoints()) {
                final RadRect slot = point.getLayoutSlot();
                final double distance = Math.hypot(slot.getX() + slot.getWidth() / 2 - x, slot.getY() + slot.getHeight() / 2 - y);
                if (distance < closestDistance) {
                    closest = point;
                    closestDistance = distance;
                }
            }
        }
        if (closest == null) {
            return false;
        }
        open(closest, new Point(Math.round(x), Math.round(y)));
        return true;
    }

    /**
     * @param tap where the tooltip was asked for, in chart pixels
     */
    private void open(DataPoint point, Point tap) {
        mLastChartContext = new ChartDataContext(new DataPointInfo(point));
        final int[] origin = new int[2];
        if (chart != null) {
            chart.getLocationOnScreen(origin);
        }
        final RadRect slot = point.getLayoutSlot();
        final RadRect targetOnScreen = new RadRect(slot.getX() + origin[0], slot.getY() + origin[1], slot.getWidth(), slot.getHeight());
        getPopupPresenter().open(chart, new Object[] { point }, targetOnScreen, new Point(tap.x + origin[0], tap.y + origin[1]));
        if (chart != null) {
            chart.invalidate();
        }
    }
}
