package com.lorvirio.alarmmobile.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatSettingsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatItem;

/**
 * Lists the cached thermostats and routes each row to the setup wizard, the settings screen or an
 * unsupported notice, depending on the thermostat's capabilities and the permission check.
 */
public class ThermostatSelectThermostatFragment extends AlarmFragment
{
	private GetThermostatsListResponse mResponse;
	private View mLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Clear the cache of any settings responses so that we get the most up to date thermostat
		// settings in case they have changed since.
		this.clearCachedResponse(GetThermostatSettingsResponse.class);
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		this.mLayout = inflater.inflate(R.layout.thermostat_select_a_thermostat_fragment, container, false);
		return this.mLayout;
	}
	
	@Override
	public void onStart()
	{
		// The settings cache is cleared again here, not only in onCreate, so a return from the
		// back stack also reloads settings instead of reusing stale ones.
		super.onStart();
		// Clear the cache of any settings reponses so that we get the most up to date thermostat
		// settings in case they have changed since.
		this.clearCachedResponse(GetThermostatSettingsResponse.class);
		
		// Grab the cached list response. If none exists then
		// there is nothing to list.
		this.mResponse = this.getCachedResponse(GetThermostatsListResponse.class);
		// With no cached list response the list view stays empty, and initList is never reached
		// with a null response.
		if (this.mResponse != null) this.initList();
	}
	
	/**
	 * Initializes the thermostats in the list.
	 * 
	 */
	private void initList()
	{
		this.getMainActivity();
		final LayoutInflater inflater = (LayoutInflater) this.getMainActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layoutList = (LinearLayout) this.mLayout.findViewById(R.id.select_a_thermostat_list);
		// onStart can run many times for one view, so old rows are removed first; without this
		// each return would append duplicate rows.
		layoutList.removeAllViews();
		
		// Add each thermostat to the list
		for(final ThermostatItem thermostat : this.mResponse.getThermostatsList())
		{
			// These values are copied into finals because the anonymous click listener below can
			// only capture final locals.
			final int deviceId = thermostat.getDeviceId();
			final int tempUnits = thermostat.getTempUnits();
			
			final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.thermostat_settings_item, layoutList, false);
			this.setButtonDim(view);
			final TextView title = (TextView)view.findViewById(R.id.settings_title);
			final TextView glyph = (TextView)view.findViewById(R.id.settings_glyph);
			// Every row gets the same glyph character, and unsupported rows hide it further down.
			this.setGlyph(glyph, (char)0xe601);
			title.setText(thermostat.getThermostatName());
	
			// Do not allow selecting unsupporteds
			if (thermostat.supportsAdvancedConfiguration() && hasReadPermission(1308))
			{
				// Thermostats that still need setup go to the web setup wizard
				if (thermostat.getNeedsSetup())
				{
					view.setOnClickListener(
							new android.view.View.OnClickListener()
							{
								public void onClick(View v)
								{
									WebViewSetupWizardFragment frag = new WebViewSetupWizardFragment();
									Bundle args = new Bundle();
									// This branch reads the id from the captured item at click
									// time, while the settings branch passes the copied deviceId;
									// both give the same value for one item.
									args.putInt("THERMOSTAT_ID", thermostat.getDeviceId());
									frag.setArguments(args);
									startNewFragment(frag, true);
								}});
				}
				// Show full options
				else
				{
					view.setOnClickListener(
							new android.view.View.OnClickListener()
							{
								public void onClick(View v)
								{
									AlarmFragment frag = new ThermostatSettingsFragment();
									Bundle args = new Bundle();
									args.putInt("SELECTED_THERMOSTAT_ID", deviceId);
									args.putInt("TEMPERATURE_UNITS", tempUnits);
									frag.setArguments(args);
									startNewFragment(frag, true);
								}});
				}
			}
			// Let user know that not all settings are supported with these thermostats
			else
			{
				// Unsupported rows stay clickable but are greyed out, and a click only opens an
				// explanation dialog.
				title.setTextColor(getResources().getColor(R.color.button_gray));
				glyph.setVisibility(View.GONE);

				view.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						showFragmentDialog(createUnsupportedDialog());
					}
				});
			}
			
			
			layoutList.addView(view);
		}
	}
	
	@Override
	public PermissionsChecker getPermissionsChecker()
	{
		// Returns null, so no permissions checker is supplied for this screen.
		return null;
	}
	
	@Override
	public boolean hasTitle()
	{
		return true;
	}
	
	@Override
	public int getTitleResource()
	{
		return R.string.select_a_thermostat;
	}
	
	@Override
	public int getMenuTitleResource()
	{
		return R.string.menu_thermostats;
	}

	private AlarmDialogFragment createUnsupportedDialog()
	{
		return new AlarmDialogFragment()
		{
			@Override
			protected String getMessage()
			{
				return getString(R.string.thermostat_unsupported_settings);
			}
			
			@Override
			protected void initPositiveButton(TextView positiveButton)
			{
				positiveButton.setText(R.string.okay);
				positiveButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						getDialog().dismiss();
					}
				});
			}
		};
	}
}
