/*
 * Text label in the Roboto-Light family, where the layout's textStyle picks the face. Every
 * constructor calls init. When layout attributes are given, init passes textStyle through the
 * overridden two-argument setTypeface; with no attributes, it sets the light font directly.
 */
package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.R;
import com.lorvirio.alarmmobile.android.util.FontCache;

public class RobotoLightTextView extends TextView 
{
	public RobotoLightTextView(Context context)
	{
		 super(context);
		 init(context, null);
	}

	 public RobotoLightTextView(Context context, AttributeSet attrs)
	 {
         super(context, attrs);
		 init(context, attrs);
	 }
	 
	 public RobotoLightTextView(Context context, AttributeSet attrs, int defStyle)
	 {
		 super(context, attrs, defStyle);
		 init(context, attrs);
	 }
	 
	 private void init(Context context, AttributeSet attrs)
	 {
		 if(attrs != null)
		 {
			// get the style attribute from the custom layout parameter of this view
			TypedArray attribs = context.obtainStyledAttributes(attrs, R.styleable.Android);
			// Reads android:textStyle as its integer flags, or 0 when it is absent. The value must
			// be read before recycle, since the array can't be used after that.
			int styleAttrib = attribs.getInteger(R.styleable.Android_android_textStyle, 0);
			attribs.recycle();
			
			// set our style based on the layout param
			setTypeface(null, styleAttrib);
		 }
		 else
		 {
	         Typeface font = FontCache.getFont("Roboto-Light.ttf", context);
	 	     this.setTypeface(font);
		 }
	 }

	 /**
	  * The tf argument is ignored and only the style flags choose the face. For example, 2
	  * (italic) gives Roboto-LightItalic.ttf, 3 (bold|italic) gives the default face in italic,
	  * and 0 gives Roboto-Light.ttf.
	  */
	 @Override
	 public void setTypeface(Typeface tf, int style) 
	 {
		if (style == Typeface.ITALIC)
		{
			super.setTypeface(FontCache.getFont("Roboto-LightItalic.ttf", this.getContext()));
		}
		else if (style == Typeface.BOLD)
		{
			super.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		}
		else if (style == Typeface.BOLD_ITALIC)
		{
			super.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
		}
		else
		{
			super.setTypeface(FontCache.getFont("Roboto-Light.ttf", this.getContext()));
		}
	 }
}
