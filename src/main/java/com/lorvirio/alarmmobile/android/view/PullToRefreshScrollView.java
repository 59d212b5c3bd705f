package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.lorvirio.alarmmobile.android.util.PullToRefreshListener;

/**
 * A scroll view with pull-to-refresh and swipe start and end callbacks. It has no detecting state:
 * a touch at scroll position 0 starts swiping at once.
 */
public class PullToRefreshScrollView extends ScrollView implements PullToRefreshView 
{
	private static final int STATE_IDLE = 0;
	private static final int STATE_SWIPING = 2;
	private static final int STATE_REFRESHING = 3;
	private int mState;
	private PullToRefreshListener mRefreshListener;
	/**
	 * Optional. It is notified once per gesture when movement starts and when the finger lifts.
	 */
	private SwipeListener mSwipeListener;
	private float mStartY;
	private float mLastY;
	private float mDragLength;
	/**
	 * mDistanceX and mDistanceY hold the total path length moved on each axis since the down
	 * event. mLastX and mLastY2 hold the previous point used to add to them.
	 */
	private float mDistanceX;
	private float mDistanceY;
	private float mLastX;
	private float mLastY2;
	private boolean mSwiping;

	public static interface SwipeListener
	{
		public void onSwipeStart();
		public void onSwipeEnd();
	}

	// *********************************************************************************************
	// construction
	// *********************************************************************************************
	public PullToRefreshScrollView(Context context) 
	{
		super(context);
		init();
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs, int defStyle) 
	{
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
		mSwipeListener = null;
		mSwiping = false;

		// set the length that the user will need to drag the scrollview to enter refresh mode
		mDragLength = getResources().getDisplayMetrics().heightPixels * 0.35f;
		
		// disable overscroll modes
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	// *********************************************************************************************
	// public interface functions 
	// *********************************************************************************************
	public void setOnRefreshListener(PullToRefreshListener listener) { mRefreshListener = listener; }
	public void setOnSwipeListener(SwipeListener listener) { mSwipeListener = listener; }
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

	@Override
	public boolean canScrollVertically(int direction) 
	{
		// Always reports that it can scroll in both directions, even at the edges or with content
		// that fits.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		boolean consumed = false;
		
		// determine if the view has an assigned refresh listener
		if (mRefreshListener != null) 
		{
			// get the event type from the motion event
			switch (ev.getActionMasked()) 
			{
				case MotionEvent.ACTION_DOWN:
					// The totals are reset on every down event, so the horizontal check covers
					// only the current gesture.
					mDistanceY = 0;
					mDistanceX = 0;
					mLastX = ev.getX();
					mLastY2 = ev.getY();
					
					switch (mState) 
					{
						case STATE_IDLE:
							if(getScrollY() == 0)
								setStateSwiping(ev.getY());
							break;
					}
					break;
	
				case MotionEvent.ACTION_UP:
					switch (mState) 
					{
						case STATE_SWIPING:
							setStateIdle();
							break;
					}
					
					// check the swiping flag to make sure our state is still correct after this event
					if(mSwiping == true)
					{
						mSwiping = false;
						
						// notify the listener that we are done swiping
						if(mSwipeListener != null)
							mSwipeListener.onSwipeEnd();
					}
					break;
	
				case MotionEvent.ACTION_MOVE:
				{
					// if we are swiping more horizontally than vertically, do not enter swipe detection mode
					if(swipingMoreHorizontalThanVertical(ev))
					{
						// reset our swiping values and do not pass the event on
						if(mState != STATE_REFRESHING)
							setStateIdle();
						return consumed;
					}
					
					switch (mState) 
					{
						case STATE_IDLE:
							if(this.getScrollY() == 0)
								setStateSwiping(ev.getY());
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
							break;
					}
					
					// check the swiping flag to make sure our state is still correct after this event
					if(mSwiping == false)
					{
						mSwiping = true;

						// notify the listener that we are swiping
						if(mSwipeListener != null)
							mSwipeListener.onSwipeStart();
					}
				}
				break;
			}
		}

		// call the super method to process the touch event as normal
		consumed = super.onTouchEvent(ev);
		
		return consumed;
	}
	
	/**
	 * This has side effects: it adds to the distance totals and moves the last point. It must be
	 * called exactly once per move event.
	 */
	private boolean swipingMoreHorizontalThanVertical(MotionEvent ev)
	{
		float x = ev.getX();
		float y = ev.getY();
		
		// add to the total x and y distances this event has seen and save off these X and Y's as the last coordinates seen
		mDistanceX += Math.abs(x - mLastX);
		mDistanceY += Math.abs(y - mLastY2);
		mLastX = x;
		mLastY2 = y;
		
		// return boolean comparing our currently computed distance values
		return (mDistanceX > mDistanceY);
	}
}
