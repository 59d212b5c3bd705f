/*
 * A horizontally scrolling view that builds one ThermostatScheduleTempBar per schedule day (seven
 * or two), fills each bar from per-day lists of transition items, and relays the bars' events as
 * local broadcasts or by updating neighbouring bars. The type, setpoint count, height, cold flag
 * and custom-setpoint flag must be set before loadBarsFromList, because init and initTempBars copy
 * those fields into newly created bars. loadBarsFromList rebuilds every child view on each call,
 * and mTempBarList stays null until that first call, so onMeasure and the listener methods that
 * read it rely on it. In the seven-day layout each bar's end thumb takes the following day's first
 * transition, wrapping from the last day to the first.
 */
package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvirio.alarmmobile.android.util.ScreenUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatScheduleTransitionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every bar listener interface so that initTempBars can register this one container on
 * each bar it creates.
 */
public class HorizontalBarContainer extends HorizontalScrollView implements ThermostatScheduleTempBar.OnBarTempClickedListener, ThermostatScheduleTempBar.OnContinuousBarListener, ThermostatScheduleTempBar.OnEndTimeChangeListener, ThermostatScheduleTempBar.OnHourChangeListener, ThermostatScheduleTempBar.OnModeChangeListener, ThermostatScheduleTempBar.OnModeCloseListener, ThermostatScheduleTempBar.OnModeOpenListener, ThermostatScheduleTempBar.OnPresetModeListener
{
	/**
	 * Used to create child views and to read day-name strings.
	 */
	private Context mContext;
	/**
	 * Holds the bars in a row in day order; it is recreated by every init call.
	 */
	LinearLayout mLinearLayout;
	/**
	 * Wraps mLinearLayout so that the scroll view gets a single direct child.
	 */
	RelativeLayout mRelativeLayout;
	/**
	 * Parallel to the children of mLinearLayout: index 0 is Sunday in the seven-day layout and the
	 * weekday bar in the two-day layout.
	 */
	private ArrayList<ThermostatScheduleTempBar> mTempBarList;
	/**
	 * This and the following three fields are copied into each bar when it is created, so changing
	 * them later has no effect until the next loadBarsFromList.
	 */
	private float mTempHeight;
	private boolean mIsCold;
	private int mNumOfSetpoints;
	// 1 = seven-day schedule, 0 = two-day (weekday/weekend) schedule
	private int mScheduleType = 1;
	private boolean mSupportsCustomSetpoint;

	/**
	 * Action and extra keys for the hour-line broadcast that HourView listens for; onEndTimeChange
	 * reuses the extra keys.
	 */
	public static String HOUR_ACTION = "hour_action";
	public static String HOUR_ACTION_EXTRA_TIME = "hour_action_extra_time";
	public static String HOUR_ACTION_EXTRA_TEXT = "hour_action_extra_text";
	public static String HOUR_ACTION_EXTRA_BOX = "hour_action_extra_box";
	public static String HOUR_ACTION_EXTRA_DAY = "hour_action_extra_day";
	public static String HOUR_ACTION_EXTRA_INCREMENTS = "hour_action_extra_increments";


