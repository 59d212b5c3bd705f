/*
 * A TextView that replaces the requested text style with its own font choices. Normal and italic
 * text use light font assets fetched through FontCache, while bold and bold-italic fall back to
 * the platform default typeface. Every constructor ends in init. With XML attributes, init sends
 * the textStyle through the overridden setTypeface; with none, it applies the light font directly.
 */
package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.R;
import com.lorvirio.alarmmobile.android.util.FontCache;

public class AlarmTextView extends TextView
{

    public AlarmTextView(Context context)
    {
        super(context);
        init(context, null);
    }

    public AlarmTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public AlarmTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        if (attrs != null)
        {
            // Only textStyle is read. A missing attribute yields 0, which is Typeface.NORMAL, so
            // the override below picks the light font.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Android);
            int textStyle = a.getInteger(R.styleable.Android_android_textStyle, 0);
            a.recycle();
            setTypeface(null, textStyle);
        }
        else
        {
            setTypeface(FontCache.getFont("Roboto-Light.ttf", context));
        }
    }

    /**
     * The tf argument is ignored and only style picks the font, so BOLD gives the default typeface
     * at normal weight and BOLD_ITALIC gives the default italic.
     */
    @Override
    public void setTypeface(Typeface tf, int style)
    {
        if (style == Typeface.ITALIC)
        {
            super.setTypeface(FontCache.getFont("Roboto-LightItalic.ttf", getContext()));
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
            super.setTypeface(FontCache.getFont("Roboto-Light.ttf", getContext()));
        }
    }
}
