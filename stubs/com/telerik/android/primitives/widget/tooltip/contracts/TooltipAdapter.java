// Stand-in for Telerik UI for Android's tooltip owner (the type the app never names that
// RadTooltipView is made with): gives the tooltip the adapter for its content.
package com.telerik.android.primitives.widget.tooltip.contracts;

public interface TooltipAdapter {
    TooltipContentAdapter contentAdapter();
}