	public HorizontalBarContainer(Context context)
	{
		super(context);

		mContext = context;

	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Re-sets the size the superclass just measured; only the two-day branch below adds
		// anything.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

		

		    // In the two-day layout each bar gets half the measured width, and the first bar is
		    // narrowed by a third of dpToPixels(55) * 2; for example, a width of 1000 px with
		    // dpToPixels(55) = 110 gives 500 - 73.3 = 426.7 px for the first bar and 500 px for
		    // the second.
		    if(mScheduleType  == 0)
		    {
			    for(int i = 0; i < mTempBarList.size(); i++)
			    {
			    	ThermostatScheduleTempBar bar = mTempBarList.get(i);
			    	if(i == 0)
			    		 bar.setTempWidth((getMeasuredWidth() / 2.0f) - (ScreenUtils.dpToPixels(55) * 2.0f) / 3.0f);
			    	else
			    		bar.setTempWidth((getMeasuredWidth() / 2.0f));
			    }
		    }
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	public void setNumberOfSetpoints(int setpoints)
	{
		mNumOfSetpoints=setpoints;
	}

	/**
	 * Only 1 yields seven bars, and any other value yields two, but onMeasure and loadBarsFromList
	 * treat only 0 as the two-day case.
	 */
	public void setScheduleType(int type)
	{
		mScheduleType = type;
	}

	/**
	 * Clears existing children first so that repeated loads replace the bars instead of stacking
	 * them; setClipChildren(false) lets children draw outside their bounds.
	 */
	private void init()
	{
		setClipChildren(false);
		removeAllViews();
		
		mRelativeLayout = new RelativeLayout(mContext);
		mLinearLayout =  new LinearLayout(mContext);
		
		initTempBars();
	}

	/**
	 * Expects init to have just created fresh layouts; it registers this container as every
	 * listener of each bar, copies the stored settings, adds the bars to the row in day order and
	 * only then attaches the row to the scroll view.
	 */
	public void initTempBars()
	{
		mTempBarList = new ArrayList<>();
		int daysInSchedule;
		if(mScheduleType == 1)
			daysInSchedule = 7;
		else
			daysInSchedule = 2;

		for (int i = 0; i < daysInSchedule; i++)
		{
			ThermostatScheduleTempBar tempBar = new ThermostatScheduleTempBar(mContext, getStringForDay(mContext,i), mNumOfSetpoints, i);
			tempBar.setOnBarTempClicked(HorizontalBarContainer.this);
			tempBar.setOnHourChange(HorizontalBarContainer.this);
			tempBar.setOnPresetModeListener(HorizontalBarContainer.this);
			tempBar.setOnContinuousBarListener(HorizontalBarContainer.this);
			tempBar.setOnModeChangeListener(HorizontalBarContainer.this);
			tempBar.setOnEndTimeChangeListener(HorizontalBarContainer.this);
			tempBar.setOnModeOpenListener(HorizontalBarContainer.this);
			tempBar.setOnModeCloseListener(HorizontalBarContainer.this);
			tempBar.setCold(mIsCold);
			tempBar.setSupportsCustomSetpoint(mSupportsCustomSetpoint);
			tempBar.setTempHeight(mTempHeight);
			tempBar.setTwoDay(mScheduleType == 0);
			mLinearLayout.addView(tempBar);
			mTempBarList.add(tempBar);
		}
		mRelativeLayout.addView(mLinearLayout);
		addView(mRelativeLayout);
	}


	public void setTempHeight(float tempHeight)
	{
		mTempHeight = tempHeight;
	}

	/**
	 * The outer list needs at least one entry per bar and each inner list at least two items; in
	 * seven-day mode bar 2 takes its end thumb from list.get(3), while bar 6 wraps to list.get(0),
	 * and in two-day mode each bar uses its own list for the end thumb.
	 */
	public void loadBarsFromList(List<List<ThermostatScheduleTransitionItem>> list)
	{
		init();
		for(int i = 0; i < mTempBarList.size(); i++)
		{
			if(mScheduleType == 1 && i == mTempBarList.size() - 1)
				loadTempBar(mTempBarList.get(i), list.get(i), list.get(0), i);
			else if(mScheduleType == 0)
				loadTempBar(mTempBarList.get(i), list.get(i), list.get(i), i);
			else
				loadTempBar(mTempBarList.get(i), list.get(i), list.get(i + 1), i);
		}

		// Forces a new measure pass so that onMeasure sets the two-day widths on the new bars.
		requestLayout();
	}
	
	/**
	 * Maps a transition end time to a normalized bar position: 24 gives 0, 96 gives (96 - 24) /
	 * 144 = 0.5, and 168 gives 1.
	 */
	private double convertTimeToPosition(int time)
	{
		return (time - 24.0) / 144.0;
	}


	/**
	 * Each thumb is placed at the end time of the transition before it. Item 0 sets the next thumb
	 * and item 1 sets the min thumb. A four-item list also fills the two and three thumbs. Any
	 * other size takes the short path, so a third item is ignored. Fewer than two items throws an
	 * IndexOutOfBoundsException.
	 */
	private void loadTempBar(ThermostatScheduleTempBar tempBar, List<ThermostatScheduleTransitionItem> list, List<ThermostatScheduleTransitionItem> nextList, int pos)
	{
		int modeToSet;

		
		modeToSet = list.get(0).getSetpointType();
	    tempBar.setCustomNextTemp(list.get(0).getSetpointConverted());
	    tempBar.setNextThumbMode(modeToSet); // set next bar
	    modeToSet = list.get(1).getSetpointType();
	    
	    tempBar.setMinThumbMode(modeToSet);
	    tempBar.setCustom1Temp(list.get(1).getSetpointConverted());
	    tempBar.setNormalizedMinValue(convertTimeToPosition(list.get(0).getEndTime()));
		
	    if(list.size() == 4)
	    {
	    	modeToSet = list.get(2).getSetpointType();
		    tempBar.setTwoThumbMode(modeToSet);
		    tempBar.setCustom2Temp(list.get(2).getSetpointConverted());
		    tempBar.setNormalizedTwoValue(convertTimeToPosition(list.get(1).getEndTime()));
		    
		    modeToSet = list.get(3).getSetpointType();
		    tempBar.setThreeThumbMode(modeToSet);
		    tempBar.setCustom3Temp(list.get(3).getSetpointConverted());
		    tempBar.setNormalizedThreeValue(convertTimeToPosition(list.get(2).getEndTime()));
		    
		    modeToSet= nextList.get(0).getSetpointType();
		    tempBar.setMaxThumbMode(modeToSet);
		    tempBar.setCustom4Temp(nextList.get(0).getSetpointConverted());
		    tempBar.setNormalizedMaxValue(convertTimeToPosition(list.get(3).getEndTime()));
	    }
	    else
	    {
	    	modeToSet = nextList.get(0).getSetpointType();
		    tempBar.setMaxThumbMode(modeToSet);
		    tempBar.setCustom4Temp(nextList.get(0).getSetpointConverted());
		    tempBar.setNormalizedMaxValue(convertTimeToPosition(list.get(1).getEndTime()));
	    }
	}

	/**
	 * In the seven-day layout 0 is Sunday and a value outside 0 to 6 returns an empty string; in
	 * the two-day layout 0 is the weekday and every other value is the weekend.
	 */
	private String getStringForDay(Context context, int day)
	{
		String dayString = "";
		if(mScheduleType == 1)
		{
			switch (day)
			{
				case 0:
					dayString = context.getResources().getString(R.string.sunday);
					break;
				case 1:
					dayString = context.getResources().getString(R.string.monday);
					break;
				case 2:
					dayString = context.getResources().getString(R.string.tuesday);
					break;
				case 3:
					dayString = context.getResources().getString(R.string.wednesday);
					break;
				case 4:
					dayString = context.getResources().getString(R.string.thursday);
					break;
				case 5:
					dayString = context.getResources().getString(R.string.friday);
					break;
				case 6:
					dayString = context.getResources().getString(R.string.saturday);
					break;
			}
		}
		else
		{
			if(day == 0)
				dayString = context.getResources().getString(R.string.weekday);
			else
				dayString = context.getResources().getString(R.string.weekend);
		}

		return dayString;
	}

	/**
	 * The float time is truncated when it is sent (12.9 becomes 12), and HourView uses it as the y
	 * coordinate of its line.
	 */
	@Override
	public void onHourChange(float time, String text, int day, int increments, int box)
	{

		Intent intent = new Intent(HOUR_ACTION);
		intent.putExtra(HOUR_ACTION_EXTRA_TIME, (int) time);
		intent.putExtra(HOUR_ACTION_EXTRA_TEXT, text);
		intent.putExtra(HOUR_ACTION_EXTRA_DAY, day);
		intent.putExtra(HOUR_ACTION_EXTRA_BOX, box);
		intent.putExtra(HOUR_ACTION_EXTRA_INCREMENTS, increments);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

	}

	@Override
	public void onEndTimeChange(int day, int increments, int box)
	{
		// Carries only the day, box and increments, under the hour-action extra keys.
		Intent intent = new Intent("END_TIME");
		intent.putExtra(HOUR_ACTION_EXTRA_DAY, day);
		intent.putExtra(HOUR_ACTION_EXTRA_BOX, box);
		intent.putExtra(HOUR_ACTION_EXTRA_INCREMENTS, increments);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}

	/**
	 * Preset-mode changes from the bars are ignored here.
	 */
	@Override
	public void onPresetModeChange(boolean checked, String title)
	{
	}

	public void setCold(boolean isCold)
	{
		mIsCold = isCold;
	}

	public void setSupportsCustomSetpoint(boolean supportsCustomSetpoint)
	{
		mSupportsCustomSetpoint = supportsCustomSetpoint;
	}


	@Override
	public void onBarTempClicked(int mode, int temperature, int box, float x, float y, int pos)
	{
		int [] values = new int[2];
		if(mScheduleType == 1)
		{
			switch (pos)
			{
				case 0:
					mTempBarList.get(0).getLocationOnScreen(values);
					break;
				case 1:
					mTempBarList.get(1).getLocationOnScreen(values);
					break;
				case 2:
					mTempBarList.get(2).getLocationOnScreen(values);
					break;
				case 3:
					mTempBarList.get(3).getLocationOnScreen(values);
					break;
				case 4:
					mTempBarList.get(4).getLocationOnScreen(values);
					break;
				case 5:
					mTempBarList.get(5).getLocationOnScreen(values);
					break;
				case 6:
					mTempBarList.get(6).getLocationOnScreen(values);
					break;
			}
		}
		// The bar's position is sent as EXTRA_DAY, together with the mode and box.
		Intent intent = new Intent("LAUNCH_MODE_FRAGMENT");
		intent.putExtra("EXTRA_MODE", mode);
		intent.putExtra("EXTRA_DAY", pos);
		intent.putExtra("EXTRA_BOX", box);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}


	@Override
	public void onModeChange(int day, int box, int newType, int args)
	{
		// The new setpoint type is sent as EXTRA_MODE; args is not included.
		Intent intent = new Intent("CHANGE_MODE");
		intent.putExtra("EXTRA_DAY", day);
		intent.putExtra("EXTRA_BOX", box);
		intent.putExtra("EXTRA_MODE", newType);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}


	/**
	 * Two-day layout: every bar except the opened one is dimmed with false. Seven-day layout: the
	 * following day's bar is dimmed with isFlatAllTemp (day 6 dims bar 0), the other bars with
	 * false, and the opened bar is left alone.
	 */
	@Override
	public void onModeOpen(int day, boolean isFlatAllTemp)
	{
		for (int i = 0; i < mTempBarList.size(); i++)
		{
			ThermostatScheduleTempBar bar = mTempBarList.get(i);
			if(mScheduleType == 0)
			{
				if (i != day)
					bar.dimAllSections(false);
			}
			else
			{
				if (i == day + 1)
					bar.dimAllSections(isFlatAllTemp);
				else if (day == mTempBarList.size() - 1 && i == 0)
					bar.dimAllSections(isFlatAllTemp);
				else if (i != day)
					bar.dimAllSections(false);
			}
		}

	}

	/**
	 * Undims every bar, undoing onModeOpen.
	 */
	@Override
	public void onModeClose()
	{
		for (ThermostatScheduleTempBar bar : mTempBarList)
		{
			bar.unDimAllSections();
		}
	}

	/**
	 * Seven-day layout only: the new mode and temperature become the next-thumb values of the
	 * following day's bar, matching loadBarsFromList, where a bar's next thumb comes from its own
	 * first transition; day 6 wraps to bar 0, and the two-day layout ignores the change.
	 */
	@Override
	public void onContinuousBarChange(int newMode, int day, int temp)
	{
		if(mScheduleType == 1)
		{
			switch (day)
			{
				case 0:
					mTempBarList.get(1).setNextThumbMode(newMode);
					mTempBarList.get(1).setCustomNextTemp(temp);
					break;
				case 1:
					mTempBarList.get(2).setNextThumbMode(newMode);
					mTempBarList.get(2).setCustomNextTemp(temp);
					break;
				case 2:
					mTempBarList.get(3).setNextThumbMode(newMode);
					mTempBarList.get(3).setCustomNextTemp(temp);
					break;
				case 3:
					mTempBarList.get(4).setNextThumbMode(newMode);
					mTempBarList.get(4).setCustomNextTemp(temp);
					break;
				case 4:
					mTempBarList.get(5).setNextThumbMode(newMode);
					mTempBarList.get(5).setCustomNextTemp(temp);
					break;
				case 5:
					mTempBarList.get(6).setNextThumbMode(newMode);
					mTempBarList.get(6).setCustomNextTemp(temp);
					break;
				case 6:
					mTempBarList.get(0).setNextThumbMode(newMode);
					mTempBarList.get(0).setCustomNextTemp(temp);
					break;
			}
		}
	}

	public void setScrollPosition(final int scroll)
	{
		// Posted so the scroll runs after work already queued on the view, such as the layout
		// requested by loadBarsFromList, and the TEMP_BARS_SCROLLED broadcast follows the scroll.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				setScrollX(scroll);
				Intent intent = new Intent("TEMP_BARS_SCROLLED");
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
			}
		});

	}
}
