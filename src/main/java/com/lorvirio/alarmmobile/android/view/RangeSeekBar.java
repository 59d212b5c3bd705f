/*
 * Draws a horizontal range slider and turns touches into a lower and an upper value, kept as
 * positions from 0 to 1. valueToNormalized maps caller values to positions. normalizedToRawValue
 * maps positions back to values, rounding to the bar's unit, and labels and getters both read
 * through it. On ACTION_DOWN a touch picks a thumb. Each later event moves that thumb by snapping
 * the touch to the nearest allowed value and clamping it against the other thumb. Range, unit and
 * colours are plain fields, so their setters only store the value and invalidate.
 */
package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.Locale;

/**
 * A slider with a lower and an upper thumb on one range (the thermostat settings use it for the
 * set-point pairs and for single values).
 *
 * The bar shows only the upper thumb until setSelectedMinValue is called: single-value bars set
 * and read only the max value, and their min value stays at the lower bound. The selected values
 * always stay within the range, and the lower one never passes the upper one. Values move in
 * whole units for Integer bars and in half units after setHalf(true); the label above a thumb
 * shows the value times the step value (setStepValue), for bars that count in steps.
 *
 * The values change while the thumb is dragged, so an OnTouchListener that reads them on
 * ACTION_UP (before this view handles that event) gets the final values.
 *
 * @param <T> Integer, Float or Double; the type of the values given to setRangeValues
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Sizes in dp and sp, converted to pixels once in init for the screen density.
     */
    private static final float THUMB_RADIUS_DP = 10f;
    private static final float PRESSED_THUMB_RADIUS_DP = 12f;
    private static final float LINE_HEIGHT_DP = 4f;
    private static final float TEXT_SIZE_SP = 14f;
    private static final float TEXT_GAP_DP = 4f;
    private static final float DEFAULT_WIDTH_DP = 200f;

    /**
     * Alpha used for every part of the bar while the view is disabled.
     */
    private static final int DISABLED_ALPHA = 0x60;

    /**
     * Colour of the unselected part of the bar.
     */
    private static final int LINE_COLOR = Color.LTGRAY;

    /**
     * Identifies the dragged thumb; mPressedThumb is null between touches.
     */
    private enum Thumb {
        MIN, MAX
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The boxed bounds keep the value type, which decides rounding and the boxing of returned
     * values; the double copies below are used for the arithmetic.
     */
    private T mAbsoluteMinValue;
    private T mAbsoluteMaxValue;
    private double mAbsoluteMin;
    private double mAbsoluteMax;

    /**
     * Thumb positions from 0 (lower bound) to 1 (upper bound).
     */
    private double mNormalizedMinValue = 0d;
    private double mNormalizedMaxValue = 1d;

    /**
     * True until setSelectedMinValue first runs; nothing in this class sets it back to true.
     */
    private boolean mSingleThumb = true;
    private boolean mHalf = false;
    /**
     * Scales only the labels; the getters return the unscaled value.
     */
    private int mStepValue = 1;

    private int mColor = Color.DKGRAY;
    private int mTextColor = Color.BLACK;

    private Thumb mPressedThumb = null;

    /**
     * Pixel sizes, filled in by init before any measure or draw.
     */
    private float mThumbRadius;
    private float mPressedThumbRadius;
    private float mLineHeight;
    private float mTextGap;
    private float mDefaultWidth;

    public RangeSeekBar(Context context) {
        super(context);
        init(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressWarnings("unchecked")
    private void init(Context context) {
        // Every size is converted before the default Integer range of 0 to 100 is set at the end,
        // so an inflated bar works as an Integer bar until the caller sets its own range.
        mThumbRadius = dpToPx(context, THUMB_RADIUS_DP);
        mPressedThumbRadius = dpToPx(context, PRESSED_THUMB_RADIUS_DP);
        mLineHeight = dpToPx(context, LINE_HEIGHT_DP);
        mTextGap = dpToPx(context, TEXT_GAP_DP);
        mDefaultWidth = dpToPx(context, DEFAULT_WIDTH_DP);

        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);

        // An inflated bar has no range until the code sets one.
        setRangeValues((T) Integer.valueOf(0), (T) Integer.valueOf(100));
    }

    private static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Sets the bounds. The thumbs keep their relative positions, so set the selected values
     * afterwards.
     */
    public void setRangeValues(T minValue, T maxValue) {
        // The value type is taken from minValue; maxValue is read only through doubleValue.
        if (!(minValue instanceof Integer || minValue instanceof Float || minValue instanceof Double)) {
            throw new IllegalArgumentException("Unsupported range value type: " + minValue.getClass().getName());
        }

        mAbsoluteMinValue = minValue;
        mAbsoluteMaxValue = maxValue;
        // Positions are not rescaled, so a thumb at 0.5 stays in the middle and its value changes
        // with the new bounds.
        mAbsoluteMin = minValue.doubleValue();
        mAbsoluteMax = maxValue.doubleValue();

        invalidate();
    }

    /**
     * Sets the lower value (clamped to the range and to the upper value) and shows the lower
     * thumb.
     */
    public void setSelectedMinValue(T value) {
        mSingleThumb = false;
        // With two thumbs the min is clamped to the current max, so order matters: with max at 50,
        // setting min to 70 gives 50, so set the max first when raising both.
        setNormalizedMinValue(valueToNormalized(value.doubleValue()));
    }

    /**
     * Sets the upper value, clamped to the range and, with two thumbs, to the lower value.
     */
    public void setSelectedMaxValue(T value) {
        setNormalizedMaxValue(valueToNormalized(value.doubleValue()));
    }

    public T getSelectedMinValue() {
        // A single-thumb bar always reports the lower bound as its min.
        return normalizedToValue(mSingleThumb ? 0d : mNormalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(mNormalizedMaxValue);
    }

    /**
     * Colour of the thumbs and of the selected part of the bar.
     */
    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    /**
     * Colour of the value labels.
     */
    public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    /**
     * With half on, the values move in steps of 0.5 and the labels show one decimal.
     */
    public void setHalf(boolean half) {
        mHalf = half;
        invalidate();
    }

    /**
     * For a bar that counts in steps: the labels show the value times this step.
     */
    public void setStepValue(int stepValue) {
        mStepValue = stepValue;
        invalidate();
    }

    private void setNormalizedMinValue(double value) {
        // Example: with max at 0.6, a request for 0.8 leaves min at 0.6.
        mNormalizedMinValue = Math.max(0d, Math.min(value, mNormalizedMaxValue));
        invalidate();
    }

    private void setNormalizedMaxValue(double value) {
        // A single-thumb max can go down to 0 whatever the hidden min position is.
        final double lowest = mSingleThumb ? 0d : mNormalizedMinValue;
        mNormalizedMaxValue = Math.min(1d, Math.max(value, lowest));
        invalidate();
    }

    private double valueToNormalized(double value) {
        final double range = mAbsoluteMax - mAbsoluteMin;
        // Equal or reversed bounds map every value to position 0.
        if (range <= 0d) {
            return 0d;
        }
        // Example: bounds 16 and 30 put 23 at (23 - 16) / 14 = 0.5; values outside the bounds
        // clamp to 0 or 1.
        return Math.max(0d, Math.min(1d, (value - mAbsoluteMin) / range));
    }

    /**
     * The value at a position, rounded to the bar's unit and kept within the range.
     */
    private double normalizedToRawValue(double normalized) {
        // Example: bounds 16 and 30 at 0.53 give 23.42, which half mode rounds to 23.5 and an
        // Integer bar to 23.
        double value = mAbsoluteMin + normalized * (mAbsoluteMax - mAbsoluteMin);

        if (mHalf) {
            value = Math.round(value * 2d) / 2d;
        } else if (mAbsoluteMinValue instanceof Integer) {
            value = Math.round(value);
        }

        // Clamps between the smaller and the larger bound, so rounding never leaves the range,
        // even if the bounds are given in reverse.
        return Math.max(Math.min(mAbsoluteMin, mAbsoluteMax), Math.min(Math.max(mAbsoluteMin, mAbsoluteMax), value));
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        final double value = normalizedToRawValue(normalized);

        if (mAbsoluteMinValue instanceof Integer) {
            // The value is already whole here for an Integer bar without half mode.
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (mAbsoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        } else {
            return (T) Double.valueOf(value);
        }
    }

    private String valueToLabel(double normalized) {
        final double value = normalizedToRawValue(normalized) * mStepValue;

        // Float, Double and half bars show one decimal, formatted for the default locale; for
        // example, 23.5 with step 1 shows 23.5.
        if (mHalf || !(mAbsoluteMinValue instanceof Integer)) {
            return String.format(Locale.getDefault(), "%.1f", value);
        }
        // Example: an Integer value of 7 with step value 5 is labelled 35.
        return Long.toString(Math.round(value));
    }

    private float getLineStart() {
        // Inset by the pressed radius, so an enlarged thumb at either end stays inside the
        // padding.
        return getPaddingLeft() + mPressedThumbRadius;
    }

    private float getLineWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2f * mPressedThumbRadius;
    }

    private float normalizedToScreen(double normalized) {
        // A negative line width is treated as 0, which puts every position at the line start.
        return (float) (getLineStart() + normalized * Math.max(0f, getLineWidth()));
    }

    private double screenToNormalized(float x) {
        final float width = getLineWidth();
        if (width <= 0f) {
            return 0d;
        }
        // Touches beyond either end of the line clamp to 0 or 1.
        return Math.max(0d, Math.min(1d, (x - getLineStart()) / width));
    }

    private float getTextHeight() {
        final Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default width is used only when the parent sets no limit; under AT_MOST the bar
        // takes the whole offered width.
        int width = (int) mDefaultWidth;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        // Room for a label line, the gap and a pressed thumb's diameter, plus padding, rounded up.
        int height = (int) Math.ceil(getPaddingTop() + getTextHeight() + mTextGap + 2f * mPressedThumbRadius + getPaddingBottom());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float textHeight = getTextHeight();
        // The line centre sits one pressed radius below the label area, so an enlarged thumb does
        // not overlap its label.
        final float centerY = getPaddingTop() + textHeight + mTextGap + mPressedThumbRadius;
        final float lineStart = getLineStart();
        final float lineEnd = lineStart + Math.max(0f, getLineWidth());
        // setColor also replaces the alpha, so every setColor below is followed by setAlpha.
        final int alpha = isEnabled() ? 0xFF : DISABLED_ALPHA;

        // The whole range
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(LINE_COLOR);
        mPaint.setAlpha(alpha);
        canvas.drawRect(lineStart, centerY - mLineHeight / 2f, lineEnd, centerY + mLineHeight / 2f, mPaint);

        // The selected part
        final float minX = normalizedToScreen(mSingleThumb ? 0d : mNormalizedMinValue);
        final float maxX = normalizedToScreen(mNormalizedMaxValue);
        mPaint.setColor(mColor);
        mPaint.setAlpha(alpha);
        canvas.drawRect(minX, centerY - mLineHeight / 2f, maxX, centerY + mLineHeight / 2f, mPaint);

        // Thumbs and their labels
        if (!mSingleThumb) {
            drawThumb(canvas, minX, centerY, mNormalizedMinValue, Thumb.MIN == mPressedThumb, alpha);
        }
        drawThumb(canvas, maxX, centerY, mNormalizedMaxValue, Thumb.MAX == mPressedThumb, alpha);
    }

    private void drawThumb(Canvas canvas, float x, float centerY, double normalized, boolean pressed, int alpha) {
        mPaint.setColor(mColor);
        mPaint.setAlpha(alpha);
        canvas.drawCircle(x, centerY, pressed ? mPressedThumbRadius : mThumbRadius, mPaint);

        mPaint.setColor(mTextColor);
        mPaint.setAlpha(alpha);
        // Puts the text's descent line mTextGap above the top of a pressed thumb, so the label
        // does not move when the thumb grows.
        final float baseline = centerY - mPressedThumbRadius - mTextGap - mPaint.getFontMetrics().descent;
        canvas.drawText(valueToLabel(normalized), x, baseline, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets a disabled bar pass touches on without moving a thumb.
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // evalPressedThumb never returns null, so every touch that starts on this view
                // drags one thumb.
                mPressedThumb = evalPressedThumb(event.getX());
                setPressed(true);
                // Tracking the down event too makes a tap jump the chosen thumb to the touch.
                trackTouchEvent(event);
                // Keep a scrolling parent from taking over the drag.
                final ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null) {
                    trackTouchEvent(event);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mPressedThumb != null) {
                    trackTouchEvent(event);
                }
                // Cleared after the final track, so the thumb shrinks back in the redraw below.
                mPressedThumb = null;
                setPressed(false);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel keeps the values reached by the last move.
                mPressedThumb = null;
                setPressed(false);
                invalidate();
                break;

            default:
                break;
        }

        // Every event is consumed while the bar is enabled, including ones outside the line.
        return true;
    }

    /**
     * The thumb nearer to the touch. When the thumbs sit on each other, the one that can still
     * move towards the touch is taken.
     */
    private Thumb evalPressedThumb(float touchX) {
        if (mSingleThumb) {
            return Thumb.MAX;
        }

        final float minX = normalizedToScreen(mNormalizedMinValue);
        final float maxX = normalizedToScreen(mNormalizedMaxValue);
        final float minDistance = Math.abs(touchX - minX);
        final float maxDistance = Math.abs(touchX - maxX);

        // Example: with thumbs at x 100 and 200, a touch at 180 picks MAX.
        if (minDistance < maxDistance) {
            return Thumb.MIN;
        } else if (maxDistance < minDistance) {
            return Thumb.MAX;
        } else if (touchX < minX) {
            // A tie with the touch outside the pair means the thumbs are stacked; the one on the
            // touch's side is taken, so it can move that way.
            return Thumb.MIN;
        } else if (touchX > maxX) {
            return Thumb.MAX;
        } else {
            // Reached when the touch is exactly midway between the thumbs or on stacked thumbs;
            // MIN is taken only when MAX sits at the upper bound, otherwise MAX.
            return mNormalizedMaxValue >= 1d ? Thumb.MIN : Thumb.MAX;
        }
    }

    /**
     * Moves the pressed thumb to the touch, snapped to the nearest allowed value.
     */
    private void trackTouchEvent(MotionEvent event) {
        // Example: with bounds 0 and 10 as Integer, a touch at 0.47 gives 4.7, which rounds to 5
        // and becomes position 0.5.
        final double snapped = valueToNormalized(normalizedToRawValue(screenToNormalized(event.getX())));

        if (mPressedThumb == Thumb.MIN) {
            setNormalizedMinValue(snapped);
        } else if (mPressedThumb == Thumb.MAX) {
            setNormalizedMaxValue(snapped);
        }
    }
}
