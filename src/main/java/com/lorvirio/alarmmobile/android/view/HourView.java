/*
 * Draws a black horizontal line with a time label at a y position taken from HOUR_ACTION local
 * broadcasts, which HorizontalBarContainer.onHourChange sends. The receiver is registered during
 * construction, so the owner must call unregisterReceiver when the view is discarded. Until the
 * first broadcast arrives, the line sits at -999, above the visible area.
 */
package com.lorvirio.alarmmobile.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lorvirio.alarmmobile.android.util.ScreenUtils;

public class HourView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts far above the view so nothing shows before the first broadcast.
	 */
	int mYValue = -999;
	String mTextValue = "00:00 PM";

	public HourView(Context context)
	{
		super(context);
		init(context);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawHourLine(canvas);
	}

	private void setUpPaint()
	{
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(ScreenUtils.dpToPixels(3));
		paint.setTextSize(ScreenUtils.spToPixels(22));

	}

	private void drawHourLine(Canvas canvas)
	{
		// The label sits 25 dp from the left edge and 5 dp above the line.
		canvas.drawText(mTextValue, ScreenUtils.dpToPixels(25), mYValue - ScreenUtils.dpToPixels(5), paint);
		// An end x of 10000 px makes the line span the full width of any ordinary view.
		canvas.drawLine(0, mYValue, 10000, mYValue, paint);
	}

	private BroadcastReceiver hourReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A broadcast without a time extra puts the line at y 0.
			int value = intent.getIntExtra(HorizontalBarContainer.HOUR_ACTION_EXTRA_TIME, 0);
			mTextValue = intent.getStringExtra(HorizontalBarContainer.HOUR_ACTION_EXTRA_TEXT);
			newLine(value);
		}
	};

	public void unregisterReceiver()
	{
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(hourReceiver);
	}

	private void init(Context context)
	{

			LocalBroadcastManager.getInstance(getContext()).registerReceiver(hourReceiver, new IntentFilter(HorizontalBarContainer.HOUR_ACTION));

		setUpPaint();

	}

	public void newLine(int yValue)
	{
		mYValue = yValue;
		invalidate();
	}
}
