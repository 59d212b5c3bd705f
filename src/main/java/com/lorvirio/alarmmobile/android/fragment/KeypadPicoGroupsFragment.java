package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import java.util.Iterator;

/*
 * Holds keypad devices.  Also contains list of any available keypad groups.
 */
public class KeypadPicoGroupsFragment extends AlarmFragment {

	//Layouts
	private PullToRefreshPseudoScrollView mScrollView;
	private LinearLayout mMainLayout;
	private boolean mIsPico;
	private String mTitleString;	
	
	// The onCreateView method is called when Fragment should create its View object hierarchy,
    // either dynamically or via XML layout inflation. 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.lights_main_group_chooser, container, false);
        mScrollView = (PullToRefreshPseudoScrollView) v.findViewById(R.id.lights_scroll_view);
        mMainLayout = (LinearLayout) inflater.inflate(R.layout.lights_main_group_scrollable_content, mScrollView, false);
        
        mScrollView.setChild(mMainLayout);
        
        // The refresh indicator is shown before any data arrives; setGroupItemList or the
        // listener's cancel and unchanged-response paths turn it off.
        mScrollView.setRefreshing();
        
        Bundle bundle = getArguments();
        
        if (bundle != null) {
        	// Both values stay at their defaults (false and null) when no arguments were supplied,
        	// which selects the keypad path and leaves the title unchanged.
        	mIsPico = bundle.getBoolean("LAUNCH_PICO_OR_KEYPAD_GROUP");
        	mTitleString = bundle.getString("PICO_OR_KEYPAD_GROUP_TITLE");
        }
        
