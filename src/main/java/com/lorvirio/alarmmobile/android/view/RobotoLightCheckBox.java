/*
 * A CheckBox whose three constructors each run the matching superclass constructor and then set
 * the Roboto-Light typeface taken from FontCache with the given context. Every inflation path ends
 * with that font.
 */
package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.lorvirio.alarmmobile.android.util.FontCache;

/**
 * A CheckBox that always uses the Roboto-Light font from FontCache, whichever constructor is
 * used.
 */
public class RobotoLightCheckBox extends CheckBox {

    public RobotoLightCheckBox(Context context) {
        super(context);
        // The font is fetched and set only after super returns, so the constructor's last step
        // decides the typeface.
        Typeface font = FontCache.getFont("Roboto-Light.ttf", context);
        this.setTypeface(font);
    }

    public RobotoLightCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = FontCache.getFont("Roboto-Light.ttf", context);
        this.setTypeface(font);
    }

    public RobotoLightCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface font = FontCache.getFont("Roboto-Light.ttf", context);
        // This replaces any typeface set by the style or attributes passed to the superclass.
        this.setTypeface(font);
    }
}
