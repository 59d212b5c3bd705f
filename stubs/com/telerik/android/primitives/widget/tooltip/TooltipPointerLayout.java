// Stand-in for Telerik UI for Android's tooltip pointer (the type the app never names that
// RadTooltipView.pointerLayout() returns): the small triangle under a tooltip, pointing at its
// target.
package com.telerik.android.primitives.widget.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class TooltipPointerLayout extends View {

    private static final float HEIGHT_DP = 8.0f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public TooltipPointerLayout(Context context) {
        super(context);
        mPaint.setColor(Color.DKGRAY);
    }

    public void setPointerColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(2 * height, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(getWidth(), 0);
        mPath.lineTo(getWidth() / 2f, getHeight());
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
