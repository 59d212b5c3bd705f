/*
 * Pulses a map marker by chaining two 750 ms alpha animations, fading from 1.0 to 0.3 and back,
 * each starting the other when it ends. The flag set by startAnimation keeps the loop going;
 * stopAnimation only clears it, so the current cycle finishes and the marker ends at full alpha.
 */
package com.lorvirio.alarmmobile.android.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import com.google.android.gms.maps.model.Marker;

public class MarkerPulseAnimation
{
	private ObjectAnimator mFadeOutAnimation;
	private ObjectAnimator mFadeInAnimation;
	private boolean mAnimating;
	
	public MarkerPulseAnimation(Marker marker)
	{
		// The property name alpha makes ObjectAnimator call the marker's setAlpha on each frame.
		mFadeOutAnimation = ObjectAnimator.ofFloat(marker, "alpha", 1.0f, 0.3f);
		mFadeOutAnimation.setDuration(750);
		mFadeOutAnimation.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				mFadeInAnimation.start();
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
		
		mFadeInAnimation = ObjectAnimator.ofFloat(marker, "alpha", 0.3f, 1.0f);
		mFadeInAnimation.setDuration(750);
		mFadeInAnimation.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (mAnimating)
				{
					mFadeOutAnimation.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
	}
	
	public void startAnimation()
	{
		if (!mAnimating)
		{
			mAnimating = true;
			mFadeOutAnimation.start();
		}
	}
	
	/**
	 * Cancels nothing: a fade-out in progress still triggers the fade-in, which then ends the
	 * loop.
	 */
	public void stopAnimation()
	{
		mAnimating = false;
	}
}
