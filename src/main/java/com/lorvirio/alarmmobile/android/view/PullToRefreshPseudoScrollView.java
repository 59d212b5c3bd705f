package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvirio.alarmmobile.android.util.PullToRefreshListener;

import java.util.ArrayList;

/**
 * A list that shows one supplied view as its only row. This gives a single child list scrolling
 * together with pull-to-refresh.
 */
public class PullToRefreshPseudoScrollView extends ListView implements PullToRefreshView 
{
	private static final int STATE_IDLE = 0;
	private static final int STATE_DETECTING = 1;
	private static final int STATE_SWIPING = 2;
	private static final int STATE_REFRESHING = 3;
	private ArrayList<View> mChildren;
	private PseudoListViewAdapter mAdapter;
	private PullToRefreshListener mRefreshListener;
	private int mState;
	private float mStartX;
	private float mStartY;
	private float mLastY;
	private float mDragLength;

	/**
	 * The adapter count follows the children list, which setChild keeps at no more than one entry.
	 */
	private class PseudoListViewAdapter extends ArrayAdapter<View>
	{
		public PseudoListViewAdapter(Context context, ArrayList<View> children) {
			super(context, 0, children);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Always returns the first child and ignores the position and the recycled view.
			return mChildren.get(0);
		}
	}

	public PullToRefreshPseudoScrollView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshPseudoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshPseudoScrollView(Context context, AttributeSet attrs, int defStyle) {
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

		// create children list and our adapter array
		mChildren = new ArrayList<View>();
		mAdapter = new PseudoListViewAdapter(getContext(), mChildren);
		setAdapter(mAdapter);
		
		// disable overscroll modes
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		// With one row there is nothing to divide, so the divider height is zero.
		setDividerHeight(0);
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

	// **********************************************************************************
	// setChild
	//
	// takes the view passed in and adds it to the list of views so they can be rendered out
	// these are static views within the scrollview parent and aren't really part of the list itself
	// **********************************************************************************
	public void setChild(View child)
	{
		// remove any children already in the list and add our new view
		mChildren.clear();
		mChildren.add(child);

		// notify the adapter that our list of children have changed
		mAdapter.notifyDataSetChanged();
	}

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
		// Unlike the other versions, this throws if setChild has not been called, because the list
		// is empty.
		return mChildren.get(0).getTop() == 0;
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
					// A pull is only tracked when the single child's top is flush with the view's
					// top.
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
