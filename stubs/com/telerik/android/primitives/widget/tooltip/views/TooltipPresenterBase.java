// Stand-in for Telerik UI for Android's TooltipPresenterBase (not served), written from the app's
// calls: something that shows a tooltip next to a target and knows whether it is open.
package com.telerik.android.primitives.widget.tooltip.views;

import android.graphics.Point;
import android.view.View;

import com.telerik.android.common.math.RadRect;

public abstract class TooltipPresenterBase {

    private boolean mOpen;

    public boolean isOpen() {
        return mOpen;
    }

    /**
     * Shows the tooltip for the targets.
     *
     * @param anchor the view whose window shows the tooltip; null when there is none
     * @param targetRect the target's rectangle in screen coordinates
     * @param tapPoint the tap that opened the tooltip, in screen coordinates
     */
    public void open(View anchor, Object[] targets, RadRect targetRect, Point tapPoint) {
        mOpen = true;
        onOpen(anchor, targets, targetRect, tapPoint);
    }

    public void close() {
        if (mOpen) {
            mOpen = false;
            onClose();
        }
    }

    protected abstract void onOpen(View anchor, Object[] targets, RadRect targetRect, Point tapPoint);

    protected abstract void onClose();
}
