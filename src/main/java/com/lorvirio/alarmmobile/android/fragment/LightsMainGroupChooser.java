/*
 * Shows the top-level lighting menu: one clickable row per group in a GetLightsListResponse, each
 * row opening a destination fragment set up ahead of time. onCreateView builds the pull-to-refresh
 * container and starts its refresh indicator. onStart draws any cached response first, then calls
 * doRefresh when the cache is stale. LightsListRequestListener caches each new response and
 * rebuilds the rows on the UI thread only when the response differs from the cached one.
 * initGroupRow chooses each row's icon, destination fragment and arguments from the group id, or
 * hides the row.
 */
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
import com.lorvirio.alarmmobile.android.webservice.request.LightsListRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetLightsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.LightGroupItem;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * Lights main menu for lutron.
 */
public class LightsMainGroupChooser extends AlarmFragment  {

	//Layouts
	private PullToRefreshPseudoScrollView mScrollView;
	private LinearLayout mMainLayout;
	/**
	 * Message view shown in place of the list when the group at index 5 has no elements.
	 */
	private TextView mNoLightsText;		
	
	// The onCreateView method is called when Fragment should create its View object hierarchy,
    // either dynamically or via XML layout inflation.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.lights_main_group_chooser, container, false);
        mScrollView = (PullToRefreshPseudoScrollView) v.findViewById(R.id.lights_scroll_view);
        // The content is inflated against mScrollView only for layout parameters (attachToRoot is
        // false); setChild below is what actually attaches it.
        mMainLayout = (LinearLayout) inflater.inflate(R.layout.lights_main_group_scrollable_content, mScrollView, false);
        mNoLightsText = (TextView) v.findViewById(R.id.no_lights_found_text);
        
        mScrollView.setChild(mMainLayout);

        // The indicator stays on until setGroupItemList, or the listener's equal-response or
        // cancel paths, call refreshFinished.
        mScrollView.setRefreshing();
        
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Drawing the cached list first keeps the screen filled while a possible refresh is in
        // flight.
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

        // Clearing first lets this method run repeatedly, from the cache and then from a fresh
        // response, without duplicating rows.
        mMainLayout.removeAllViews();

        // get(5) below requires the list to hold at least six entries, or it throws
        // IndexOutOfBoundsException.
        ArrayList<LightGroupItem> groupItems = response.getGroupsList();

        // If the group at index 5 is empty, show the no lights text instead of the list
        if (groupItems.get(5) != null &&
                !CardLightsFragment.groupHasElements(groupItems.get(5))) {
		    mScrollView.setVisibility(View.GONE);
		    mNoLightsText.setVisibility(View.VISIBLE);
        }

        LightGroupItem groupItem;
        View Row;

