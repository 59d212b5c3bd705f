/*
 * Text entry field that sets the Roboto-Light.ttf typeface from FontCache in each of its three
 * constructors. Each one calls setTypeface after the superclass constructor has run, so this font
 * replaces any typeface the layout attributes applied.
 */
package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lorvirio.alarmmobile.android.util.FontCache;

public class RobotoLightEditText extends EditText {

	public RobotoLightEditText(Context context) {
		super(context);
		Typeface font = FontCache.getFont("Roboto-Light.ttf",context);
		this.setTypeface(font);
	}

	 public RobotoLightEditText(Context context, AttributeSet attrs) {
         super(context, attrs);
         Typeface font = FontCache.getFont("Roboto-Light.ttf",context);
         this.setTypeface(font);
	 }
	 
	 public RobotoLightEditText(Context context, AttributeSet attrs, int defStyle){
		 super(context, attrs, defStyle);
	     Typeface font = FontCache.getFont("Roboto-Light.ttf",context);
	 	 this.setTypeface(font);
	 }
	 
}
