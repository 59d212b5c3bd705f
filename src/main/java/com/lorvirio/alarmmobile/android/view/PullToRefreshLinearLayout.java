package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.lorvirio.alarmmobile.android.util.PullToRefreshListener;

/**
 * Pull-to-refresh as a container. It intercepts a vertical drag away from its children and then
 * runs the pull itself.
 */
public class PullToRefreshLinearLayout extends LinearLayout implements PullToRefreshView 
{
	private static final int STATE_IDLE = 0;
	private static final int STATE_DETECTING = 1;
	private static final int STATE_SWIPING = 2;
	private static final int STATE_REFRESHING = 3;
	private int mState;
	private PullToRefreshListener mRefreshListener;
	private float mStartX;
	private float mStartY;
	private float mLastY;
	private float mDragLength;
	/**
	 * When true, interception is switched off, so children get every event. This view's own
	 * onTouchEvent still runs for events that reach it.
	 */
	private boolean mIgnoreTouchEvents;
	
	// *********************************************************************************************
	// construction
	// *********************************************************************************************
	public PullToRefreshLinearLayout(Context context) {
		super(context);
		init();
	}
	
	public PullToRefreshLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() 
	{
		// default to idle state
		mState = STATE_IDLE;

		// set the default values of the startY and lastY
		mStartY = -1;
		mLastY = -1;

		// no refresh listener yet by default
		mRefreshListener = null;

		// set the length that the user will need to drag the linear layout to enter refresh mode
		mDragLength = getResources().getDisplayMetrics().heightPixels * 0.35f;
	}

	public void setOnRefreshListener(PullToRefreshListener listener) { mRefreshListener = listener; }
	public void setRefreshing() { mState = STATE_REFRESHING; }
	public void refreshFinished() { mState = STATE_IDLE; }

	private void setStateIdle() 
	{
		// set state and reset list variables
		mState = STATE_IDLE;
		mStartY = -1;

		// reset the header progress bar
		mRefreshListener.updateForProgressToRefresh(0.0f);
	}

	private void setStateDetecting(float startX, float startY) 
	{
		// set state and record the starting X and Y pixel values
		mState = STATE_DETECTING;
		mStartX = startX;
		mStartY = startY;
	}

	private void setStateSwiping(float startY) 
	{
		// set state and record the starting / last Y pixel values
		mState = STATE_SWIPING;
		mStartY = startY;
		mLastY = startY;
	}

	private void setStateRefreshing() 
	{
		// set state and notify the refresh listener to perform the refresh
		mState = STATE_REFRESHING;
		mRefreshListener.updateForProgressToRefresh(0);
		mRefreshListener.performRefresh();
	}
		
	public void setIgnoreTouchEvents(boolean ignore) {
		mIgnoreTouchEvents = ignore;
	}

	// pick off downs moves and ups to pass off to onTouchEvent handlers
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		boolean retValue = false;
		
		// Returning true on the first vertical move steals the gesture from the child. Later
		// events then go to onTouchEvent.
		if(mIgnoreTouchEvents == false)
		{
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					switch (mState) {
						case STATE_IDLE:
							// There is no scrolled-to-top check here, because a linear layout does
							// not scroll.
							setStateDetecting(ev.getX(), ev.getY());
							break;
					}
					break;
					
				case MotionEvent.ACTION_UP:
					switch (mState) {
						case STATE_DETECTING:
							setStateIdle();
							break;
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					switch (mState) 
					{
						case STATE_DETECTING:
							// compute the pixel drag of the user's finger in this event
							float distanceX = Math.abs(mStartX - ev.getX());
							float distanceY = Math.abs(mStartY - ev.getY());
							
							// determine if the pixel drag in the 'Y' direction is well enough past the 'X' pixel drag for the movement to be considered a swipe
							if (distanceY > 10) {
								// transition the state to swiping
								setStateSwiping(ev.getY());
								retValue = true;
								
							} else if (distanceX > 10) {
								// I consider this movement to be a swipe in the horizontal direction, therefore i don't care to detect this anymore
								setStateIdle();
							}
							break;
					}
					break;
			}
		}
	
		return retValue;
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		// only events handled by the state machine are consumed
		boolean retValue = false;
		
		// determine if the view has an assigned refresh listener
		if (mRefreshListener != null) 
		{
			// get the event type from the motion event
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				switch (mState) {
				case STATE_DETECTING:
				case STATE_IDLE:
					// A touch that no child takes reaches here in the idle or detecting state and starts the
					// swipe at once, with no detecting phase.
					setStateSwiping(ev.getY());
					retValue = true;
					break;
				}
				break;

			case MotionEvent.ACTION_UP:
				switch (mState) {
				case STATE_SWIPING:
					setStateIdle();
					retValue = true;
					break;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				switch (mState) 
				{
					case STATE_IDLE:
						setStateSwiping(ev.getY());
						retValue = true;
						break;
					
					case STATE_SWIPING:
						mLastY = ev.getY();
						if (mLastY <= mStartY) 
						{
							// I'm moving upward, should not enter refresh mode
							setStateIdle();
							
						} 
						else if((mLastY - mStartY) < mDragLength ) 
						{
							// call progress to refresh so the progress view updates with the finger drag length
							mRefreshListener.updateForProgressToRefresh((mLastY - mStartY) / mDragLength);

						} 
						else 
						{
							// finger drag has been long enough to enter refresh mode
							setStateRefreshing();
						}
						// Every move is consumed while swiping, including the one that cancels or
						// triggers the refresh.
						retValue = true;
						break;
					}
					break;
			}
		}
				
		return retValue;
	}
}
