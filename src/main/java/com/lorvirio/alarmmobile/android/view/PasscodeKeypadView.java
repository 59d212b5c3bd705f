/*
 * A keypad that inflates its own layout, adds each tapped button's label to a pending code, shows
 * one asterisk per entered character, and hands the code to the listener once it reaches four
 * characters, then clears it. If the app has a custom branding color, every button's pressed state
 * is tinted with it. A no-op listener is installed during init, so taps work before
 * setOnPasscodeEnteredListener is called.
 */
package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.vivint.R;

public class PasscodeKeypadView extends LinearLayout {

    /**
     * Assigned at the end of init; it is only read in click handlers, which run after init has
     * finished.
     */
    private Vibrator mVibrator;

    /**
     * Cleared as soon as its length is exactly four, so between presses it holds fewer than four
     * characters as long as each label is one character.
     */
    private String mPasscode;

    private OnPasscodeEnteredListener mListener;

    private TextView mPasscodeText;

    public PasscodeKeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasscodeKeypadView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.passcode_keypad, this, true);

        mPasscodeText = (TextView) findViewById(R.id.passcode_entry);

        final Button buttonOne = (Button) findViewById(R.id.passcode_numpad_1);
        final Button buttonTwo = (Button) findViewById(R.id.passcode_numpad_2);
        final Button buttonThree = (Button) findViewById(R.id.passcode_numpad_3);
        final Button buttonFour = (Button) findViewById(R.id.passcode_numpad_4);
        final Button buttonFive = (Button) findViewById(R.id.passcode_numpad_5);
        final Button buttonSix = (Button) findViewById(R.id.passcode_numpad_6);
        final Button buttonSeven = (Button) findViewById(R.id.passcode_numpad_7);
        final Button buttonEight = (Button) findViewById(R.id.passcode_numpad_8);
        final Button buttonNine = (Button) findViewById(R.id.passcode_numpad_9);
        final Button buttonZero = (Button) findViewById(R.id.passcode_numpad_0);
        final Button buttonBack = (Button) findViewById(R.id.passcode_numpad_back);

        // Tint the pressed state of every keypad button with the branding color
        if(((AlarmMobile) getContext().getApplicationContext()).hasCustomBrandingColor()) {
            int brandingColor = ((AlarmMobile) getContext().getApplicationContext()).getBrandingColor();
            int checked = android.R.attr.state_pressed;
            GradientDrawable startDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.btn_flat_orange);
            startDrawable.setColor(brandingColor);
            for (Button button: new Button[] { buttonZero, buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix,
                    buttonSeven, buttonEight, buttonNine, buttonBack }) {
                // StateListDrawable uses the first state set that matches, and the empty set
                // matches every state, so the pressed entry must be added first.
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[] { checked }, startDrawable);
                stateListDrawable.addState(new int[] {}, getResources().getDrawable(R.drawable.btn_flat_gray));
                // Buttons missing from the layout are skipped during tinting.
                if (button != null)
                    button.setBackgroundDrawable(stateListDrawable);
            }
        }

        // The digit is taken from the button's label text, so the layout's labels define what gets
        // entered.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 50 ms vibration confirms each key press.
                mVibrator.vibrate(50);
                numberPressed(((Button) v).getText().toString());
            }
        };

        buttonOne.setOnClickListener(onClickListener);
        buttonTwo.setOnClickListener(onClickListener);
        buttonThree.setOnClickListener(onClickListener);
        buttonFour.setOnClickListener(onClickListener);
        buttonFive.setOnClickListener(onClickListener);
        buttonSix.setOnClickListener(onClickListener);
        buttonSeven.setOnClickListener(onClickListener);
        buttonEight.setOnClickListener(onClickListener);
        buttonNine.setOnClickListener(onClickListener);
        buttonZero.setOnClickListener(onClickListener);
        buttonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mVibrator.vibrate(50);
                backspacePressed();
            }
        });


        // Keeps mListener non-null so that numberPressed can call it unconditionally.
        mListener = new OnPasscodeEnteredListener() {
            @Override
            public void onPasscodeEntered(String passcode) {
                // Default listener. Basically a NOP
            }
        };

        mPasscode = "";

    	mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setOnPasscodeEnteredListener(OnPasscodeEnteredListener listener) {
        mListener = listener;
    }

    /**
     * Example: "123" plus "4" becomes "1234", the listener receives it, and the code is reset; the
     * display is then updated from the reset length, so zero asterisks remain.
     */
    private void numberPressed(String number) {
        mPasscode = mPasscode + number;

        if(mPasscode.length() == 4) {
            mListener.onPasscodeEntered(mPasscode);
            mPasscode = "";
        }

        updatePasscodeText(mPasscode.length());
    }

    /**
     * Does nothing on an empty code; otherwise it drops the last character and shows one fewer
     * asterisk.
     */
    private void backspacePressed() {
        if(mPasscode.length() > 0) {
            mPasscode = mPasscode.substring(0, mPasscode.length() - 1);

            updatePasscodeText(mPasscode.length());
        }
    }

    /**
     * Only the count of characters is shown, never the digits themselves.
     */
    private void updatePasscodeText(int length) {
        String stars = "";
        for (int x = 0; x < length; x++) {
            stars = stars + "*";
        }

        mPasscodeText.setText(stars);
    }

    /**
     * Called with the four-character code just entered, after which the keypad starts a new empty
     * entry.
     */
    public interface OnPasscodeEnteredListener {
        public void onPasscodeEntered(String passcode);
    }
}
