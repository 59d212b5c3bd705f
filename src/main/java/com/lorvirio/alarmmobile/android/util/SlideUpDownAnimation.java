/*
 * Animates a view's layout height, expanding it for type 0 and collapsing it for any other type,
 * by setting its layout params on each frame and requesting layout. The constructor takes the
 * view's current height as the target, sets the starting height and makes the view visible;
 * setHeight can replace the target before the animation starts. At the end, an expand leaves the
 * height as WRAP_CONTENT and a collapse sets the view to GONE. When given a scroll view and a
 * container, each expand frame also scrolls so the container's bottom comes into view.
 */
package com.lorvirio.alarmmobile.android.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class SlideUpDownAnimation extends Animation
{
	private View mView;
	private int mEndHeight;
	private int mStartHeight;
	private int mType;
	private boolean mForCard = false;
	private ScrollView mScrollView;
	private View mViewContainer;

    public SlideUpDownAnimation(View view, int duration, int type)
    {
		setDuration(duration);
		mView = view;
		// Read before the layout params change below, so for a collapse this is the height the
		// view currently shows.
		mEndHeight = mView.getHeight();
		mType = type;
		// An expand starts from 1 px; a collapse starts from the view's natural WRAP_CONTENT
		// height.
		if (mType == 0)
			view.getLayoutParams().height = 1;
		else
			view.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		view.setVisibility(View.VISIBLE);
    }
    
    public SlideUpDownAnimation(View view, int duration, int type, ScrollView scrollview, View viewContainer)
    {
		setDuration(duration);
		mView = view;
		mEndHeight = mView.getHeight();
		mScrollView = scrollview;
		mViewContainer = viewContainer;
		mType = type;
		if (mType == 0)
			view.getLayoutParams().height = 1;
		else
			view.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		view.setVisibility(View.VISIBLE);
    }
    
    public void setHeight(int height)
    {
    	mEndHeight = height;
    }

	// Do your thing to your view, by applying the transformation.
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation)
	{
		super.applyTransformation(interpolatedTime, transformation);

		if (interpolatedTime < 1.0f)
		{
			if (mType == 0)
			{
				// For example, a target of 200 at interpolated time 0.25 gives 50.
				int theHeight = (int)(mEndHeight * interpolatedTime);

				if (mScrollView != null && mViewContainer != null)
				{
					// Runs later on the scroll view's queue instead of inside the transformation
					// callback.
					mScrollView.post(new Runnable() {

						@Override
						public void run()
						{
							// Scrolls only downward, and only when the container's bottom lies
							// below the visible part of the scroll view.
							if ((mViewContainer.getBottom() - mScrollView.getMeasuredHeight()) > mScrollView.getScrollY())
								mScrollView.scrollTo(0, mViewContainer.getBottom() - mScrollView.getMeasuredHeight());
						}
						
					});

				}
				
				// Applied only when the value exceeds the current measured height and stays below
				// the target, so an expand frame never shrinks the view.
				if (mView.getMeasuredHeight() < theHeight && theHeight < mEndHeight)
					mView.getLayoutParams().height = theHeight;
			}
			else
			{
				if (mForCard)
				{
					if (mView.getMeasuredHeight() > mEndHeight)
						mView.getLayoutParams().height = (int) (mStartHeight * (1 - interpolatedTime));
					else
						mView.getLayoutParams().height = mEndHeight;
				}
				else
					mView.getLayoutParams().height = (int) (mEndHeight * (1 - interpolatedTime));
			}

			mView.requestLayout();
		}
		else
		{
			if (mType == 0 && !mForCard)
			{
				mView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				mView.requestLayout();
			}
			else if (mForCard)
			{
				mView.getLayoutParams().height = mEndHeight;
				mView.requestLayout();
			}
			else
				mView.setVisibility(View.GONE);
		}
	}
}
