/*
 * Draws one schedule column as a vertical stack of rounded bars split by draggable thumbs, and
 * turns touches on it into listener callbacks. Each thumb position is a fraction of the track, 0
 * at the top, kept in the order MIN, TWO, THREE, MAX; mode 0 uses only MIN and MAX. onDraw maps
 * these fractions to screen Y, paints the sections, labels and knobs, and stores every knob
 * rectangle, which the touch code then hit-tests, so hits follow the last frame. A drag moves one
 * thumb through the clamping setters and reports times. A tap on a thumb fans out alternate knobs,
 * and the next press picks one and changes that section's mode.
 */
package com.lorvirio.alarmmobile.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvirio.alarmmobile.android.manager.ThermostatScheduleManager;
import com.lorvirio.alarmmobile.android.util.ScreenUtils;
import com.lorvirio.alarmmobile.android.vivint.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Widget that lets users make interval views.
 */
public class ThermostatScheduleTempBar extends ImageView {
    /**
     * Pointer id meaning no pointer is tracked; it is only the starting value, as every enabled
     * ACTION_DOWN replaces it.
     */
    private static final int INVALID_POINTER_ID = 255;
    /**
     * Shared paint for knob bitmaps and the title; drawTitle reconfigures it on every frame before
     * drawing text.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHomeBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHomeBarPaintTopGradient = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHomeBarPaintBottomGradient = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSleepBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSleepBarPaintTopGradient = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSleepBarPaintBottomGradient = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Away sections use this paint, whose shader from prepareAwayPaint gives a striped fill
     * instead of a flat color.
     */
    private final Paint mAwayBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAwayBarBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCustomBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCustomBarPaintTopGradient = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCustomBarPaintBottomGradient = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every temperature label; drawTemp resets its color, size and alpha before each
     * label.
     */
    private final Paint mTempTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Knob images are decoded once per instance, one heat and one cool image for each of the four
     * section modes; drawThumb picks among them by mode and mIsCold.
     */
    private final Bitmap mThumbHomeImage = BitmapFactory.decodeResource(getResources(), R.drawable.home_heat_knob);
    private final Bitmap mThumbAwayImage = BitmapFactory.decodeResource(getResources(), R.drawable.away_heat_knob);
    private final Bitmap mThumbSleepImage = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_heat_knob);
    private final Bitmap mThumbHomeColdImage = BitmapFactory.decodeResource(getResources(), R.drawable.home_cool_knob);
    private final Bitmap mThumbAwayColdImage = BitmapFactory.decodeResource(getResources(), R.drawable.away_cool_knob);
    private final Bitmap mThumbSleepColdImage = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_cool_knob);
    private final Bitmap mThumbCustomImage = BitmapFactory.decodeResource(getResources(), R.drawable.custom_heat_knob);
    private final Bitmap mThumbCustomColdImage = BitmapFactory.decodeResource(getResources(),
            R.drawable.custom_cool_knob);
    /**
     * The section's own knob image last chosen by drawThumb; the clickOn tests take their hit
     * width from it.
     */
    private Bitmap mThumbImage = mThumbHomeImage;
    /**
     * Knob offsets in drawThumb and the hit heights use the home heat image's size, whichever knob
     * is actually shown.
     */
    private final float mThumbWidth = mThumbHomeImage.getWidth();
    private final float mThumbHeight = mThumbHomeImage.getHeight();
    private final float mThumbHalfWidth = 0.5f * mThumbWidth;
    private final float mThumbHalfHeight = 0.5f * mThumbHeight;
    /**
     * Sets the bar width: onDraw makes the bar 0.7 × mLineWidth wide, so a 40 px wide knob gives
     * half width 20, mLineWidth 86 and a bar about 60 px wide.
     */
    private final float mLineWidth = 4.3f * mThumbHalfWidth;
    /**
     * When true, each recognized tap also shows a short toast naming what was hit.
     */
    boolean mToasts = false;
    /**
     * Reference edges recomputed in onDraw and evalPressedBar; only their difference is used, as
     * the bar width.
     */
    float mLeftBar;
    float mRightBar;
    /**
     * Time the preset fan animation started, set by animatePresets and read by drawThumb on each
     * frame.
     */
    long startTime;
    /**
     * Column index handed back to the listeners as position or day.
     */
    private int mPosition;
    /**
     * Space above normalized 0 where the title goes; it stays 0 until onMeasure receives a height
     * with a mode other than UNSPECIFIED, then becomes 30 dp.
     */
    private float mPadding = 0f;
    private double mNormalizedSpaceBarValue = 0.002; // where there is no bar displayed
    /**
     * Thumb positions as fractions of the track, top to bottom; the setters keep each one 0.04
     * from its neighbors where they can, and TWO and THREE matter only in mode 1.
     */
    private double mNormalizedMinValue = 0d;
    private double mNormalizedTwoValue = 1d;
    private double mNormalizedThreeValue = 1d;
    private double mNormalizedMaxValue = 1d;
    /**
     * Thumb found on the last press either by its bitmap or by lying within half a knob height of
     * the touch Y; this field, not mPressedThumb, is what lets a drag start near a thumb.
     */
    private Thumb mPressedHourRange = null;
    /**
     * Thumb whose knob bitmap the current press hit; set on ACTION_DOWN and cleared on ACTION_UP.
     */
    private Thumb mPressedThumb = null;
    /**
     * Thumb whose preset fan is open; onDraw keeps its section opaque and shows its knob while the
     * others are dimmed and hidden.
     */
    private Thumb mLastPressedThumb = null;
    /**
     * Section under a press that hit no knob, reported as a bar tap on ACTION_UP.
     */
    private Bar mPressedBar = null;
    private boolean mNotifyWhileDragging = false;
    private OnRangeTempBarChangeListener mChangedTempBarListener;
    private OnBarTempClickedListener mBarTempListener;
    private OnHourChangeListener mHourChangeListener;
    private OnEndTimeChangeListener mEndTimeChangeListener;
    private OnPresetModeListener mOnPresetModeListener;
    private OnContinuousBarListener mOnContinuousBarListener;
    private OnModeChangeListener mOnModeChangeListener;
    private OnModeOpenListener mOnModeOpenListener;
    private OnModeCloseListener mOnModeCloseListener;
    /**
     * Cached 12-hour formatter; convertTimeBlockToStringThirty builds a 24-hour one instead when
     * the device uses 24-hour time.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("hh:mm a", getResources().getConfiguration().locale);
    private float mTempHeight;
    private float mTempWidth;
    /**
     * Start of the current gesture, used for the touch-slop test and for each thumb's initial
     * offset.
     */
    private float mDownMotionY;
    private float mDownMotionX;

    /**
     * True while the fan of mLastPressedThumb is shown; it also dims the other sections and stops
     * their knobs from being drawn.
     */
    private boolean mPresetModeEnabled = false;
    /**
     * Set when an ACTION_DOWN closed preset mode, so the ACTION_UP of the same gesture does not
     * turn it on again.
     */
    private boolean mInvalidatePresetModeEnabled = false;

    /**
     * Press time in ms; an undecided gesture may drag in any direction only after 300 ms have
     * passed since it.
     */
    private long mMillisPressed = 0;
    private long mMillisMoved = 0;

    //MIN 3 position
    private float mMinThumbX = 0;
    private float mMinThumbY = 0;
    /**
     * Top-left of MIN's three fanned knobs; drawThumb writes them while MIN's fan animates and
     * parks them at -999 otherwise, so the clickOn tests miss them.
     */
    private float mMin1ThumbX = 0;
    private float mMin1ThumbY = 0;
    private float mMin2ThumbX = 0;
    private float mMin2ThumbY = 0;
    private float mMin3ThumbX = 0;
    private float mMin3ThumbY = 0;
    //MAX 3 position
    private float mMaxThumbX = 0;
    private float mMaxThumbY = 0;
    /**
     * Same layout for the MAX fan; its choices report box 4 in mode 1 and box 2 in mode 0.
     */
    private float mMax1ThumbX = 0;
    private float mMax1ThumbY = 0;
    private float mMax2ThumbX = 0;
    private float mMax2ThumbY = 0;
    private float mMax3ThumbX = 0;
    private float mMax3ThumbY = 0;
    //title
    private String mTitle = "";
    /**
     * Layout mode: 0 shows MIN and MAX only, other values add TWO and THREE; most branches test
     * for mode == 1.
     */
    int mode = 0;
    //MID 3 position
    private float mTwoThumbX = 0;
    /**
     * Knob positions for TWO and its fan, updated by onDraw only in mode 1.
     */
    private float mTwoThumbY = 0;
    private float mTwo1ThumbX = 0;
    private float mTwo1ThumbY = 0;
    private float mTwo2ThumbX = 0;
    private float mTwo2ThumbY = 0;
    private float mTwo3ThumbX = 0;
    private float mTwo3ThumbY = 0;
    // MID 3 position
    private float mThreeThumbX = 0;
    /**
     * Knob positions for THREE and its fan, updated by onDraw only in mode 1.
     */
    private float mThreeThumbY = 0;
    private float mThree1ThumbX = 0;
    private float mThree1ThumbY = 0;
    private float mThree2ThumbX = 0;
    private float mThree2ThumbY = 0;
    private float mThree3ThumbX = 0;
    private float mThree3ThumbY = 0;
    // cache the height difference between the thumb and the touch point
    float mMinInitialDifY = 0;
    float mTwoInitialDifY = 0;
    float mThreeInitialDifY = 0;
    float mMaxInitialDifY = 0;
    /**
     * Temperatures shown in each section; drawTemp overwrites them on every frame from the source
     * for that section's mode, and bar taps report them.
     */
    private int mMinTemp = 70;
    private int mMaxTemp = 80;
    private int mTwoTemp = 73;
    private int mThreeTemp = 76;
    private int mNextTemp = 80;
    /**
     * Sent with every MAX fan choice through OnContinuousBarListener.
     */
    private int mCustomNextTemp = 70;
    /**
     * Setpoints for custom sections FIRST to FOURTH; drawTemp shows them when the section's mode
     * is not 1, 2 or 3, and mode changes send the one for their box.
     */
    private int mCustom1Temp = 71;
    private int mCustom2Temp = 72;
    private int mCustom3Temp = 73;
    private int mCustom4Temp = 74;
    /**
     * Switches knob images and bar colors to the cool set; init also lowers the default
     * temperatures when it runs after setCold(true).
     */
    boolean mIsCold = false;
    /**
     * Id of the pointer whose coordinates drive the drag; it moves to another finger on pointer
     * down or up.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * The fan animation asks for a redraw every 1000 / 60 = 16 ms, integer division, until 250 ms
     * have passed.
     */
    int framesPerSecond = 60;
    long animationDuration = 250;
    /**
     * Current fan offsets: x in pixels left of the main knob (right when overlaid), y as a
     * multiple of half the knob height; drawThumb recomputes them each frame.
     */
    float mov1x = 1.0f;
    float mov2x = 1.0f;
    float mov2y = 1.0f;
    float mov3x = 1.0f;
    float mov3y = 1.0f;
    private Context mContext;
    /**
     * Section modes as drawn: 1 away, 2 home, 3 sleep, anything else custom, as getPaintForMode
     * maps them; mNextThumbMode colors the strip above MIN.
     */
    private int mMinThumbMode;
    private int mTwoThumbMode;
    private int mThreeThumbMode;
    private int mMaxThumbMode;
    private int mNextThumbMode;
    private Typeface mTypeface;
    /**
     * True from the first move that drags a thumb until ACTION_UP or ACTION_CANCEL; once set, the
     * touch slop no longer filters moves.
     */
    private boolean mIsDragging;
    /**
     * Passed to setAlpha for the strip above MIN; true keeps that strip at full alpha while the
     * other sections dim.
     */
    private boolean mPrevLastTouch;
    /**
     * Device touch slop in pixels, read in init.
     */
    private int mScaledTouchSlop;
    /**
     * Set when a press in preset mode lands on a main knob; the following ACTION_UP then skips
     * onModeOpen and clears it.
     */
    private boolean mClosing;
    /**
     * When set, onDraw paints the strip above MIN one extra time with MAX's dimming before its
     * usual draw.
     */
    private boolean mIsTwoDay;
    /**
     * Enables the third fanned knob and its clicks.
     */
    private boolean mSupportsCustomSetpoint;

    /**
     * The field initializers have already decoded the knob bitmaps and built the formatter by the
     * time this body runs; focusable in touch mode lets a tap give the view focus, then init
     * applies the mode defaults.
     */
    public ThermostatScheduleTempBar(Context context, String title, int mode, int position) {
        super(context);
        mContext = context;
        mTitle = title;
        this.mode = mode;
        mPosition = position;
        setFocusable(true);
        setFocusableInTouchMode(true);
        init();
    }

    /**
     * Sets default section modes for the layout: mode 0 starts MIN away and MAX home; other modes
     * start MIN home, TWO away, THREE home, MAX sleep and reset all four positions. It also reads
     * the touch slop and loads Roboto Light from assets, so each setMode repeats that load.
     */
    private void init() {
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (this.mode == 0) {
            mMinThumbMode = 1;
            mMaxThumbMode = 2;
            mNextThumbMode = 2;
        } else {
            mMinThumbMode = 2;
            mMaxThumbMode = 3;
            mNextThumbMode = 3;

            // Puts MIN at the top and the other three thumbs together at 1 until a caller sets
            // them.
            mNormalizedMinValue = 0;
            mNormalizedTwoValue = 1;
            mNormalizedThreeValue = 1;
            mNormalizedMaxValue = 1;
        }
        mTwoThumbMode = 1;
        mThreeThumbMode = 2;
        // mIsCold is false at construction, so these cool defaults take effect only when setMode
        // runs after setCold(true).
        if (mIsCold) {
            mMinTemp = 63;
            mMaxTemp = 76;
            mTwoTemp = 66;
            mThreeTemp = 68;
        }

        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");
    }

    /**
     * Rebuilds every bar paint for the current mIsCold; called from onMeasure and setCold, since
     * the gradients depend on size and color set.
     */
    private void preparePaints() {
        mPaint.setAntiAlias(true);
        prepareHomePaint(mHomeBarPaint);
        prepareHomePaintGradient(mHomeBarPaintTopGradient, true);
        prepareHomePaintGradient(mHomeBarPaintBottomGradient, false);
        prepareAwayPaint(mAwayBarPaint);
        prepareAwayBorderPaint(mAwayBarBorderPaint);
        prepareSleepPaint(mSleepBarPaint);
        prepareSleepPaintGradient(mSleepBarPaintTopGradient, true);
        prepareSleepPaintGradient(mSleepBarPaintBottomGradient, false);
        prepareCustomPaint(mCustomBarPaint);
        prepareCustomPaintGradient(mCustomBarPaintTopGradient, true);
        prepareCustomPaintGradient(mCustomBarPaintBottomGradient, false);
    }

    /**
     * Re-runs init, which resets thumb modes and, for a non-zero mode, the thumb positions; it
     * does not request a redraw.
     */
    public void setMode(int mode) {
        this.mode = mode;

        init();
    }

    public void setTempHeight(float h) {
        mTempHeight = h;
    }

    /**
     * Only onMeasure reads this, as a minimum width in pixels.
     */
    public void setTempWidth(float w) {
        mTempWidth = w;
    }

    public void setOnRangeTempBarChangeListener(OnRangeTempBarChangeListener l) {
        mChangedTempBarListener = l;
    }

    public void setOnBarTempClicked(OnBarTempClickedListener l) {
        mBarTempListener = l;
    }

    public void setOnHourChange(OnHourChangeListener l) {
        mHourChangeListener = l;
    }

    public void setOnEndTimeChangeListener(OnEndTimeChangeListener l) {
        mEndTimeChangeListener = l;
    }

    public void setOnPresetModeListener(OnPresetModeListener l) {
        mOnPresetModeListener = l;
    }

    public void setOnContinuousBarListener(OnContinuousBarListener l) {
        mOnContinuousBarListener = l;
    }

    public void setOnModeChangeListener(OnModeChangeListener l) {
        mOnModeChangeListener = l;
    }

    public void setOnModeOpenListener(OnModeOpenListener l) {
        mOnModeOpenListener = l;
    }

    public void setOnModeCloseListener(OnModeCloseListener l) {
        mOnModeCloseListener = l;
    }

    /**
     * Runs the gesture: DOWN records the start and either handles a fan choice or picks a thumb,
     * hour range and bar; MOVE drags once past the touch slop; UP finishes a drag, opens a fan, or
     * reports a bar tap. A disabled view returns false so the event passes on; the other paths
     * return true to keep receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        int pointerIndex;
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                mActivePointerId = event.getPointerId(event.getPointerCount() - 1);
                // On ACTION_DOWN there is a single pointer, so the last index is that pointer.
                pointerIndex = event.findPointerIndex(mActivePointerId);

                mDownMotionY = event.getY(pointerIndex);
                mDownMotionX = event.getX(pointerIndex);
                // Offsets are taken for all four thumbs, since which one gets dragged is decided
                // later from the hour range or bitmap hit.
                mMinInitialDifY = normalizedToScreen(mNormalizedMinValue) - mDownMotionY;
                mTwoInitialDifY = normalizedToScreen(mNormalizedTwoValue) - mDownMotionY;
                mThreeInitialDifY = normalizedToScreen(mNormalizedThreeValue) - mDownMotionY;
                mMaxInitialDifY = normalizedToScreen(mNormalizedMaxValue) - mDownMotionY;

                // Both lookups test the knob rectangles stored by the last onDraw.
                mPressedThumb = evalPressedThumb(event);
                mPressedHourRange = evalPressedHourRange(event);
                mMillisPressed = new Date().getTime();

                // Cleared on each press and set again only when this press closes preset mode.
                mInvalidatePresetModeEnabled = false;
                // While a fan is open, a press chooses from it: a hit knob changes that section's
                // mode and notifies, and the fan then closes whatever was hit, consuming the press
                // without selecting a bar.
                if (mPresetModeEnabled) {
                    // Pressing a main knob only marks mClosing, so the UP of this gesture does not
                    // reopen a fan.
                    if (clickOnMinThumbBitmap(event.getX(), event.getY())) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate MIN pressedThumb CLICK :)", Toast.LENGTH_SHORT)
                                    .show();
                        mClosing = true;
                    }
                    if (clickOnMin1ThumbBitmap(event.getX(), event.getY())) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate MIN 1 pressedThumb CLICK !", Toast.LENGTH_SHORT)
                                    .show();

                        // First knob toggles between 1 and 2, and any other mode becomes 2; e.g. 2
                        // → 1, 3 → 2.
                        if (mMinThumbMode == 2)
                            mMinThumbMode = 1;
                        else if (mMinThumbMode == 1)
                            mMinThumbMode = 2;
                        else mMinThumbMode = 2;

                        // Box 1 identifies the MIN section; its custom temperature goes along
                        // whichever mode was chosen.
                        if (mOnModeChangeListener != null)
                            mOnModeChangeListener.onModeChange(mPosition, 1, mMinThumbMode, mCustom1Temp);
                    }
                    if (clickOnMin2ThumbBitmap(event.getX(), event.getY())) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate MIN 2 pressedThumb CLICK !", Toast.LENGTH_SHORT)
                                    .show();

                        // Second knob: 1 or 2 become 3, and anything else, 3 or custom, becomes 1.
                        if (mMinThumbMode == 2)
                            mMinThumbMode = 3;
                        else if (mMinThumbMode == 1)
                            mMinThumbMode = 3;
                        else
                            mMinThumbMode = 1;

                        if (mOnModeChangeListener != null)
                            mOnModeChangeListener.onModeChange(mPosition, 1, mMinThumbMode, mCustom1Temp);
                    }
                    // The third knob responds only when custom setpoints are supported.
                    if (clickOnMin3ThumbBitmap(event.getX(), event.getY()) && supportsCustomSetpoint()) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate MIN 3 pressedThumb CLICK !", Toast.LENGTH_SHORT)
                                    .show();

                        // Third knob: 1, 2 or 3 become 0, custom, and 0 or any other value becomes
                        // 3.
                        if (mMinThumbMode == 2)
                            mMinThumbMode = 0;
                        else if (mMinThumbMode == 1)
                            mMinThumbMode = 0;
                        else if (mMinThumbMode == 3)
                            mMinThumbMode = 0;
                        else
                            mMinThumbMode = 3;

                        if (mOnModeChangeListener != null)
                            mOnModeChangeListener.onModeChange(mPosition, 1, mMinThumbMode, mCustom1Temp);
                    }

                    if (clickOnMaxThumbBitmap(event.getX(), event.getY())) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate MAX pressedThumb CLICK :)", Toast.LENGTH_SHORT)
                                    .show();
                        mClosing = true;
                    }
                    if (clickOnMax1ThumbBitmap(event.getX(), event.getY())) {
                        if (mToasts)

                            Toast.makeText(getContext(), "accurate MAX 1 pressedThumb CLICK !", Toast.LENGTH_SHORT)
                                    .show();
                        // Same cycle as MIN's first knob, but a MAX change first reports the new
                        // mode with mCustomNextTemp to OnContinuousBarListener, then
                        // OnModeChangeListener gets box 4 in mode 1 and box 2 in mode 0.
                        if (mMaxThumbMode == 2)
                            mMaxThumbMode = 1;
                        else if (mMaxThumbMode == 1)
                            mMaxThumbMode = 2;
                        else mMaxThumbMode = 2;
                        if (mOnContinuousBarListener != null)
                            mOnContinuousBarListener.onContinuousBarChange(mMaxThumbMode, mPosition, mCustomNextTemp);
                        if (mode == 1) {
                            if (mOnModeChangeListener != null)
                                mOnModeChangeListener.onModeChange(mPosition, 4, mMaxThumbMode, mCustom4Temp);
                        } else {
                            if (mOnModeChangeListener != null)
                                mOnModeChangeListener.onModeChange(mPosition, 2, mMaxThumbMode, mCustom4Temp);
                        }
                    }
                    if (clickOnMax2ThumbBitmap(event.getX(), event.getY())) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate MAX 2 pressedThumb CLICK !", Toast.LENGTH_SHORT)
                                    .show();
                        // Same cycle as MIN's second knob, reported the same way as the first MAX
                        // knob.
                        if (mMaxThumbMode == 2)
                            mMaxThumbMode = 3;
                        else if (mMaxThumbMode == 1)
                            mMaxThumbMode = 3;
                        else
                            mMaxThumbMode = 1;
                        if (mOnContinuousBarListener != null)
                            mOnContinuousBarListener.onContinuousBarChange(mMaxThumbMode, mPosition, mCustomNextTemp);
                        if (mode == 1) {
                            if (mOnModeChangeListener != null)
                                mOnModeChangeListener.onModeChange(mPosition, 4, mMaxThumbMode, mCustom4Temp);
                        } else {
                            if (mOnModeChangeListener != null)
                                mOnModeChangeListener.onModeChange(mPosition, 2, mMaxThumbMode, mCustom4Temp);
                        }
                    }
                    if (clickOnMax3ThumbBitmap(event.getX(), event.getY()) && supportsCustomSetpoint()) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate MAX 3 pressedThumb CLICK !", Toast.LENGTH_SHORT)
                                    .show();
                        // Same cycle as MIN's third knob, reported the same way as the other MAX
                        // knobs.
                        if (mMaxThumbMode == 2)
                            mMaxThumbMode = 0;
                        else if (mMaxThumbMode == 1)
                            mMaxThumbMode = 0;
                        else if (mMaxThumbMode == 3)
                            mMaxThumbMode = 0;
                        else
                            mMaxThumbMode = 3;
                        if (mOnContinuousBarListener != null)
                            mOnContinuousBarListener.onContinuousBarChange(mMaxThumbMode, mPosition, mCustomNextTemp);
                        if (mode == 1) {
                            if (mOnModeChangeListener != null)
                                mOnModeChangeListener.onModeChange(mPosition, 4, mMaxThumbMode, mCustom4Temp);
                        } else {
                            if (mOnModeChangeListener != null)
                                mOnModeChangeListener.onModeChange(mPosition, 2, mMaxThumbMode, mCustom4Temp);
                        }
                    }

                    // TWO and THREE knobs follow the same three cycles and report boxes 2 and 3;
                    // their rectangles are only placed in mode 1.
                    if (clickOnTwoThumbBitmap(event.getX(), event.getY())) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate TWO pressedThumb CLICK :)", Toast.LENGTH_SHORT)
                                    .show();
                        mClosing = true;
                    }
                    if (clickOnTwo1ThumbBitmap(event.getX(), event.getY())) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate TWO 1 pressedThumb CLICK !", Toast.LENGTH_SHORT)
                                    .show();

                        if (mTwoThumbMode == 2)
                            mTwoThumbMode = 1;
                        else if (mTwoThumbMode == 1)
                            mTwoThumbMode = 2;
                        else mTwoThumbMode = 2;

                        if (mOnModeChangeListener != null)
                            mOnModeChangeListener.onModeChange(mPosition, 2, mTwoThumbMode, mCustom2Temp);
                    }
                    if (clickOnTwo2ThumbBitmap(event.getX(), event.getY())) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate TWO 2 pressedThumb CLICK !", Toast.LENGTH_SHORT)
                                    .show();

                        if (mTwoThumbMode == 2)
                            mTwoThumbMode = 3;
                        else if (mTwoThumbMode == 1)
                            mTwoThumbMode = 3;
                        else
                            mTwoThumbMode = 1;

                        if (mOnModeChangeListener != null)
                            mOnModeChangeListener.onModeChange(mPosition, 2, mTwoThumbMode, mCustom2Temp);
                    }
                    if (clickOnTwo3ThumbBitmap(event.getX(), event.getY()) && supportsCustomSetpoint()) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate TWO 3 pressedThumb CLICK !", Toast.LENGTH_SHORT)
                                    .show();
                        if (mTwoThumbMode == 2) mTwoThumbMode = 0;
                        else if (mTwoThumbMode == 1)
                            mTwoThumbMode = 0;
                        else if (mTwoThumbMode == 3)
                            mTwoThumbMode = 0;
                        else mTwoThumbMode = 3;

                        if (mOnModeChangeListener != null)
                            mOnModeChangeListener.onModeChange(mPosition, 2, mTwoThumbMode, mCustom2Temp);
                    }

                    if (clickOnThreeThumbBitmap(event.getX(), event.getY())) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate THREE pressedThumb CLICK :)", Toast.LENGTH_SHORT)
                                    .show();
                        mClosing = true;
                    }
                    if (clickOnThree1ThumbBitmap(event.getX(), event.getY())) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate THREE 1 pressedThumb CLICK !", Toast.LENGTH_SHORT)
                                    .show();

                        if (mThreeThumbMode == 2)
                            mThreeThumbMode = 1;
                        else if (mThreeThumbMode == 1)
                            mThreeThumbMode = 2;
                        else mThreeThumbMode = 2;

                        if (mOnModeChangeListener != null)
                            mOnModeChangeListener.onModeChange(mPosition, 3, mThreeThumbMode, mCustom3Temp);
                    }
                    if (clickOnThree2ThumbBitmap(event.getX(), event.getY())) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate THREE 2 pressedThumb CLICK !", Toast.LENGTH_SHORT)
                                    .show();
                        if (mThreeThumbMode == 2)
                            mThreeThumbMode = 3;
                        else if (mThreeThumbMode == 1)
                            mThreeThumbMode = 3;
                        else
                            mThreeThumbMode = 1;
                        if (mOnModeChangeListener != null)
                            mOnModeChangeListener.onModeChange(mPosition, 3, mThreeThumbMode, mCustom3Temp);
                    }

                    if (clickOnThree3ThumbBitmap(event.getX(), event.getY()) && supportsCustomSetpoint()) {
                        if (mToasts)
                            Toast.makeText(getContext(), "accurate THREE 3 pressedThumb CLICK !", Toast.LENGTH_SHORT)
                                    .show();

                        if (mThreeThumbMode == 2)
                            mThreeThumbMode = 0;
                        else if (mThreeThumbMode == 1)
                            mThreeThumbMode = 0;
                        else if (mThreeThumbMode == 3)
                            mThreeThumbMode = 0;
                        else mThreeThumbMode = 3;

                        if (mOnModeChangeListener != null)
                            mOnModeChangeListener.onModeChange(mPosition, 3, mThreeThumbMode, mCustom3Temp);
                    }

                    // The close listener is told on every press in preset mode, before the preset
                    // flag is cleared and the preset listener notified.
                    mOnModeCloseListener.onModeClose();

                    mPresetModeEnabled = false;
                    if (mOnPresetModeListener != null)
                        mOnPresetModeListener.onPresetModeChange(false, mTitle);

                    // Marks this gesture so ACTION_UP will not re-enable preset mode; returning
                    // here ends DOWN before any bar is chosen.
                    mInvalidatePresetModeEnabled = true;
                    invalidate();
                    return true;
                }

                // Outside preset mode, evalPressedBar finds the section under the press, or null
                // when a knob bitmap was hit.
                mPressedBar = evalPressedBar(mDownMotionY, mDownMotionX);
                mPresetModeEnabled = false;
                if (mOnPresetModeListener != null)
                    mOnPresetModeListener.onPresetModeChange(false, mTitle);

                // Shows the pressed state from the first touch so a redraw reflects it.
                setPressed(true);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                pointerIndex = event.findPointerIndex(mActivePointerId);
                float y = event.getY(pointerIndex);
                float x = event.getX(pointerIndex);
                // Moves inside the slop on both axes are dropped until dragging starts; e.g. with
                // a 16 px slop, 10 px right and 12 px down is ignored.
                if ((Math.abs(x - mDownMotionX) < mScaledTouchSlop
                        && Math.abs(y - mDownMotionY) < mScaledTouchSlop)
                        && !mIsDragging) {
                    return true;
                }
                // scroll marks a mainly horizontal move; e.g. 30 px across and 10 px down counts
                // as scroll.
                boolean scroll = false;
                if (Math.abs(x - mDownMotionX) > Math.abs(y - mDownMotionY))
                    scroll = true;
                mMillisMoved = new Date().getTime();
                // Only a press that found a thumb or hour range can drag; other moves change
                // nothing here.
                if (mPressedHourRange != null) {
                    if (mIsDragging) {
                        if (new Date().getTime() - mMillisMoved > 1000)
                            trackTouchEvent(event);
                        dragHourBar(event);
                    } else {
                        // After 300 ms held, an undecided gesture drags in any direction; a
                        // vertical move beyond slop + 250 px also shows the pressed state.
                        if (new Date().getTime() - mMillisPressed > 300) {
                            if (Math.abs(y - mDownMotionY) > (mScaledTouchSlop + 250)) {
                                setPressed(true);
                                invalidate();
                            }
                            dragHourBar(event);
                        }

                        // Before that, only a mainly vertical move starts a drag, so the parent is
                        // not yet told to stop intercepting on a horizontal swipe.
                        if (!scroll)
                            dragHourBar(event);
                    }

                    // Optional live report of all four positions during a drag.
                    if (mNotifyWhileDragging && mChangedTempBarListener != null) {
                        mChangedTempBarListener.onRangeTempBarValuesChanged(this, mNormalizedMinValue,
                                mNormalizedTwoValue, mNormalizedThreeValue, mNormalizedMaxValue);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A finished drag sets the thumb one last time, reports the end time and stops
                // tracking; no tap is reported.
                if (mIsDragging) {
                    trackTouchEvent(event);
                    endTimeChange(event);
                    onStopTrackingTouch();
                    setPressed(false);
                } else if (mPressedThumb != null) {
                    if (mPressedThumb.compareTo(Thumb.MAX) == 0) {
                        if (mToasts)
                            Toast.makeText(getContext(), "MAX pressedThumb CLICK", Toast.LENGTH_SHORT)
                                    .show();
                    } else if (mPressedThumb.compareTo(Thumb.MIN) == 0) {
                        if (mToasts)
                            Toast.makeText(getContext(), "MIN pressedThumb CLICK", Toast.LENGTH_SHORT)
                                    .show();
                    } else if (mPressedThumb.compareTo(Thumb.TWO) == 0) {
                        if (mToasts)
                            Toast.makeText(getContext(), "TWO pressedThumb CLICK", Toast.LENGTH_SHORT)
                                    .show();
                    } else if (mPressedThumb.compareTo(Thumb.THREE) == 0) {
                        if (mToasts)
                            Toast.makeText(getContext(), "THREE pressedThumb CLICK", Toast.LENGTH_SHORT)
                                    .show();
                    }
                    if (!mClosing)
                        mOnModeOpenListener.onModeOpen(mPosition, mPressedThumb.compareTo(Thumb.MAX) == 0);
                    mClosing = false;
                    animatePresets();
                    if (!mInvalidatePresetModeEnabled) {
                        mPresetModeEnabled = true;
                        if (mOnPresetModeListener != null)
                            mOnPresetModeListener.onPresetModeChange(true, mTitle);
                    }
                    // Remembering the thumb tells onDraw whose fan to show and which section stays
                    // opaque.
                    mLastPressedThumb = mPressedThumb;
                } else if (mPressedBar != null) {
                    // A bar tap reports the section's mode, shown temperature, box number and the
                    // knob's top-left with Y lifted by half a knob height.
                    if (mPressedBar.compareTo(Bar.FIRST) == 0) {
                        if (mToasts)
                            Toast.makeText(getContext(), "FIRST bar CLICK", Toast.LENGTH_SHORT)
                                    .show();
                        if (mBarTempListener != null)
                            mBarTempListener.onBarTempClicked(mMinThumbMode, mMinTemp, 1, mMinThumbX,
                                    mMinThumbY - mThumbHalfHeight, mPosition);
                    } else if (mPressedBar.compareTo(Bar.FOURTH) == 0) {
                        if (mToasts)
                            Toast.makeText(getContext(), "FOURTH bar CLICK", Toast.LENGTH_SHORT)
                                    .show();
                        if (mBarTempListener != null) {
                            // The bottom section is box 4 in mode 1 and box 2 in mode 0, the
                            // numbering used by the MAX fan.
                            if (mode == 1)
                                mBarTempListener.onBarTempClicked(mMaxThumbMode, mMaxTemp, 4, mMaxThumbX,
                                        mMaxThumbY - mThumbHalfHeight, mPosition);
                            else
                                mBarTempListener.onBarTempClicked(mMaxThumbMode, mMaxTemp, 2, mMaxThumbX,
                                        mMaxThumbY - mThumbHalfHeight, mPosition);
                        }

                    } else if (mPressedBar.compareTo(Bar.SECOND) == 0) {
                        if (mToasts)
                            Toast.makeText(getContext(), "SECOND bar CLICK", Toast.LENGTH_SHORT)
                                    .show();
                        if (mBarTempListener != null)
                            mBarTempListener.onBarTempClicked(mTwoThumbMode, mTwoTemp, 2, mTwoThumbX,
                                    mTwoThumbY - mThumbHalfHeight, mPosition);
                    } else if (mPressedBar.compareTo(Bar.THIRD) == 0) {
                        if (mToasts)
                            Toast.makeText(getContext(), "THIRD bar CLICK", Toast.LENGTH_SHORT)
                                    .show();
                        if (mBarTempListener != null)
                            mBarTempListener.onBarTempClicked(mThreeThumbMode, mThreeTemp, 3, mThreeThumbX,
                                    mThreeThumbY - mThumbHalfHeight, mPosition);
                    } else if (mPressedBar.compareTo(Bar.CONTINUED) == 0) {
                        if (mToasts)
                            Toast.makeText(getContext(), "CONTINUED bar CLICK", Toast.LENGTH_SHORT)
                                    .show();
                        // CONTINUED taps reach this branch but send nothing to the listener.
                        if (mBarTempListener != null) {
                        }
                    }
                }
                // Clear per-gesture state so the next DOWN starts fresh; mLastPressedThumb is kept
                // for the fan.
                mPressedThumb = null;
                mPressedBar = null;
                mMillisPressed = 0;
                invalidate();
                // Listeners get the final positions after every release, plain taps included.
                if (mChangedTempBarListener != null) {
                    mChangedTempBarListener.onRangeTempBarValuesChanged(this, mNormalizedMinValue,
                            mNormalizedTwoValue, mNormalizedThreeValue, mNormalizedMaxValue);
                }
                // Sent after every release with the fixed values -999, "00:00" and -1 rather than
                // a computed time and day.
                if (mHourChangeListener != null) {
                    mHourChangeListener.onHourChange(-999, "00:00", -1, 0, 0);
                }
                break;
            // A new finger takes over: the newest pointer becomes active and its Y the new start,
            // so the drag follows it.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = event.getPointerCount() - 1;
                mDownMotionY = event.getY(index);
                mActivePointerId = event.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // Hands tracking to a remaining finger if the active one lifted.
                onSecondaryPointerUp(event);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel stops a drag without reporting an end time, but still redraws.
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Marks dragging, moves the chosen thumb to the finger, and asks the parent to stop
     * intercepting so a scrolling parent does not take the rest of the gesture.
     */
    private void dragHourBar(MotionEvent event) {
        onStartTrackingTouch();
        trackTouchEvent(event);
        attemptClaimDrag();
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // Reads the lifting pointer's index from the action bits; if it was the active one,
        // tracking moves to index 1 when index 0 lifted, else to index 0.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mDownMotionY = ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Moves the pressed or hour-range thumb to the finger Y plus its initial offset through the
     * clamping setter, then reports the new time. box numbers the section: 0 for MIN, 1 for TWO, 2
     * for THREE, and for MAX 3 in mode 1 or 1 in mode 0. With no thumb chosen, time stays 0 and
     * the report shows the start of the track.
     */
    private void trackTouchEvent(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(mActivePointerId);
        float y = event.getY(pointerIndex);

        double time = 0d;
        int box = 0;
        if (Thumb.MIN.equals(mPressedThumb) || Thumb.MIN.equals(mPressedHourRange)) {
            y += mMinInitialDifY;
            time = setNormalizedMinValue(screenToNormalized(y));
            box = 0;
        } else if (Thumb.MAX.equals(mPressedThumb) || Thumb.MAX.equals(mPressedHourRange)) {
            y += mMaxInitialDifY;
            time = setNormalizedMaxValue(screenToNormalized(y));
            if (mode == 1)
                box = 3;
            else
                box = 1;
        } else if (mode == 1) {
            if (Thumb.TWO.equals(mPressedThumb) || Thumb.TWO.equals(mPressedHourRange)) {
                y += mTwoInitialDifY;
                time = setNormalizedTwoValue(screenToNormalized(y));
                box = 1;
            } else if (Thumb.THREE.equals(mPressedThumb) || Thumb.THREE.equals(mPressedHourRange)) {
                y += mThreeInitialDifY;
                time = setNormalizedThreeValue(screenToNormalized(y));
                box = 2;
            }
        }

        // Example: time 0.25 gives block 20, formatted as 10:00 AM, and 60 increments; the
        // interval sent is the thumb's screen Y.
        if (mHourChangeListener != null) {
            int block = convertToEndTime(time);
            int increments = convertPositionToIncrements(time);
            mHourChangeListener.onHourChange(normalizedToScreen(time),
                    convertTimeBlockToStringThirty(block), mPosition, increments, box);
        }
    }

    /**
     * Positions the thumb for the release point as trackTouchEvent does and reports three times
     * the half-hour block, with prevOrNext numbered like box. Example: MIN released at 0.25 gives
     * block 20, so 60 is sent.
     */
    private void endTimeChange(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(mActivePointerId);
        float y = event.getY(pointerIndex);

        double endTime = 0d;
        int prevOrNext = 0;
        if (Thumb.MIN.equals(mPressedThumb) || Thumb.MIN.equals(mPressedHourRange)) {
            y += mMinInitialDifY;
            endTime = setNormalizedMinValue(screenToNormalized(y));
            prevOrNext = 0;
        } else if (Thumb.MAX.equals(mPressedThumb) || Thumb.MAX.equals(mPressedHourRange)) {
            y += mMaxInitialDifY;
            endTime = setNormalizedMaxValue(screenToNormalized(y));
            if (mode == 1)
                prevOrNext = 3;
            else prevOrNext = 1;
        } else if (mode == 1) {
            if (Thumb.TWO.equals(mPressedThumb) || Thumb.TWO.equals(mPressedHourRange)) {
                y += mTwoInitialDifY;
                endTime = setNormalizedTwoValue(screenToNormalized(y));
                prevOrNext = 1;
            } else if (Thumb.THREE.equals(mPressedThumb) || Thumb.THREE.equals(mPressedHourRange)) {
                y += mThreeInitialDifY;
                endTime = setNormalizedThreeValue(screenToNormalized(y));
                prevOrNext = 2;
            }
        }

        if (mEndTimeChangeListener != null) {
            int endTimeNum = convertToEndTime(endTime);
            mEndTimeChangeListener.onEndTimeChange(mPosition, 3 * endTimeNum, prevOrNext);
        }
    }

    private int convertPositionToIncrements(double time) {
        // Maps 0..1 to 24..168 in steps of 1/144, truncating; e.g. 0.5 gives 96. The offset 24 is
        // one sixth of 144, the same share as 8 of 48 in convertToEndTime.
        return (int) ((6 * 24 * time) + 24);
    }

    public int convertToEndTime(double time) {
        // Maps 0..1 to half-hour blocks 8..56, rounding to nearest: 0.25 gives 12 + 8 + 0.5 =
        // 20.5, truncated to 20; 0 gives 8 and 1 gives 56.
        return (int) (((6 * 8 * time) + 8) + .5);
    }

    private String convertTimeBlockToStringThirty(int block) {
        // Turns a half-hour block into a clock string on today's calendar: hour is block / 2,
        // minutes 30 when the block is odd, so 21 gives 10:30 AM. Blocks from 48 up give
        // HOUR_OF_DAY of 24 or more, which the lenient calendar rolls into the next day, so 56
        // prints as 04:00 AM, or 4:00 in 24-hour format.
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
        if (block % 2 == 0) {
            cal.set(Calendar.HOUR_OF_DAY, block / 2); // convert interval
            cal.set(Calendar.MINUTE, 0); // number to hours.
            cal.set(Calendar.SECOND, 0);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, block / 2); // convert interval
            cal.set(Calendar.MINUTE, 30); // number to hours.
            cal.set(Calendar.SECOND, 0);
        }

        return DateFormat.is24HourFormat(getContext())
                ? new SimpleDateFormat("H:mm", getResources().getConfiguration().locale).format(cal.getTime())
                : mFormat.format(cal.getTime());
    }

    private void attemptClaimDrag() {
        // Without a parent the request is skipped.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * This is called when the user has started touching this widget.
     */
    void onStartTrackingTouch() {
        mIsDragging = true;
    }

    /**
     * This is called when the user either releases his touch or the touch is canceled.
     */
    void onStopTrackingTouch() {
        mIsDragging = false;
    }

    /**
     * Height is the given size when the spec has a mode, adding 30 dp of title padding, else 30 ×
     * 60 = 1800 px with no padding. Width is 150 dp, or mTempWidth when that is larger. Paints are
     * rebuilt here because their gradients read the view width and normalizedToScreen, which uses
     * the measured height.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 30 * 60;
        // If specified height, set measured height to it and calculate width.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            mPadding = (int) ScreenUtils.dpToPixels(30);

        }
        int width = (int) ScreenUtils.dpToPixels(150);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            width = (int) ScreenUtils.dpToPixels(150);

        if (mTempWidth > width)
            width = (int) mTempWidth;

        setMeasuredDimension(width, height);

        preparePaints();
    }

    private void prepareHomePaint(Paint p) {
        // Flat home color, cool or heat variant, also used as the base of the home gradients.
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        if (mIsCold)
            p.setColor(mContext.getResources().getColor(R.color.cool_home));
        else
            p.setColor(mContext.getResources().getColor(R.color.heat_home));
    }

    private void prepareHomePaintGradient(Paint p, boolean top) {
        // Adds the top or bottom fade over the home color; 2 is the home number in
        // getPaintForMode.
        prepareHomePaint(p);
        if (top)
            setTopGradient(p, 2);
        else
            setBottomGradient(p, 2);
    }

    // sleep paints
    private void prepareSleepPaint(Paint p) {
        // Flat sleep color, cool or heat variant.
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        if (mIsCold)
            p.setColor(mContext.getResources().getColor(R.color.cool_sleep));
        else
            p.setColor(mContext.getResources().getColor(R.color.heat_sleep));
    }

    private void prepareSleepPaintGradient(Paint p, boolean top) {
        // Adds a fade over the sleep color; 3 is the sleep number in getPaintForMode.
        prepareSleepPaint(p);
        if (top)
            setTopGradient(p, 3);
        else
            setBottomGradient(p, 3);
    }

    // custom paints
    private void prepareCustomPaint(Paint p) {
        // Flat custom color, cool or heat variant.
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        if (mIsCold)
            p.setColor(mContext.getResources().getColor(R.color.cool_custom));
        else
            p.setColor(mContext.getResources().getColor(R.color.heat_custom));
    }

    private void prepareCustomPaintGradient(Paint p, boolean top) {
        // Adds a fade whose end color is the custom color; 0 selects custom in the gradient
        // helpers.
        prepareSleepPaint(p);
        if (top)
            setTopGradient(p, 0);
        else
            setBottomGradient(p, 0);
    }

    // away paints
    private void prepareAwayPaint(Paint p) {
        // Builds a repeating diagonal stripe: the gradient runs from (0, MIN's Y) to 8 dp right
        // and 8 dp down, the away color fills the first 10 % of each period and white the rest,
        // and the 0.1 to 0.1001 stops give a hard edge instead of a blend. MIN's Y is read when
        // the paints are prepared.
        int c = -1;
        if (mIsCold)
            c = mContext.getResources().getColor(R.color.cool_away);
        else
            c = mContext.getResources().getColor(R.color.heat_away);
        p.setShader(new LinearGradient(0, normalizedToScreen(mNormalizedMinValue), ScreenUtils.dpToPixels(8),
                normalizedToScreen(mNormalizedMinValue) + ScreenUtils.dpToPixels(8), new int[]{c, c, Color.WHITE},
                new float[]{0, 0.1f, 0.1001f}, TileMode.REPEAT));
    }

    /**
     * Dims with alpha 80 only in preset mode: an opaque paint whose thumb is not the remembered
     * one drops to 80, and the remembered one returns to 255. Outside preset mode a paint at 80
     * returns to 255; other alphas are left as they are. Sections with the same mode share a
     * paint, so the value set just before each draw is what counts.
     */
    private Paint setAlpha(Paint paint, boolean lastPressedThumb) {
        if (mPresetModeEnabled) {
            if (!lastPressedThumb && paint.getAlpha() == 255)
                paint.setAlpha(80);
            else if (lastPressedThumb)
                paint.setAlpha(255);
        } else if (paint.getAlpha() == 80)
            paint.setAlpha(255);
        return paint;
    }

    /**
     * Fades from the gradient color at Y 0 to the mode color at 60 dp, clamped beyond; mode
     * numbers follow getPaintForMode, 2 home, 3 sleep, 0 custom. Any other number leaves the
     * shader unchanged.
     */
    private Paint setTopGradient(Paint paint, int mode) {

        if (mode == 2) {
            if (mIsCold) {
                paint.setShader(new LinearGradient(getWidth(), 0, getWidth(), ScreenUtils
                        .dpToPixels(60), mContext.getResources().getColor(
                        R.color.cool_gradient), mContext.getResources().getColor(R.color.cool_home),
                        TileMode.CLAMP));
            } else {
                paint.setShader(new LinearGradient(getWidth(), 0, getWidth(), ScreenUtils
                        .dpToPixels(60), mContext.getResources().getColor(
                        R.color.heat_gradient), mContext.getResources().getColor(R.color.heat_home),
                        TileMode.CLAMP));
            }
        } else if (mode == 3) {
            if (mIsCold) {
                paint.setShader(new LinearGradient(getWidth(), 0, getWidth(), ScreenUtils
                        .dpToPixels(60), mContext.getResources().getColor(
                        R.color.cool_gradient), mContext.getResources().getColor(R.color.cool_sleep),
                        TileMode.CLAMP));
            } else {
                paint.setShader(new LinearGradient(getWidth(), 0, getWidth(), ScreenUtils
                        .dpToPixels(60), mContext.getResources().getColor(
                        R.color.heat_gradient), mContext.getResources().getColor(R.color.heat_sleep),
                        TileMode.CLAMP));
            }
        } else if (mode == 0) {
            if (mIsCold) {
                paint.setShader(new LinearGradient(getWidth(), 0, getWidth(), ScreenUtils
                        .dpToPixels(60), mContext.getResources().getColor(
                        R.color.cool_gradient), mContext.getResources().getColor(R.color.cool_custom),
                        TileMode.CLAMP));
            } else {
                paint.setShader(new LinearGradient(getWidth(), 0, getWidth(), ScreenUtils
                        .dpToPixels(60), mContext.getResources().getColor(
                        R.color.heat_gradient), mContext.getResources().getColor(R.color.heat_custom),
                        TileMode.CLAMP));
            }
        }
        return paint;
    }

    /**
     * Runs from normalized 1's Y up to 94 % of that Y, e.g. 990 px to about 931 px, with the
     * gradient color at the lower end; mode numbers as in setTopGradient.
     */
    private Paint setBottomGradient(Paint paint, int mode) {

        if (mode == 2) {
            if (mIsCold) {
                paint.setShader(new LinearGradient(getWidth(), normalizedToScreen(1), getWidth(),
                        normalizedToScreen(1) * 0.94f, mContext.getResources().getColor(
                        R.color.cool_gradient), mContext.getResources().getColor(R.color.cool_home),
                        TileMode.CLAMP));
            } else {
                paint.setShader(new LinearGradient(getWidth(), normalizedToScreen(1), getWidth(),
                        normalizedToScreen(1) * 0.94f, mContext.getResources().getColor(
                        R.color.heat_gradient), mContext.getResources().getColor(R.color.heat_home),
                        TileMode.CLAMP));
            }
        } else if (mode == 3) {
            if (mIsCold) {
                paint.setShader(new LinearGradient(getWidth(), normalizedToScreen(1), getWidth(),
                        normalizedToScreen(1) * 0.94f, mContext.getResources().getColor(
                        R.color.cool_gradient), mContext.getResources().getColor(R.color.cool_sleep),
                        TileMode.CLAMP));
            } else {
                paint.setShader(new LinearGradient(getWidth(), normalizedToScreen(1), getWidth(),
                        normalizedToScreen(1) * 0.94f, mContext.getResources().getColor(
                        R.color.heat_gradient), mContext.getResources().getColor(R.color.heat_sleep),
                        TileMode.CLAMP));
            }
        } else if (mode == 0) {
            if (mIsCold) {
                paint.setShader(new LinearGradient(getWidth(), normalizedToScreen(1), getWidth(),
                        normalizedToScreen(1) * 0.94f, mContext.getResources().getColor(
                        R.color.cool_gradient), mContext.getResources().getColor(R.color.cool_custom),
                        TileMode.CLAMP));
            } else {
                paint.setShader(new LinearGradient(getWidth(), normalizedToScreen(1), getWidth(),
                        normalizedToScreen(1) * 0.94f, mContext.getResources().getColor(
                        R.color.heat_gradient), mContext.getResources().getColor(R.color.heat_custom),
                        TileMode.CLAMP));
            }
        }
        return paint;
    }

    // away border paints
    private void prepareAwayBorderPaint(Paint p) {
        // Clears any shader so the border is a plain stroke in the away color.
        p.setShader(null);
        p.setStyle(Paint.Style.STROKE);
        if (mIsCold)
            p.setColor(mContext.getResources().getColor(R.color.cool_away));
        else
            p.setColor(mContext.getResources().getColor(R.color.heat_away));
    }

    private void prepareBottomBarContinued(RectF mainBar) {

        // Strip from the top of the track, normalized 0, down to just above MIN, leaving the small
        // gap between sections.
        mainBar.top = normalizedToScreen(0);
        mainBar.bottom = normalizedToScreen(mNormalizedMinValue - mNormalizedSpaceBarValue);
    }

    private void prepareBottomBar(RectF mainBar) {

        // Section from just below MAX down to normalized 1, after the last thumb.
        mainBar.top = normalizedToScreen(mNormalizedMaxValue + mNormalizedSpaceBarValue);
        mainBar.bottom = normalizedToScreen(1);
    }

    private void prepareTopBar(RectF mainBar) {
        // From MIN to MAX in mode 0; in mode 1 the section ends before TWO instead.
        mainBar.top = normalizedToScreen(mNormalizedMinValue + mNormalizedSpaceBarValue);
        mainBar.bottom = normalizedToScreen(mNormalizedMaxValue - mNormalizedSpaceBarValue);
        if (mode == 1) {
            mainBar.top = normalizedToScreen(mNormalizedMinValue + mNormalizedSpaceBarValue);
            mainBar.bottom = normalizedToScreen(mNormalizedTwoValue - mNormalizedSpaceBarValue);
        }
    }

    private void prepareTwoBar(RectF mainBar) {
        // Section between TWO and THREE, drawn only in mode 1.
        mainBar.top = normalizedToScreen(mNormalizedTwoValue + mNormalizedSpaceBarValue);
        mainBar.bottom = normalizedToScreen(mNormalizedThreeValue - mNormalizedSpaceBarValue);
    }

    private void prepareThreeBar(RectF mainBar) {
        // Section between THREE and MAX, drawn only in mode 1.
        mainBar.top = normalizedToScreen(mNormalizedThreeValue + mNormalizedSpaceBarValue);
        mainBar.bottom = normalizedToScreen(mNormalizedMaxValue - mNormalizedSpaceBarValue);
    }

    /**
     * Paints back to front: bottom section, the strip above MIN, then the sections in order, each
     * followed by its label, then knobs and title so they sit on top. Drawing the knobs also
     * stores the rectangles that later presses are tested against.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bar is 0.7 × mLineWidth wide and centered on the view; mLeftBar and mRightBar serve
        // only to get that width.
        mLeftBar = 0.35f * (getWidth() - mLineWidth);
        mRightBar = 0.35f * (getWidth() + mLineWidth);

        float halfBarSize = (mRightBar - mLeftBar) / 2;
        float middle = getWidth() / 2;

        RectF mainBar = new RectF(middle - halfBarSize, 0, middle + halfBarSize,
                getHeight());
        // Corner radius of 6 dp on every section.
        float rx = ScreenUtils.dpToPixels(6);
        float ry = ScreenUtils.dpToPixels(6);
        // Each section dims unless its thumb is the remembered one; the bottom section belongs to
        // MAX.
        boolean lastPressedThumb = Thumb.MAX.equals(mLastPressedThumb);
        prepareBottomBar(mainBar);
        canvas.drawRoundRect(mainBar, rx, ry, setAlpha(getPaintForMode(mMaxThumbMode), lastPressedThumb));
        // In two-day mode the strip above MIN is first drawn with MAX's dimming; the draw that
        // follows gives its final look using mPrevLastTouch.
        if (mIsTwoDay) {
            prepareBottomBarContinued(mainBar);
            canvas.drawRoundRect(mainBar, rx, ry, setAlpha(getPaintForMode(mNextThumbMode), lastPressedThumb));
        }
        prepareBottomBarContinued(mainBar);
        canvas.drawRoundRect(mainBar, rx, ry, setAlpha(getPaintForMode(mNextThumbMode), mPrevLastTouch));

        // Label Y is half of normalizedToScreen of the section's length plus the section's start
        // Y; the section's pixel height decides whether the label fits.
        float temp = normalizedToScreen(1.0 - mNormalizedMaxValue);
        drawTemp(temp / 2 + normalizedToScreen(mNormalizedMaxValue),
                getHeightOfBar(mNormalizedMaxValue, 1.0), mMaxThumbMode, canvas, lastPressedThumb, Bar.FOURTH);

        //draw top bar
        prepareTopBar(mainBar);
        // The section after MIN takes MIN's mode and dimming.
        lastPressedThumb = Thumb.MIN.equals(mLastPressedThumb);
        canvas.drawRoundRect(mainBar, rx, ry, setAlpha(getPaintForMode(mMinThumbMode), lastPressedThumb));

        if (mode == 1) {
            temp = normalizedToScreen(mNormalizedTwoValue - mNormalizedMinValue);
            drawTemp(temp / 2 + normalizedToScreen(mNormalizedMinValue),
                    getHeightOfBar(mNormalizedMinValue, mNormalizedTwoValue), mMinThumbMode, canvas,
                    lastPressedThumb, Bar.FIRST);
        } else {
            temp = normalizedToScreen(mNormalizedMaxValue - mNormalizedMinValue);
            drawTemp(temp / 2 + normalizedToScreen(mNormalizedMinValue),
                    getHeightOfBar(mNormalizedMinValue, mNormalizedMaxValue), mMinThumbMode, canvas,
                    lastPressedThumb, Bar.FIRST);
        }
        if (mode == 1) {
            prepareTwoBar(mainBar);
            lastPressedThumb = Thumb.TWO.equals(mLastPressedThumb);
            canvas.drawRoundRect(mainBar, rx, ry, setAlpha(getPaintForMode(mTwoThumbMode), lastPressedThumb));
            temp = normalizedToScreen(mNormalizedThreeValue - mNormalizedTwoValue);
            drawTemp(temp / 2 + normalizedToScreen(mNormalizedTwoValue),
                    getHeightOfBar(mNormalizedTwoValue, mNormalizedThreeValue), mTwoThumbMode, canvas,
                    lastPressedThumb, Bar.SECOND);

            prepareThreeBar(mainBar);
            lastPressedThumb = Thumb.THREE.equals(mLastPressedThumb);
            canvas.drawRoundRect(mainBar, rx, ry, setAlpha(getPaintForMode(mThreeThumbMode), lastPressedThumb));
            temp = normalizedToScreen(mNormalizedMaxValue - mNormalizedThreeValue);
            drawTemp(temp / 2 + normalizedToScreen(mNormalizedThreeValue),
                    getHeightOfBar(mNormalizedThreeValue, mNormalizedMaxValue), mThreeThumbMode, canvas,
                    lastPressedThumb, Bar.THIRD);
        }

        // Knob Y values are stored before drawing so hit tests use this frame's positions;
        // drawThumb stores the X values.
        mMinThumbY = normalizedToScreen(mNormalizedMinValue);
        drawThumb(normalizedToScreen(mNormalizedMinValue), Thumb.MIN.equals(mPressedThumb), canvas,
                mNormalizedMinValue, Thumb.MIN.equals(mLastPressedThumb), Thumb.MIN, mMinThumbMode);

        // TWO and THREE knobs exist only in mode 1.
        if (mode == 1) {
            mTwoThumbY = normalizedToScreen(mNormalizedTwoValue);
            mTwoThumbX = 0.35f * getWidth() + mThumbHalfWidth;
            drawThumb(normalizedToScreen(mNormalizedTwoValue), Thumb.TWO.equals(mPressedThumb), canvas,
                    mNormalizedTwoValue, Thumb.TWO.equals(mLastPressedThumb), Thumb.TWO, mTwoThumbMode);

            mThreeThumbY = normalizedToScreen(mNormalizedThreeValue);
            drawThumb(normalizedToScreen(mNormalizedThreeValue), Thumb.THREE.equals(mPressedThumb), canvas,
                    mNormalizedThreeValue, Thumb.THREE.equals(mLastPressedThumb), Thumb.THREE, mThreeThumbMode);
        }
        mMaxThumbY = normalizedToScreen(mNormalizedMaxValue);
        mMaxThumbX = 0.35f * getWidth() + mThumbHalfWidth;
        drawThumb(normalizedToScreen(mNormalizedMaxValue), Thumb.MAX.equals(mPressedThumb), canvas,
                mNormalizedMaxValue, Thumb.MAX.equals(mLastPressedThumb), Thumb.MAX, mMaxThumbMode);

        // Title last, over everything else.
        drawTitle(canvas);
    }

    private void drawTitle(Canvas canvas) {
        // Centers the title horizontally with its baseline 6 dp above normalized 0's Y.
        mPaint.setTypeface(mTypeface);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(mContext.getResources().getColor(R.color.soft_gray));
        mPaint.setTextSize(ScreenUtils.spToPixels(22));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        canvas.drawText(mTitle, getWidth() / 2, mPadding - ScreenUtils.dpToPixels(6), mPaint);
    }

    private Paint getPaintForMode(int mode) {
        Paint paint;
        // Only 1, 2 and 3 have their own paints; 0 and any other value use the custom paint.
        switch (mode) {
            case 1:
                paint = mAwayBarPaint;
                break;
            case 2:
                paint = mHomeBarPaint;
                break;
            case 3:
                paint = mSleepBarPaint;
                break;
            default:
                paint = mCustomBarPaint;
                break;
        }
        return paint;
    }

    /**
     * Draws one section's setpoint and stores it in that section's field. Modes 1 to 3 take the
     * standard setpoint from ThermostatScheduleManager; other modes take mCustom1Temp to
     * mCustom4Temp by section. Away labels are soft gray over the white-striped fill, others
     * white.
     */
    private void drawTemp(float position, float height, int mode, Canvas canvas, boolean lastPressedThumb,
                          Bar point) {
        mTempTextPaint.setTypeface(mTypeface);
        mTempTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTempTextPaint.setColor(Color.WHITE);
        if (mode == 1) {
            mTempTextPaint.setColor(mContext.getResources().getColor(R.color.soft_gray));
        }
        mTempTextPaint.setTextSize(ScreenUtils.spToPixels(22));
        mTempTextPaint.setTextAlign(Paint.Align.CENTER);
        mTempTextPaint.setAntiAlias(true);

        int m;
        if (mode == 1)
            m = ThermostatScheduleManager.getInstance().getStandardSetpoint(mode);
        else if (mode == 2)
            m = ThermostatScheduleManager.getInstance().getStandardSetpoint(mode);
        else if (mode == 3)
            m = ThermostatScheduleManager.getInstance().getStandardSetpoint(mode);
        else if (point.equals(Bar.FIRST))
            m = mCustom1Temp;
        else if (point.equals(Bar.SECOND))
            m = mCustom2Temp;
        else if (point.equals(Bar.THIRD))
            m = mCustom3Temp;
        else if (point.equals(Bar.FOURTH))
            m = mCustom4Temp;
        else m = mCustomNextTemp;

        String temp = "";
        // The assignment inside valueOf stores the shown value, so the temperature getters and bar
        // taps report what was last drawn.
        if (point.equals(Bar.FIRST))
            temp = String.valueOf(mMinTemp = m);
        else if (point.equals(Bar.SECOND))
            temp = String.valueOf(mTwoTemp = m);
        else if (point.equals(Bar.THIRD))
            temp = String.valueOf(mThreeTemp = m);
        else if (point.equals(Bar.FOURTH))
            temp = String.valueOf(mMaxTemp = m);
        else
            mNextTemp = m;

        // The degrees string is appended to every non-empty label.
        if (!temp.equals(""))
            temp = temp.concat(mContext.getString(R.string.degrees));

        // Labels dim with their section.
        setAlpha(mTempTextPaint, lastPressedThumb);
        // draw text
        Rect bounds = new Rect();
        // Measures only the first character to get the text height; a section shorter than that
        // gets no label, e.g. a 20 px section with 25 px glyphs.
        mTempTextPaint.getTextBounds(temp, 0, 1, bounds);
        // Baseline sits half the text height above position.
        float t = (float) (position - bounds.height() / 2.0);
        float h = (float) bounds.height();
        if (height > h)
            canvas.drawText(temp, getWidth() / 2, t, mTempTextPaint);
    }

    /**
     * Saves the thumb positions under fixed keys, TWO and THREE only in mode 1; thumb modes and
     * temperatures are not saved.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", mNormalizedMinValue);
        bundle.putDouble("MAX", mNormalizedMaxValue);
        if (mode == 1) {
            bundle.putDouble("TWO", mNormalizedTwoValue);
            bundle.putDouble("THREE", mNormalizedThreeValue);
        }
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Expects the Bundle made by onSaveInstanceState; TWO and THREE are read only if mode is
        // already 1 at restore time, and missing keys read as 0.
        final Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        mNormalizedMinValue = bundle.getDouble("MIN");
        mNormalizedMaxValue = bundle.getDouble("MAX");
        if (mode == 1) {
            mNormalizedTwoValue = bundle.getDouble("TWO");
            mNormalizedThreeValue = bundle.getDouble("THREE");
        }
    }

    /**
     * Draws one thumb's knob and, while its fan is open, three alternate knobs that slide out over
     * 250 ms; every knob's top-left is stored for the hit tests.
     */
    private void drawThumb(float position, boolean pressed, Canvas canvas, double value, boolean lastPressedThumb,
                           Thumb point, int mode) {
        final boolean overlay = isOverlay(point);
        Bitmap thumbImage1, thumbImage2, thumbImage3, thumbPressed;
        // mThumbImage is the section's own knob; thumbImage1 to thumbImage3 hold the other three
        // in fixed order, cool variants when mIsCold.
        if (mode == 2) {
            mThumbImage = mThumbHomeImage;
            thumbImage1 = mThumbAwayImage;
            thumbImage2 = mThumbSleepImage;
            thumbImage3 = mThumbCustomImage;
            thumbPressed = mThumbHomeImage;
            if (mIsCold) {
                mThumbImage = mThumbHomeColdImage;
                thumbImage1 = mThumbAwayColdImage;
                thumbImage2 = mThumbSleepColdImage;
                thumbImage3 = mThumbCustomColdImage;
                thumbPressed = mThumbHomeColdImage;
            }
        } else if (mode == 1) {
            mThumbImage = mThumbAwayImage;
            thumbImage1 = mThumbHomeImage;
            thumbImage2 = mThumbSleepImage;
            thumbImage3 = mThumbCustomImage;
            thumbPressed = mThumbAwayImage;
            if (mIsCold) {
                mThumbImage = mThumbAwayColdImage;
                thumbImage1 = mThumbHomeColdImage;
                thumbImage2 = mThumbSleepColdImage;
                thumbImage3 = mThumbCustomColdImage;
                thumbPressed = mThumbAwayColdImage;
            }
        } else if (mode == 3) {
            mThumbImage = mThumbSleepImage;
            thumbImage1 = mThumbHomeImage;
            thumbImage2 = mThumbAwayImage;
            thumbImage3 = mThumbCustomImage;
            thumbPressed = mThumbSleepImage;
            if (mIsCold) {
                mThumbImage = mThumbSleepColdImage;
                thumbImage1 = mThumbHomeColdImage;
                thumbImage2 = mThumbAwayColdImage;
                thumbImage3 = mThumbCustomColdImage;
                thumbPressed = mThumbSleepColdImage;
            }
        } else {
            mThumbImage = mThumbCustomImage;
            thumbImage1 = mThumbHomeImage;
            thumbImage2 = mThumbAwayImage;
            thumbImage3 = mThumbSleepImage;
            thumbPressed = mThumbCustomImage;
            if (mIsCold) {
                mThumbImage = mThumbCustomColdImage;
                thumbImage1 = mThumbHomeColdImage;
                thumbImage2 = mThumbAwayColdImage;
                thumbImage3 = mThumbSleepColdImage;
                thumbPressed = mThumbCustomColdImage;
            }
        }
        float halfBarSize = (mRightBar - mLeftBar) / 2;
        float middle = getWidth() / 2;

        // The knob sits left of the bar when overlaid, otherwise across its right edge, both
        // offsets using half the knob height. Example: middle 75, half bar 30, half height 20
        // gives overlay X 25 and normal X 85.
        float currentThumbX = (middle - halfBarSize) - mThumbHalfHeight;
        if (!overlay)
            currentThumbX = (middle + halfBarSize) - mThumbHalfHeight;
        if (point.equals(Thumb.MIN))
            mMinThumbX = currentThumbX;
        else if (point.equals(Thumb.MAX))
            mMaxThumbX = currentThumbX;
        else if (point.equals(Thumb.TWO))
            mTwoThumbX = currentThumbX;
        else if (point.equals(Thumb.THREE))
            mThreeThumbX = currentThumbX;

        // Outside preset mode every thumb is drawn; in preset mode only the remembered thumb is,
        // so the others vanish while its fan is open.
        if (!mPresetModeEnabled) {
            if (!overlay)
                canvas.drawBitmap(pressed ? mThumbImage : thumbPressed,
                        currentThumbX,
                        position, mPaint);
            else {
                canvas.drawBitmap(pressed ? mThumbImage : thumbPressed,
                        currentThumbX,
                        position, mPaint);
            }
        }
        if (mPresetModeEnabled && lastPressedThumb) {
            if (!overlay)
                canvas.drawBitmap(pressed ? mThumbImage : thumbPressed,
                        currentThumbX, position, mPaint);
            else {
                canvas.drawBitmap(pressed ? mThumbImage : thumbPressed, currentThumbX, position,
                        mPaint);
            }
        }
        // Parks all 24 fan rectangles off the view first so only this thumb's fan can be hit.
        if (mPresetModeEnabled && lastPressedThumb) {
            mMin1ThumbY = -999.f;
            mMin1ThumbX = -999.f;
            mMin2ThumbY = -999.f;
            mMin2ThumbX = -999.f;
            mMin3ThumbY = -999.f;
            mMin3ThumbX = -999.f;
            mMax1ThumbY = -999.f;
            mMax1ThumbX = -999.f;
            mMax2ThumbY = -999.f;
            mMax2ThumbX = -999.f;
            mMax3ThumbY = -999.f;
            mMax3ThumbX = -999.f;
            mTwo1ThumbY = -999.f;
            mTwo1ThumbX = -999.f;
            mTwo2ThumbY = -999.f;
            mTwo2ThumbX = -999.f;
            mTwo3ThumbY = -999.f;
            mTwo3ThumbX = -999.f;
            mThree1ThumbY = -999.f;
            mThree1ThumbX = -999.f;
            mThree2ThumbY = -999.f;
            mThree2ThumbX = -999.f;
            mThree3ThumbY = -999.f;
            mThree3ThumbX = -999.f;

            // Elapsed time is capped at 250 ms so the knobs stop at their final offsets.
            long now = System.currentTimeMillis();
            long animationTime = now - startTime;

            long capped = Math.min(animationTime, animationDuration);

            // Offsets grow at 250 dp per second: knob 1 ends 62.5 dp out; knob 2 ends 62.5 dp out
            // with custom setpoints, else 31.25 dp; knob 3 keeps the main knob's X.
            if (supportsCustomSetpoint()) {
                mov1x = ScreenUtils.dpToPixels(250)
                        * (capped / 1000f);
                mov2x = ScreenUtils.dpToPixels(250)
                        * (capped / 1000f);
                mov3x = ScreenUtils.dpToPixels(0)
                        * (capped / 1000f);
            } else {
                mov1x = ScreenUtils.dpToPixels(250)
                        * (capped / 1000f);
                mov2x = ScreenUtils.dpToPixels(125)
                        * (capped / 1000f);
                mov3x = ScreenUtils.dpToPixels(0)
                        * (capped / 1000f);
            }
            // Knobs 2 and 3 move down by up to 0.008 × 250 = 2 half heights, one full knob height;
            // thumbs at 0.8 or further down the track send them up instead.
            if (value < .8) {
                mov2y = (capped * .008f);
                mov3y = (capped * .008f);
            } else {
                mov2y = (capped * -.008f);
                mov3y = (capped * -.008f);
            }
            // An overlaid knob sits left of the bar, so its fan opens to the right.
            if (overlay) {
                mov1x *= -1;
                mov2x *= -1;
                mov3x *= -1;
            }

            // Keeps asking for frames about every 16 ms until the animation time passes 250 ms.
            if (animationTime < animationDuration) {
                postInvalidateDelayed(1000 / framesPerSecond);
            }

            if (point.equals(Thumb.MIN)) {
                mMin1ThumbX = currentThumbX - mov1x;
                mMin1ThumbY = position;
            } else if (point.equals(Thumb.MAX)) {
                mMax1ThumbX = currentThumbX - mov1x;
                mMax1ThumbY = position;
            } else if (point.equals(Thumb.TWO)) {
                mTwo1ThumbX = currentThumbX - mov1x;
                mTwo1ThumbY = position;
            } else if (point.equals(Thumb.THREE)) {
                mThree1ThumbX = currentThumbX - mov1x;
                mThree1ThumbY = position;
            }

            // Hides an alternate showing the custom image when custom setpoints are unsupported;
            // only the third alternate ever holds it.
            if (supportsCustomSetpoint() || (!supportsCustomSetpoint() && thumbImage1 != mThumbCustomImage && thumbImage1 != mThumbCustomColdImage))
                canvas.drawBitmap(thumbImage1, currentThumbX - mov1x, position, mPaint);

            if (point.equals(Thumb.MIN)) {
                mMin2ThumbX = currentThumbX - mov2x;
                mMin2ThumbY = position + mThumbHalfHeight * mov2y;
            } else if (point.equals(Thumb.MAX)) {
                mMax2ThumbX = currentThumbX - mov2x;
                mMax2ThumbY = position + mThumbHalfHeight * mov2y;
            } else if (point.equals(Thumb.TWO)) {
                mTwo2ThumbX = currentThumbX - mov2x;
                mTwo2ThumbY = position + mThumbHalfHeight * mov2y;
            } else if (point.equals(Thumb.THREE)) {
                mThree2ThumbX = currentThumbX - mov2x;
                mThree2ThumbY = position + mThumbHalfHeight * mov2y;
            }

            if (supportsCustomSetpoint() || (!supportsCustomSetpoint() && thumbImage2 != mThumbCustomImage && thumbImage2 != mThumbCustomColdImage))
                canvas.drawBitmap(thumbImage2, currentThumbX - mov2x, position + mThumbHalfHeight * mov2y,
                        mPaint);

            if (point.equals(Thumb.MIN)) {
                mMin3ThumbX = currentThumbX - mov3x;
                mMin3ThumbY = position + mThumbHalfHeight * mov3y;
            } else if (point.equals(Thumb.MAX)) {
                mMax3ThumbX = currentThumbX - mov3x;
                mMax3ThumbY = position + mThumbHalfHeight * mov3y;
            } else if (point.equals(Thumb.TWO)) {
                mTwo3ThumbX = currentThumbX - mov3x;
                mTwo3ThumbY = position + mThumbHalfHeight * mov3y;
            } else if (point.equals(Thumb.THREE)) {
                mThree3ThumbX = currentThumbX - mov3x;
                mThree3ThumbY = position + mThumbHalfHeight * mov3y;
            }

            if (supportsCustomSetpoint() || (!supportsCustomSetpoint() && thumbImage3 != mThumbCustomImage && thumbImage3 != mThumbCustomColdImage))
                canvas.drawBitmap(thumbImage3, currentThumbX - mov3x, position + mThumbHalfHeight * mov3y,
                        mPaint);
        }
    }

    /**
     * Treats a thumb as too close to a neighbor when they are under 0.15 apart, and drawThumb then
     * places it left of the bar. Mode 0 tests MIN against MAX; mode 1 tests MIN against TWO and
     * THREE against both neighbors, so TWO and MAX are never overlaid. Example: MIN 0.30 and MAX
     * 0.40 in mode 0 are overlaid.
     */
    private boolean isOverlay(Thumb point) {
        return mode == 0 ? (point.equals(Thumb.MIN) && mNormalizedMaxValue - mNormalizedMinValue < .15) :
                ((point.equals(Thumb.MIN)
                        && mNormalizedTwoValue - mNormalizedMinValue < .15)
                        || (point.equals(Thumb.THREE)
                        && mNormalizedThreeValue - mNormalizedTwoValue < .15)
                        || (point.equals(Thumb.THREE)
                        && mNormalizedMaxValue - mNormalizedThreeValue < .15));
    }

    /**
     * Resets the fan offsets and start time; the redraw it posts starts drawThumb's
     * self-scheduling animation.
     */
    void animatePresets() {
        mov1x = 1.0f;
        mov2y = 1.0f;
        mov2x = 1.0f;
        mov3y = 1.0f;
        mov3x = 1.0f;
        startTime = System.currentTimeMillis();
        postInvalidate();
    }

    /**
     * Tests all four knob rectangles from the last draw; later tests win, so overlapping knobs
     * resolve to THREE, then TWO, then MAX, then MIN. Returns null when none is hit.
     */
    private Thumb evalPressedThumb(MotionEvent event) {
        Thumb result = null;
        if (clickOnMinThumbBitmap(event.getX(), event.getY())) {
            result = Thumb.MIN;
        }
        if (clickOnMaxThumbBitmap(event.getX(), event.getY())) {
            result = Thumb.MAX;
        }
        if (clickOnTwoThumbBitmap(event.getX(), event.getY())) {
            result = Thumb.TWO;
        }
        if (clickOnThreeThumbBitmap(event.getX(), event.getY())) {
            result = Thumb.THREE;
        }
        return result;
    }

    /**
     * Picks the thumb whose Y is within half a knob height of the touch, even away from its
     * bitmap. Mode 1 checks TWO then THREE first; MIN and MAX override them, and when both are
     * near, a touch in the lower half of the view picks MIN and the upper half MAX. A direct
     * bitmap hit overrides all of these, in evalPressedThumb's order.
     */
    private Thumb evalPressedHourRange(MotionEvent event) {
        Thumb result = null;
        float touchY = event.getY();

        boolean pressedThumbMin = isInHourRange(touchY, mNormalizedMinValue);
        boolean pressedThumbMax = isInHourRange(touchY, mNormalizedMaxValue);
        boolean pressedThumbTwo = false;
        boolean pressedThumbThree = false;
        if (mode == 1) {
            pressedThumbTwo = isInHourRange(touchY, mNormalizedTwoValue);
            pressedThumbThree = isInHourRange(touchY, mNormalizedThreeValue);
            if (pressedThumbTwo) {
                result = Thumb.TWO;
            } else if (pressedThumbThree) {
                result = Thumb.THREE;
            }
        }
        if (pressedThumbMin && pressedThumbMax) {
            // if both thumbs are close to the touchY then respond the one according to the thumb location
            if (touchY / getHeight() > 0.5f) {
                result = Thumb.MIN;
            } else {
                result = Thumb.MAX;
            }
        } else if (pressedThumbMin) {
            result = Thumb.MIN;
        } else if (pressedThumbMax) {
            result = Thumb.MAX;
        }

        if (clickOnMinThumbBitmap(event.getX(), event.getY())) {
            result = Thumb.MIN;
        }
        if (clickOnMaxThumbBitmap(event.getX(), event.getY())) {
            result = Thumb.MAX;
        }
        if (clickOnTwoThumbBitmap(event.getX(), event.getY())) {
            result = Thumb.TWO;
        }
        if (clickOnThreeThumbBitmap(event.getX(), event.getY())) {
            result = Thumb.THREE;
        }

        return result;
    }

    /**
     * Finds the section under a press that hit no knob, inside the bar's horizontal extent: above
     * MIN is CONTINUED, below MAX is FOURTH, and in mode 0 everything between is FIRST. In mode 1
     * TWO and THREE split the inner sections; a touch exactly on a thumb's Y or beside the bar
     * gives null.
     */
    private Bar evalPressedBar(float touchY, float touchX) {
        mLeftBar = (getWidth() - mLineWidth) * 0.35f;
        mRightBar = (getWidth() + mLineWidth) * 0.35f;

        float halfBarSize = (mRightBar - mLeftBar) / 2;
        float middle = getWidth() / 2;

        if (mPressedThumb == null) {
            boolean xRange = touchX > (middle - halfBarSize) && touchX < (middle + halfBarSize);
            boolean top = touchY < normalizedToScreen(mNormalizedMinValue) && xRange;
            boolean bottom = touchY > normalizedToScreen(mNormalizedMaxValue) && xRange;
            if (top) {
                return Bar.CONTINUED;
            } else if (bottom) {
                return Bar.FOURTH;
            } else if (mode == 0 && xRange) {
                return Bar.FIRST;
            } else if (touchY > normalizedToScreen(mNormalizedMinValue)
                    && touchY < normalizedToScreen(mNormalizedTwoValue)
                    && xRange) {
                return Bar.FIRST;
            } else if (touchY > normalizedToScreen(mNormalizedTwoValue)
                    && touchY < normalizedToScreen(mNormalizedThreeValue)
                    && xRange) {
                return Bar.SECOND;
            } else if (touchY > normalizedToScreen(mNormalizedThreeValue)
                    && touchY < normalizedToScreen(mNormalizedMaxValue)
                    && xRange) {
                return Bar.THIRD;
            } else {
                return null;
            }
        }
        return null;
    }

    private boolean isInHourRange(float touchY, double normalizedThumbValue) {
        // Example: half height 24 px and thumb Y 400 accept touches from 376 to 424.
        return Math.abs(touchY - normalizedToScreen(normalizedThumbValue)) <= mThumbHalfHeight;
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View will get
     * invalidated when calling this method.
     *
     * @param value The new minimum value to set.
     */
    public double setNormalizedMinValue(double value) {
        // Clamps below the next thumb minus 0.04 and at 0, and returns the stored value for
        // reporting. Example: MAX 0.5, value 0.48 gives 0.46; a negative value gives 0. In mode 1
        // the bound is TWO instead, replacing the first result.
        mNormalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, mNormalizedMaxValue
                - 0.04)));
        if (mode == 1)
            mNormalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, mNormalizedTwoValue
                    - 0.04)));
        invalidate();
        return mNormalizedMinValue;
    }

    /**
     * Sets normalized two value to value, keeping it between the normalized min and three values. The View will
     * get invalidated when calling this method.
     *
     * @param value The new two value to set.
     */
    public double setNormalizedTwoValue(double value) {
        // Upper bounds are THREE − 0.04 and 1; the lower bound MIN + 0.04 is applied last, so it
        // wins when the thumbs are squeezed. Example: MIN 0.2, THREE 0.5, value 0.1 gives 0.24 and
        // value 0.49 gives 0.46.
        mNormalizedTwoValue = Math.max(mNormalizedMinValue + 0.04,
                Math.min(1d, Math.min(value, mNormalizedThreeValue - 0.04)));
        invalidate();
        return mNormalizedTwoValue;
    }

    /**
     * Sets normalized three value to value, keeping it between the normalized two and max values. The View will
     * get invalidated when calling this method.
     *
     * @param value The new three value to set.
     */
    public double setNormalizedThreeValue(double value) {
        // Same pattern between TWO and MAX. Example: TWO 0.3, MAX 0.6, value 0.7 gives 0.56.
        mNormalizedThreeValue = Math.max(mNormalizedTwoValue + 0.04,
                Math.min(1d, Math.min(value, mNormalizedMaxValue - 0.04)));
        invalidate();
        return mNormalizedThreeValue;
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The View will get
     * invalidated when calling this method.
     *
     * @param value The new max value to set.
     */
    public double setNormalizedMaxValue(double value) {
        // Lower bound is the previous thumb + 0.04 and the cap is 0.96, so the bottom section
        // keeps at least 0.04 of the track. Example: MIN 0.5, value 0.3 gives 0.54; value 1 gives
        // 0.96.
        mNormalizedMaxValue = Math.max(0d, Math.min(.96, Math.max(value, mNormalizedMinValue
                + 0.04)));
        if (mode == 1)
            mNormalizedMaxValue = Math.max(0d, Math.min(.96, Math.max(value, mNormalizedThreeValue
                    + 0.04)));
        invalidate();
        return mNormalizedMaxValue;
    }

    public float getHeightOfBar(double first, double second) {
        // Pixel height between two positions; the padding cancels out. Example: a 960 px span from
        // 0.25 to 0.5 gives 240 px.
        return normalizedToScreen(second) - normalizedToScreen(first);
    }

    /**
     * Converts a normalized value to a Y coordinate
     *
     * @param normalizedCoord The normalized value to convert.
     * @return The converted Y coordinate.
     */
    public float normalizedToScreen(double normalizedCoord) {
        // Maps 0 to the padding and 1 to 24/25 of the way from padding to the measured height.
        // Example: height 1030 and padding 30 give a 960 px span, so 0.5 maps to 510 and 1 to 990.
        float mTemp = ((getMeasuredHeight() - mPadding) / 25) * 24 + mPadding;
        return (float) (mPadding + (mTemp - mPadding) * normalizedCoord);
    }

    private double screenToNormalized(float screenCoord) {
        // Divides by the view height minus twice the padding and clamps to 0..1. Example: height
        // 1030, padding 30, Y 510 gives 480 / 970 ≈ 0.495. A height of twice the padding or less
        // returns 0, avoiding a zero or negative divisor.
        int height = getHeight();
        if (height <= (mPadding * 2)) {
            return 0d;
        } else {
            float totalTime = (height - mPadding * 2);
            double trackTouchEventTime = (screenCoord - mPadding) / totalTime;
            return Math.min(1d, Math.max(0d, trackTouchEventTime));
        }
    }

    private boolean clickOnMinThumbBitmap(float x, float y) {
        // The hit rectangle starts at the knob's stored top-left, with the current main knob's
        // width and the home knob's height; a hit also requests a redraw. The other clickOn tests
        // work the same way on their own stored coordinates.
        boolean result = false;
        RectF bullsEye = new RectF(mMinThumbX,
                mMinThumbY, mMinThumbX + mThumbImage.getWidth(), mMinThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnMin1ThumbBitmap(float x, float y) {
        // Rectangle of MIN's first fanned knob, placed by drawThumb or parked at -999 when MIN's
        // fan is not showing.
        boolean result = false;
        RectF bullsEye = new RectF(mMin1ThumbX, mMin1ThumbY, mMin1ThumbX
                + mThumbImage.getWidth(), mMin1ThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnMin2ThumbBitmap(float x, float y) {
        // MIN's second fanned knob, placed and parked the same way.
        boolean result = false;
        RectF bullsEye = new RectF(mMin2ThumbX, mMin2ThumbY, mMin2ThumbX
                + mThumbImage.getWidth(), mMin2ThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnMin3ThumbBitmap(float x, float y) {
        // MIN's third fanned knob, whose choice the DOWN handler accepts only with custom setpoint
        // support.
        boolean result = false;
        RectF bullsEye = new RectF(mMin3ThumbX, mMin3ThumbY, mMin3ThumbX
                + mThumbImage.getWidth(), mMin3ThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnMaxThumbBitmap(float x, float y) {
        // MAX's main knob, positioned on every frame.
        boolean result = false;
        RectF bullsEye = new RectF(mMaxThumbX,
                mMaxThumbY, mMaxThumbX + mThumbImage.getWidth(), mMaxThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnMax1ThumbBitmap(float x, float y) {
        // MAX's first fanned knob.
        boolean result = false;
        RectF bullsEye = new RectF(mMax1ThumbX, mMax1ThumbY, mMax1ThumbX
                + mThumbImage.getWidth(), mMax1ThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnMax2ThumbBitmap(float x, float y) {
        // MAX's second fanned knob.
        boolean result = false;
        RectF bullsEye = new RectF(mMax2ThumbX, mMax2ThumbY, mMax2ThumbX
                + mThumbImage.getWidth(), mMax2ThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnMax3ThumbBitmap(float x, float y) {
        // MAX's third fanned knob.
        boolean result = false;
        RectF bullsEye = new RectF(mMax3ThumbX, mMax3ThumbY, mMax3ThumbX
                + mThumbImage.getWidth(), mMax3ThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnTwoThumbBitmap(float x, float y) {
        // TWO's main knob, placed only in mode 1.
        boolean result = false;
        RectF bullsEye = new RectF(mTwoThumbX,
                mTwoThumbY, mTwoThumbX + mThumbImage.getWidth(), mTwoThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnTwo1ThumbBitmap(float x, float y) {
        // TWO's first fanned knob.
        boolean result = false;
        RectF bullsEye = new RectF(mTwo1ThumbX, mTwo1ThumbY, mTwo1ThumbX
                + mThumbImage.getWidth(), mTwo1ThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnTwo2ThumbBitmap(float x, float y) {
        // TWO's second fanned knob.
        boolean result = false;
        RectF bullsEye = new RectF(mTwo2ThumbX, mTwo2ThumbY, mTwo2ThumbX
                + mThumbImage.getWidth(), mTwo2ThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnTwo3ThumbBitmap(float x, float y) {
        // TWO's third fanned knob.
        boolean result = false;
        RectF bullsEye = new RectF(mTwo3ThumbX, mTwo3ThumbY, mTwo3ThumbX
                + mThumbImage.getWidth(), mTwo3ThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnThreeThumbBitmap(float x, float y) {
        // THREE's main knob, placed only in mode 1.
        boolean result = false;
        RectF bullsEye = new RectF(mThreeThumbX,
                mThreeThumbY, mThreeThumbX + mThumbImage.getWidth(), mThreeThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnThree1ThumbBitmap(float x, float y) {
        // THREE's first fanned knob.
        boolean result = false;
        RectF bullsEye = new RectF(mThree1ThumbX, mThree1ThumbY, mThree1ThumbX
                + mThumbImage.getWidth(), mThree1ThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnThree2ThumbBitmap(float x, float y) {
        // THREE's second fanned knob.
        boolean result = false;
        RectF bullsEye = new RectF(mThree2ThumbX, mThree2ThumbY, mThree2ThumbX
                + mThumbImage.getWidth(), mThree2ThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    private boolean clickOnThree3ThumbBitmap(float x, float y) {
        // THREE's third fanned knob.
        boolean result = false;
        RectF bullsEye = new RectF(mThree3ThumbX, mThree3ThumbY, mThree3ThumbX
                + mThumbImage.getWidth(), mThree3ThumbY
                + mThumbHomeImage.getHeight());
        if (bullsEye.contains(x, y)) {
            invalidate();
            result = true;
        }
        return result;
    }

    public void setPresetModeEnabled(boolean enabled) {
        // Forgets the remembered thumb, so enabling preset mode here dims every section and draws
        // no knob until the next press, which closes preset mode.
        mPresetModeEnabled = enabled;
        mLastPressedThumb = null;
        invalidate();
    }

    public double getNormalizedMinValue() {
        return mNormalizedMinValue;
    }

    public double getNormalizedTwoValue() {
        return mNormalizedTwoValue;
    }

    public double getNormalizedThreeValue() {
        return mNormalizedThreeValue;
    }

    public double getNormalizedMaxValue() {
        return mNormalizedMaxValue;
    }

    public void setMinThumbMode(int mode) {
        // The mode setters do not redraw, except setNextThumbMode.
        mMinThumbMode = mode;
    }

    public void setTwoThumbMode(int mode) {
        mTwoThumbMode = mode;
    }

    public void setThreeThumbMode(int mode) {
        mThreeThumbMode = mode;
    }

    public void setMaxThumbMode(int mode) {
        mMaxThumbMode = mode;
    }

    public void setNextThumbMode(int mode) {
        mNextThumbMode = mode;
        invalidate();
    }

    public int getMinThumbMode() {
        return mMinThumbMode;
    }

    public int getTwoThumbMode() {
        return mTwoThumbMode;
    }

    public int getThreeThumbMode() {
        return mThreeThumbMode;
    }

    public int getMaxThumbMode() {
        return mMaxThumbMode;
    }

    public int getNextThumbMode() {
        return mNextThumbMode;
    }

    public void setMinTemp(int m) {
        // Values set here last only until drawTemp replaces them on the next frame for each
        // section it draws.
        mMinTemp = m;
    }

    public void setMaxTemp(int m) {
        mMaxTemp = m;
    }

    public void setTwoTemp(int m) {
        mTwoTemp = m;
    }

    public void setThreeTemp(int m) {
        mThreeTemp = m;
    }

    public int getMinTemp() {
        return mMinTemp;
    }

    public int getMaxTemp() {
        return mMaxTemp;
    }

    public int getTwoTemp() {
        return mTwoTemp;
    }

    public int getThreeTemp() {
        return mThreeTemp;
    }

    public int getCustom1Temp() {
        return mCustom1Temp;
    }

    public int getCustomNextTemp() {
        return mCustomNextTemp;
    }

    public void setCustomNextTemp(int m) {
        // Read by the MAX fan reports and by drawTemp for custom sections.
        this.mCustomNextTemp = m;
    }

    public void setCustom1Temp(int custom1Temp) {
        mCustom1Temp = custom1Temp;
    }

    public int getCustom2Temp() {
        return mCustom2Temp;
    }

    public void setCustom2Temp(int custom2Temp) {
        mCustom2Temp = custom2Temp;
    }

    public int getCustom3Temp() {
        return mCustom3Temp;
    }

    public void setCustom3Temp(int custom3Temp) {
        mCustom3Temp = custom3Temp;
    }

    public int getCustom4Temp() {
        return mCustom4Temp;
    }

    public void setCustom4Temp(int custom4Temp) {
        mCustom4Temp = custom4Temp;
    }

    public void setCold(boolean cold) {
        // Rebuilds paints but neither redraws nor resets temperatures; knob images switch on the
        // next draw.
        mIsCold = cold;
        preparePaints();
    }

    public void setTwoDay(boolean twoDay) {
        // Read only by onDraw, with no redraw here.
        mIsTwoDay = twoDay;
    }

    public void dimAllSections(boolean dim) {
        // Turns preset mode on with no remembered thumb, so the sections dim and no knob is drawn;
        // passing true keeps the strip above MIN at full alpha.
        mPresetModeEnabled = true;
        mLastPressedThumb = null;
        mPrevLastTouch = dim;
        invalidate();
    }

    public void unDimAllSections() {
        // Leaves preset mode and lets the strip above MIN dim again when preset mode returns.
        mPresetModeEnabled = false;
        mPrevLastTouch = false;
        invalidate();
    }

    public boolean supportsCustomSetpoint() {
        // Read when drawing the fan and by the DOWN handler before the third knob acts.
        return mSupportsCustomSetpoint;
    }

    public void setSupportsCustomSetpoint(boolean supportsCustomSetpoint) {
        mSupportsCustomSetpoint = supportsCustomSetpoint;
    }

    /**
     * Thumbs in top-to-bottom order of their positions.
     */
    private enum Thumb {
        MIN, TWO, THREE, MAX
    }

    /**
     * CONTINUED lies above MIN, FIRST after MIN, SECOND and THIRD after TWO and THREE in mode 1,
     * and FOURTH below MAX.
     */
    private enum Bar {
        CONTINUED, FIRST, SECOND, THIRD, FOURTH
    }

    public interface OnModeCloseListener {
        /**
         * Called on every press while a fan is open, before preset mode is cleared.
         */
        public void onModeClose();
    }

    public interface OnModeOpenListener {
        /**
         * Called when a knob tap opens its fan, with the column position and whether the thumb was
         * MAX.
         */
        public void onModeOpen(int position, boolean isMaxThumb);
    }

    public interface OnContinuousBarListener {
        /**
         * Called after each MAX fan choice with MAX's new mode, the column, and mCustomNextTemp.
         */
        public void onContinuousBarChange(int mode, int position, int temp);
    }

    public interface OnPresetModeListener {
        /**
         * Called with the new preset state and this column's title; presses outside preset mode
         * also send false.
         */
        public void onPresetModeChange(boolean presetModeEnabled, String title);
    }

    public interface OnEndTimeChangeListener {
        /**
         * Called once per finished drag: day is the column position, time three times the
         * half-hour block, custom the section index used as box in trackTouchEvent.
         */
        public void onEndTimeChange(int day, int time, int custom);
    }

    /**
     * This listener is informed when hour range of canvas is changed during sliding.
     */
    public interface OnHourChangeListener {
        /**
         * interval is the thumb's screen Y, time the formatted clock string, increments the count
         * in 1/144 steps, custom the section index.
         */
        public void onHourChange(float interval, String time, int day, int increments, int custom);
    }

    public interface OnBarTempClickedListener {
        /**
         * Called on a bar tap with the section's mode, shown temperature, box, and the knob's
         * top-left lifted by half a knob height.
         */
        public void onBarTempClicked(int mode, int temp, int box, float thumbX, float thumbY, int day);
    }

    public interface OnModeChangeListener {
        /**
         * box is 1 for MIN, 2 for TWO, 3 for THREE, and for MAX 4 in mode 1 or 2 in mode 0; temp
         * is that section's custom temperature.
         */
        public void onModeChange(int position, int box, int thumbMode, int temp);
    }

    /**
     * A callback that get notified when different temperature bars are changed.
     */
    public interface OnRangeTempBarChangeListener {
        /**
         * Receives all four positions after each release, TWO and THREE included even in mode 0.
         */
        public void onRangeTempBarValuesChanged(ThermostatScheduleTempBar bar, double minValue,
                                                double twoValue, double threeValue, double maxValue);
    }
}