        return v;
    }
	
    @Override
    public void onStart() {
        super.onStart();

        GetLightsListResponse cachedResponse = getCachedResponse(GetLightsListResponse.class);
        if (cachedResponse != null) {        	
        	setGroupItemList(cachedResponse);        	
        }
         
        if (shouldRefreshCachedResponse(GetLightsListResponse.class)) {
            doRefresh();
        }
    }
    
    /**
     * Displays the group items
     * 
     * @param response  A GetLightsListResponse object containing all the lights
     */
    private void setGroupItemList(GetLightsListResponse response) {    	
    	if (response == null)
    		return;

    	// Rows are rebuilt from scratch on each call, because the cached response and the fresh
    	// response can both be displayed in turn.
    	mMainLayout.removeAllViews();       		   	
    	
    	final ArrayList<LightGroupItem> picoGroupItems;
    	ArrayList<LightItem> keypadItems = null;

    	// Get the groups, and for keypads also the devices
    	if (mIsPico) {
    		// Pico groups are read from position 2 of the groups list and keypad data from
    		// position 3; the list must have at least four entries or get() throws
    		// IndexOutOfBoundsException.
    		picoGroupItems = response.getGroupsList().get(2).getGroups();
    	} else {
    		picoGroupItems = response.getGroupsList().get(3).getGroups();
    		// Only keypads show individual devices, so keypadItems stays null when mIsPico is
    		// true.
    		keypadItems = response.getGroupsList().get(3).getLights();
    	}	    	
    		
		LightGroupItem groupItem;
    	View Row;

    	// Without an attached activity nothing is drawn and the refresh indicator is left running.
    	if (getMainActivity() != null) {
    		LayoutInflater inflater = LayoutInflater.from(getMainActivity());
            	
    		// Create Groups 
            for (Iterator<LightGroupItem> iterator = picoGroupItems.iterator(); iterator.hasNext();) {
                groupItem = iterator.next();
                
            	Row = inflater.inflate(R.layout.lights_group_list_item, mMainLayout, false);
                initGroupRow(groupItem, Row);	                
                mMainLayout.addView(Row);
                mMainLayout.addView(createDivider());
            }
            
    		// Add the lights
            if (!mIsPico && keypadItems != null && keypadItems.size() > 0) {     			
    			for (Iterator<LightItem> iterator = keypadItems.iterator(); iterator.hasNext();) {
            	    final LightItem deviceItem = iterator.next();
		            Row = inflater.inflate(R.layout.keypad_button_row, mMainLayout, false);
			        initLightRow(deviceItem, Row);	                
			        mMainLayout.addView(Row);
    			}
            }
            
            // set the title here
            if (mTitleString != null) {
            	getMainActivity().setFragmentTitle(mTitleString);
            }
            
            // finished
            mScrollView.refreshFinished();
    	}		    	
    }
    
	/**
	 * Sets the arguments so that another fragment can be launched
	 * 
	 * @param title			title for the new fragment
	 * @param groupId		id for a specific group
	 * @param isPico		is it a pico
	 * @param isShade		is it a shade
	 * @param comingFromGroup if it is coming from a subgroup
	 * @param groupName		title of the selected group
	 * @return	Bundle containing all arguments
	 */
	private Bundle setBundleParameters(String title, int groupId, boolean isPico, boolean isShade, boolean comingFromGroup, String groupName) {
		Bundle bundle = new Bundle();
    	bundle.putString("PICO_OR_KEYPAD_GROUP_TITLE", title);
    	bundle.putInt("PICO_OR_KEYPAD_GROUP_ID", groupId);
    	bundle.putBoolean("LAUNCH_PICO_OR_KEYPAD_GROUP", isPico);
    	bundle.putBoolean("PICO_OR_SWITCH_DEVICE", isShade);
    	bundle.putBoolean("COMING_FROM_GROUP", comingFromGroup);
    	bundle.putString("SELECTED_GROUP_TITLE", groupName);				
		return bundle;
	}
	
	/**
	 * Creates the keypad buttons and button event listeners for each button click 
	 * 
	 * @param deviceItem	the keypad button shown in the row
	 * @param row			the row view for the button
	 */
	private void initLightRow(final LightItem deviceItem, final View row) {
    	
    	// Adjust layout depending on button type
        final LinearLayout keypadButtonLinearLayout = (LinearLayout) row.findViewById(R.id.keypad_single_button_linear_layout);
        keypadButtonLinearLayout.setVisibility(View.VISIBLE);
        
        final TextView groupText = (TextView) row.findViewById(R.id.keypad_single_button_text);
        groupText.setText(deviceItem.getLightName());
        
        final TextView statusGlyph = (TextView) row.findViewById(R.id.keypad_single_button_glyph);
        // A last command of -1 means no state is shown. 0 shows the glyph in its default color,
        // and 1 shows it in the "on" color.
        if (deviceItem.getLastCommand() == -1) {
        	statusGlyph.setVisibility(View.GONE);
        } else if (deviceItem.getLastCommand() == 0) {
        	setGlyph(statusGlyph, '\uf111');
        	        	
        } else if (deviceItem.getLastCommand() == 1) {
    		setGlyph(statusGlyph, '\uf111');
    		statusGlyph.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
        }        
	   
        // Set up the button listener
        row.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {					
				if (getMainActivity().getCanClick()) {
										
					// 255 is the value sent for "on" and 0 for "off". A push button always sends
					// 255, while a toggle flips between the two.
					int lightValue = 255;
					
					// A push button only changes color from 0 and never changes its stored last
					// command, so later presses leave the glyph as it is.
					if (deviceItem.isPushButton()) {
						if (deviceItem.getLastCommand() == 0) {
						    statusGlyph.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
						}
					} else { // Is a toggle
						if (deviceItem.getLastCommand() == 0) {
					    	statusGlyph.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
					    	// The stored command is changed locally before the request is sent, so
					    	// the row shows the new state even if the command fails.
					    	deviceItem.setLastCommand(1);					    	
					    } else if (deviceItem.getLastCommand() == 1) {
					    	statusGlyph.setTextColor(getResources().getColor(R.color.dark_gray));
					    	lightValue = 0;
					    	deviceItem.setLastCommand(0);
					    } else if (deviceItem.getLastCommand() == -1) {
					    	deviceItem.setLastCommand(1);
					    }  
					}
			    	
			    	// Send the command
			    	ArrayList<Integer> dummyLightList = new ArrayList<Integer>();
		    		dummyLightList.add(deviceItem.getLightId());
		    		sendSetLightsCommand(dummyLightList, null, lightValue);
				}
			}						
        });
        
        // Disable the row for users without write permission
        if (!hasWritePermission(15)) {
        	row.setEnabled(false);
        	row.setBackgroundResource(R.drawable.background_button_single_disabled);
        }
    }
	
	/**
	 * Send the command to the web service 
	 * 
	 * @param lightList 	the list of lights to be turned on or off
	 * @param groupList		the list of groups to be turned on or off
	 * @param dimLevel		the value of the command
	 */
	private void sendSetLightsCommand(ArrayList<Integer> lightList, ArrayList<Integer> groupList, int dimLevel) {				
		ArrayList<SingleLightCommandWithDimming> lightCommandList = new ArrayList<SingleLightCommandWithDimming>();
		ArrayList<LightGroupCommand> groupCommandList = new ArrayList<LightGroupCommand>();
		
		if (lightList != null) {
			for (int lightId : lightList) {
				lightCommandList.add(new SingleLightCommandWithDimming(lightId, dimLevel));
			}
		}
		
		if (groupList != null) {
			for (int groupId : groupList) {
				groupCommandList.add(new LightGroupCommand(groupId, dimLevel));
			}
		}
		
		TurnLightsOnOffWithDimmingRequest request = new TurnLightsOnOffWithDimmingRequest(getSelectedCustomerId(), lightCommandList, groupCommandList);
        request.setListener(new TurnLightsOnOffWithDimmingRequestListener(request));
        getApplicationInstance().getRequestProcessor().queueRequest(request);  		
        
        if (isAccessibilityEnabled()) {
        	speak(getString(R.string.lights_command_sent));
        }
        
        // The progress indicator is hidden right after queueing, without waiting for the response.
        showProgressIndicator(false);
	}
	
	/**
	 * Creates the initial layout for each group
	 * 
	 * @param groupItem 	Data object containing the drawable and text for a specific entry
	 * @param row			A complete row in the layout
	 */
	private void initGroupRow(LightGroupItem groupItem, View row) {

		TextView groupIcon =  (TextView) row.findViewById(R.id.light_group_icon);
		setGlyph(groupIcon, '\ue60b');
		
		Bundle bundle;
			
		AlarmFragment newFragment;
			
		
		if (mIsPico) {
			bundle = setBundleParameters(getResources().getString(R.string.lights_pico_title_page),
					groupItem.getGroupId(), true, true, true, groupItem.getGroupName());
		} else {
			bundle = setBundleParameters(getResources().getString(R.string.lights_keypads_title_page),
					groupItem.getGroupId(), false, false, true, groupItem.getGroupName());
		}
		
		// Both pico and keypad groups open KeyPadDevicesFragment, and the pico flag in the bundle
		// decides which data it shows.
		newFragment = new KeyPadDevicesFragment();
		
		// Set the new fragment and bundle parameters 
		newFragment.setArguments(bundle);
		
		TextView groupText =  (TextView) row.findViewById(R.id.light_group_text);
		groupText.setText(groupItem.getGroupName());	
			
		TextView groupArrow =  (TextView) row.findViewById(R.id.light_group_arrow);
		setGlyph(groupArrow, '\ue601');
					
		setButtonDim(row);
		
		// The target fragment is built once per row and kept in the tag, so every click reuses the
		// same instance.
		row.setTag(newFragment);
		
		// Start the new fragment here
		row.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				if (getMainActivity().getCanClick()) {
					// Clicks are disabled before the fragment starts, which stops a double tap
					// from launching it twice.
					getMainActivity().setCanClick(false);
					
					startNewFragment((AlarmFragment) v.getTag(),true);
				}
			}
		});		
	}

	@Override
	public void doRefresh() {
		int customerId= getSelectedCustomerId();
		// -1 means no customer is selected, so no request is made.
		if (customerId != -1) {
			
	        LightsListRequest request = new LightsListRequest(customerId);
	        request.setListener(new LightsListRequestListener(request));
			getApplicationInstance().getRequestProcessor().queueRequest(request);
		}
	}
	
	@Override
	public int getMenuTitleResource() {
		// Permission 35 decides which menu title is shown.
		if (!hasWritePermission(35)) {
			return R.string.menu_lights;
		} 
		
		return R.string.menu_lights_lutron;
	}

	
	private class LightsListRequestListener extends BaseMainActivityTokenRequestListener<GetLightsListResponse> 
	{

		public LightsListRequestListener(LightsListRequest request) {
			super(getApplicationInstance(), getMainActivity(), request);
		}

		@Override
		public void notifyTokenValid(final GetLightsListResponse response)
		{
			GetLightsListResponse cachedResponse = getCachedResponse(GetLightsListResponse.class);
			cacheResponse(response);			
			
			// The response is cached before the comparison, so an unchanged response skips the
			// rebuild and only stops the indicator.
			if (!response.equals(cachedResponse)) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setGroupItemList(response);
					}
				});
			} else { // Don't need to do anything, but need to turn off the indicator
	        	mScrollView.refreshFinished();
			}			
        	this.clearRefreshing();
		}

		@Override
		protected void doRequestFinished() {			
		}
		
		@Override
	    protected void onDialogCanceled() {
	        mScrollView.refreshFinished();
	    }
	}
	
    // Local class to handle when the user commands a set of lights to turn on/off
    private class TurnLightsOnOffWithDimmingRequestListener extends BaseMainActivityTokenRequestListener<TurnLightsOnOffWithDimmingResponse> 
    {
        public TurnLightsOnOffWithDimmingRequestListener(TurnLightsOnOffWithDimmingRequest request) 
        {
            super(getApplicationInstance(), getMainActivity(), request);
        }
        
        @Override
        protected void doRequestFinished() {
        }
        
        @Override
        public void notifyTokenValid(final TurnLightsOnOffWithDimmingResponse response)
        {
        	showToastFromBackground(R.string.command_was_sent, false);
        }
    }


	@Override
	public PermissionsChecker getPermissionsChecker() {
		return new LightsPermissionsChecker();
	}
		
	@Override
	public boolean hasTitle() {
		return true;
	}
	
	@Override
	public int getTitleResource() {
		return R.string.lights_keypads_title_page;
	}
	     	
	@Override
    public boolean canRefresh() {
        return true;
    }
       
    @Override
    public PullToRefreshView getRefreshableView() {
        return mScrollView;
    }
}
