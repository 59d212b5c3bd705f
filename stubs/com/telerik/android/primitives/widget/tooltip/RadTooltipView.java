// Stand-in for Telerik UI for Android's RadTooltipView (not served), written from the app's calls.
// Shows the content view made by its owner's content adapter, with a pointer under it, in a
// PopupWindow placed by adjustPosition (above the target and centred on it by default).
package com.telerik.android.primitives.widget.tooltip;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telerik.android.common.math.RadRect;
import com.telerik.android.primitives.widget.tooltip.contracts.TooltipAdapter;
import com.telerik.android.primitives.widget.tooltip.views.TooltipPresenterBase;

public class RadTooltipView extends TooltipPresenterBase {

    private final TooltipAdapter mOwner;
    private final LinearLayout mContainer;
    private final TooltipPointerLayout mPointerLayout;
    private PopupWindow mPopup;

    public RadTooltipView(Context context, TooltipAdapter owner) {
        mOwner = owner;
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        mPointerLayout = new TooltipPointerLayout(context);
    }

    public TooltipPointerLayout pointerLayout() {
        return mPointerLayout;
    }

    /**
     * @param targetRect the target in screen coordinates
     * @param tapPoint the tap in screen coordinates
     * @return where the tooltip goes, in screen coordinates: above the target and centred on it,
     *         moved onto the screen where it would stick out of its left or top edge; null to
     *         show nothing
     */
    protected RadRect adjustPosition(RadRect targetRect, Point tapPoint) {
        mContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final double width = mContainer.getMeasuredWidth();
        final double height = mContainer.getMeasuredHeight();
        final double x = targetRect.getX() + targetRect.getWidth() / 2 - width / 2;
        final double y = targetRect.getY() - height;
        return new RadRect(Math.max(0, x), Math.max(0, y), width, height);
    }

    @Override
    protected void onOpen(View anchor, Object[] targets, RadRect targetRect, Point tapPoint) {
        mContainer.removeAllViews();
        final View content = mOwner.contentAdapter().getView(targets);
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup)content.getParent()).removeView(content);
            }
            mContainer.addView(content);
        }
        mContainer.addView(mPointerLayout);

        final RadRect position = adjustPosition(targetRect, tapPoint);
        if (position == null || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        if (mPopup == null) {
            mPopup = new PopupWindow(mContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (mPopup.isShowing()) {
            mPopup.update((int)position.getX(), (int)position.getY(), -1, -1);
        } else {
            mPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, (int)position.getX(), (int)position.getY());
        }
    }

    @Override
    protected void onClose() {
        if (mPopup != null) {
            mPopup.dismiss();
        }
    }
}
