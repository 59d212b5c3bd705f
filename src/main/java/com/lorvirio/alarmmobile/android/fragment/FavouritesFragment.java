/*
 * Builds a scrollable list of light controls from a lights-list response, with one row per light,
 * and sends on, off and dim commands for single lights. onCreateView sets up the pull-to-refresh
 * container. onStart draws rows from any cached GetLightsListResponse and calls doRefresh when the
 * cache is due. The LightsListRequestListener then redraws through setGroupItemList on the UI
 * thread. initLightRow picks the row kind for each light, and every button and slider handler goes
 * through sendSetLightsCommand, which queues a TurnLightsOnOffWithDimmingRequest. mMainLayout is
 * shared by all of these: it is cleared and refilled on each list update.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.LightsPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.view.PullToRefreshPseudoScrollView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.LightGroupCommand;
import com.lorvirio.alarmmobile.android.webservice.request.LightsListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SingleLightCommandWithDimming;
import com.lorvirio.alarmmobile.android.webservice.request.TurnLightsOnOffWithDimmingRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetLightsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.LightGroupItem;
import com.lorvirio.alarmmobile.android.webservice.response.LightItem;
import com.lorvirio.alarmmobile.android.webservice.response.TurnLightsOnOffWithDimmingResponse;

import java.util.ArrayList;

/**
 * Rows go into mMainLayout in the order of the response's light list, and each row is followed by
 * a divider from createDivider.
 */
public class FavouritesFragment extends AlarmFragment
{
    /**
     * setRefreshing turns on its indicator in onCreateView. refreshFinished turns it off in
     * setGroupItemList or when the list dialog is canceled. getRefreshableView also hands it to
     * the base class.
     */
    private PullToRefreshPseudoScrollView mScrollView;
    /**
     * Holds each inflated light row plus a divider after it; setGroupItemList removes all children
     * before redrawing so repeated refreshes do not stack duplicate rows.
     */
    private LinearLayout mMainLayout;
    /**
     * Read from the fragment arguments; when it is null, setGroupItemList leaves the activity
     * title as it is.
     */
    private String        mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the framework attaches the view that onCreateView returns.
        View v = inflater.inflate(R.layout.lights_main_group_chooser, container, false);

        mScrollView = (PullToRefreshPseudoScrollView) v.findViewById(R.id.lights_scroll_view);

        // mScrollView is passed as parent only so the content gets matching layout params;
        // setChild then hands the content to the custom scroll view.
        mMainLayout = (LinearLayout) inflater.inflate(R.layout.lights_main_group_scrollable_content, mScrollView,
                false);
        
        mScrollView.setChild(mMainLayout);
        // The indicator stays on until setGroupItemList draws a list or the list dialog is
        // canceled, so a first load shows it even when cached data exists.
        mScrollView.setRefreshing();
        
        Bundle args = getArguments();
        if (args != null)
        {
            mTitle = getArguments().getString("PICO_OR_KEYPAD_GROUP_TITLE");
        }
        
        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The base class supplies the cached response, which is null when nothing has been cached
        // yet.
        GetLightsListResponse lightsListResponse = getCachedResponse(GetLightsListResponse.class);

        if (lightsListResponse != null)
        {
            // Drawing cached data first lets rows appear at once, before any network refresh
            // returns.
            setGroupItemList(lightsListResponse);
        }

