/*
 * Draws a one-colour progress bar whose look is chosen by volatile fields: either a pull progress
 * shown as a centred bar, or a time-based animation computed in onDraw from its start time. The
 * public methods only set these fields and call postInvalidate, so any thread can call them. While
 * an animation lasts, onDraw keeps itself running with postInvalidateOnAnimation. The colour is
 * read again on each start or pull update.
 */
package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.vivint.R;

/**
 * The thin progress bar at the top of the dashboard cards and of the history drawer, drawn in the
 * pull-to-refresh colour of the branding.
 *
 * It shows three things:
 * <ul>
 * <li>pull-to-refresh progress: a bar growing from the centre with the drag
 * (updateForProgressToRefresh, 0 to 1);</li>
 * <li>startAnimation(true): a short segment sweeping left to right again and again, until
 * stopAnimation is called (the history drawer stops it when its requests end);</li>
 * <li>startAnimation(false): one full sweep that fills the bar once and then clears itself (the
 * cards start it after sending a command and never stop it).</li>
 * </ul>
 * The methods may be called from any thread.
 */
public class IndeterminateProgressBarView extends View {

    /**
     * One pass of either animation; the repeating sweep restarts every 1000 ms.
     */
    private static final long SWEEP_DURATION_MS = 1000;

    /**
     * Width of the sweeping segment, as a fraction of the bar width.
     */
    private static final float SEGMENT_FRACTION = 0.3f;

    private final Paint mPaint = new Paint();

    /**
     * Volatile because the setters may run on any thread while onDraw reads the fields on the UI
     * thread.
     */
    private volatile boolean mAnimating;
    private volatile boolean mPartial;
    /**
     * Measured with uptimeMillis, the same clock onDraw reads.
     */
    private volatile long mAnimationStartTime;
    private volatile float mProgress;

    public IndeterminateProgressBarView(Context context) {
        super(context);
        init();
    }

    public IndeterminateProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndeterminateProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.FILL);
        updateColor();
    }

    /**
     * Starts the animation from the beginning; a pull-to-refresh bar still showing is replaced.
     *
     * @param partial true for the repeating segment sweep that runs until stopAnimation, false for
     *                a single full sweep that ends by itself
     */
    public void startAnimation(boolean partial) {
        updateColor();
        mPartial = partial;
        mProgress = 0f;
        mAnimationStartTime = SystemClock.uptimeMillis();
        // Set last, after the mode and start time, so a draw that sees the animation running also
        // sees those values.
        mAnimating = true;
        postInvalidate();
    }

    public void stopAnimation() {
        mAnimating = false;
        // Clearing mProgress too means no stale pull bar shows after the animation stops.
        mProgress = 0f;
        postInvalidate();
    }

    /**
     * Shows how far the pull has gone (0 hides the bar, 1 is the full width). Ignored while an
     * animation runs.
     */
    public void updateForProgressToRefresh(float progress) {
        // Drag updates are dropped while animating, so they cannot overdraw the sweep.
        if (!mAnimating) {
            updateColor();
            // Clamped, so 1.4 draws a full bar and -0.2 hides it.
            mProgress = Math.max(0f, Math.min(1f, progress));
            postInvalidate();
        }
    }

    /**
     * The branding may change after login, so the colour is read again whenever the bar is shown.
     */
    private void updateColor() {
        final Context applicationContext = getContext().getApplicationContext();

        if (applicationContext instanceof AlarmMobile) {
            mPaint.setColor(((AlarmMobile) applicationContext).getPullToRefreshColor());
        } else {
            mPaint.setColor(getResources().getColor(R.color.pull_to_refresh_color));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float left = getPaddingLeft();
        final float top = getPaddingTop();
        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        final float bottom = getHeight() - getPaddingBottom();

        // Nothing is drawn when the padding leaves no room, and no further frame is requested.
        if (width <= 0 || bottom <= top) {
            return;
        }

        if (mAnimating) {
            final long elapsed = SystemClock.uptimeMillis() - mAnimationStartTime;

            if (mPartial) {
                // Example: elapsed 2500 ms gives fraction 0.5; with width 100 the segment is 30
                // wide and runs from 35 to 65.
                final float fraction = (float) (elapsed % SWEEP_DURATION_MS) / SWEEP_DURATION_MS;
                final float segmentWidth = width * SEGMENT_FRACTION;
                // The segment enters from the left edge and leaves past the right edge.
                final float segmentStart = -segmentWidth + fraction * (width + segmentWidth);
                final float segmentEnd = segmentStart + segmentWidth;

                // Clipping to 0..width makes the segment grow in from the left and shrink out at
                // the right.
                canvas.drawRect(left + Math.max(0f, segmentStart), top, left + Math.min(width, segmentEnd), bottom, mPaint);
                postInvalidateOnAnimation();
            } else if (elapsed < SWEEP_DURATION_MS) {
                // Example: 250 ms in, the bar covers the left quarter.
                final float fraction = (float) elapsed / SWEEP_DURATION_MS;

                canvas.drawRect(left, top, left + width * fraction, bottom, mPaint);
                postInvalidateOnAnimation();
            } else {
                // The single sweep is over.
                mAnimating = false;
            }
        } else if (mProgress > 0f) {
            // Example: width 100 and progress 0.4 give a 40-wide bar starting 30 from the left
            // edge.
            final float barWidth = width * mProgress;
            final float barStart = left + (width - barWidth) / 2f;

            canvas.drawRect(barStart, top, barStart + barWidth, bottom, mPaint);
        }
    }
}
