package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lorvirio.alarmmobile.android.util.PullToRefreshListener;

/**
 * Pull-to-refresh list. It is the same state machine as the grid version, and the list still
 * scrolls through the superclass.
 */
public class PullToRefreshListView extends ListView implements PullToRefreshView 
{
	/**
	 * Refreshing blocks new pulls until refreshFinished is called.
	 */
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

	// *********************************************************************************************
	// construction
	// *********************************************************************************************
	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}
	
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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

		// set the length that the user will need to drag the listview to enter refresh mode
		mDragLength = getResources().getDisplayMetrics().heightPixels * 0.35f;
		
		// disable overscroll modes
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	// *********************************************************************************************
	// public interface functions 
	// *********************************************************************************************
	public void setOnRefreshListener(PullToRefreshListener listener) { mRefreshListener = listener; }
	/**
	 * This only sets the state. The listener is not notified.
	 */
	public void setRefreshing() { mState = STATE_REFRESHING; }
	public void refreshFinished() { mState = STATE_IDLE; }

	// *********************************************************************************************
	// functions that run the state machine
	// *********************************************************************************************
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
	
	private boolean isScrolledToTop()
	{
		// An empty list counts as being at the top. Otherwise the first row must be visible and
		// its top must be 0.
		return getChildCount() <= 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		// determine if the view has an assigned refresh listener
		if (mRefreshListener != null) 
		{
			// get the event type from the motion event
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				switch (mState) {
				case STATE_IDLE:
					// A pull is only tracked when it begins at the top of the list.
					if(isScrolledToTop())
						setStateDetecting(ev.getX(), ev.getY());
					break;
				}
				break;

			case MotionEvent.ACTION_UP:
				switch (mState) {
				case STATE_DETECTING:
				case STATE_SWIPING:
					setStateIdle();
					break;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				switch (mState) 
				{
					case STATE_IDLE:
						if(isScrolledToTop())
							setStateDetecting(ev.getX(), ev.getY());
						break;
					case STATE_DETECTING:
						// compute the pixel drag of the user's finger in this event
						float distanceX = Math.abs(mStartX - ev.getX());
						float distanceY = Math.abs(mStartY - ev.getY());

						// determine if the pixel drag in the 'Y' direction is well enough past the 'X' pixel drag for the movement to be considered a swipe
						if (distanceY > 10) {
							// transition the state to swiping
							setStateSwiping(ev.getY());

						} else if (distanceX > 10) {
							// I consider this movement to be a swipe in the horizontal direction, therefore i don't care to detect this anymore
							setStateIdle();
						}
						break;

					case STATE_SWIPING:
						mLastY = ev.getY();
						// Moving back to or above the start cancels the pull and resets progress.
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
						break;
					}
					break;
			}
		}

		// call the super method to process the touch event as normal
		return super.onTouchEvent(ev);
	}
}
