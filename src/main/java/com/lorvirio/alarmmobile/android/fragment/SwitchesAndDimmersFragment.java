package com.lorvirio.alarmmobile.android.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class SwitchesAndDimmersFragment extends AlarmFragment 
{
	/**
	 * View to pull data from server and display.
	 */
	private PullToRefreshPseudoScrollView mScrollView;
	
	/**
	 * The main Linear Layout to add additional linear layout rows too.
	 */
	private LinearLayout mMainLayoutRows;
	private LinearLayout mControlAllLightsInGroup;
	private boolean mComingFromGroup;
	private boolean mIsPico;
	private boolean mFavAndShadesOnly;
	private int mSelectedGroup;
	private View mAllLightsDivider;
	private String mGroupTitle, mPicoOrShadesTitle;
	private TextView mAllGlyph;
	private TextView mAllText;
	private TextView mButtonAllOn;
	private TextView mButtonAllOff;
	/**
	 * Check if the all buttons where used first to turn on off the lights.
	 * If they where turn off the on/off button of each light row.
	 */
	private boolean mAllButtonClicked = false; 

	@Override
	public View onCreateView(
		final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{
		final View fragmentView = inflater.inflate(R.layout.lights_favorites_main, container, false);
		mScrollView = (PullToRefreshPseudoScrollView) fragmentView.findViewById(R.id.lights_favorites_scroll_view);
		
		LinearLayout layoutRecentAuditTrail =
				(LinearLayout) inflater.inflate(R.layout.lights_main_favorites_scrollable_content, mScrollView, false);
		mMainLayoutRows = (LinearLayout) layoutRecentAuditTrail.findViewById(R.id.lights_main_linear_layout_rows);
		mScrollView.setChild(layoutRecentAuditTrail);
		mScrollView.setRefreshing();
		
		mControlAllLightsInGroup = (LinearLayout) layoutRecentAuditTrail.findViewById(R.id.turn_all_linear_layout);
		mAllLightsDivider = layoutRecentAuditTrail.findViewById(R.id.all_lights_divider);
		mAllText = (TextView) mControlAllLightsInGroup.findViewById(R.id.light_name);
		mAllGlyph = (TextView) mControlAllLightsInGroup.findViewById(R.id.light_glyph);
		mButtonAllOn = (TextView) layoutRecentAuditTrail.findViewById(R.id.lights_on_button_all);
		mButtonAllOff = (TextView) layoutRecentAuditTrail.findViewById(R.id.lights_off_button_all);
		
		// Without arguments every flag stays false and the group index stays 0. The view then
		// shows index 1 of the groups list with no title override.
		Bundle args = getArguments();
		if (args != null)
		{
			mFavAndShadesOnly = args.getBoolean("FAVORITES_AND_SWITCHES_DIMMERS_ONLY");
			mIsPico = args.getBoolean("PICO_OR_SWITCH_DEVICE");
			mComingFromGroup = args.getBoolean("COMING_FROM_GROUP");
			mSelectedGroup = args.getInt("SELECTED_GROUP_INDEX");
			mGroupTitle = args.getString("SELECTED_GROUP_TITLE");
			mPicoOrShadesTitle = args.getString("PICO_OR_KEYPAD_GROUP_TITLE");
		}
		
		return fragmentView;
	}

	@Override
	public void onStart() 
	{
		super.onStart();

		// A cached list is shown at once. A fresh request follows only when the cache is due for
		// refresh.
		GetLightsListResponse lightsListResponse = getCachedResponse(GetLightsListResponse.class);
		if (lightsListResponse != null)
		{
			setGroupItemList(lightsListResponse);
		}

		if (shouldRefreshCachedResponse(GetLightsListResponse.class))
		{
			doRefresh();
		}
	}

	private void setGroupItemList(GetLightsListResponse lightsListResponse)
	{
		if (lightsListResponse != null)
		{
			// The list is rebuilt from scratch on every response, so repeated refreshes never
			// stack duplicate rows.
			mMainLayoutRows.removeAllViews();
			LightGroupItem favItem = null;	
			LightGroupItem item = null;
			if (!mIsPico)
			{
				if (mComingFromGroup)
				{
					// Index 1 of the groups list holds the switches and dimmers groups, index 2
					// the pico/keypad entries and index 0 the favorites. The code depends on this
					// order. The selected group may be nested at any depth below index 1; if no
					// group matches mSelectedGroup, no group is shown.
					item = findGroup(lightsListResponse.getGroupsList().get(1).getGroups(), mSelectedGroup);
				}
				else
					item = lightsListResponse.getGroupsList().get(1);
			}
			else
				item = lightsListResponse.getGroupsList().get(2);
			
			if (item != null)
			{
				// The "All" row is shown only for a group holding more than one light. Either it
				// is of type 3 or 1 and its id is not 1 or 2, or it has no subgroups and its id is
				// not 1.
				if ((item.getGroupType() == 3 || item.getGroupType() == 1)
						&& (item.getGroupId() != 2 && item.getGroupId() != 1) && item.getLights().size() > 1
						|| (item.getGroups().size() < 1 && item.getGroupId() != 1 && item.getLights().size() > 1) )
				{
					mControlAllLightsInGroup.setVisibility(View.VISIBLE);
					mButtonAllOff.setContentDescription(getString(R.string.lights_turn_off_device_name) + item.getGroupName());
					setGlyph(mAllGlyph, '\ue627');
					mAllText.setText(getString(R.string.lights_all));
					mAllLightsDivider.setVisibility(View.VISIBLE);
					setGlyph(mButtonAllOff, '\ue629');
					final LightGroupItem itemFinal = item;
					mButtonAllOff.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View view) 
						{
							mAllButtonClicked = true;
							//Change button color to pressed
							mButtonAllOff.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
							mButtonAllOff.setTextColor(getResources().getColor(R.color.white));
							//turn off on button to normal color
							mButtonAllOn.setBackgroundResource(R.drawable.background_lights_on_button);
		        			mButtonAllOn.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
							int item = 0;
							ArrayList<Integer> idListDimming = null;
							for(int i=0; i < mMainLayoutRows.getChildCount(); i++)					
							{
								// "item" advances once per LinearLayout child, in the order rows
								// were added, and indexes into itemFinal.getLights(). Adding any
								// other LinearLayout child to mMainLayoutRows would shift every
								// following light.
								if (mMainLayoutRows.getChildAt(i) instanceof LinearLayout)
								{
									TextView offButton = (TextView) mMainLayoutRows.getChildAt(i).findViewById(R.id.lights_off_button);
									TextView onButton = (TextView) mMainLayoutRows.getChildAt(i).findViewById(R.id.lights_on_button);
									
				        			offButton.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
				        			offButton.setTextColor(getResources().getColor(R.color.white));
				        			//turn off on button to normal color
				        			onButton.setBackgroundResource(R.drawable.background_lights_on_button);
				        			onButton.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
				        			SeekBar seekbar = (SeekBar) mMainLayoutRows.getChildAt(i).findViewById(R.id.lights_seek_bar);
				        			try
									{
				        				//Check if the light is a dimming type
										if (seekbar != null)
										{
											//To make sure it is referencing the right light row
											if (itemFinal.getLights().size() == (mMainLayoutRows.getChildCount()/2 - itemFinal.getGroups().size()))
											{
												//Just to make sure item is not null
												if (itemFinal.getLights().get(item) != null)
												{
													idListDimming = new ArrayList<Integer>();
													idListDimming.add(itemFinal.getLights().get(item).getLightId());
													//Start with the default status if it supports it
													if (itemFinal.getLights().get(item).supportsStatus())
														seekbar.setProgress(0);
													else
													{
														//Change the default color of the seek bar bar
														setSeekBarColor(seekbar, R.drawable.progress_off);
														//set the default progres if not support status
														seekbar.setProgress(itemFinal.getLights().get(item).getLightLevel());
													}
													//Turn off the light
													sendSetLightsCommand(idListDimming, null, 0);
												}
											}
											else
												seekbar.setProgress(0);											
										}
										//If seekbar is null is a no dimming light
										else
										{
											ArrayList<Integer> idListNoDimming = new ArrayList<Integer>();
											idListNoDimming.add(itemFinal.getLights().get(item).getLightId());
											sendSetLightsCommand(idListNoDimming, null, 0);
										}
									}
									catch(Exception e)
									{
										// If a lookup or command throws, the slider still ends at
										// the off position. The exception is swallowed and the
										// loop continues with the next row.
										seekbar.setProgress(0);
									}
				        			item++;
								}	
							}
						}
					});
					mButtonAllOn.setContentDescription(getString(R.string.lights_turn_on_device_name) + item.getGroupName());
					setGlyph(mButtonAllOn, '\ue629');
					mButtonAllOn.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View view) 
						{
							mAllButtonClicked = true;
							//Change button color to pressed
							mButtonAllOn.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
		        			mButtonAllOn.setTextColor(getResources().getColor(R.color.white));
		        			//turn off on button to normal color
		        			mButtonAllOff.setBackgroundResource(R.drawable.background_lights_off_button);
		        			mButtonAllOff.setTextColor(getResources().getColor(R.color.lights_off_button));
		        			int item = 0;
							ArrayList<Integer> idListDimming = null;
		        			for(int i=0; i < mMainLayoutRows.getChildCount(); i++)					
							{
								if (mMainLayoutRows.getChildAt(i) instanceof LinearLayout)
								{
									TextView offButton = (TextView) mMainLayoutRows.getChildAt(i).findViewById(R.id.lights_off_button);
									TextView onButton = (TextView) mMainLayoutRows.getChildAt(i).findViewById(R.id.lights_on_button);
									
				        			onButton.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
				        			onButton.setTextColor(getResources().getColor(R.color.white));
				        			//turn off on button to normal color
				        			offButton.setBackgroundResource(R.drawable.background_lights_off_button);
				        			offButton.setTextColor(getResources().getColor(R.color.lights_off_button));
				        			SeekBar seekbar = (SeekBar) mMainLayoutRows.getChildAt(i).findViewById(R.id.lights_seek_bar);
				        			try
									{
				        				//Check if the light is a dimming type
										if (seekbar != null)
										{
											//To make sure it is referencing the right light row
											if (itemFinal.getLights().size() == (mMainLayoutRows.getChildCount()/2 - itemFinal.getGroups().size()))
											{
												//Just to make sure item is not null
												if (itemFinal.getLights().get(item) != null)
												{
													idListDimming = new ArrayList<Integer>();
													idListDimming.add(itemFinal.getLights().get(item).getLightId());
													//Start with the default status if it supports it
													if (itemFinal.getLights().get(item).supportsStatus())
													{
														seekbar.setProgress(100);
														// "All on" sends 255 to lights that report status,
														// while a single dimmer's ON button sends 100. The
														// two values differ, so keep each as it is when
														// changing either path.
														sendSetLightsCommand(idListDimming, null, 255);
													}
													else
													{
														//set the default progres if not support status
														seekbar.setProgress(itemFinal.getLights().get(item).getLightLevel());
														//Does NOT support STATUS but do SUPPORT setLevel
														if (itemFinal.getLights().get(item).supportsDimming())
														{
															//Need to reset this everytime.
															idListDimming.clear();
															idListDimming.add(itemFinal.getLights().get(item).getLightId());
															// A light without status but with dimming is sent
															// its last known level rather than a full level.
															sendSetLightsCommand(idListDimming, null, itemFinal.getLights().get(item).getLightLevel());
														}
														else //resets it
														{
															//Need to reset this everytime.
															idListDimming.clear();
															idListDimming.add(itemFinal.getLights().get(item).getLightId());
															sendSetLightsCommand(idListDimming, null, 255);
														}
													}
													//Change the default color of the seek bar bar
													setSeekBarColor(seekbar, R.drawable.progress);													
							            		}
											}
											else
												seekbar.setProgress(100);		
										}
										//If seekbar is null is a no dimming light
										else
										{
											ArrayList<Integer> idListNoDimming = new ArrayList<Integer>();
											idListNoDimming.add(itemFinal.getLights().get(item).getLightId());
											sendSetLightsCommand(idListNoDimming, null, 255);
										}
										
									}
									catch(Exception e)
									{
										// If a lookup or command throws, the slider still ends at
										// the full position. The exception is swallowed and the
										// loop continues with the next row.
										seekbar.setProgress(100);
									}
									item++;
								}	
							}
						}
					});
					// Both "All" buttons start unpressed each time the list is rebuilt, whatever
					// was pressed before.
					turnOffAllONAllOFFButtons();
					//Disabled on all On all off buttons
					if(!hasWritePermission(15)) 
					{
						mButtonAllOn.setEnabled(false);
						mButtonAllOn.setBackgroundResource(R.drawable.background_button_single_disabled);
						mButtonAllOff.setEnabled(false);
						mButtonAllOff.setBackgroundResource(R.drawable.background_button_single_disabled);
					}
				}
				
				if (getMainActivity() != null)
				{
					LayoutInflater inflater = LayoutInflater.from(getMainActivity());
					
					if (mFavAndShadesOnly && !mComingFromGroup
							&& !lightsListResponse.getGroupsList().get(0).getGroups().isEmpty())
					{
						final View favoritesListGroupRow = inflater.inflate(R.layout.lights_group_list_item,
							mMainLayoutRows, false);
						// The favorites entry is the first subgroup of index 0, when index 0 has one.
						// It replaces the "All" row, which is hidden below.
						favItem = lightsListResponse.getGroupsList().get(0).getGroups().get(0);
						if (favItem != null)
						{
							initGroupRow(favItem, favoritesListGroupRow);
							mMainLayoutRows.addView(favoritesListGroupRow);
							mMainLayoutRows.addView(createDivider());
							
							mControlAllLightsInGroup.setVisibility(View.GONE);
							mAllLightsDivider.setVisibility(View.GONE);
						}
					}					
						
					// Subgroup rows come first, then one row per light. Both the "All" handlers
					// and the child-count check above rely on lights being added in getLights()
					// order.
					for (LightGroupItem groupItem : item.getGroups())
					{
						final View groupListGroupRow = inflater.inflate(R.layout.lights_group_list_item,
							mMainLayoutRows, false);
						initGroupRow(groupItem, groupListGroupRow);
						mMainLayoutRows.addView(groupListGroupRow);
						mMainLayoutRows.addView(createDivider());
					}
			
					for (LightItem lightItem : item.getLights())
					{
						initLightRow(lightItem, false);
					}
					
					if (mComingFromGroup)
					{
						if (getMainActivity() != null)
						{
							getMainActivity().setFragmentTitle(mGroupTitle);
						}
					}
					else
					{
						if (getMainActivity() != null && mPicoOrShadesTitle != null)
						{
							getMainActivity().setFragmentTitle(mPicoOrShadesTitle);
						}
					}
					
					// The refresh indicator is cleared only when an activity is present to inflate
					// rows.
					mScrollView.refreshFinished();
				}
			}
		}
	}
	
	/**
	 * Looks for the group with this id among the groups and, depth first, their subgroups.
	 */
	private LightGroupItem findGroup(ArrayList<LightGroupItem> groups, int groupId)
	{
		for (LightGroupItem group : groups)
		{
			LightGroupItem found = group.getGroupId() == groupId ? group : findGroup(group.getGroups(), groupId);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
	
	private void turnOffAllONAllOFFButtons()
	{
		//turn off on/off buttons to normal color
		mButtonAllOn.setBackgroundResource(R.drawable.background_lights_on_button);
	    mButtonAllOn.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
		mButtonAllOff.setBackgroundResource(R.drawable.background_lights_off_button);
		mButtonAllOff.setTextColor(getResources().getColor(R.color.lights_off_button));
	}
	
	private void setSeekBarColor(SeekBar seekbar, int layoutResource)
	{
		// The new drawable is given the old bounds. Otherwise it would draw with empty bounds
		// until the next layout pass.
		final Rect bounds = seekbar.getProgressDrawable().getBounds();
		seekbar.setProgressDrawable(getResources().getDrawable(layoutResource));
		seekbar.getProgressDrawable().setBounds(bounds);
	}
	
	/**
	 * Set up One Touch Group Row.
	 * @param groupItem Group item containing the data.
	 * @param row Row in Linear Layout.
	 */
	private void initGroupRow(LightGroupItem groupItem, View row)
	{
		final TextView icon = (TextView) row.findViewById(R.id.light_group_icon);
		if (groupItem.getGroupType() == 2)
			setGlyph(icon, '\ue60b');
		else			
			setGlyph(icon, '\ue627');
		
		final TextView groupName = (TextView) row.findViewById(R.id.light_group_text);
		groupName.setText(groupItem.getGroupName());
		
		final TextView arrow = (TextView) row.findViewById(R.id.light_group_arrow);
		setGlyph(arrow, '\ue601');
		
		AlarmFragment destination = null;
		if (groupItem.getGroupType() == 4)
		{
			destination = new FavouritesFragment();
			setGlyph(icon, '\ue6e6');
		}
		else
		{
			destination = new SwitchesAndDimmersFragment();
		}

		// The destination always opens as "coming from group", keyed by this group's id. Lookups
		// in setGroupItemList match on group id, not on list position.
		final Bundle args = setBundleParameters(groupItem.getGroupName(), groupItem.getGroupId(), false, true);
		
		destination.setArguments(args);
		setButtonDim(row);
		// The destination fragment is stored in the row's tag and read back in the click listener.
		row.setTag(destination);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				// getCanClick is cleared before navigating, so a quick second tap cannot start the
				// fragment twice.
				if (getMainActivity().getCanClick())
				{
					getMainActivity().setCanClick(false);
			    	startNewFragment((AlarmFragment) view.getTag(), true);
				}
			}
		});			
	}
	
	/**
	 * Builds the arguments that onCreateView reads back. Keys must match there exactly. The
	 * favorites flag is passed on only when this fragment already has it, so it carries through
	 * nested groups.
	 */
	private Bundle setBundleParameters(String groupTitle, int selectedGroupIndex, boolean isPico, boolean comingFromGroup)
	{
		final Bundle args = new Bundle();
		if (mFavAndShadesOnly)
		{
			args.putBoolean("FAVORITES_AND_SWITCHES_DIMMERS_ONLY", true);
			args.putString("PICO_OR_KEYPAD_GROUP_TITLE",
					getResources().getString(R.string.lights_favorites_devices_page_title));
		}
		else
		{
			args.putString("PICO_OR_KEYPAD_GROUP_TITLE",
					getResources().getString(R.string.lights_switches_and_dimmers));
		}
		
		args.putBoolean("PICO_OR_SWITCH_DEVICE", isPico);
		args.putBoolean("COMING_FROM_GROUP", comingFromGroup);
		args.putInt("SELECTED_GROUP_INDEX", selectedGroupIndex);
		args.putString("SELECTED_GROUP_TITLE", groupTitle);
				
		return args;
	}
	
	/**
	 * Types 1, 4 and 5 get their own glyphs. Any other type falls back to the shared default
	 * glyph.
	 */
	private char getLightGlyph(LightItem item)
	{
		switch (item.getLightType())
		{
			case 1:
				return '\ue6ae';
			case 4:
				return '\ue6ad';
			case 5:
				return '\ue68d';
			default:
				return '\ue629';
		}
	}
	
	private char getLightOnGlyph(LightItem item)
	{
		switch (item.getLightType())
		{
			case 1:
				return '\ue6b0';
			case 5:
				return '\ue68e';
			default:
				return '\ue629';
		}
	}
	
	private char getLightOffGlyph(LightItem item)
	{
		switch (item.getLightType())
		{
			case 1:
				return '\ue6af';
			case 5:
				return '\ue68d';
			default:
				return '\ue629';
		}
	}
	
	/**
	 * Set up disabled ON/OFF buttons color and change ON to pressed or OFF to pressed depending on current state of light.
	 * @param onButton
	 * @param offButton
	 * @param color
	 * @param item
	 */
	private void disableOnOffButtons(TextView onButton, TextView offButton, int color, LightItem item)
	{
		// Both buttons are always disabled. Only their backgrounds depend on the light's status
		// and level.
		if (onButton != null && offButton != null)
		{
			offButton.setEnabled(false);
			onButton.setEnabled(false);
			
			if (item != null)
			{
				//Does NOT support status. Disable both buttons
				if (!item.supportsStatus())
				{
					offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
        			onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
				}
				//Supports status and currently Off (level = 0) so change ON button.
				else if (item.getLightLevel() == 0)
				{
					onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
				}
				//Supports status and currently On (level > 0) so change Off button
				else if (item.getLightLevel() > 0)
				{
					offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
				}
				//Negative level (e.g. -1 for shades): change both buttons.
				else
				{
					offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
        			onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
				}
			}
		}
	}
	
	/**
	 * Adds a dimming row if the light supports dimming, otherwise a plain ON/OFF row.
	 * @param item Light item to initialize a light device
	 * @param fromAllOnAllOffButtons true if request comes from All lights on or All lights ff
	 */
	private void initLightRow(LightItem item, boolean fromAllOnAllOffButtons)
	{
		// Dimming support decides which row layout is used. The "All" handlers treat a row without
		// a seek bar as a non-dimming light.
		if(item.supportsDimming())
		{
			initTwoButtonRowWithDimming(item, fromAllOnAllOffButtons);
		}
		else
		{
			initTwoButtonRow(item);
		}
	}
	
	/**
	 * Two Button Row with ON and OFF buttons.
	 * @param item Two button Item.
	 */
	private void initTwoButtonRow(LightItem item)
	{
		if (getMainActivity() != null)
		{
			final LayoutInflater inflater = LayoutInflater.from(getMainActivity());
				
			final View twoButtonListItemRow = inflater.inflate(R.layout.lights_two_button_item,
				mMainLayoutRows, false);
							
			final TextView lightGlyph = (TextView) twoButtonListItemRow.findViewById(R.id.light_glyph);
			final TextView lightName = (TextView) twoButtonListItemRow.findViewById(R.id.light_name);
			final TextView offButton = (TextView) twoButtonListItemRow.findViewById(R.id.lights_off_button);
			final TextView onButton = (TextView) twoButtonListItemRow.findViewById(R.id.lights_on_button);
			final int idLight = item.getLightId();
			
			setGlyph(lightGlyph, getLightGlyph(item));
			lightName.setText(item.getLightName());
			setGlyph(onButton, getLightOnGlyph(item));
			setGlyph(offButton, getLightOffGlyph(item));
			
			offButton.setContentDescription(getString(R.string.lights_turn_off_device_name) + item.getLightName());
			offButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					// Once an individual light is used, the "All" buttons return to the unpressed
					// look. They no longer describe every row.
					if (mAllButtonClicked)
					{
						turnOffAllONAllOFFButtons();
						mAllButtonClicked = false;
					}
          			
        			//Change button color to pressed
        			offButton.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
        			offButton.setTextColor(getResources().getColor(R.color.white));
        			//turn off on button to normal color
        			onButton.setBackgroundResource(R.drawable.background_lights_on_button);
        			onButton.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
        			
        			ArrayList<Integer> idList = new ArrayList<Integer>();
	        		idList.add(idLight);
	        		sendSetLightsCommand(idList, null, 0);
				}
			});
			onButton.setContentDescription(getString(R.string.lights_turn_on_device_name) + item.getLightName());
			onButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					if (mAllButtonClicked)
					{
						turnOffAllONAllOFFButtons();
						mAllButtonClicked = false;
					}
        			
        			//Change button color to pressed
        			onButton.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
        			onButton.setTextColor(getResources().getColor(R.color.white));
        			onButton.setSelected(true);
        			//turn off on button
        			offButton.setBackgroundResource(R.drawable.background_lights_off_button);
        			offButton.setTextColor(getResources().getColor(R.color.lights_off_button));
        			offButton.setSelected(false);
        			
        			ArrayList<Integer> idList = new ArrayList<Integer>();
	        		idList.add(idLight);
	        		sendSetLightsCommand(idList, null, 255);		
        			
				}
			});
			// Button colors are set only when the light reports status and at least one of level
			// or last command is known. Both equal to -1 leaves the default look.
			if (item.supportsStatus() && (item.getLightLevel() != -1 || item.getLastCommand() != -1))
			{
				setLightColor(item.getLightType(), item.getLightLevel(), item.getLastCommand(), offButton, onButton);
			}
			// Without write permission, the rows still show state but cannot send commands.
			if(!hasWritePermission(15)) 
			{
				final int pressed = getResources().getColor(R.color.button_pressed);
				disableOnOffButtons(onButton, offButton, pressed, item);
			}
				
			mMainLayoutRows.addView(twoButtonListItemRow);
			mMainLayoutRows.addView(createDivider());
		}
	}
	
	/**
	 * Two Button Row with ON and OFF buttons and with Dimming.
	 * @param item Two button Item.
	 * @param fromAllOnAllOffButtons true if request comes from All lights on or All lights ff
	 */
	private void initTwoButtonRowWithDimming(LightItem item, boolean fromAllOnAllOffButtons)
	{
		if (getMainActivity() != null)
		{
			final LayoutInflater inflater = LayoutInflater.from(getMainActivity());
				
			final View twoButtonListItemRow = inflater.inflate(R.layout.lights_two_button_with_dimming_item,
				mMainLayoutRows, false);
							
			final TextView lightGlyph = (TextView) twoButtonListItemRow.findViewById(R.id.light_glyph);
			final TextView lightName = (TextView) twoButtonListItemRow.findViewById(R.id.light_name);
			final TextView offButton = (TextView) twoButtonListItemRow.findViewById(R.id.lights_off_button);
			final TextView onButton = (TextView) twoButtonListItemRow.findViewById(R.id.lights_on_button);
			final int idLight = item.getLightId();
			// This keeps the last level the user chose for this row. It is updated when sliding
			// stops, and it is what the buttons fall back to for lights without status.
			final LightLevel lightLevel = new LightLevel(item.getLightLevel());
			final TextView dimmingValue = (TextView) twoButtonListItemRow.findViewById(R.id.lights_dimming_value);
			final SeekBar seekbar = (SeekBar) twoButtonListItemRow.findViewById(R.id.lights_seek_bar);
			
			setGlyph(lightGlyph, getLightGlyph(item));
			lightName.setText(item.getLightName());
			setGlyph(offButton, getLightOffGlyph(item));
			setGlyph(onButton, getLightOnGlyph(item));

			offButton.setContentDescription(getString(R.string.lights_turn_off_device_name) + item.getLightName());
			offButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					if (mAllButtonClicked)
					{
						turnOffAllONAllOFFButtons();
						mAllButtonClicked = false;
					}
					
					//Change on button to unpressed color
        			onButton.setBackgroundResource(R.drawable.background_lights_on_button);
        			onButton.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
        			//turn off button to pressed color
        			offButton.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
        			offButton.setTextColor(getResources().getColor(R.color.white));
          			
        			ArrayList<Integer> idList = new ArrayList<Integer>();
	        		idList.add(idLight);
	        		
	        		//Start with the default status if it supports it
					if (!item.supportsStatus())
					{
						// Without status, the slider keeps the remembered level but turns the off
						// color, rather than jumping to zero.
						seekbar.setProgress(lightLevel.getValue());
						 //Change the default color of the seek bar bar
        				setSeekBarColor(seekbar, R.drawable.progress_off);
        				sendSetLightsCommand(idList, null, 0);
					}
					else					
					{
						seekbar.setProgress(0);
						sendSetLightsCommand(idList, null, 0);
					}
				}
			});
			onButton.setContentDescription(getString(R.string.lights_turn_on_device_name) + item.getLightName());
			onButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					
					if(mAllButtonClicked)
					{
						turnOffAllONAllOFFButtons();
						mAllButtonClicked = false;
					}
					
        			//Change button to on color
        			onButton.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
        			onButton.setTextColor(getResources().getColor(R.color.white));
        			//turn off the other to unpressed color
        			offButton.setBackgroundResource(R.drawable.background_lights_off_button);
        			offButton.setTextColor(getResources().getColor(R.color.lights_off_button));
        			
        			ArrayList<Integer> idList = new ArrayList<Integer>();
	        		idList.add(idLight);
	        		//Start with the default status if it supports it
					if (!item.supportsStatus())
					{
						// Without status, ON restores the remembered level, e.g. 40 after the user
						// last slid to 40, instead of a full level.
						seekbar.setProgress(lightLevel.getValue());
						sendSetLightsCommand(idList, null, lightLevel.getValue());
					}
					else
					{
						seekbar.setProgress(100);
						sendSetLightsCommand(idList, null, 100);
					}
					//Change the default color of the seek bar bar
					setSeekBarColor(seekbar, R.drawable.progress);
				}
			});
			//the value is -1 if it is a shade. So show the user value of 0.
			if (item.getLightLevel() == -1)
				dimmingValue.setText(Integer.toString(item.getLightLevel()+1) + "%");
			else
				dimmingValue.setText(Integer.toString(item.getLightLevel()) + "%");
			if (item.supportsStatus() && (item.getLightLevel() != -1 || item.getLastCommand() != -1 ))
			{
				setLightColor(item.getLightType(), item.getLightLevel(), item.getLastCommand(), offButton, onButton);
				// The "on" progress drawable is applied only when the light is lit or was last
				// commanded on.
				if (item.getLightLevel() > 0 || item.getLastCommand() == 1)
					seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.progress));				
			}

			// The listener is attached after this call, so setting the initial level does not fire
			// onProgressChanged. The text was already set above for that reason.
			seekbar.setProgress(item.getLightLevel());
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
			{

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) 
				{					
					// A command is sent only when the user releases the slider, not on every
					// progress step.
					if (mAllButtonClicked)
					{
						turnOffAllONAllOFFButtons();
						mAllButtonClicked = false;
					}
					//Send the command to the server and light level is seekbar value.
					ArrayList<Integer> idList = new ArrayList<Integer>();
					idList.add(idLight);
					sendSetLightsCommand(idList, null, seekBar.getProgress());
					//Keeps track of last command goes to server. 0 false, 1 true
					int lastCommand = (seekBar.getProgress() != 0) ? 1 : 0;
					
					//Update color of buttons
					item.setLastCommand(lastCommand);
					setLightColor(item.getLightType(), seekBar.getProgress(), lastCommand, offButton, onButton);
					
					if (seekBar.getProgress() > 0)
					{
						setSeekBarColor(seekBar, R.drawable.progress);
					}
					// The remembered level is updated from the slider, so later ON/OFF presses on
					// a light without status reuse this value.
					lightLevel.setValue(seekBar.getProgress());
					showProgressIndicator(false);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) 
				{
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) 
				{
					//Text box DIMMING % to change with the progress of the slide
					dimmingValue.setText(Integer.toString(progress) + "%");
				}
			});

			//Disabled on all On all off buttons
			if(!hasWritePermission(15)) 
			{
				final int pressed = getResources().getColor(R.color.button_pressed);
				disableOnOffButtons(onButton, offButton, pressed, item);
				seekbar.setEnabled(false);
			}
				
			mMainLayoutRows.addView(twoButtonListItemRow);
			mMainLayoutRows.addView(createDivider());
		}
	}
	
	private void setLightColor(int lightType, int progress, int lastCommand, TextView offButton, TextView onButton)
	{
		//if the progress is > 0 or last command was true then turn the ON button to Pressed. Else turn the OFF button to Pressed.
		//progress can also have a default value of -1, which will be the case for shades
		if (progress > 0 || lastCommand == 1)
		{
			//Change off button to unpressed color
			offButton.setBackgroundResource(R.drawable.background_lights_off_button);
			offButton.setTextColor(getResources().getColor(R.color.lights_off_button));
			//turn on button to pressed color
			onButton.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
			onButton.setTextColor(getResources().getColor(R.color.white));
		}
		else
		{
			//Change off button to pressed color
			offButton.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
			offButton.setTextColor(getResources().getColor(R.color.white));
			//turn on button to unpressed color
			onButton.setBackgroundResource(R.drawable.background_lights_on_button);
			onButton.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
		}
	}
	
	/**
	 * Holds a level where -1 (shades) is stored as 0. Every other value is kept unchanged, e.g. -1
	 * becomes 0 and 55 stays 55.
	 */
	public class LightLevel
	{
		private int mmValue;

		public LightLevel(int value)
		{
			if (value == -1) // Shades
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
			if (value == -1) // Shades
			{
				mmValue = value + 1;
			}
			else
			{
				mmValue = value;
			}
		}
	}

	/**
	 * Sends a lights command request to the server.
	 * 
	 * @param lightIds A list of Ids for lights to update.
	 * @param groupIds A list of Ids for groups to update.
	 * @param lightsLevel Level to set the lights and groups to.
	 */
	private void sendSetLightsCommand(final ArrayList<Integer> lightIds, final ArrayList<Integer> groupIds, final int lightsLevel)
	{
		// Create the request from lights and groups
		ArrayList<SingleLightCommandWithDimming> lightCommands = new ArrayList<SingleLightCommandWithDimming>();
		ArrayList<LightGroupCommand> groupCommands = new ArrayList<LightGroupCommand>();
		
		if (lightIds != null)
		{
			for (int id : lightIds)
			{
				lightCommands.add(new SingleLightCommandWithDimming(id, lightsLevel));
			}
		}
		
		if (groupIds != null)
		{
			for (int id : groupIds)
			{
				groupCommands.add(new LightGroupCommand(id, lightsLevel));
			}
		}
		
		TurnLightsOnOffWithDimmingRequest request = new TurnLightsOnOffWithDimmingRequest(getSelectedCustomerId(),
				lightCommands, groupCommands);
		request.setListener(new TurnLightsOnOffWithDimmingRequestListener(request));
		getApplicationInstance().getRequestProcessor().queueRequest(request);
		
		// Spoken feedback is given only when accessibility is on. It is sent when the request is
		// queued, not when it succeeds.
		if (isAccessibilityEnabled())
		{
			speak(getString(R.string.lights_command_sent));
		}
		
		showProgressIndicator(false);
	}

	@Override
	public void doRefresh() 
	{
		final int selectedUser = getSelectedCustomerId();
		// A customer id of -1 means none is selected, so no request is made.
		if (selectedUser != -1)
		{
			final LightsListRequest request = new LightsListRequest(selectedUser);
			request.setListener(new LightsListRequestListener(request));
			getApplicationInstance().getRequestProcessor().queueRequest(request);
		}
	}

	private class LightsListRequestListener extends BaseMainActivityTokenRequestListener<GetLightsListResponse> 
	{
		public LightsListRequestListener(final LightsListRequest request) 
		{
			super(getApplicationInstance(),
					getMainActivity(), request);
		}

		@Override
		protected void doRequestFinished() 
		{
		}

		@Override
		public void notifyTokenValid(final GetLightsListResponse response) 
		{
			// The response arrives off the UI thread. The rows must be rebuilt on the UI thread,
			// while clearRefreshing is called right away.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					setGroupItemList(response);
				}
			});
			clearRefreshing();
		}
		
		@Override
		protected void onDialogCanceled()
		{
			// A cancelled dialog still stops the pull-to-refresh spinner, so it does not spin
			// forever.
			mScrollView.refreshFinished();
		}
	}
	
	/**
     * A Request listener for Command With Dimming Request.
     */
    private class TurnLightsOnOffWithDimmingRequestListener
            extends BaseMainActivityTokenRequestListener<TurnLightsOnOffWithDimmingResponse>
    {
        public TurnLightsOnOffWithDimmingRequestListener(final TurnLightsOnOffWithDimmingRequest request)
        {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        protected void doRequestFinished()
        {
        	
        }

        @Override
        public void notifyTokenValid(final TurnLightsOnOffWithDimmingResponse response)
        {
        	// Success only shows a toast. The row states already changed when the button was
        	// pressed and are not reconciled with the response.
        	showToastFromBackground(R.string.command_was_sent, false);		            	
        }
    }

	@Override
	public int getMenuTitleResource() 
	{
    	// The title and menu label switch on write permission 35. Keep both methods in step.
    	return !hasWritePermission(35) ? R.string.menu_lights : R.string.menu_lights_lutron;
	}

	@Override
	public PermissionsChecker getPermissionsChecker() 
	{
		return new LightsPermissionsChecker();
	}

	@Override
	public int getTitleResource() 
	{
		return !hasWritePermission(35) ? R.string.menu_lights : R.string.menu_lights_lutron;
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
}
