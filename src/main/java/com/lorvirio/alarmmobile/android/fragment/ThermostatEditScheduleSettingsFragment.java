/*
 * Shows a settings screen with two two-button toggles, one for the thermostat schedule type and
 * one for the number of setpoints, seeded from the values held by ThermostatScheduleManager.
 * onCreateView loads the starting values from the manager, or from saved state after a
 * re-creation. onStart builds both toggles in the branding colour and marks the current choice.
 * Button clicks change only the local fields. The choices reach the manager only when the back
 * button is handled, through switchSchedule.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.manager.ThermostatScheduleManager;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.ThermostatsPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.BrandedDrawables;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatItem;

public class ThermostatEditScheduleSettingsFragment extends AlarmFragment 
{

	/**
	 * Used only to look up the thermostat's name for the action bar title.
	 */
	private int mSelectedThermostatId;
    private int mBrandingColor;
    /**
     * Holds the pending choice as a code: 0 for the first (two) button and 1 for the second (four)
     * button. It is not the setpoint count itself.
     */
    private int mNumberOfSetpoints;
    /**
     * Holds the pending choice as a code: 0 for the first (5-2) button and 1 for the second
     * (7-day) button.
     */
    private int mScheduleType;
    private ThermostatScheduleManager manager;
    private View mLayout;
    
    private LinearLayout mScheduleTypeLayout;
    private LinearLayout mNumberOfSetpointsLayout;
	
    /**
     * Builds the fragment with the thermostat id in its arguments, where onCreateView reads it
     * back under the same key.
     */
    public static ThermostatEditScheduleSettingsFragment getFragment(int selectedThermostatId)
    {
    	ThermostatEditScheduleSettingsFragment frag = new ThermostatEditScheduleSettingsFragment();
    	
    	Bundle args = new Bundle();
    	args.putInt("SELECTED_THERMOSTAT_ID", selectedThermostatId);
 
		frag.setArguments(args);  
		return frag;
    }
    
	/* (non-Javadoc)
	 * @see com.lorvirio.alarmmobile.android.fragment.AlarmFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		 mLayout = inflater.inflate(R.layout.thermostat_edit_schedules_settings_fragment, container, false);

        // Load bundle data
        Bundle args = getArguments();
        if(args != null) 
        { 
        	this.mSelectedThermostatId = args.getInt("SELECTED_THERMOSTAT_ID");
        }
        
        manager = ThermostatScheduleManager.getInstance();
        // The manager's current values are the defaults, so the toggles first show the schedule
        // that is already loaded.
        mScheduleType = manager.getScheduleType();
        mNumberOfSetpoints = manager.getNumberOfSetpoints();

    	// Saved state is read after the manager values so it overrides them. After a rotation, a
    	// toggle the user changed but has not yet applied with back is kept instead of being reset
    	// to the manager's value.
    	if(savedInstanceState != null)
        {
        	mScheduleType = savedInstanceState.getInt("SCHEDULE_TYPE");
        	mNumberOfSetpoints = savedInstanceState.getInt("NUMBER_OF_SETPOINTS");
        	
        }
        
    	// Relies on a cached GetThermostatsListResponse that has an entry for the selected
    	// thermostat id.
    	GetThermostatsListResponse response = getCachedResponse(GetThermostatsListResponse.class);
		setActionBarText(response.getThermostatsMap().get(mSelectedThermostatId).getThermostatName());
		return mLayout;
	}

	@Override
	public PermissionsChecker getPermissionsChecker()
	{
		return new ThermostatsPermissionsChecker();
	}
		
	@Override
	public void onStart()
	{
		super.onStart();
		// The colour must be read before the two init calls, because both build their branded
		// toggle backgrounds from it.
		mBrandingColor = getApplicationInstance().getBrandingColor();
		
		initScheduleTypeLayout();
		initNumberOfSetpointsLayout();
		
    }
	
	@Override
	public void onDestroy()
	{
		getMainActivity().refreshBranding();
		
		super.onDestroy();
	}
	
	
	@Override
	public boolean handleBackButton()
	{
		// This is the only place the edited values leave this fragment. The manager receives both
		// codes together, for example (1, 0) for four setpoints on a 5-2 schedule. The meaning of
		// the false return is defined by AlarmFragment.
		ThermostatScheduleManager.getInstance().switchSchedule(this.mNumberOfSetpoints, this.mScheduleType);
		return false;
	}
	
   @Override
   public void onSaveInstanceState(Bundle outState)
   {

       // Only the two pending codes are saved. The thermostat id comes back from the arguments
       // instead.
       outState.putInt("NUMBER_OF_SETPOINTS", mNumberOfSetpoints);
       outState.putInt("SCHEDULE_TYPE", mScheduleType);
   		super.onSaveInstanceState(outState);
   }
   
	@Override
	public int getMenuTitleResource() 
	{
		return R.string.menu_thermostats;
	}
	
	private void initScheduleTypeLayout()
    {

       mScheduleTypeLayout = (LinearLayout) mLayout.findViewById(R.id.thermostat_edit_schedules_type_layout);
       // Both toggle sections reuse the same child ids (settings_title, first_item, second_item),
       // so each lookup is scoped to its own section layout.
       mScheduleTypeLayout.setVisibility(View.VISIBLE);
       TextView settingsTitle = (TextView) (mScheduleTypeLayout).findViewById(R.id.settings_title);
       settingsTitle.setText(getString(R.string.schedule_type));

       TextView firstButton = (TextView) (mScheduleTypeLayout).findViewById(R.id.first_item);
       TextView secondButton = (TextView) (mScheduleTypeLayout).findViewById(R.id.second_item);

       firstButton.setText(getString(R.string.five_two));
       secondButton.setText(getString(R.string.seven_day));
       firstButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonToggleLeftBrandedDrawable(getResources(), mBrandingColor));
       secondButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonToggleRightBrandedDrawable(getResources(), mBrandingColor));

       firstButton.setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View view)
           {
               setFirstButtonClicked(mScheduleTypeLayout);
               // 5-2 schedule
               mScheduleType = 0;
               
           }
       });

       secondButton.setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View view)
           {
               setSecondButtonClicked(mScheduleTypeLayout);
               // 7-day schedule
               mScheduleType = 1;
               
           }
       });

       // Any value other than 0 selects the second button, so the UI always shows exactly one
       // choice.
       if(mScheduleType == 0)
       {
    	   setFirstButtonClicked(mScheduleTypeLayout);
       }
       else
       {
    	   setSecondButtonClicked(mScheduleTypeLayout);
       }
    }

	private void initNumberOfSetpointsLayout()
    {
       mNumberOfSetpointsLayout = (LinearLayout) mLayout.findViewById(R.id.thermostat_edit_schedules_setpoints_layout);
       mNumberOfSetpointsLayout.setVisibility(View.VISIBLE);
       TextView settingsTitle = (TextView) (mNumberOfSetpointsLayout).findViewById(R.id.settings_title);
       settingsTitle.setText(getString(R.string.number_of_setpoints));

       TextView firstButton = (TextView) (mNumberOfSetpointsLayout).findViewById(R.id.first_item);
       TextView secondButton = (TextView) (mNumberOfSetpointsLayout).findViewById(R.id.second_item);

       // The labels are literal counts, but the field stores their button position (0 or 1), not 2
       // or 4.
       firstButton.setText("2");
       secondButton.setText("4");
       firstButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonToggleLeftBrandedDrawable(getResources(), mBrandingColor));
       secondButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonToggleRightBrandedDrawable(getResources(), mBrandingColor));

       firstButton.setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View view)
           {
        	   setFirstButtonClicked(mNumberOfSetpointsLayout);
        	   // Two setpoints
        	   mNumberOfSetpoints = 0;
           }
       });
       
       secondButton.setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View view)
           {
               setSecondButtonClicked(mNumberOfSetpointsLayout);
               // Four setpoints
               mNumberOfSetpoints = 1;
           }
       });

       if(mNumberOfSetpoints == 0)
	   {
		   setFirstButtonClicked(mNumberOfSetpointsLayout);
	   }
	   else
	   {
		   setSecondButtonClicked(mNumberOfSetpointsLayout);
	   }
    }
	
	/**
	 * Marks the first button as chosen: white text and selected state on it, and card_text_color
	 * with no selection on its partner. Used both for the initial state and for clicks.
	 */
	protected void setFirstButtonClicked(LinearLayout layout){
		TextView firstButton = (TextView) (layout).findViewById(R.id.first_item);
        TextView secondButton = (TextView) (layout).findViewById(R.id.second_item);
        
        firstButton.setTextColor(Color.WHITE);
        firstButton.setSelected(true);
        secondButton.setTextColor(getResources().getColor(R.color.card_text_color));
        secondButton.setSelected(false);
	}
	
	/**
	 * Mirror of setFirstButtonClicked with the two buttons swapped.
	 */
	protected void setSecondButtonClicked(LinearLayout layout){
		TextView firstButton = (TextView) (layout).findViewById(R.id.first_item);
        TextView secondButton = (TextView) (layout).findViewById(R.id.second_item);
        
        secondButton.setTextColor(Color.WHITE);
        secondButton.setSelected(true);
        firstButton.setTextColor(getResources().getColor(R.color.card_text_color));
        firstButton.setSelected(false);
	}
}
