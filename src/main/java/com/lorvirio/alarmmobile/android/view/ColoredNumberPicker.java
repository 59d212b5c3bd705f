/*
 * A NumberPicker that tints its selection divider with a chosen color. setColor stores the color
 * and calls brand. brand finds NumberPicker's private mSelectionDivider field by reflection and
 * replaces it with a white divider drawable multiplied by that color.
 */
package com.lorvirio.alarmmobile.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.lorvirio.alarmmobile.android.vivint.R;

import java.lang.reflect.Field;

public class ColoredNumberPicker extends NumberPicker {

    private int mBrandingColor;

    @SuppressLint("NewApi")
    public ColoredNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void brand() {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();

        for (Field pf : pickerFields) {
            // Only the first field with this name is replaced, then the loop stops. If no field
            // matches, nothing changes.
            if (pf.getName().equals("mSelectionDivider")) {
                Drawable mDrawable = getResources().getDrawable(R.drawable.np_numberpicker_selection_divider_white);
                mDrawable.setColorFilter(mBrandingColor, PorterDuff.Mode.MULTIPLY);
                pf.setAccessible(true);

                try {
                    // Errors from the reflective set are printed and swallowed, which leaves the
                    // previous divider in place.
                    pf.set(this, mDrawable);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    public void setColor(int color) {
        // The color must be stored before brand runs, because brand reads mBrandingColor.
        mBrandingColor = color;
        brand();
    }

}
