/*
 * Hosts two child views, a horizontal bar container and an hour view, and paints behind them a
 * left column of hour labels and a grid of horizontal guide lines. Schedule data, scroll position
 * and display settings given to the public setters go straight to the bar container; this class
 * draws only the labels and grid. Each constructor calls init, which creates the container, so
 * every setter and scroll getter relies on init having run. onDraw draws the labels and then the
 * lines with the one shared mPaint, so each drawing method sets the color, width or text settings
 * it needs first.
 */
package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorvirio.alarmmobile.android.util.ScreenUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatScheduleTransitionItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ThermostatScheduleView extends RelativeLayout {

    private final Paint mPaint;
    private HorizontalBarContainer mHorizontalBarContainer;
    private HourView mHourView;
    private Context mContext;

    public ThermostatScheduleView(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mContext = context;
        init(context);
    }

    public ThermostatScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mContext = context;
        init(context);
    }

    public ThermostatScheduleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mContext = context;
        init(context);
    }

    public void setResponse(List<List<ThermostatScheduleTransitionItem>> list){
        mHorizontalBarContainer.loadBarsFromList(list);
    }

    private void init(Context context) {
        // A ViewGroup skips onDraw by default; without this call the labels and grid would not be
        // painted.
        setWillNotDraw(false);
        // The null check keeps the children from being added a second time if init runs again.
        if (mHorizontalBarContainer == null){
            mHorizontalBarContainer = new HorizontalBarContainer(context);
            addView(mHorizontalBarContainer);
            // addView has already given the child parent-generated RelativeLayout.LayoutParams, so
            // the cast holds; only the width is changed, to fill this view.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mHorizontalBarContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mHorizontalBarContainer.setLayoutParams(layoutParams);
            // The hour view is added after the container, so at equal elevation it is drawn above
            // it.
            mHourView = new HourView(this.getContext());
            this.addView(mHourView);
        }
    }

    public void unregisterReceivers(){
        if (mHourView != null){
            mHourView.unregisterReceiver();
        }
    }

    /**
     * Returns the same value as getScrollPosition.
     */
    public int getScrolledX(){
        return mHorizontalBarContainer.getScrollX();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        drawTimeTexts(c);
        drawBackgroundLines(c);
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    private void drawBackgroundLines(Canvas canvas) {
        // This is the number of rows, not a distance: the space below topMargin is split into 25
        // equal steps with integer division, and row i lies at step * i + topMargin. For example,
        // a measured height of 1030 px with a 90 px margin gives (1030 - 90) / 25 = 37, so row 4
        // is at 238 px.
        final int LINE_SPACING = 25;
        mPaint.setColor(mContext.getResources().getColor(R.color.ultra_soft_gray));
        mPaint.setStrokeWidth(ScreenUtils.dpToPixels(2));

        int topMargin = (int)ScreenUtils.dpToPixels(30);
        if (getHeight() <= 800){
        }

        canvas.drawLine(ScreenUtils.dpToPixels(50), topMargin, getMeasuredWidth(), topMargin, mPaint);

        for (int i = 0; i < LINE_SPACING; i++){
            // Rows 0, 4, 8 ... 24 are thick major lines starting at 50 dp; the rest are thin lines
            // starting at 70 dp, leaving room on the left for the labels centered at 25 dp.
            if (i % 4 == 0){

                mPaint.setColor(mContext.getResources().getColor(R.color.ultra_soft_gray));
                mPaint.setStrokeWidth(ScreenUtils.dpToPixels(2));
                canvas.drawLine(ScreenUtils.dpToPixels(50), (((getMeasuredHeight() - topMargin) / LINE_SPACING) * i) + topMargin,
                        getMeasuredWidth(), (((getMeasuredHeight() - topMargin) / LINE_SPACING) * i) + topMargin, mPaint);
            } else {
                mPaint.setColor(mContext.getResources().getColor(R.color.ultra_soft_gray));
                mPaint.setStrokeWidth(ScreenUtils.dpToPixels(1));
                canvas.drawLine(ScreenUtils.dpToPixels(70), (((getMeasuredHeight() - topMargin) / LINE_SPACING) * i) + topMargin,
                        getMeasuredWidth(), (((getMeasuredHeight() - topMargin) / LINE_SPACING) * i) + topMargin, mPaint);
            }
        }
    }

    private void drawTimeTexts(Canvas canvas) {
        final int LINE_SPACING = 25;
        mPaint.setColor(mContext.getResources().getColor(R.color.ultra_soft_gray));
        mPaint.setTextSize(ScreenUtils.spToPixels(12));
        mPaint.setTextAlign(Paint.Align.CENTER);

        int topMargin = (int)ScreenUtils.dpToPixels(30);
        if (getHeight() <= 800){
        }

        // Row i stands for hour 4 + i, so the labeled rows 0, 4 ... 24 are hours 4, 8, 12, 16, 20,
        // 24 and 28, covering one day from 4 AM to 4 AM.
        int startHour = 4; //This is where the first time block appears in the list


        boolean is24HourMode = DateFormat.is24HourFormat(getContext());

        for (int i = 0; i < LINE_SPACING; i++) {
            if (i % 4 == 0) {
                int currentHourBlock = startHour + i;
                String hourLabel = "AM";
                // Only hours 12 to 23 read PM, so 24 and 28 (the next day's midnight and 4 AM)
                // read AM.
                if (currentHourBlock >= 12 && currentHourBlock < 24) {
                    hourLabel = "PM";
                }
                String timeText = convertTimeBlockToString(currentHourBlock, is24HourMode);

                // The text baseline sits on the row line; in 12-hour mode the AM/PM marker goes 15
                // dp below it.
                canvas.drawText(timeText, ScreenUtils.dpToPixels(25), (((getMeasuredHeight() - topMargin) / LINE_SPACING) * i) + topMargin, mPaint);
                if (!is24HourMode){
                    canvas.drawText(hourLabel, ScreenUtils.dpToPixels(25), ((((getMeasuredHeight() - topMargin) / LINE_SPACING) * i) + topMargin) + ScreenUtils.dpToPixels(15), mPaint);
                }
            }
        }
    }

    /**
     * Sets the hour on the current date with a lenient calendar, so hours past 23 roll into the
     * next day: 28 becomes 4:00 and 24 becomes 0:00 or 12:00. The pattern and device locale then
     * decide between 24-hour and 12-hour text.
     */
    private String convertTimeBlockToString(int singleBlock, boolean is24HourMode){
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
        cal.set(GregorianCalendar.HOUR_OF_DAY, singleBlock);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        SimpleDateFormat dateFormat;
        if (is24HourMode){
            dateFormat = new SimpleDateFormat("H:mm", getResources().getConfiguration().locale);
        } else {
            dateFormat = new SimpleDateFormat("h:mm", getResources().getConfiguration().locale);
        }
        Date newDate = cal.getTime();
        return dateFormat.format(newDate);
    }

    /**
     * This and the setters below hold no state of their own; they only forward to the bar
     * container.
     */
    public void setCold(boolean isCold){
        mHorizontalBarContainer.setCold(isCold);
    }

    public void setSupportsCustomSetpoint(boolean mSupportsCustomSetpoint) {
        mHorizontalBarContainer.setSupportsCustomSetpoint(mSupportsCustomSetpoint);
    }

    public void setNumberOfSetpoints(int mNumberOfSetpoints) {
        mHorizontalBarContainer.setNumberOfSetpoints(mNumberOfSetpoints);
    }

    public void setScheduleType(int mScheduleType) {
        mHorizontalBarContainer.setScheduleType(mScheduleType);
    }
    public void setScroll(final int scroll){
        mHorizontalBarContainer.setScrollPosition(scroll);
    }
    public int getScrollPosition(){
        return mHorizontalBarContainer.getScrollX();
    }
}
