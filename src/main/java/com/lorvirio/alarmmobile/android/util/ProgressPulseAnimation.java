/*
 * Pulses one or more views through a looping fade and, when built with a progress text view, dims
 * that text while the pulse runs and brightens it again when the pulse winds down. start()
 * launches each SinglePulseAnimation and fades out each SingleFadeAnimation. stop(true) only
 * clears the running flag, so the loop finishes its current fade-out, then plays a fade back to
 * full alpha, a shrink and a grow, and calls doSingleFadeIn to restore the text. stop(false)
 * instead cancels the view's current animation, which skips that ending and the text fade-in.
 */
package com.lorvirio.alarmmobile.android.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;

public class ProgressPulseAnimation
{
	/**
	 * Holds one pulse per target view.
	 */
	private ArrayList<SinglePulseAnimation> mPulseAnimations;
	/**
	 * Stays empty when built from a view array, so start() fades nothing and doSingleFadeIn has
	 * nothing to run.
	 */
	private ArrayList<SingleFadeAnimation> mFadeAnimations;
	
	public ProgressPulseAnimation(View target, View progresText)
	{
    	mPulseAnimations = new ArrayList<SinglePulseAnimation>();
    	mPulseAnimations.add(new SinglePulseAnimation(target));
    	
    	mFadeAnimations = new ArrayList<SingleFadeAnimation>();
    	mFadeAnimations.add(new SingleFadeAnimation(progresText));
	}
	
	public ProgressPulseAnimation(View[] targets)
	{
    	mPulseAnimations = new ArrayList<SinglePulseAnimation>();
    	mFadeAnimations = new ArrayList<SingleFadeAnimation>();

    	// Each target gets its own independent pulse state.
    	for (View target : targets)
    		mPulseAnimations.add(new SinglePulseAnimation(target));
	}
	
	public void start()
	{
		for (SinglePulseAnimation anim : mPulseAnimations)
			anim.start();
		
		for (SingleFadeAnimation anim : mFadeAnimations)
			anim.fadeOut();
	}
	
	/**
	 * Reaches only the pulses; any text fade already started keeps its dimmed alpha until the
	 * pulse ending calls doSingleFadeIn.
	 */
	public void stop(boolean allowFinish)
	{
		for (SinglePulseAnimation anim : mPulseAnimations)
			anim.stop(allowFinish);
	}
	
	/**
	 * Called from a pulse's end step, so with several pulses it runs once for each pulse that
	 * winds down.
	 */
	private void doSingleFadeIn()
	{
		for (SingleFadeAnimation anim : mFadeAnimations)
			anim.fadeIn();
	}
	
	/**
	 * Runs a per-view chain of animations whose listeners start the next step, steered by two
	 * flags: mmAnimating means keep looping, and mmInterrupted means start nothing further from
	 * the fade listeners.
	 */
	private class SinglePulseAnimation
	{
		private View mmTarget;
		private AlphaAnimation mmFadeStart;
		private AlphaAnimation mmFadeOut;
		private AlphaAnimation mmFadeIn;
		private AlphaAnimation mmFadeEnd;
		private ScaleAnimation mmShrink;
		private ScaleAnimation mmGrow;
		private boolean mmAnimating;
		private boolean mmInterrupted;
		
		public SinglePulseAnimation(View target)
		{
			mmTarget = target;
			// Only the first step starts from full alpha 1.0; after that the loop runs between 0.6
			// and 0.2, at 750 ms each way, so one pulse cycle is 1.5 s.
			mmFadeStart = new AlphaAnimation(1.0F, 0.2F);
			mmFadeOut = new AlphaAnimation(0.6F, 0.2F);
			mmFadeIn = new AlphaAnimation(0.2F, 0.6F);
			mmFadeEnd = new AlphaAnimation(0.2F, 1.0F);
			// Both scales pivot on the view's centre (0.5 of its own size) and go between 1.0 and
			// 0.8.
			mmShrink = new ScaleAnimation(1.0F, 0.8F, 1.0F, 0.8F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mmGrow = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mmAnimating = false;
			mmInterrupted = false;
			
			mmFadeStart.setDuration(1500);
			mmFadeOut.setDuration(750);
			mmFadeIn.setDuration(750);
			mmFadeEnd.setDuration(1500);
			mmShrink.setDuration(750);
			mmGrow.setDuration(750);
			
			// Shared by the first fade and the looping fade-out because both end at 0.2, where the
			// loop either continues or begins its ending.
			final Animation.AnimationListener outListener = new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0)
				{
					if (!mmInterrupted)
					{
						if (mmAnimating)
							mmTarget.startAnimation(mmFadeIn);
						else
						{
							// Ending path: fade from 0.2 to 1.0 over 1500 ms, then shrink and grow
							// at 750 ms each, so the wind-down takes 3000 ms in total.
							mmTarget.startAnimation(mmFadeEnd);
							doSingleFadeIn();
						}
					}
				}
			};
			mmFadeStart.setAnimationListener(outListener);
			mmFadeOut.setAnimationListener(outListener);
			
			mmFadeIn.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0)
				{
					if (!mmInterrupted)
						mmTarget.startAnimation(mmFadeOut);
				}
			});
			
			mmFadeEnd.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0)
				{
					mmTarget.startAnimation(mmShrink);
				}
			});
			
			mmShrink.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0)
				{
					mmTarget.startAnimation(mmGrow);
				}
			});
		}
		
		public void start()
		{
			// Ignored while already pulsing or when the view is INVISIBLE or GONE.
			if (!mmAnimating && mmTarget.getVisibility() == View.VISIBLE)
			{
				mmAnimating = true;
				// Cleared so the listeners chain again after an earlier stop(false).
				mmInterrupted = false;
				mmTarget.startAnimation(mmFadeStart);
			}
		}
		
		public void stop(boolean allowFinish)
		{
			mmAnimating = false;
			if (!allowFinish)
			{
				// Set before cancelling so that any end callback fired by the cancel starts no
				// further step.
				mmInterrupted = true;
				
				if (mmTarget.getAnimation() != null)
					mmTarget.getAnimation().cancel();
				mmTarget.clearAnimation();
			}
		}
	}
	
	/**
	 * Dims a view to 0.2 alpha and brings it back to 1.0, each over 1500 ms; fill-after keeps the
	 * last alpha once a fade ends, so the text stays dim between fadeOut and fadeIn.
	 */
	private class SingleFadeAnimation
	{
		private View mmTarget;
		private AlphaAnimation mmFadeOut;
		private AlphaAnimation mmFadeIn;
		
		public SingleFadeAnimation(View target)
		{
			mmTarget = target;
			mmFadeOut = new AlphaAnimation(1.0F, 0.2F);
			mmFadeIn = new AlphaAnimation(0.2F, 1.0F);
			
			mmFadeOut.setDuration(1500);
			mmFadeOut.setFillAfter(true);
			mmFadeIn.setDuration(1500);
			mmFadeIn.setFillAfter(true);
		}
		
		public void fadeOut()
		{
			mmTarget.startAnimation(mmFadeOut);
		}
		
		public void fadeIn()
		{
			mmTarget.startAnimation(mmFadeIn);
		}
	}
}
