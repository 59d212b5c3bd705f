// Stand-in for Telerik UI for Android's TooltipContentAdapter (not served), written from the
// app's calls: makes the view a tooltip shows for its targets.
package com.telerik.android.primitives.widget.tooltip.contracts;

import android.view.View;

public interface TooltipContentAdapter {
    View getView(Object[] targets);
}
