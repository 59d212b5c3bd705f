/*
 * Shows and hides a dropdown menu over a shadow overlay by sliding the menu, fading the overlay
 * between alpha 0 and 0.5 and rotating an optional glyph, all over 500 ms. performAnimation does
 * nothing while mAnimating is set. Otherwise it picks show or hide from mShowing, makes the toggle
 * buttons unclickable, and posts a runnable 500 ms later that flips mShowing, sets visibility and
 * clickability, makes the buttons clickable again and clears mAnimating. The slide and rotate
 * builders read mShowing, so they are called before that delayed flip. hide() goes straight to the
 * hidden state with zero-length animations and leaves mAnimating alone.
 */
package com.lorvirio.alarmmobile.android.util;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class SlidingDropdownAnimationHelper
{
    private View mDropdownMenu;
    private View mShadowOverlay;
    private ArrayList<View> mToggleButtons;
    private TextView mToggleButtonGlyph;
    private Handler mHandler;
    private boolean mShowing;
    private boolean mAnimating;
    /**
     * A value of 1 slides the menu in from below; 0 and any other value drop it from above.
     */
    private int mAnimationDirection;

	public SlidingDropdownAnimationHelper(View dropdownMenu, View shadowOverlay, View toggleButton, TextView toggleButtonGlyph)
	{
		this(dropdownMenu, shadowOverlay, toggleButton, toggleButtonGlyph, 0);
	}
	
	public SlidingDropdownAnimationHelper(View dropdownMenu, View shadowOverlay, View toggleButton, TextView toggleButtonGlyph, int animationDirection)
	{
		this(dropdownMenu, shadowOverlay, new View[] {toggleButton}, toggleButtonGlyph, animationDirection);
	}
	
	public SlidingDropdownAnimationHelper(View dropdownMenu, View shadowOverlay, View[] toggleButtons, TextView toggleButtonGlyph, int animationDirection)
	{
		mDropdownMenu = dropdownMenu;
		mShadowOverlay = shadowOverlay;
		mToggleButtons = new ArrayList<View>();
		Collections.addAll(mToggleButtons, toggleButtons);
		mToggleButtonGlyph = toggleButtonGlyph;
		mAnimationDirection = animationDirection;
		mShowing = false;
		mAnimating = false;
		mHandler = new Handler();
	}
	
	public void performAnimation()
	{
		// This guard rejects calls made during the 500 ms window, before the posted runnable
		// clears the flag.
		if (!mAnimating)
		{
			mAnimating = true;
			toggleButtons(false);
			
	        if (mShowing)
	        {
	            Animation slide = getSlideAnimation();
	            slide.setDuration(500);
	            
	            // Fill-after holds the overlay at alpha 0 once the fade ends, until the runnable
	            // makes it INVISIBLE.
	            Animation fade = new AlphaAnimation(0.5f, 0.0f);
	            fade.setDuration(500);
	            fade.setFillAfter(true);
	            
	            mDropdownMenu.startAnimation(slide);
	            mShadowOverlay.startAnimation(fade);
	            
		        if (mToggleButtonGlyph != null)
		        {
		        	Animation rotate = getRotateAnimation();
		        	rotate.setDuration(500);
		        	rotate.setFillAfter(true);
		            mToggleButtonGlyph.startAnimation(rotate);
		        }
		        
				// Visibility is changed only after the delay, so the slide and fade stay on screen
				// until they finish.
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mShowing = false;
						mDropdownMenu.setVisibility(View.INVISIBLE);
						mDropdownMenu.setClickable(false);
						mShadowOverlay.setVisibility(View.INVISIBLE);
						mShadowOverlay.setClickable(false);
			            toggleButtons(true);
			            mAnimating = false;
					}
				}, 500);
	        }
	        else
	        {
	            Animation slide = getSlideAnimation();
	            slide.setDuration(500);
	            
	            Animation fade = new AlphaAnimation(0.0f, 0.5f);
	            fade.setDuration(500);
	            fade.setFillAfter(true);
	            
	            mDropdownMenu.startAnimation(slide);
	            // The menu is made visible as its slide starts, so it is seen from the first
	            // frame. The overlay becomes clickable at once, while the menu becomes clickable
	            // only after 500 ms.
	            mDropdownMenu.setVisibility(View.VISIBLE);
	            mShadowOverlay.startAnimation(fade);
	            mShadowOverlay.setVisibility(View.VISIBLE);
	            mShadowOverlay.setClickable(true);
	            
	            if (mToggleButtonGlyph != null)
	            {
		        	Animation rotate = getRotateAnimation();
		        	rotate.setDuration(500);
		        	rotate.setFillAfter(true);
		            mToggleButtonGlyph.startAnimation(rotate);
	            }
	            
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mShowing = true;
						mDropdownMenu.setClickable(true);
			            toggleButtons(true);
			            mAnimating = false;
					}
				}, 500);
	        }
		}
	}
	
	public boolean isDropdownShowing()
	{
		return mShowing;
	}
	
	public boolean isAnimating()
	{
		return mAnimating;
	}
	
	/**
	 * Applies the hidden state at once, with no delay. A runnable already posted by
	 * performAnimation still runs later and applies its own state.
	 */
	public void hide()
	{
		mDropdownMenu.setVisibility(View.INVISIBLE);
		mDropdownMenu.setClickable(false);
		
        // This zero-duration, fill-after animation at alpha 0 takes the place of the 0.5 alpha
        // held after a show.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 0.0f);
        anim.setDuration(0);
        anim.setFillAfter(true);
        
		mShadowOverlay.startAnimation(anim);
		mShadowOverlay.setVisibility(View.INVISIBLE);
		mShadowOverlay.setClickable(false);
		
        if (mToggleButtonGlyph != null)
        {
        	// Built while mShowing still holds its old value, so from a showing menu the glyph
        	// snaps to its closed angle: 360 for direction 0, 0 for direction 1.
        	Animation rotate = getRotateAnimation();
        	rotate.setDuration(0);
        	rotate.setFillAfter(true);
            mToggleButtonGlyph.startAnimation(rotate);
        }
		
		mShowing = false;
        toggleButtons(true);
	}
	
	private void toggleButtons(boolean enable)
	{
		for (View v : mToggleButtons)
		{
			v.setClickable(enable);
		}
	}
	
	/**
	 * Offsets are fractions of the menu's own height. For direction 0, a 300 px menu enters from
	 * 300 px above and leaves by moving up 300 px; direction 1 does the same from below.
	 */
	private Animation getSlideAnimation()
	{
		Animation animation;
		
		switch (mAnimationDirection)
		{
			case 1: /* slides in from below */
				animation = mShowing
						? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1)
						: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
				break;
			
			case 0: /* drops down from above */
			default:
				animation = mShowing
						? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1)
						: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
				break;
		}
		
		return animation;
	}
	
	/**
	 * Direction 0 turns 360 to 180 when showing and 180 to 360 when hiding; direction 1 uses 0 to
	 * 180 and 180 to 0.
	 */
	private Animation getRotateAnimation()
	{
		Animation animation;
		
		switch (mAnimationDirection)
		{
			case 1:
	        	animation = mShowing
	        			? new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
	        			: new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				break;
				
			case 0:
			default:
	        	animation = mShowing
	        			? new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
	        			: new RotateAnimation(360, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				break;
		}
		
		return animation;
	}
}