        //Try to refresh the list if needed
        if (shouldRefreshCachedResponse(GetLightsListResponse.class))
        {
            // doRefresh queues a request only when a customer is selected, so this can end up
            // doing nothing.
            doRefresh();
        }
    }

    private void setGroupItemList(GetLightsListResponse response)
    {
        // A null response, or a null or empty top-level group list, leaves the existing rows and
        // the refresh indicator untouched.
        if (response != null && response.getGroupsList() != null && !response.getGroupsList().isEmpty())
        {
            // This reads the group at index 0, and the subgroup at index 0 inside it.
            // Only this first nested group's lights are listed; when either is missing nothing is drawn.
            LightGroupItem mainLightGroupItem = response.getGroupsList().get(0);

            if (mainLightGroupItem != null && mainLightGroupItem.getGroups() != null
                    && !mainLightGroupItem.getGroups().isEmpty())
            {
                // Rows are cleared only once both nesting levels are confirmed non-empty, so a
                // response without the inner group keeps the previous rows on screen.
                mMainLayout.removeAllViews();

                LightGroupItem lightGroupItem = mainLightGroupItem.getGroups().get(0);
                ArrayList<LightItem> lightItemList = lightGroupItem.getLights();

                // When the light list is null or no activity is attached, the layout stays cleared
                // and refreshFinished is not reached.
                if (lightItemList != null && getMainActivity() != null)
                {
                    for (LightItem lightItem : lightItemList)
                    {
                        initLightRow(lightItem);
                    }

                    if (getMainActivity() != null && mTitle != null)
                    {
                        getMainActivity().setFragmentTitle(mTitle);
                    }

                    // The indicator is ended only after all rows are built.
                    mScrollView.refreshFinished();
                }
            }
        }
    }

    /**
     * Disables both buttons, then greys whichever one does not match the known state. Light type 4
     * that is not a push button: lastCommand 1 greys off, 0 greys on, and any other value greys
     * both. Push-button type 4 keeps both backgrounds. Other types go by level: 0 greys on, a
     * positive level greys off, and a negative level greys both. Example: a dimmer at level 40
     * gets a grey off button, and the on button keeps the pressed look set earlier.
     */
    private void disableOnOffButtons(TextView onButton, TextView offButton, int disabledColor, LightItem lightItem)
    {
        if (onButton != null && offButton != null)
        {
            offButton.setEnabled(false);
            onButton.setEnabled(false);

            if (lightItem != null)
            {
                // Without status support no state can be shown, so both buttons are greyed.
                if (!lightItem.supportsStatus())
                {
                    offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                    onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                }
                else
                {
                    if (lightItem.getLightType() == 4)
                    {
                        if (!lightItem.isPushButton())
                        {
                            if (lightItem.getLastCommand() == 1)
                            {
                                offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                            }
                            else if (lightItem.getLastCommand() == 0)
                            {
                                onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                            }
                            else
                            {
                                offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                                onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                            }
                        }
                    }
                    else if (lightItem.getLightLevel() == 0)
                    {
                        onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                    }
                    else if (lightItem.getLightLevel() > 0)
                    {
                        offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                    }
                    else
                    {
                        offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                        onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                    }
                }
            }
        }
    }

    /**
     * The push-button check comes first, so a push-button light that also reports dimming support
     * gets the one-button row.
     */
    private void initLightRow(LightItem lightItem)
    {
        if (lightItem.isPushButton())
        {
            initOneButtonRow(lightItem);
        }
        else if (lightItem.supportsDimming())
        {
            initTwoButtonRowWithDimming(lightItem);
        }
        else
        {
            initTwoButtonRow(lightItem);
        }
    }

    /**
     * Builds a row with a single button that sends 255 on every tap. sendSetLightsCommand only
     * rewrites 100, so 255 passes through unchanged. A state indicator is coloured from
     * lastCommand.
     */
    private void initOneButtonRow(final LightItem lightItem)
    {
        if (getMainActivity() != null)
        {
            LayoutInflater vi = LayoutInflater.from(getMainActivity());
            View oneButtonRow = vi.inflate(R.layout.lights_one_button_item, mMainLayout, false);

            TextView glyph = (TextView) oneButtonRow.findViewById(R.id.light_glyph);
            TextView lightName = (TextView) oneButtonRow.findViewById(R.id.light_name);

            //Set Lights-One-Button-Row name and icon
            setGlyph(glyph, getLightGlyph(lightItem));
            lightName.setText(lightItem.getLightName());

            //Set the button glyph
            final TextView buttonPower = (TextView) oneButtonRow.findViewById(R.id.lights_single_button_glyph);
            final TextView buttonState = (TextView) oneButtonRow.findViewById(R.id.lights_single_button);
            setGlyph(buttonPower, '\ue62e');
            setGlyph(buttonState, '\uf111');

            RelativeLayout buttonSingle = (RelativeLayout) oneButtonRow.findViewById(R.id.lights_single_button_linear_layout);
            
            //Set the one-button state glyph (on or off)
            if (lightItem.getLastCommand() == -1)
            {
                buttonState.setVisibility(View.GONE);
            }
            else if (lightItem.getLastCommand() == 0)
            {
                //The light is off
                buttonState.setTextColor(getResources().getColor(R.color.dark_gray));
            }
            else if (lightItem.getLastCommand() == 1)
            {
                //The light is on
                buttonState.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
            }
            buttonSingle.setContentDescription(getString(R.string.lights_turn_on_device_name) + lightItem.getLightName()); 
            buttonSingle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only a last command of 0 switches the indicator to the on colour. lightItem
                    // is not updated here, so the same check repeats on later taps until a refresh
                    // brings new data.
                    if (lightItem.getLastCommand() == 0)
                    {
                        //Change color of light-on state
                        buttonState.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
                    }
                    
                    ArrayList<Integer> lightIds = new ArrayList<Integer>();
                    lightIds.add(lightItem.getLightId());
                    sendSetLightsCommand(lightIds, null, 255);
                }
            });

            // Without write permission 15 the button is disabled and greyed; the listener stays
            // attached, but a disabled view does not deliver clicks.
            if (!hasWritePermission(15))
            {
                buttonSingle.setEnabled(false);
                buttonSingle.setBackgroundResource(R.drawable.background_button_single_disabled);
            }

            mMainLayout.addView(oneButtonRow);
            mMainLayout.addView(createDivider());
        }
    }

    /**
     * Maps the light type to a glyph character. Types 1, 4 and 5 have their own codes and every
     * other type uses the default; the int is cast straight to char for setGlyph.
     */
    private char getLightGlyph(LightItem lightItem)
    {
        int resourceId = 58921;

        switch(lightItem.getLightType())
        {
            case 1:
                 resourceId = 59054;
            break;
            case 4:
                resourceId = 59053;
            break;
            case 5:
                resourceId = 59021;
            break;
        }

        return (char) resourceId;
    }

    /**
     * Only types 1 and 5 have an on glyph here, so type 4 falls back to the default, unlike in
     * getLightGlyph.
     */
    private char getLightOnGlyph(LightItem lightItem)
    {
        int resourceId = 58921;

        switch(lightItem.getLightType())
        {
            case 1:
                 resourceId = 59056;
            break;
            case 5:
                resourceId = 59022;
            break;
        }

        return (char) resourceId;
    }

    /**
     * For type 5 this returns the same code that getLightGlyph uses for that type.
     */
    private char getLightOffGlyph(LightItem lightItem)
    {
        int resourceId = 58921;

        switch(lightItem.getLightType())
        {
            case 1:
                 resourceId = 59055;
            break;
            case 5:
                resourceId = 59021;
            break;
        }

        return (char) resourceId;
    }

    /**
     * Replacing the progress drawable loses the old drawable's bounds, so they are saved first and
     * copied onto the new one to keep the bar drawn at the same size.
     */
    private void setSeekBarColor(SeekBar seekbar, int id)
    {
        Rect r = seekbar.getProgressDrawable().getBounds();
        seekbar.setProgressDrawable(getResources().getDrawable(id));
        seekbar.getProgressDrawable().setBounds(r);
    }

    /**
     * Builds an on/off row without dimming: off sends 0 and on sends 255. Both handlers restyle
     * the buttons before the command is queued, so the display shows the requested state, not one
     * confirmed by the server.
     */
    private void initTwoButtonRow(final LightItem lightItem)
    {
        if(getMainActivity() != null)
        {
            LayoutInflater vi = LayoutInflater.from(getMainActivity());
            View twoButtonRow = vi.inflate(R.layout.lights_two_button_item, mMainLayout, false);

            // Layout items
            TextView glyph = (TextView) twoButtonRow.findViewById(R.id.light_glyph);
            TextView lightName = (TextView) twoButtonRow.findViewById(R.id.light_name);
            final TextView offbtn = (TextView) twoButtonRow.findViewById(R.id.lights_off_button);
            final TextView onbtn = (TextView) twoButtonRow.findViewById(R.id.lights_on_button);
            // Copied into a final local so the anonymous click listeners can capture it.
            final int lightId = lightItem.getLightId();

            //Two-Button Item title (icon & text)
            setGlyph(glyph, getLightGlyph(lightItem));
            lightName.setText(lightItem.getLightName());
            
            setGlyph(onbtn, getLightOnGlyph(lightItem));
            setGlyph(offbtn, getLightOffGlyph(lightItem));
         
            offbtn.setContentDescription(getString(R.string.lights_turn_off_device_name) + lightItem.getLightName());
            offbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    offbtn.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
                    offbtn.setTextColor(getResources().getColor(R.color.white));
                    onbtn.setBackgroundResource(R.drawable.background_lights_on_button);
                    onbtn.setTextColor(getResources().getColor(R.color.lights_on_checkbox)); 
                    
                    //Send command
                    ArrayList<Integer> lightIds = new ArrayList<Integer>();
                    lightIds.add(lightId);
                    sendSetLightsCommand(lightIds, null, 0);
                }
            });

            onbtn.setContentDescription(getString(R.string.lights_turn_on_device_name) + lightItem.getLightName()); 
            onbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    onbtn.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
                    onbtn.setTextColor(getResources().getColor(R.color.white));
                    offbtn.setBackgroundResource(R.drawable.background_lights_off_button);
                    offbtn.setTextColor(getResources().getColor(R.color.lights_off_button)); 
                    
                    ArrayList<Integer> lightIds = new ArrayList<Integer>();
                    lightIds.add(lightId);
                    sendSetLightsCommand(lightIds, null, 255);
                }
            });
            
            // Light type 4 that is not a push button and has unknown level -1 is styled from
            // lastCommand alone. A last command other than 0 or 1 leaves the layout's default
            // styles.
            if ((lightItem.getLightType() == 4) && (!lightItem.isPushButton()) && (lightItem.getLightLevel() == -1))
            {
                if (lightItem.getLastCommand() == 0)
                {
                    offbtn.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
                    offbtn.setTextColor(getResources().getColor(R.color.white));
                    onbtn.setBackgroundResource(R.drawable.background_lights_on_button);
                    onbtn.setTextColor(getResources().getColor(R.color.lights_on_checkbox));            
                } 
                else if (lightItem.getLastCommand() == 1)
                {
                    onbtn.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
                    onbtn.setTextColor(getResources().getColor(R.color.white));
                    offbtn.setBackgroundResource(R.drawable.background_lights_off_button);
                    offbtn.setTextColor(getResources().getColor(R.color.lights_off_button)); 
                }
            }
            else if(lightItem.supportsStatus() && (lightItem.getLightLevel() != -1 || 
                    (lightItem.getLastCommand() != -1)))
            {
                //set the button color based on the last light state
                setLightColor(lightItem.getLightType(),lightItem.getLightLevel(),lightItem.getLastCommand(),offbtn,onbtn);
            }

            // Only these two buttons are affected. The click handlers stay set, but disabled views
            // do not fire them.
            if (!hasWritePermission(15))
            {
                int disabledColor = getResources().getColor(R.color.button_pressed);
                disableOnOffButtons(onbtn, offbtn, disabledColor, lightItem);
            }

            mMainLayout.addView(twoButtonRow);
            mMainLayout.addView(createDivider());
        }
    }

    /**
     * Builds an on/off row with a slider, where dragging sends a level. For lights without status
     * support, LightLevel remembers the last chosen level so the on button can send it again, and
     * the off button puts the slider back at that level.
     */
    private void initTwoButtonRowWithDimming(final LightItem lightItem)
    {
        if(getMainActivity() != null)
        {
            LayoutInflater vi = LayoutInflater.from(getMainActivity());
            View twoButtonWithDimmingRow = vi.inflate(R.layout.lights_two_button_with_dimming_item, mMainLayout, false);

            // Layout items
            TextView glyph = (TextView) twoButtonWithDimmingRow.findViewById(R.id.light_glyph);
            TextView lightName = (TextView) twoButtonWithDimmingRow.findViewById(R.id.light_name);
            final TextView offbtn = (TextView) twoButtonWithDimmingRow.findViewById(R.id.lights_off_button);
            final TextView onbtn = (TextView) twoButtonWithDimmingRow.findViewById(R.id.lights_on_button);
            final int lightId = lightItem.getLightId();

            // A LightLevel is needed because the listeners below must update the level, and
            // anonymous classes can only capture final locals; an unknown level -1 starts as 0.
            final LightLevel lightLevel = new LightLevel(lightItem.getLightLevel());

            final TextView lightDimmingValue = (TextView) twoButtonWithDimmingRow.findViewById(R.id.lights_dimming_value);
            final SeekBar seekBar = (SeekBar) twoButtonWithDimmingRow.findViewById(R.id.lights_seek_bar);

            //Dimming Row title (icon & text)
            setGlyph(glyph, getLightGlyph(lightItem));
            lightName.setText(lightItem.getLightName());

            //set button image/glyph
            setGlyph(offbtn, getLightOffGlyph(lightItem));
            setGlyph(onbtn, getLightOnGlyph(lightItem));
            
            offbtn.setContentDescription(getString(R.string.lights_turn_off_device_name) + lightItem.getLightName());
            offbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    offbtn.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
                    offbtn.setTextColor(getResources().getColor(R.color.white));
                    onbtn.setBackgroundResource(R.drawable.background_lights_on_button);
                    onbtn.setTextColor(getResources().getColor(R.color.lights_on_checkbox));

                    //Send command
                    ArrayList<Integer> lightIds = new ArrayList<Integer>();
                    lightIds.add(lightId);
                    
                    //Update and send
                    if (!lightItem.supportsStatus())
                    {
                        // Without status, the slider keeps showing the remembered level in the off
                        // drawable, so the level survives for the next on tap.
                        seekBar.setProgress(lightLevel.getValue());
                        setSeekBarColor(seekBar, R.drawable.progress_off);
                        sendSetLightsCommand(lightIds, null, 0);
                    }
                    else 
                    {
                        // setProgress fires onProgressChanged, which updates the percent label,
                        // but not onStopTrackingTouch, so no second command is sent.
                        seekBar.setProgress(0);
                        sendSetLightsCommand(lightIds, null, 0);
                    }
                }
            });

            onbtn.setContentDescription(getString(R.string.lights_turn_on_device_name) + lightItem.getLightName());
            onbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    onbtn.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
                    onbtn.setTextColor(getResources().getColor(R.color.white));
                    offbtn.setBackgroundResource(R.drawable.background_lights_off_button);
                    offbtn.setTextColor(getResources().getColor(R.color.lights_off_button));

                    //Send command
                    ArrayList<Integer> lightIds = new ArrayList<Integer>();
                    lightIds.add(lightId);

                    //Update and send
                    if (!lightItem.supportsStatus())
                    {
                        // Without status, on resends the remembered level. Example: the last
                        // slider release was at 60, so on sends 60; if the light started at -1 and
                        // was never dragged, on sends 0.
                        seekBar.setProgress(lightLevel.getValue());
                        sendSetLightsCommand(lightIds, null, lightLevel.getValue());
                    }
                    else
                    {
                        // With status, full on is 100, which sendSetLightsCommand turns into 99.
                        seekBar.setProgress(100);
                        sendSetLightsCommand(lightIds, null, 100);
                    }

                    // Both branches switch the bar to the on drawable after the command.
                    setSeekBarColor(seekBar, R.drawable.progress);
                }
            });
            // An unknown level -1 is shown as 0%, since -1 + 1 = 0.
            if (lightItem.getLightLevel() == -1)
            {
                //set the display to 0 if unknown
                lightDimmingValue.setText(Integer.toString(lightItem.getLightLevel()+1) + "%");
            }
            else
            {
                lightDimmingValue.setText(Integer.toString(lightItem.getLightLevel()) + "%");
            }
            
            if (lightItem.supportsStatus() && (lightItem.getLightLevel() != -1 || 
                    (lightItem.getLastCommand() != -1)))
            {
                //set the button color based on the last light state
                setLightColor(lightItem.getLightType(),lightItem.getLightLevel(),lightItem.getLastCommand(),offbtn,onbtn);
                
                // The bar gets the on drawable only for a positive level or a last command of 1;
                // otherwise the layout's default drawable stays.
                if ((lightItem.getLightLevel() > 0) || (lightItem.getLastCommand() == 1))
                {
                    seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress));
                }
            }

            // The listener is attached after this call, so the initial value does not overwrite
            // the label set above; ProgressBar clamps a negative level to 0.
            seekBar.setProgress(lightItem.getLightLevel());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Runs for both user drags and the buttons' programmatic setProgress calls,
                    // keeping the label in step with the bar.
                    lightDimmingValue.setText(Integer.toString(progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    ArrayList<Integer> lightIds = new ArrayList<Integer>();
                    lightIds.add(lightId);

                    sendSetLightsCommand(lightIds, null, seekBar.getProgress());

                    //generate a last command
                    int lastCommand;
                    // Any non-zero position counts as on. Example: a release at 35 sends 35, sets
                    // lastCommand 1, styles on as pressed, uses the on drawable and stores 35 in
                    // lightLevel.
                    if (seekBar.getProgress() != 0)
                    {
                        lastCommand = 1;
                    }
                    else
                    {
                        lastCommand = 0;
                    }
                    //set last command so status knows to update its values
                    lightItem.setLastCommand(lastCommand);
                    //set the button color based on the last light state
                    setLightColor(lightItem.getLightType(),seekBar.getProgress(),lastCommand,offbtn,onbtn);

                    // A release at 0 does not switch the bar back to an off drawable.
                    if (seekBar.getProgress() > 0)
                    {
                        setSeekBarColor(seekBar, R.drawable.progress);
                    }
                    //set for the dimming values
                    lightLevel.setValue(seekBar.getProgress());
                    showProgressIndicator(false);
                }

            });

            // The slider is disabled here as well, so no drag can send a command.
            if (!hasWritePermission(15))
            {
                int disabledColor = getResources().getColor(R.color.button_pressed);
                disableOnOffButtons(onbtn, offbtn, disabledColor, lightItem);
                seekBar.setEnabled(false);
            }
            
            mMainLayout.addView(twoButtonWithDimmingRow);
            mMainLayout.addView(createDivider());
        }
    }
    
    /**
     * Shows off as pressed when the level is at most 0 and the last command is not 1; any other
     * case shows on as pressed. Example: level 0 with lastCommand 1 shows on, and level -1 with
     * lastCommand 0 shows off.
     */
    private void setLightColor(int lightType, int lightLevel, int lastCommand, TextView offBtn, TextView onBtn)
    {
        if((lightLevel <= 0) && (lastCommand != 1))
        {
            offBtn.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
            offBtn.setTextColor(getResources().getColor(R.color.white));
            onBtn.setBackgroundResource(R.drawable.background_lights_on_button);
            onBtn.setTextColor(getResources().getColor(R.color.lights_on_checkbox));            
        } 
        else
        {
            offBtn.setBackgroundResource(R.drawable.background_lights_off_button);
            offBtn.setTextColor(getResources().getColor(R.color.lights_off_button));
            onBtn.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
            onBtn.setTextColor(getResources().getColor(R.color.white));            
        }
    }

    /**
     * Turns the ids into per-light and per-group commands and queues one request for all of them.
     * Only single-light levels of 100 become 99; group levels pass unchanged. Each caller in this
     * class passes null groupIds, so the group list goes out empty. The outcome is reported by
     * TurnLightsOnOffWithDimmingRequestListener.
     */
    private void sendSetLightsCommand(ArrayList<Integer> lightIds, ArrayList<Integer> groupIds, int percentage)
    {
        ArrayList<SingleLightCommandWithDimming> singleLightCommand = new ArrayList<SingleLightCommandWithDimming>();
        ArrayList<LightGroupCommand> groupCommand = new ArrayList<LightGroupCommand>();

        if (lightIds != null)
        {
            for (int lightId : lightIds)
            {
                // single lights take 99 as their full level
                int m100Percentage = percentage;
                if (percentage == 100)
                {
                    m100Percentage = 99;
                }
                singleLightCommand.add(new SingleLightCommandWithDimming(lightId, m100Percentage));
            }
        }

        if (groupIds != null)
        {
            for (int groupId : groupIds)
            {
                groupCommand.add(new LightGroupCommand(groupId, percentage));
            }
        }

        TurnLightsOnOffWithDimmingRequest request = new TurnLightsOnOffWithDimmingRequest(getSelectedCustomerId(),
                singleLightCommand, groupCommand);
        request.setListener(new TurnLightsOnOffWithDimmingRequestListener(request));
        // Queueing returns at once; the response arrives later through the listener set just
        // above.
        getApplicationInstance().getRequestProcessor().queueRequest(request);

        if(isAccessibilityEnabled())
        {
            // The spoken notice comes right after queueing, so it confirms the send, not the
            // result.
            speak( getString(R.string.lights_command_sent) );
        }
        
        // The progress indicator is hidden without waiting for the response.
        showProgressIndicator(false);
    }

    @Override
    public void doRefresh()
    {
        int selectedCustomerId = getSelectedCustomerId();

        // -1 means no customer is selected; then no request is queued and the refresh indicator is
        // not cleared here.
        if (selectedCustomerId != -1)
        {
            // Get updated lights list
            LightsListRequest request = new LightsListRequest(selectedCustomerId);
            request.setListener(new LightsListRequestListener(request));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }
    
    /**
     * Reacts to command responses with a toast only; doRequestFinished is left empty.
     */
    private class TurnLightsOnOffWithDimmingRequestListener extends BaseMainActivityTokenRequestListener<TurnLightsOnOffWithDimmingResponse>
    {
        public TurnLightsOnOffWithDimmingRequestListener(TurnLightsOnOffWithDimmingRequest request)
        {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(TurnLightsOnOffWithDimmingResponse response)
        {
            // The background variant is used because this callback is not assumed to run on the UI
            // thread, as the list listener's runOnUiThread also shows.
            showToastFromBackground(R.string.command_was_sent, false);
        }

        @Override
        protected void doRequestFinished()
        {
        }
    }

    /**
     * Hands a fresh lights list to setGroupItemList on the UI thread and ends the refresh state.
     */
    private class LightsListRequestListener extends BaseMainActivityTokenRequestListener<GetLightsListResponse>
    {
        public LightsListRequestListener(LightsListRequest request)
        {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(final GetLightsListResponse response)
        {
            // Rows are rebuilt from views, so the redraw is posted to the UI thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setGroupItemList(response);
                }
            });
            
            // This runs right after posting, so it can happen before the posted redraw has built
            // the rows.
            clearRefreshing();
        }

        @Override
        protected void onDialogCanceled()
        {
            // A canceled dialog ends the refresh indicator without redrawing, which keeps the rows
            // already shown.
            mScrollView.refreshFinished();
        }

        @Override
        protected void doRequestFinished()
        {
        }
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        // A new checker is built on each call.
        return new LightsPermissionsChecker();
    }

    @Override
    public int getMenuTitleResource()
    {     
        // Which title resource is returned depends only on write permission 35.
        if (!hasWritePermission(35))
        {
            return R.string.menu_lights;
        }
        else
        {
            return R.string.menu_lights_lutron;
        }
    }

    @Override
    public int getTitleResource()
    {
        return R.string.lights_favorites_devices_page_title;
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    @Override
    public PullToRefreshView getRefreshableView()
    {
        return mScrollView;
    }
    
    /**
     * A mutable level holder that the anonymous listeners share. Both the constructor and setValue
     * turn -1 into 0, while other negative values are stored as given.
     */
    public class LightLevel {
        private int mmValue;
        
        public LightLevel(int value)
        {
            if (value == -1)
            {
                mmValue = value + 1;
            }
            else
            {
                mmValue = value;
            }
        }
        
        public int getValue()
        {
            return mmValue;
        }
        
        public void setValue(int value)
        {
            if (value == -1)
            {
                mmValue = value + 1;
            }
            else
            {
                mmValue = value;
            }
        }
    }
}
