/*
 * Animates a card's layout height, growing it toward a target for type 0 and shrinking it toward
 * the target for other types, and always leaving the height at the target when done. The start and
 * target heights both begin as the current height; setHeight changes only the target.
 */
package com.lorvirio.alarmmobile.android.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SlideUpDownCardAnimation extends Animation
{
	private View mView;
	private int mEndHeight;
	private int mStartHeight;
	private int mType;

    public SlideUpDownCardAnimation(View view, int duration, int type)
    {
		setDuration(duration);
		mView = view;
		mEndHeight = mView.getHeight();
                mStartHeight = mView.getHeight();
		mType = type;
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
				int theHeight = (int)(mEndHeight * interpolatedTime);

				// As in the expand case of SlideUpDownAnimation, a frame can only raise the height
				// and never reaches the target before the end.
				if (mView.getMeasuredHeight() < theHeight && theHeight < mEndHeight)
					mView.getLayoutParams().height = theHeight;
			}
			else
			{
                            // Shrinks by scaling the start height until the measured height
                            // reaches the target, then holds it: with start 300 and target 100,
                            // time 0.5 gives 150, time 0.7 gives 90, and the next frame sets 100.
                            if (mView.getMeasuredHeight() > mEndHeight)
                                mView.getLayoutParams().height = (int) (mStartHeight * (1 - interpolatedTime));
                            else
                                mView.getLayoutParams().height = mEndHeight;
			}

			mView.requestLayout();
		}
		else
		{
                    // The final frame sets the target height in either direction.
                    mView.getLayoutParams().height = mEndHeight;
                    mView.requestLayout();
		}
	}
}
