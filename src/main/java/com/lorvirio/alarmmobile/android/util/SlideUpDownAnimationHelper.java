/*
 * Toggles a view between collapsed and expanded with SlideUpDownAnimation, optionally rotating a
 * glyph and scrolling a container. Each call reads mExpanded to choose a direction, makes the
 * toggle buttons unclickable, starts the slide and the rotation, and after the same duration posts
 * a runnable that flips mExpanded and makes the buttons clickable again. The flag therefore
 * changes only after that delay. setExpanded lets callers match the flag to how the view is first
 * laid out.
 */
package com.lorvirio.alarmmobile.android.util;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class SlideUpDownAnimationHelper
{
    private View mTarget;
    private View mViewContainer;
    private ScrollView mScrollView;
    private Animation.AnimationListener mOpenListener;
    private Animation.AnimationListener mCloseListener;
    private ArrayList<View> mToggleButtons;
    private TextView mToggleButtonGlyph;
    private boolean mExpanded;
    /**
     * Posts to the looper of the thread that builds the helper, so it must be built on a thread
     * with a Looper, such as the UI thread.
     */
    private Handler mHandler;
    /**
     * Passed to every slide. It stays 0 until setHeight is called, and it replaces the height the
     * slide measured for itself.
     */
    private int mHeight;

	public SlideUpDownAnimationHelper(View target, View toggleButton, TextView toggleButtonGlyph)
	{
		this(target, new View[] {toggleButton}, toggleButtonGlyph);
	}
	
    /**
     * The scroll view and container are used only by expand slides.
     */
    public SlideUpDownAnimationHelper(View target, View toggleButton, TextView toggleButtonGlyph, ScrollView scrollView, View viewContainer)
    {
        this(target, new View[] {toggleButton}, toggleButtonGlyph);
        mScrollView = scrollView;
        mViewContainer = viewContainer;
    }
	
	public SlideUpDownAnimationHelper(View target, View[] toggleButtons, TextView toggleButtonGlyph)
	{
		mTarget = target;
		mToggleButtons = new ArrayList<View>();
		Collections.addAll(mToggleButtons, toggleButtons);
		mToggleButtonGlyph = toggleButtonGlyph;
		mExpanded = false;
		mHandler = new Handler();
	}

	public void performAnimation()
	{
		performAnimation(500);
	}
	
	public void performAnimation(int duration)
	{
		toggleButtons(false);
		
		if (mExpanded)
		{
			// Type 1 collapses the view, which ends GONE.
			SlideUpDownAnimation slide = new SlideUpDownAnimation(mTarget, duration, 1);
			if (mCloseListener != null)
			{
				slide.setAnimationListener(mCloseListener);
			}
			
            slide.setHeight(mHeight);
			mTarget.startAnimation(slide);
			
			if (mToggleButtonGlyph != null)
			{
				// The glyph turns 180 to 360 on collapse and 360 to 180 on expand; fill-after
				// holds the final angle.
				Animation rotate = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(duration);
				rotate.setFillAfter(true);
				mToggleButtonGlyph.startAnimation(rotate);
			}
			
			// The state flips after a fixed delay equal to the duration, independent of the
			// listener set on the slide.
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mExpanded = false;
					toggleButtons(true);
				}
			}, duration);
		}
		else
		{
			SlideUpDownAnimation slide = new SlideUpDownAnimation(mTarget, duration, 0, mScrollView, mViewContainer);
			if (mOpenListener != null)
			{
				slide.setAnimationListener(mOpenListener);
			}
            
            slide.setHeight(mHeight);
			mTarget.startAnimation(slide);
			
			if (mToggleButtonGlyph != null)
			{
				Animation rotate = new RotateAnimation(360, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(duration);
				rotate.setFillAfter(true);
				mToggleButtonGlyph.startAnimation(rotate);
			}
			
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mExpanded = true;
					toggleButtons(true);
				}
			}, duration);
		}
	}
	
	public void setOpenAnimationListener(Animation.AnimationListener listener)
	{
		mOpenListener = listener;
	}
	
	public void setCloseAnimationListener(Animation.AnimationListener listener)
	{
		mCloseListener = listener;
	}
	
	public boolean isExpanded()
	{
		return mExpanded;
	}

	public void setExpanded(boolean expanded)
	{
		mExpanded = expanded;
	}
	
	public void setHeight(int height)
	{
		mHeight = height;
	}
	
	private void toggleButtons(boolean enable)
	{
		for (View v : mToggleButtons)
		{
			v.setClickable(enable);
		}
	}
}
