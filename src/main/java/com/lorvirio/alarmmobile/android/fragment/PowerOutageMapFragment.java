/*
 * Shows a map of how widely power is out around the selected customer's home, for a radius chosen
 * in a spinner. Once the map view has been laid out, a radii request is queued; its listener fills
 * the shared radius list, sorts it ascending and requests outage data for the smallest radius.
 * Each data response goes to initMap, which draws a colored circle and a house marker, writes the
 * summary text, removes the white cover pane and fits the camera. Later spinner picks queue new
 * data requests, and the map view is given each fragment lifecycle call it receives.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetPowerOutageDataRequest;
import com.lorvirio.alarmmobile.android.webservice.request.GetPowerOutageRadiiRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetPowerOutageDataResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetPowerOutageRadiiResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PowerOutageMapFragment extends AlarmFragment
{
	private TextView mmPowerOutageText;
	/**
	 * The circle and marker from the last draw are kept so the next draw can remove them first,
	 * leaving one of each on the map.
	 */
	private Circle mmRadiusCircle;
	private Marker mmHomeMarker;
	private GoogleMap mmPowerOutageMap;
	private MapView mmPowerOutageMapView;
	private ProgressDialog mmLoadingDialog;
	/**
	 * Covers the map until the first successful draw in initMap hides it.
	 */
	private View mmWhitePane;
	private RadiusSpinnerAdapter mmRadiusItemAdapter;
	/**
	 * The same list object is handed to the adapter, so initRadiusSpinner changes it in place and
	 * then notifies the adapter.
	 */
	private ArrayList<RadiusItem> mmRadiusItems;
	/**
	 * Set when Maps cannot initialize, so the layout listener skips the radii request while the
	 * fragment finishes.
	 */
	private boolean mmInitError;
	/**
	 * Taken from the arguments; when true, an empty radii list closes the fragment without the
	 * no-data toast.
	 */
	private boolean mmFromPush;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		final View rootView = inflater.inflate(R.layout.power_outage_map_fragment, container, false);
		
		mmPowerOutageText = (TextView) rootView.findViewById(R.id.power_outage_map_text);
		mmPowerOutageMapView = (MapView) rootView.findViewById(R.id.power_outage_map_map);
		Spinner radiusSpinner = (Spinner) rootView.findViewById(R.id.power_outage_map_radius_spinner);
		TextView aboutButton = (TextView) rootView.findViewById(R.id.power_outage_map_about_button);
		mmWhitePane = rootView.findViewById(R.id.power_outage_map_white_pane);
		
		mmLoadingDialog = null;
		
		mmRadiusItems = new ArrayList<RadiusItem>();
		mmRadiusItemAdapter = new RadiusSpinnerAdapter(mmRadiusItems);
		radiusSpinner.setAdapter(mmRadiusItemAdapter);
		radiusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// The spinner reports position 0 when the adapter first receives data; that radius is
			// already requested by the radii listener, so that first callback is ignored.
			private boolean mmInitialSelection = true;
			
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				if(mmInitialSelection)
				{
					mmInitialSelection = false;
					return;
				}
				
				// Each later pick queues a fresh data request for that radius; its response
				// redraws the circle through initMap.
				GetPowerOutageDataRequest wsRequest = new GetPowerOutageDataRequest(getSelectedCustomerId(), mmRadiusItemAdapter.getItem(position).getRadiusMeters());
				wsRequest.setListener(new GetPowerOutageDataRequestListener(wsRequest));
				getApplicationInstance().getRequestProcessor().queueRequest(wsRequest);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{}
		});
		
		aboutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showFragmentDialog(createAboutDialog());
			}
		});
		
		// Verify Google Maps is available. If not, show a toast and exit.
		if(MapsInitializer.initialize(getMainActivity()) != ConnectionResult.SUCCESS)
		{
			showToastFromBackground(R.string.power_outage_map_service_error_toast);
			mmInitError = true;
			// Setup below still runs after this; mmInitError is what stops the network request.
			finishFragment();
		}
		
		// Initialize the map view
		mmPowerOutageMapView.onCreate(savedInstanceState);
		
		// Set up the Request to get the data
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if(mmPowerOutageMapView.getWidth() > 0)
				{
					if(!mmInitError)
					{
						GetPowerOutageRadiiRequest wsRequest = new GetPowerOutageRadiiRequest(getSelectedCustomerId());
						wsRequest.setListener(new GetPowerOutageRadiiRequestListener(wsRequest));
						getApplicationInstance().getRequestProcessor().queueRequest(wsRequest);
					}
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		
		return rootView;
	}
	
	@Override
	public void setArguments(Bundle args)
	{
		super.setArguments(args);
		// The flag is read once and then cleared in the same bundle, so a later reuse of these
		// arguments is not treated as coming from a push.
		mmFromPush = args.getBoolean("FROM_PUSH", false);
		args.putBoolean("FROM_PUSH", false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		mmPowerOutageMapView.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		mmPowerOutageMapView.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		if(mmPowerOutageMapView != null)
		{
			mmPowerOutageMapView.onDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mmPowerOutageMapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mmPowerOutageMapView.onLowMemory();
	}
	@Override
	public PermissionsChecker getPermissionsChecker()
	{
		return new NoPermissionsChecker();
	}
	
	@Override
	public boolean hasTitle()
	{
		return true;
	}
	
	@Override
	public int getTitleResource()
	{
		return R.string.power_outage_map_tab_text;
	}
	
	/**
	 * Replaces the list contents with one item per radius, sorted smallest first, so index 0 is
	 * the default radius. For example 8046, 1000 and 1609 become 1000, 1609, 8046.
	 */
	private void initRadiusSpinner(ArrayList<Integer> radii)
	{
		mmRadiusItems.clear();
		for(Integer radius : radii)
		{
			mmRadiusItems.add(new RadiusItem(radius));
		}
		Collections.sort(mmRadiusItems, new Comparator<RadiusItem>()
		{
			@Override
			public int compare(RadiusItem lhs, RadiusItem rhs)
			{
				return lhs.getRadiusMeters() - rhs.getRadiusMeters();
			}
		});
		// The list is changed on the calling thread, but the adapter is told on the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mmRadiusItemAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void initMap(final double lat, final double lon, final int percent, final int radius)
	{
		// Load map if it isn't already
		if(mmPowerOutageMap == null)
		{
			mmPowerOutageMap = mmPowerOutageMapView.getMap();
		}
		if(mmPowerOutageMap == null)
		{
			return;
		}
		
		// Add the indicator circle and home symbol
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Fill colors use 0x64 as the alpha byte, so the area shows through the circle
				// while the outline is opaque; colorText is the same color for the summary text.
				int fill, stroke;
				String colorText;
				// Thresholds: 0 to 5 percent is green, 6 to 40 orange, anything higher red.
				if(percent <= 5)
				{
					// green
					fill = 0x64197B30;
					stroke = 0xFF197B30;
					colorText = "#197b30";
				}
				else if(percent <= 40)
				{
					// orange
					fill = 0x64E55F00;
					stroke = 0xFFE55F00;
					colorText = "#e55f00";
				}
				else
				{
					// red
					fill = 0x64ED1C24;
					stroke = 0xFFED1C24;
					colorText = "#ed1c24";
				}
				
				LatLng latLng = new LatLng(lat, lon);
				if(mmRadiusCircle != null)
				{
					mmRadiusCircle.remove();
				}
				mmRadiusCircle = mmPowerOutageMap.addCircle(new CircleOptions()
				                                                .center(latLng)
				                                                .fillColor(fill)
				                                                .strokeColor(stroke)
				                                                .strokeWidth(2.0F)
				                                                .radius(radius));
				if(mmHomeMarker != null)
				{
					mmHomeMarker.remove();
				}
				mmHomeMarker = mmPowerOutageMap.addMarker(new MarkerOptions()
				                                              .position(latLng)
				                                              .anchor(0.5F, 0.5F)
				                                              .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_outage_map_house)));
				
				// Update the text from the stuff we have
				String radiusString = buildRadiusString(radius);
				// The percent is rounded to the nearest 5 for display. For example 12 gives 2.4,
				// rounded to 2 and shown as 10; 2 gives 0 and uses the fewer text; 98 gives 20 and
				// uses the more text.
				int percentLevel = (int) Math.round(percent / 5.0);
				String infoText;
				if(percentLevel <= 0)
				{
					infoText = String.format(getString(R.string.power_outage_map_info_text_fewer), colorText, radiusString);
				}
				else if(percentLevel >= 20)
				{
					infoText = String.format(getString(R.string.power_outage_map_info_text_more), colorText, radiusString);
				}
				else
				{
					infoText = String.format(getString(R.string.power_outage_map_info_text), colorText, radiusString, percentLevel * 5);
				}
				// The formatted string is parsed as HTML, so the color and radius arguments end up
				// inside the text's markup.
				mmPowerOutageText.setText(new SpannableString(Html.fromHtml(infoText)));
				
				// Hide the cover pane and the loading dialog
				mmWhitePane.setVisibility(View.GONE);
				if(mmLoadingDialog != null)
				{
					mmLoadingDialog.dismiss();
					mmLoadingDialog = null;
				}
				
				// Set the bounds of the map
				mmPowerOutageMap.moveCamera(CameraUpdateFactory.newLatLngBounds(computeBounds(radius, lat, lon), computePaddingPx()));
			}
		});
	}
	
	private LatLngBounds computeBounds(int radiusMeters, double lat, double lon)
	{
		final double EARTH_RADIUS = 6371000; // Mean Earth radius in meters
		// The scale factor shrinks with latitude, so the longitude span widens toward the poles;
		// for example at 60 degrees it is 6371000 * 0.5 = 3185500 m.
		double latLonRadius = EARTH_RADIUS * Math.cos(Math.PI * 2.0 * lat / 360.0); // Approximate radius where we are
		double angularDist = (radiusMeters * 180.0) / (EARTH_RADIUS * Math.PI); // Converting distance to angular distance
		// At the equator, for a 1000 m radius this gives about 0.009 degrees.
		double longDist = (radiusMeters * 180.0) / (latLonRadius * Math.PI);
		// The box spans angularDist degrees of latitude and longDist degrees of longitude on each
		// side of the center.
		return new LatLngBounds(new LatLng(lat - angularDist, lon - longDist), new LatLng(lat + angularDist, lon + longDist));
	}
	
	private int computePaddingPx()
	{
		int heightPx = getResources().getDisplayMetrics().heightPixels;
		int widthPx = getResources().getDisplayMetrics().widthPixels;
		// Less padding in landscape
		double landscapeOffset = Math.min(0, heightPx - widthPx) / 5;
		// Base padding is a tenth of the geometric mean of the screen sides. For example 1080 by
		// 1920 pixels gives sqrt(2073600) = 1440, so 144 pixels in portrait.
		return (int) Math.round(Math.sqrt(heightPx * widthPx) / 10.0 + landscapeOffset);
	}
	
	private String buildRadiusString(int radiusMeters)
	{
		int radius;
		String units;
		// Radii that are whole kilometers are shown in km; any other value is shown in miles.
		// For example 1609 m becomes 1.609 / 1.609344 which rounds to 1 mile,
		// and 8046 m becomes 8.046 / 1.609344 which rounds to 5 miles.
		if((radiusMeters % 1000) != 0)
		{
			radius = (int) Math.round(radiusMeters / 1000.0 / 1.609344);
			units = " " + getString((radius == 1) ? R.string.power_outage_map_mile : R.string.power_outage_map_miles);
		}
		else
		{
			// Whole kilometers divide exactly, so 1000 gives 1 with the singular unit and 0 gives
			// 0 with the plural.
			radius = radiusMeters / 1000;
			units = " " + getString((radius == 1) ? R.string.power_outage_map_kilometer : R.string.power_outage_map_kilometers);
		}
		return radius + units;
	}
	
	private AlarmDialogFragment createAboutDialog()
	{
		// An anonymous dialog with the about title and text; its only button closes it.
		return new AlarmDialogFragment()
		{
			@Override
			protected String getTitle()
			{
				return getString(R.string.power_outage_map_about_dialog_title);
			}
			
			@Override
			protected String getMessage()
			{
				return getString(R.string.power_outage_map_about_dialog_text);
			}
			
			@Override
			protected void initPositiveButton(TextView buttonText)
			{
				buttonText.setText(R.string.generic_dialog_dismiss);
				buttonText.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						getDialog().dismiss();
					}
				});
			}
		};
	}
	
	/**
	 * Closed spinner rows come from spinner_item via getView; dropdown rows use
	 * spinner_dropdown_item and ArrayAdapter's default handling, which shows each item's toString.
	 */
	private class RadiusSpinnerAdapter extends ArrayAdapter<RadiusItem>
	{
		private LayoutInflater mmInflater;
		
		public RadiusSpinnerAdapter(ArrayList<RadiusItem> data)
		{
			super(PowerOutageMapFragment.this.getMainActivity(), android.R.layout.simple_spinner_item, data);
			setDropDownViewResource(R.layout.spinner_dropdown_item);
			mmInflater = LayoutInflater.from(getMainActivity());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				// A recycled view is reused as is, and only its text1 label is reset.
				convertView = mmInflater.inflate(R.layout.spinner_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText(getItem(position).getRadiusString());
			return convertView;
		}
	}
	
	/**
	 * Holds one radius in meters with its label built once at construction, so buildRadiusString
	 * and its string resources are needed then.
	 */
	private class RadiusItem
	{
		private int mmRadiusMeters;
		private String mmRadiusString;
		
		public RadiusItem(int meters)
		{
			mmRadiusMeters = meters;
			mmRadiusString = buildRadiusString(meters);
		}
		
		public int getRadiusMeters()
		{
			return mmRadiusMeters;
		}
		
		public String getRadiusString()
		{
			return mmRadiusString;
		}
		
		/**
		 * Returns the label so the default dropdown rows show the same text as the closed spinner.
		 */
		@Override
		public String toString()
		{
			return mmRadiusString;
		}
	}
	
	private class GetPowerOutageRadiiRequestListener extends BaseMainActivityTokenRequestListener<GetPowerOutageRadiiResponse>
	{
		public GetPowerOutageRadiiRequestListener(GetPowerOutageRadiiRequest request)
		{
			super(PowerOutageMapFragment.this.getApplicationInstance(), PowerOutageMapFragment.this.getMainActivity(), request);
		}
		
		@Override
		protected void notifyTokenValid(GetPowerOutageRadiiResponse response)
		{
			// An empty list closes the fragment; the toast is only shown when the screen was not
			// opened from a push.
			if(response.getRadiusList().size() == 0)
			{
				// No data.
				if(!mmFromPush)
				{
					showToastFromBackground(R.string.power_outage_map_no_data_toast);
				}
				finishFragment();
				return;
			}
			
			initRadiusSpinner(response.getRadiusList());
			
			// Index 0 is the smallest radius after sorting, and it matches the position the
			// spinner selects at first.
			GetPowerOutageDataRequest wsRequest = new GetPowerOutageDataRequest(getSelectedCustomerId(), mmRadiusItems.get(0).getRadiusMeters());
			wsRequest.setListener(new GetPowerOutageDataRequestListener(wsRequest));
			getApplicationInstance().getRequestProcessor().queueRequest(wsRequest);
		}
		
		@Override
		protected void doRequestFinished()
		{
		
		}
	}
	
	private class GetPowerOutageDataRequestListener extends BaseMainActivityTokenRequestListener<GetPowerOutageDataResponse>
	{
		public GetPowerOutageDataRequestListener(GetPowerOutageDataRequest request)
		{
			super(PowerOutageMapFragment.this.getApplicationInstance(), PowerOutageMapFragment.this.getMainActivity(), request);
		}
		
		@Override
		protected void notifyTokenValid(GetPowerOutageDataResponse response)
		{
			// Every data response, from the first load or from a spinner pick, redraws the map and
			// text.
			initMap(response.getLatitude(), response.getLongitude(), response.getPercent(), response.getRadius());
		}
		
		@Override
		protected void doRequestFinished()
		{
		
		}
	}
}