        // Without an attached activity there is no inflater, so no rows are built and
        // refreshFinished is not called here.
        if (getMainActivity() != null) {
            LayoutInflater inflater = LayoutInflater.from(getMainActivity());
            for (Iterator<LightGroupItem> iterator = groupItems.iterator(); iterator.hasNext();) {
                groupItem = iterator.next();

                Row = inflater.inflate(R.layout.lights_group_list_item, mMainLayout, false);
                // Every row is inflated, but rows for which initGroupRow returns false are dropped
                // along with their divider.
                boolean isVisible = initGroupRow(groupItem, Row);

                // Skip the group if it should not be shown
                if (isVisible) {
                	mMainLayout.addView(Row);
                	mMainLayout.addView(createDivider());
                }
            }

            mScrollView.refreshFinished();
        }
    }

	@Override
	public PullToRefreshView getRefreshableView() {
		return mScrollView;
	}
	
	/*
     * Helper method for providing bundle parameters
     */
    private Bundle setBundleParameters(String title, int groupId, boolean launchPicoKeypadGroup,
    		boolean picoOrShadeDevice, boolean comingFromGroup) {
    	// The group id is written under both the ID and SELECTED_GROUP_INDEX keys, and the title
    	// under both title keys; callers pass -1 as the id when no single subgroup is targeted.
    	Bundle bundle = new Bundle();
    	bundle.putString("PICO_OR_KEYPAD_GROUP_TITLE", title);
    	bundle.putInt("PICO_OR_KEYPAD_GROUP_ID", groupId);
    	bundle.putBoolean("LAUNCH_PICO_OR_KEYPAD_GROUP", launchPicoKeypadGroup);
    	bundle.putBoolean("PICO_OR_SWITCH_DEVICE", picoOrShadeDevice);
    	bundle.putBoolean("COMING_FROM_GROUP", comingFromGroup);
    	bundle.putInt("SELECTED_GROUP_INDEX", groupId);
    	bundle.putString("SELECTED_GROUP_TITLE", title);
		return bundle;
    }
	
	/**
	 * Creates the initial layout for each group
	 * 
	 * @param groupItem 	Data object containing the drawable and text for a specific entry
	 * @param row			A complete row in the layout
	 * @return	true if the row should be shown
	 */
	private boolean initGroupRow(LightGroupItem groupItem, View row) {
		
		TextView groupIcon =  (TextView) row.findViewById(R.id.light_group_icon);
		
        Bundle bundle = new Bundle();
        
        AlarmFragment newFragment;
        
        // Only ids 1 to 5 produce a visible row; each case checks its own contents before
        // deciding.
        switch(groupItem.getGroupId()) {
        case 1: 
        	{
        		// Case 1 is hidden when empty. With exactly one subgroup it opens
        		// KeyPadDevicesFragment on that subgroup, using its name and id and
        		// comingFromGroup true. With several subgroups it opens KeypadPicoGroupsFragment
        		// with the launch flag true, which makes that fragment list the groups at index 2.
        		// With lights only, it opens SwitchesAndDimmersFragment.
        		if (groupItem.getGroups().size() == 0 && groupItem.getLights().size() == 0)     {
        			return false;
        		}
        		
        		setGlyph(groupIcon, '\ue6ae');
        		if (groupItem.getGroups().size() != 0) {
        			if (groupItem.getGroups().size() == 1) { 
        				bundle = setBundleParameters(groupItem.getGroups().get(0).getGroupName(),
        										groupItem.getGroups().get(0).getGroupId(), true, true, true);
        				newFragment = new KeyPadDevicesFragment();
        			} else {
        				newFragment = new KeypadPicoGroupsFragment();
        				bundle = setBundleParameters(groupItem.getGroupName(), -1, true, true, false);
        			}
        		} else {
        			newFragment = new SwitchesAndDimmersFragment();
        			bundle = setBundleParameters(groupItem.getGroupName(), -1, true, true, false);
        		}
        		newFragment.setArguments(bundle);
        	}
        	break;       	
    	case 2:
    		{
    			if (groupItem.getGroups().size() == 0 && groupItem.getLights().size() == 0) {
    				return false;
    			}
    			
    			// A lone subgroup with no loose lights opens that subgroup directly; otherwise the
    			// whole group opens with id -1. Both paths use SwitchesAndDimmersFragment with the
    			// second flag false.
    			if (groupItem.getGroups().size() == 1 && groupItem.getLights().size() == 0) {
    				bundle = setBundleParameters(groupItem.getGroups().get(0).getGroupName(), groupItem.getGroups().get(0).getGroupId(), 
                            true, false, true);
    			} else {
    				bundle = setBundleParameters(groupItem.getGroupName(), -1, true, false, false);
    			}
    			
    			setGlyph(groupIcon, '\ue629');
    			
        		newFragment = new SwitchesAndDimmersFragment();
    			newFragment.setArguments(bundle);
        	}    		
    		break;    		
    	case 3:
    		{
				// Check to see that the group has only one element, of type 4
				if (groupItem.getGroups().size() == 1 && 
					groupItem.getGroups().get(0).getGroupType() == 4) {
	    			// This row is shown only for exactly one subgroup of group type 4, and its
	    			// bundle carries only the title key.
	    			setGlyph(groupIcon, '\ue6e6');
	    			bundle.putString("PICO_OR_KEYPAD_GROUP_TITLE", groupItem.getGroupName());	    			
	    			newFragment = new FavouritesFragment();
	    			newFragment.setArguments(bundle);
	    			break;
				}
				else
				{
					// Returning here means case 3 never falls through into case 4.
					return false;
				}
				
			}			
    	case 4:
    		{
    			if (groupItem.getGroups().size() == 0 && groupItem.getLights().size() == 0)     {
    				return false;
    			}
    			
    			setGlyph(groupIcon, '\ue6ad');
    			// Mirrors case 1 but passes the launch flag false, so KeypadPicoGroupsFragment
    			// lists the groups at index 3 together with their keypad devices. With lights but
    			// no subgroups, KeyPadDevicesFragment opens with id -1.
    			if (groupItem.getGroups().size() != 0) {
    				if (groupItem.getGroups().size() == 1) { 
    					bundle = setBundleParameters(groupItem.getGroups().get(0).getGroupName(),
    							groupItem.getGroups().get(0).getGroupId(), false, true, true);
    					newFragment = new KeyPadDevicesFragment();
    				} else {
    					newFragment = new KeypadPicoGroupsFragment();
    					bundle = setBundleParameters(groupItem.getGroupName(), -1, false, false, false);
    				}
    			} else {
    				bundle = setBundleParameters(groupItem.getGroupName(), -1, false, false, false);
    				newFragment = new KeyPadDevicesFragment();
    			}
    			newFragment.setArguments(bundle);
    			
    		}
    		break;		
    	case 5:   
    		{
    			// Shades are shown only when the group has lights; its subgroups are not
    			// consulted.
    			if (groupItem.getLights().size() != 0) {
    				setGlyph(groupIcon, '\ue68d');
    				bundle.putString("PICO_OR_KEYPAD_GROUP_TITLE", groupItem.getGroupName());
    				newFragment = new ShadesFragment();
    				newFragment.setArguments(bundle);
    			} else { // Don't proceed
    				return false;
    			}
    		}
    		break;
    	default:
    		return false;
        }
		

		TextView groupText =  (TextView) row.findViewById(R.id.light_group_text);
		groupText.setText(groupItem.getGroupName());	

		TextView groupArrow =  (TextView) row.findViewById(R.id.light_group_arrow);
		setGlyph(groupArrow, '\ue601');
		
		setButtonDim(row);
		
		// The fragment is built once per row and stored in the tag; the click handler reads it
		// back from the clicked view.
		row.setTag(newFragment);
		
		// Start the new fragment here
		row.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// setCanClick(false) runs before the fragment starts, so a second tap is ignored
				// while getCanClick stays false.
				if (getMainActivity().getCanClick()) {
					getMainActivity().setCanClick(false);
					
					startNewFragment((AlarmFragment) v.getTag(),true);
				}
			}
		});		
		
		return true;
	}

	@Override
	public void doRefresh() {
		int customerId= getSelectedCustomerId();
		// A customer id of -1 skips the request entirely.
		if (customerId != -1) {
			
	        LightsListRequest request = new LightsListRequest(customerId);
	        request.setListener(new LightsListRequestListener(request));
			getApplicationInstance().getRequestProcessor().queueRequest(request);
		}
	}
	

    private class LightsListRequestListener extends BaseMainActivityTokenRequestListener<GetLightsListResponse>
	{

		public LightsListRequestListener(LightsListRequest request) {
			super(getApplicationInstance(), getMainActivity(), request);
		}

		@Override
		public void notifyTokenValid(final GetLightsListResponse response)
		{						
			// The previous cached value is read before the new response is cached, so the
			// comparison is against the earlier data.
			GetLightsListResponse cachedResponse = getCachedResponse(GetLightsListResponse.class);
			cacheResponse(response);

			if (!response.equals(cachedResponse)) {
				// The rebuild is posted to the UI thread because it touches views.
				runOnUiThread(new Runnable() {
	
					@Override
					public void run() {
						setGroupItemList(response);
					}
				});
			} else { // Don't need to do anything, but need to turn off the indicator
	        	mScrollView.refreshFinished();
			}			
        	// Called on both branches, after either the rebuild was posted or the indicator was
        	// stopped.
        	this.clearRefreshing();

		}

		@Override
		protected void doRequestFinished() {
		}
		
		@Override
        protected void onDialogCanceled() {
            // Stops the indicator when the request dialog is dismissed, since no response will
            // arrive to stop it.
            mScrollView.refreshFinished();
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
		// Without write permission 35 the plain lights title is used.
		if (!hasWritePermission(35)) {
			return R.string.menu_lights;
		} 
		
		return R.string.menu_lights_lutron;	
	}
		     	
	@Override
    public boolean canRefresh() {
        return true;
    }

}
