/*
 * Shows the selected customer's water devices in two modes: a control view with water valves and
 * open/close buttons, and a monitoring view with sump pumps and water sensors. A
 * GetWaterListRequest fetches the device lists. Its response is cached, onStart renders from that
 * cache, and the request listener re-renders whichever mode is active. A valve command goes
 * through a confirmation dialog that queues an OpenCloseWaterValvesRequest and registers a polling
 * listener. The rows show the desired state at once, and cancelling restores the states the valves
 * had before the command. The fields mControlMode, mMultipleWaterValvesMode, mWaterDevicesExist,
 * the three view-item lists and mCheckedWaterValvesList are shared by all of these paths.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.GlyphConstants;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.WaterPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.BrandedDrawables;
import com.lorvirio.alarmmobile.android.util.ProgressPulseAnimation;
import com.lorvirio.alarmmobile.android.view.PullToRefreshPseudoScrollView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.client.RequestProcessor;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.GetWaterListWithPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetWaterListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.GetWaterListWithPollingRequest;
import com.lorvirio.alarmmobile.android.webservice.request.OpenCloseWaterValvesRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetWaterListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.OpenCloseWaterValvesResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SumpPumpItem;
import com.lorvirio.alarmmobile.android.webservice.response.WaterSensorItem;
import com.lorvirio.alarmmobile.android.webservice.response.WaterValveItem;

import java.util.ArrayList;

/**
 * Relies on helpers inherited from AlarmFragment that are used but not defined here:
 * getCachedResponse and cacheResponse, the mSlowListener field, registerAnimation, startAnimations
 * and stopAnimations, showFragmentDialog, and runOnUiThread.
 */
public class WaterFragment extends AlarmFragment
{
	/**
	 * Serves both as the saved-instance-state key and as the fragment-argument key, so a caller
	 * can open the fragment directly in either mode.
	 */
	private final static String KEY_STATE_CONTROL_MODE = "STATE_CONTROL_MODE";
	/**
	 * Holds one boolean per multi-valve row, in row order, so check marks survive recreation of
	 * the fragment.
	 */
	private final static String KEY_CHECKED_WATER_VALVES_LIST = "CHECKED_WATER_VALVES_LIST";
	private PullToRefreshPseudoScrollView mScrollView;
	private FrameLayout mControlsLayout;
	private TextView mMonitoringButton;
	private TextView mWaterControlButton;
	private View mControlsDivider;

	private RelativeLayout mSumpPumpHeadingLayout;
	private TextView mSumpPumpHeadingText;
	private TextView mSumpPumpHelpGlyph;
	private View mSumpPumpSeparator;
	private LinearLayout mSumpPumpsList;
	private ProgressBar mSumpPumpsProgressBar;
	private LinearLayout mWaterSensorsLayout;
	private TextView mWaterSensorHeadingText;
	private View mSensorSeparator;
	private LinearLayout mWaterSensorLayout;
	private TextView mNoWaterManagementText;
	private TextView mNoSensorsText;
	private LinearLayout mSingleWaterValveLayout;
	private LinearLayout mWaterValvesList;
	private ProgressBar mWaterValvesProgressBar;
	private TextView mSingleWaterValveName;
	private TextView mSingleWaterValveState;
	private LinearLayout mWaterValveButtonsLayout;
	private LinearLayout mOpenButton;
	private LinearLayout mCloseButton;
	/**
	 * When true, valves and their buttons are shown; when false, sump pumps and sensors are shown.
	 * onCreate defaults it to true, but initControlView and the response handling can override it.
	 */
	private boolean mControlMode;
	/**
	 * Set when the response lists more than one valve. It picks the checkable row list over the
	 * single-valve layout and decides which source getCheckedValveIds and getCheckedValveStates
	 * read.
	 */
	private boolean mMultipleWaterValvesMode;
	/**
	 * Becomes true once any response has at least one valve, sensor or pump. Until then the switch
	 * methods only flip the toggle buttons and leave the sections alone.
	 */
	private boolean mWaterDevicesExist;

	private TextView mSingleWaterValveImage;

	/**
	 * The savedInstanceState passed to onCreateView, which is null on first creation.
	 * setWaterValveItemList reads the saved check flags from it each time it runs.
	 */
	private Bundle mBundle;
	/**
	 * Check flags indexed by row position. onSaveInstanceState rebuilds the array,
	 * setWaterValveItemList resizes it or takes the saved copy, and updateMultiWaterValveUi
	 * applies it only up to its own length.
	 */
	private boolean[] mCheckedWaterValvesList;

	private ArrayList<SumpPumpViewItem> mSumpPumpViewItems;
	private ArrayList<WaterSensorViewItem> mWaterSensorViewItems;
	private ArrayList<WaterValveViewItem> mWaterValveViewItems;
	/**
	 * The only valve when the response has exactly one. It must be set before
	 * updateSingleWaterValveUi, getCheckedValveIds or getCheckedValveStates run outside
	 * multi-valve mode.
	 */
	private WaterValveItem mSingleWaterValve;

	@Override
	public PermissionsChecker getPermissionsChecker()
	{
		return new WaterPermissionsChecker();
	}

	/**
	 * Saved state takes priority over fragment arguments; with neither, the fragment starts in
	 * control mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mControlMode = true;
		mWaterDevicesExist = false;
		if (savedInstanceState != null)
		{
			mControlMode = savedInstanceState.getBoolean(KEY_STATE_CONTROL_MODE);
		}
		else
		{
			Bundle args = getArguments();
			if (args != null)
			{
				mControlMode = args.getBoolean(KEY_STATE_CONTROL_MODE);
			}
		}
	}

	@Override
	public boolean hasTitle()
	{
		return true;
	}

	@Override
	public int getTitleResource()
	{
		return R.string.menu_water;
	}

	/**
	 * Inflates the fixed root and, separately, the scrollable content, binds every view, places
	 * the valve buttons and wires the listeners. No device data is drawn here; that starts in
	 * onStart from the cache or when a response arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.water_fragment, container, false);
		mScrollView = (PullToRefreshPseudoScrollView) rootView.findViewById(R.id.water_scroll_view);
		mNoWaterManagementText = (TextView) rootView.findViewById(R.id.no_water_management_found_text);

		// The content is inflated with mScrollView only as the layout-params parent and is not
		// attached. It is handed over through setChild below, so its views must be looked up in
		// fragmentLayout and not in rootView.
		LinearLayout fragmentLayout = (LinearLayout) inflater.inflate(R.layout.water_fragment_scrollable_content, mScrollView, false);

		mControlsLayout = (FrameLayout) rootView.findViewById(R.id.water_controls_layout);
		mMonitoringButton = (TextView) rootView.findViewById(R.id.water_monitoring_button);
		mWaterControlButton = (TextView) rootView.findViewById(R.id.water_control_button);
		mControlsDivider = rootView.findViewById(R.id.controls_divider);
		mSumpPumpHeadingLayout = (RelativeLayout) fragmentLayout.findViewById(R.id.sump_pump_heading_layout);
		mSumpPumpHeadingText = (TextView) fragmentLayout.findViewById(R.id.sump_pump_heading_text);
		mSumpPumpHelpGlyph = (TextView) fragmentLayout.findViewById(R.id.sump_pump_help_glyph);
		mSumpPumpSeparator = fragmentLayout.findViewById(R.id.sump_pump_heading_separator);
		mSumpPumpsList = (LinearLayout) fragmentLayout.findViewById(R.id.water_sump_pumps_list);
		mSumpPumpsProgressBar = (ProgressBar) fragmentLayout.findViewById(R.id.water_sump_pumps_progress_bar);
		mWaterSensorsLayout = (LinearLayout) fragmentLayout.findViewById(R.id.water_sensors_layout);
		mWaterSensorHeadingText = (TextView) fragmentLayout.findViewById(R.id.water_sensors_heading_text);
		mSensorSeparator = fragmentLayout.findViewById(R.id.water_sensors_heading_separator);
		mWaterSensorLayout = (LinearLayout) fragmentLayout.findViewById(R.id.water_sensors_list);
		mNoSensorsText = (TextView) fragmentLayout.findViewById(R.id.water_water_sensors_no_sensors);
		mSingleWaterValveLayout = (LinearLayout) fragmentLayout.findViewById(R.id.water_valve_layout);
		mWaterValvesList = (LinearLayout) fragmentLayout.findViewById(R.id.water_valves_list);
		mWaterValvesProgressBar = (ProgressBar) fragmentLayout.findViewById(R.id.water_valve_progress_bar);
		mSingleWaterValveImage = (TextView) fragmentLayout.findViewById(R.id.single_water_valve_current_state_icon);
		mSingleWaterValveName = (TextView) fragmentLayout.findViewById(R.id.single_water_valve_name);
		mSingleWaterValveState = (TextView) fragmentLayout.findViewById(R.id.single_water_valve_current_state_text);

		// In landscape on a device not in tablet landscape mode, the button stub inside the
		// scrollable content is inflated, so the buttons sit inside the scrolling content.
		// Otherwise the stub in the root layout is used. Both paths bind the same id to
		// mWaterValveButtonsLayout, so later code does not need to know which one ran.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !getMainActivity().isInTabletLandscapeMode())
		{
			ViewStub stub = (ViewStub) fragmentLayout.findViewById(R.id.water_buttons_stub);
			stub.inflate();
			mWaterValveButtonsLayout = (LinearLayout) fragmentLayout.findViewById(R.id.water_valve_buttons_layout);
		}
		else
		{
			ViewStub stub = (ViewStub) rootView.findViewById(R.id.water_buttons_stub);
			stub.inflate();
			mWaterValveButtonsLayout = (LinearLayout) rootView.findViewById(R.id.water_valve_buttons_layout);
		}

		// These lookups go through mWaterValveButtonsLayout so they find the buttons in whichever
		// stub was inflated. updateButton later relies on each button's first two children being
		// TextViews.
		mOpenButton = (LinearLayout) mWaterValveButtonsLayout.findViewById(R.id.open_button);
		mCloseButton = (LinearLayout) mWaterValveButtonsLayout.findViewById(R.id.close_button);
		TextView openButtonGlyphView = (TextView) mWaterValveButtonsLayout.findViewById(R.id.open_button_glyph);
		TextView closeButtonGlyphView = (TextView) mWaterValveButtonsLayout.findViewById(R.id.close_button_glyph);

		// Runs before initControlView, so when the read permission is missing the control toggle's
		// branded background is then replaced by the disabled background.
		if (getApplicationInstance().hasCustomBrandingColor())
		{
			applyCustomBrandingColor(rootView);
		}

		mSumpPumpViewItems = new ArrayList<SumpPumpViewItem>();
		mWaterSensorViewItems = new ArrayList<WaterSensorViewItem>();
		mWaterValveViewItems = new ArrayList<WaterValveViewItem>();
		mScrollView.setChild(fragmentLayout);
		// The pull-to-refresh indicator stays on until a list response or a cancelled dialog calls
		// refreshFinished.
		mScrollView.setRefreshing();
		// The valve image, the buttons and the sensor section start hidden; setWaterValveItemList
		// and setWaterSensorItemList reveal them once there is data.
		mSingleWaterValveImage.setVisibility(View.GONE);
		mWaterValveButtonsLayout.setVisibility(View.GONE);
		mWaterSensorsLayout.setVisibility(View.GONE);

		//Switch views when the toggle buttons are pressed
		mWaterControlButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchToControlView();
			}
		});

		mMonitoringButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchToMonitoringView();
			}
		});

		// Kept for setWaterValveItemList, which runs later from onStart, from a list response or
		// when polling finishes, after the Bundle argument is out of scope.
		mBundle = savedInstanceState;
		mWaterValveViewItems.clear();
		mWaterSensorViewItems.clear();
		mSumpPumpViewItems.clear();

		// initControlView sets the toggle colours for control mode and may force mControlMode
		// false when hasReadPermission(1245) is false. onStart then reads mControlMode to choose
		// which view to show.
		initControlView();
		initMonitoringView();

		// The open button gets the same glyph that refreshView uses for an open valve and the
		// close button the closed-valve glyph. The single-valve image starts with the closed glyph
		// until updateSingleWaterValveUi sets the real one.
		setGlyph(openButtonGlyphView, '\ue6a1');
		setGlyph(closeButtonGlyphView, '\ue6a2');
		setGlyph(mSingleWaterValveImage, '\ue6a2');
		setGlyph(mSumpPumpHelpGlyph, '\ue608');

		// If an open/close command listener is still the application's active listener from an
		// earlier instance, it is pointed at this instance. onDialogCanceled then stops animations
		// and redraws on views that are still on screen. The instanceof test is false for null.
		BaseMainActivityTokenRequestListener<?> mainListener = getApplicationInstance().getActiveListener();
		if (mainListener != null && mainListener instanceof OpenCloseWaterValvesRequestListener)
		{
			((OpenCloseWaterValvesRequestListener) mainListener).updateFragRef(this);
		}

		return rootView;
	}

	/**
	 * Draws from the cached response if there is one, using the same mode rules as
	 * WaterListRequestListener, and then starts a network refresh when the cache is due for one.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		GetWaterListResponse cachedResponse = getCachedResponse(GetWaterListResponse.class);
		if (cachedResponse != null)
		{
			int numberOfWaterValves = cachedResponse.getWaterValvesList().size();
			int numberOfWaterSensors = cachedResponse.getWaterSensorsList().size();
			int numberOfSumpPumps = cachedResponse.getSumpPumpsList().size();
			// Example: 2 valves, 0 sensors and 0 pumps give 2 devices. Only control is possible,
			// so the toggle is hidden, mControlMode becomes true and mMultipleWaterValvesMode
			// becomes true.
			int numberOfWaterDevices = numberOfWaterValves + numberOfWaterSensors + numberOfSumpPumps;

			if (numberOfWaterDevices > 0)
			{
				mWaterDevicesExist = true;
				// With no valves, the toggle and its divider are hidden and monitoring is forced.
				// With valves but no sensors or pumps, control is forced. When both kinds exist,
				// the toggle stays visible and the restored or default mode is kept.
				if (cachedResponse.getWaterValvesList().size() < 1)
				{
					//Only monitoring view available
					mControlsLayout.setVisibility(View.GONE);
					mControlsDivider.setVisibility(View.GONE);
					mControlMode = false;
				}
				else if (cachedResponse.getWaterSensorsList().size() < 1 && cachedResponse.getSumpPumpsList().size() < 1)
				{
					//Only control view available
					mControlsLayout.setVisibility(View.GONE);
					mControlsDivider.setVisibility(View.GONE);
					mControlMode = true;
				}

				// Only ever set to true here; setWaterValveItemList sets it back to false when one
				// or no valves are listed.
				if(cachedResponse.getWaterValvesList().size() > 1)
				{
					mMultipleWaterValvesMode = true;
				}
				// Both switch methods read the cache again themselves and fill in the chosen
				// section, besides updating the toggle buttons.
				if (mControlMode)
				{
					switchToControlView();
				}
				else
				{
					switchToMonitoringView();
				}
			}
			else //No water devices, no water management
			{
				// Only the sump pump heading pieces are hidden here; the valve and sensor views
				// were already hidden in onCreateView.
				mNoWaterManagementText.setVisibility(View.VISIBLE);
				mSumpPumpHeadingLayout.setVisibility(View.GONE);
				mSumpPumpHeadingText.setVisibility(View.GONE);
				mSumpPumpHelpGlyph.setVisibility(View.GONE);
				mSumpPumpSeparator.setVisibility(View.GONE);
			}
		}

		// While a slow polling listener is registered, no list refresh is queued here even if the
		// cache is stale.
		if (mSlowListener == null && shouldRefreshCachedResponse(GetWaterListResponse.class))
		{
			doRefresh();
		}
	}

	/**
	 * Saves the mode and the current check flag of every multi-valve row in row order. The flags
	 * line up with the rows after restore only if the next response lists the valves in the same
	 * order, because updateMultiWaterValveUi applies them by index.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_STATE_CONTROL_MODE, mControlMode);
		int counter = 0;
		// The array is rebuilt from the live rows, so it replaces whatever copy was taken from the
		// earlier Bundle.
		mCheckedWaterValvesList = new boolean[mWaterValveViewItems.size()];
		for (WaterValveViewItem item : mWaterValveViewItems)
		{
			// The array is sized from the current rows, so every row has a slot.
			mCheckedWaterValvesList[counter++] = item.isChecked();
		}
		outState.putBooleanArray(KEY_CHECKED_WATER_VALVES_LIST, mCheckedWaterValvesList);
	}

	
	@Override
	public boolean canRefresh()
	{
		return true;
	}

	/**
	 * Pull-to-refresh lands here; it queues a fresh list request without touching the cache first.
	 */
	@Override
	public void doRefresh()
	{
		refreshWaterList();
	}

	@Override
	public PullToRefreshView getRefreshableView()
	{
		return mScrollView;
	}

	/**
	 * The key is the canonical class name of the polling listener that registerSlowListener
	 * receives in the confirmation dialog.
	 */
	@Override
	protected String getSlowListenerKey()
	{
		return GetWaterListWithPollingRequestListener.class.getCanonicalName();
	}

	/**
	 * When polling ends, the valves are redrawn from the cache. The redraw is posted with
	 * runOnUiThread because setWaterValveItemList changes views. If nothing is cached, nothing is
	 * redrawn.
	 */
	@Override
	public void slowListenerFinished()
	{
		final GetWaterListResponse cachedResponse = getCachedResponse(GetWaterListResponse.class);
		if (cachedResponse != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					setWaterValveItemList(cachedResponse);
				}
			});
		}
	}

	/**
	 * Queues a list request for the selected customer; the response is handled by
	 * WaterListRequestListener.notifyTokenValid.
	 */
	private void refreshWaterList()
	{
		int selectedCustomerId = getSelectedCustomerId();
		// A customer id of -1 queues no request at all.
		if (selectedCustomerId != -1)
		{
			GetWaterListRequest request = new GetWaterListRequest(selectedCustomerId);
			request.setListener(new WaterListRequestListener(request));
			RequestProcessor requestProcessor = getApplicationInstance().getRequestProcessor();
			requestProcessor.queueRequest(request);
		}
	}

	/**
	 * Wires the open and close buttons and sets the toggle colours for control mode. The second
	 * argument to createCommandConfirmationDialog is the desired valve state: 3 for open, 2 for
	 * close, the same codes refreshView uses.
	 */
	private void initControlView()
	{
		//Set up button handlers
		mOpenButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In single-valve mode getCheckedValveIds always returns one id, so the dialog
				// always opens. In multi-valve mode an empty selection shows the must-select
				// message instead.
				final ArrayList<Integer> checkedValveIds = getCheckedValveIds();

				if (checkedValveIds.size() > 0)
				{
					showFragmentDialog(createCommandConfirmationDialog(R.string.water_valve_dialog_confirmation_message_open, 3));
				}
				else
				{
					showGenericFragmentDialog(R.string.water_you_must_select_one_valve);
				}
			}
		});
		mCloseButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final ArrayList<Integer> checkedValveIds = getCheckedValveIds();

				if (checkedValveIds.size() > 0)
				{
					showFragmentDialog(createCommandConfirmationDialog(R.string.water_valve_dialog_confirmation_message_close, 2));
				}
				else
				{
					showGenericFragmentDialog(R.string.water_you_must_select_one_valve);
				}
			}
		});

		// The control toggle starts as the selected side: disabled for clicks and drawn with white
		// text. switchToMonitoringView turns it back on.
		mWaterControlButton.setEnabled(false);
		mWaterControlButton.setTextColor(getResources().getColor(R.color.white));

		setTextColorForButton(mMonitoringButton);
		// Without read permission 1245 the default mode becomes monitoring and the control toggle
		// gets the disabled background. onStart can still force control mode when the response has
		// only valves.
		if (!hasReadPermission(1245))
		{
			mControlMode = false;
			mWaterControlButton.setBackgroundResource(R.drawable.background_button_left_disabled);
		}
	}

	/**
	 * The help glyph opens the sump pump legend dialog; its visibility is managed by
	 * setSumpPumpItemList and the switch methods.
	 */
	private void initMonitoringView()
	{
		mSumpPumpHelpGlyph.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				showSumpPumpHelpFragmentDialog();
			}
		});
	}

	/**
	 * Sets monitoring mode and fills the pump and sensor sections from the cache. If nothing is
	 * cached, it shows the pump spinner and queues a refresh. It hides every valve view and swaps
	 * which toggle is enabled. When no devices are known yet, only the toggle buttons change.
	 */
	private void switchToMonitoringView()
	{
		mControlMode = false;
		if(mWaterDevicesExist)
		{
			GetWaterListResponse cachedResponse = getCachedResponse(GetWaterListResponse.class);
			if (cachedResponse != null)
			{
				setSumpPumpItemList(cachedResponse);
				setWaterSensorItemList(cachedResponse);
			}
			else
			{
				mSumpPumpsProgressBar.setVisibility(View.VISIBLE);
				refreshWaterList();
			}
	
			// Only the valve container of the current mode is visible, so only that one is hidden
			// here.
			if(mMultipleWaterValvesMode)
			{
				mWaterValvesList.setVisibility(View.GONE);
			}
			else
			{
				mSingleWaterValveLayout.setVisibility(View.GONE);
			}
			mWaterValvesProgressBar.setVisibility(View.GONE);
			mSingleWaterValveImage.setVisibility(View.GONE);
			mSingleWaterValveName.setVisibility(View.GONE);
			mSingleWaterValveState.setVisibility(View.GONE);
			mWaterValveButtonsLayout.setVisibility(View.GONE);
			mOpenButton.setVisibility(View.GONE);
			mCloseButton.setVisibility(View.GONE);
		}
		mWaterControlButton.setEnabled(true);
		setTextColorForButton(mWaterControlButton);

		mMonitoringButton.setEnabled(false);
		mMonitoringButton.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Mirror of switchToMonitoringView: sets control mode, draws the valves from the cache or
	 * shows the valve spinner and refreshes, and hides every pump and sensor view.
	 */
	private void switchToControlView()
	{
		mControlMode = true;
		if(mWaterDevicesExist)
		{
			GetWaterListResponse cachedResponse = getCachedResponse(GetWaterListResponse.class);
			if (cachedResponse != null)
			{
				setWaterValveItemList(cachedResponse);
			}
			else
			{
				mWaterValvesProgressBar.setVisibility(View.VISIBLE);
				refreshWaterList();
			}
	
			mSumpPumpsProgressBar.setVisibility(View.GONE);
			mSumpPumpsList.setVisibility(View.GONE);
			mWaterSensorsLayout.setVisibility(View.GONE);
			mWaterSensorHeadingText.setVisibility(View.GONE);
			mWaterSensorLayout.setVisibility(View.GONE);
			mSumpPumpHeadingLayout.setVisibility(View.GONE);
			mSumpPumpHeadingText.setVisibility(View.GONE);
			mSumpPumpHelpGlyph.setVisibility(View.GONE);
			mSumpPumpSeparator.setVisibility(View.GONE);
			mNoSensorsText.setVisibility(View.GONE);
		}
		mWaterControlButton.setEnabled(false);
		mWaterControlButton.setTextColor(getResources().getColor(R.color.white));

		mMonitoringButton.setEnabled(true);
		setTextColorForButton(mMonitoringButton);
	}

	/**
	 * Rebuilds the pump rows grouped by alert status in the order 118, 116, 115, 117. For example,
	 * statuses [115, 118, 116] become rows 118, 116, 115. Each grouped item also gets a glyph set
	 * on the response object. It always hides the pump spinner and ends the pull-to-refresh at the
	 * end.
	 */
	private void setSumpPumpItemList(GetWaterListResponse response)
	{
		mSumpPumpViewItems.clear();
		ArrayList<SumpPumpItem> sumpPumpItems = response.getSumpPumpsList();
		if (sumpPumpItems.size() > 0)
		{
			ArrayList<SumpPumpItem> criticalSumpPumpItems = new ArrayList<SumpPumpItem>();
			ArrayList<SumpPumpItem> possibleIssueSumpPumpItems = new ArrayList<SumpPumpItem>();
			ArrayList<SumpPumpItem> normalSumpPumpItems = new ArrayList<SumpPumpItem>();
			ArrayList<SumpPumpItem> idleSumpPumpItems = new ArrayList<SumpPumpItem>();

			//Sort the items into groups by alert status
			for (SumpPumpItem item : sumpPumpItems)
			{
				// A pump whose status is outside 115 to 118 matches no case, goes into no group
				// and gets no row, even though SumpPumpViewItem.refreshView has a default branch.
				switch (item.getAlertStatus())
				{
					case 118: //Critical issue
						item.setWaterGlyph('\ue6e4');
						criticalSumpPumpItems.add(item);
						break;
					case 115: //Normal operation
						item.setWaterGlyph('\ue6bc');
						normalSumpPumpItems.add(item);
						break;
					case 117: //Critical issue, pump off
						item.setWaterGlyph('\ue6bb');
						idleSumpPumpItems.add(item);
						break;
					case 116: //Possible issue
						item.setWaterGlyph('\ue6e4');
						possibleIssueSumpPumpItems.add(item);
						break;
				}
			}

			//Add the groups in order of severity
            addSumpPumpItems(criticalSumpPumpItems);
			addSumpPumpItems(possibleIssueSumpPumpItems);
			addSumpPumpItems(normalSumpPumpItems);
			addSumpPumpItems(idleSumpPumpItems);

		    // Row rebuilding is skipped when the fragment is not attached, but the view-item list
		    // above is still updated.
		    updateMultiSumpPumpUi();

			mSumpPumpsList.setVisibility(LinearLayout.VISIBLE);
			mSumpPumpHeadingLayout.setVisibility(View.VISIBLE);
			mSumpPumpHeadingText.setVisibility(View.VISIBLE);
			mSumpPumpHelpGlyph.setVisibility(View.VISIBLE);
			mSumpPumpSeparator.setVisibility(View.VISIBLE);
		}
		else
		{
			mSumpPumpsList.setVisibility(View.GONE);
			mSumpPumpHeadingLayout.setVisibility(View.GONE);
			mSumpPumpHeadingText.setVisibility(View.GONE);
			mSumpPumpHelpGlyph.setVisibility(View.GONE);
			mSumpPumpSeparator.setVisibility(View.GONE);
		}
		mSumpPumpsProgressBar.setVisibility(View.GONE);
		mScrollView.refreshFinished();
	}
	
	/**
	 * Turns each item into a SumpPumpViewItem, which inflates its row right away. List order is
	 * kept, so the severity order is set by the order of the calls.
	 */
	private void addSumpPumpItems(ArrayList<SumpPumpItem> sumpPumpItems)
	{
		if(sumpPumpItems != null && sumpPumpItems.size() > 0)
		{
			for(SumpPumpItem item : sumpPumpItems)
			{
				mSumpPumpViewItems.add(new SumpPumpViewItem(item));
			}
		}
	}

	/**
	 * Clears the container and adds each row followed by a divider, so a divider also follows the
	 * last row. This is skipped when the fragment is not attached.
	 */
	private void updateMultiSumpPumpUi()
	{
		if(isAdded())
		{
		    mSumpPumpsList.removeAllViews();
		    for (SumpPumpViewItem item : mSumpPumpViewItems)
			{
			    mSumpPumpsList.addView(item.getRow());
			    mSumpPumpsList.addView(createDivider());
			}
		}
	}

	/**
	 * Must run after setSumpPumpItemList in the same pass, because an activated sensor is ranked
	 * by its associated pump in mSumpPumpViewItems; both call sites keep this order. Sensors with
	 * status 3 go to critical, or to possible issue when the linked pump's status is 116. Sensors
	 * with status 2 go to idle, and any other status gets no row.
	 */
	private void setWaterSensorItemList(GetWaterListResponse response)
	{
		ArrayList<WaterSensorItem> waterSensorItems = response.getWaterSensorsList();
		mWaterSensorViewItems.clear();
		ArrayList<WaterSensorItem> criticalSumpPumpWaterSensors = new ArrayList<WaterSensorItem>();
		ArrayList<WaterSensorItem> possibleIssueSumpPumpWaterSensors = new ArrayList<WaterSensorItem>();
		ArrayList<WaterSensorItem> nonActivatedWaterSensors = new ArrayList<WaterSensorItem>();
		SumpPumpItem associatedSumpPump;

		if (waterSensorItems.size() > 0)
		{
			for (WaterSensorItem item : waterSensorItems)
			{
				int sensorStatus = item.getWaterStatus();
				if (sensorStatus == 3) //Activated
				{
					associatedSumpPump = null;
					// Linear search for the first pump whose associated sensor id equals this
					// sensor's id. A sensor with no matching pump counts as critical.
					for (SumpPumpViewItem viewItem : mSumpPumpViewItems)
					{
						if(viewItem.getSumpPumpItem().getAssociatedWaterSensorDeviceId() == item.getWaterId())
						{
							associatedSumpPump = viewItem.getSumpPumpItem();
							break;
						}
					}
					if (associatedSumpPump != null)
					{
						if (associatedSumpPump.getAlertStatus() == 116) //Possible issue
						{
							possibleIssueSumpPumpWaterSensors.add(item);
						}
						else
						{
							criticalSumpPumpWaterSensors.add(item);
						}
					}
					else
					{
						criticalSumpPumpWaterSensors.add(item);
					}
				}
				else if (sensorStatus == 2) //Not activated
				{
					nonActivatedWaterSensors.add(item);
				}
			}
			// Rows are appended critical first, then possible issue, then idle. The colour
			// resource ids are resolved in the add methods.
			addActivatedWaterSensorItems(criticalSumpPumpWaterSensors, R.color.sump_pump_critical);
			addActivatedWaterSensorItems(possibleIssueSumpPumpWaterSensors, R.color.sump_pump_possible_issue);
			addIdleWaterSensorItems(nonActivatedWaterSensors);
			
			mWaterSensorLayout.setVisibility(View.VISIBLE);
			mNoSensorsText.setVisibility(View.GONE);
		}
		else
		{
			mWaterSensorLayout.setVisibility(View.GONE);
			mNoSensorsText.setVisibility(View.VISIBLE);
		}

		// The section and heading are shown even with no sensors, in which case mNoSensorsText
		// takes the list's place.
		mWaterSensorsLayout.setVisibility(View.VISIBLE);
		mWaterSensorHeadingText.setVisibility(View.VISIBLE);
		updateWaterSensorUi();
	}

	/**
	 * Every idle sensor gets the same glyph and the not-activated colour; the colour id is
	 * resolved before it reaches WaterSensorViewItem.
	 */
	private void addIdleWaterSensorItems(ArrayList<WaterSensorItem> waterSensorItems)
	{
		if(waterSensorItems != null && waterSensorItems.size() > 0)
		{
			for(WaterSensorItem item : waterSensorItems)
			{
				char imageResource = '\ue6c7';
				int stringColorId = R.color.water_sensor_not_activated;
				mWaterSensorViewItems.add(new WaterSensorViewItem(item, getResources().getColor(stringColorId),imageResource));
			}
		}
	}

	/**
	 * Every sensor in the group gets the same glyph, and the colour is chosen by the caller; both
	 * groups share one glyph and differ only in colour.
	 */
	private void addActivatedWaterSensorItems(ArrayList<WaterSensorItem> waterSensorItems, int stringColorId)
	{
		if(waterSensorItems != null && waterSensorItems.size() > 0)
		{
			for(WaterSensorItem item : waterSensorItems)
			{
				char imageResource = '\ue6e4';
				mWaterSensorViewItems.add(new WaterSensorViewItem(item, getResources().getColor(stringColorId),imageResource));
			}
		}
	}

	/**
	 * Redraws the sensor rows, each followed by a divider. When no sensor made it into a group,
	 * for example when every one has a status other than 2 or 3, the heading and separator become
	 * INVISIBLE, which keeps their space.
	 */
	private void updateWaterSensorUi()
	{
		if(isAdded())
		{
			mWaterSensorLayout.removeAllViews();
			if(mWaterSensorViewItems.size() != 0)
			{
				for (WaterSensorViewItem item : mWaterSensorViewItems)
				{
					mWaterSensorLayout.addView(item.getRow());
					mWaterSensorLayout.addView(createDivider());
				}
			}
			else
			{
				mWaterSensorHeadingText.setVisibility(View.INVISIBLE);
				mSensorSeparator.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Draws the valves from a response. With more than one valve it fills the checkable row list,
	 * rebuilding the rows only when the count changed. With exactly one it fills the single-valve
	 * layout and its pulse animation. With none it hides the whole scroll view. It always ends the
	 * pull-to-refresh.
	 */
	private void setWaterValveItemList(GetWaterListResponse response)
	{
		ArrayList<WaterValveItem> items = response.getWaterValvesList();
		// The saved array, when present, replaces this freshly sized one and may be a different
		// length; updateMultiWaterValveUi reads only the indices it has.
		mCheckedWaterValvesList = new boolean[items.size()];
		if (mBundle != null && mBundle.getBooleanArray(KEY_CHECKED_WATER_VALVES_LIST) != null)
		{
			mCheckedWaterValvesList = mBundle.getBooleanArray(KEY_CHECKED_WATER_VALVES_LIST);
		}
		if (items.size() > 0)
		{
			mSingleWaterValveImage.setVisibility(View.VISIBLE);
			mCloseButton.setVisibility(View.VISIBLE);
			mOpenButton.setVisibility(View.VISIBLE);
			mWaterValveButtonsLayout.setVisibility(View.VISIBLE);
			if (items.size() > 1)
			{
				mMultipleWaterValvesMode = true;

				//Rebuild the rows only when the number of valves changed, otherwise refresh the existing rows
				boolean differentList = items.size() == mWaterValveViewItems.size() ? false : true;
				// Example: 3 rows on screen and 3 valves in the response, so the rows are
				// refreshed in place and keep their check marks. With 4 valves in the response,
				// all rows are rebuilt and the check flags are reapplied by position from
				// mCheckedWaterValvesList.
				if (differentList)
				{
					mWaterValveViewItems.clear();
					for (WaterValveItem item : items)
					{
						mWaterValveViewItems.add(new WaterValveViewItem(item));
					}
					updateMultiWaterValveUi();
				}
				else
				{
					// Rows are matched to response items by valve id, not by position. A row whose
					// id is missing from the response keeps its old item.
					for (WaterValveViewItem viewItem : mWaterValveViewItems)
					{
						for (WaterValveItem responseItem : items)
						{
							if(viewItem.getWaterValveItem().getWaterId() == responseItem.getWaterId())
							{
								viewItem.refreshView(responseItem);
								break;
							}
						}
					}
				}

				// 27 is the several-valves case in updateOpenCloseButtons, so the buttons are
				// decided from the checked rows and not from one fixed state.
				updateOpenCloseButtons(27);

				mWaterValvesList.setVisibility(View.VISIBLE);
				mSingleWaterValveLayout.setVisibility(View.GONE);
				mSingleWaterValveName.setVisibility(View.GONE);
				mSingleWaterValveState.setVisibility(View.GONE);
			}
			else
			{
				mMultipleWaterValvesMode = false;
				// A new pulse animation is registered under the valve id on every call; the
				// single-valve image and state text are what it animates.
				mSingleWaterValve = items.get(0);
				ProgressPulseAnimation pulse = new ProgressPulseAnimation(mSingleWaterValveImage, mSingleWaterValveState);
				registerAnimation(mSingleWaterValve.getWaterId(), pulse);
				// While a command is being polled, the valve is shown in its desired state and
				// pulses, not in the state the response reported.
				if (mSlowListener != null && mSlowListener.isPolling())
				{
					pulse.start();
					mSingleWaterValve.setWaterStatus(mSlowListener.getDesiredState(mSingleWaterValve.getWaterId()));
				}
				updateSingleWaterValveUi(mSingleWaterValve.getWaterStatus());

				updateOpenCloseButtons(mSingleWaterValve.getWaterStatus());

				mWaterValvesList.setVisibility(View.GONE);
				mSingleWaterValveLayout.setVisibility(View.VISIBLE);
				mSingleWaterValveName.setVisibility(View.VISIBLE);
				mSingleWaterValveState.setVisibility(View.VISIBLE);
			}

			mScrollView.setVisibility(View.VISIBLE);
			mWaterValvesProgressBar.setVisibility(View.GONE);
		}
		else
		{
			// With no valves, multi-valve mode is cleared and the whole scroll view is hidden.
			mMultipleWaterValvesMode = false;
			mScrollView.setVisibility(View.GONE);
			mWaterValvesProgressBar.setVisibility(View.GONE);
		}
		mScrollView.refreshFinished();
	}

	/**
	 * Returns 0 when no row is checked, the checked valve's status when exactly one is checked,
	 * and 27 when two or more are checked. A mismatch breaks the loop only at the second or a
	 * later checked row, so it still ends at 27. Example: one open row gives 3; rows 3 and 2 give
	 * 27.
	 */
	private int getMultiValveState()
	{
		int state = 0;
		int counter = 0;
		for (WaterValveViewItem item : mWaterValveViewItems)
		{
			if (!item.isChecked())
			{
				continue;
			}
			counter++;
			if (state == 0)
			{
				//First in the list
				state = item.getWaterValveItem().getWaterStatus();
			}
			else if (!(state == item.getWaterValveItem().getWaterStatus()))
			{
				state = 0;
				break;
			}
		}
		if (counter > 1)
		{
			state = 27;
		}

		return state;
	}

	/**
	 * Maps status 3 to the open colour, glyph and text, status 2 to closed, and anything else to
	 * unknown. The name comes from mSingleWaterValve, so that field must already be set. Nothing
	 * is drawn when the fragment is not attached.
	 */
	private void updateSingleWaterValveUi(int valveState)
	{
		if(isAdded())
		{
			int color;
			char image;
			switch (valveState)
			{
				case 3: //Open
					color = getResources().getColor(R.color.water_valve_open);
					image = '\ue6a1';
					mSingleWaterValveState.setText(R.string.open);
	
					break;
				case 2: //Closed
					color = getResources().getColor(R.color.water_valve_closed);
					image = '\ue6a2';
					mSingleWaterValveState.setText(R.string.closed);
	
					break;
				default:
					color = getResources().getColor(R.color.water_sensor_not_activated);
					image = '\ue63d';
					mSingleWaterValveState.setText(R.string.unknown);
			}
			mSingleWaterValveName.setText(mSingleWaterValve.getWaterName());
			mSingleWaterValveState.setTextColor(color);
	
			setGlyph(mSingleWaterValveImage, image);
			mSingleWaterValveImage.setTextColor(color);
		}
	}

	/**
	 * Rebuilds the multi-valve rows and reapplies the check flags by index. Each setChecked call
	 * also recomputes the button states from all rows, so the final button state reflects the
	 * whole restored selection.
	 */
	private void updateMultiWaterValveUi()
	{
		if(isAdded())
		{
			mWaterValvesList.removeAllViews();
			int counter = 0;
			for (WaterValveViewItem item : mWaterValveViewItems)
			{
			    if(counter < mCheckedWaterValvesList.length)
			    {
			    	item.setChecked(mCheckedWaterValvesList[counter++]);
			    }
			    mWaterValvesList.addView(item.getRow());
			    mWaterValvesList.addView(createDivider());
			}
		}
	}

	//Receive state of valves and determine which buttons should be active
	private void updateOpenCloseButtons(int state)
	{
		// Without write permission 1245 both buttons are dimmed, whatever the state. Example for
		// 27: checked rows [3, 3] leave only close enabled, and [3, 2] enable both. With no
		// checked row, state2 stays 0, no branch below runs and the buttons keep their previous
		// look.
		if (!hasWritePermission(1245))
		{
			updateButton(mOpenButton, false);
			updateButton(mCloseButton, false);
		}
		else
		{
			switch (state)
			{
				case 0: //Mixed or no selection, both commands allowed
					updateButton(mOpenButton, true);
					updateButton(mCloseButton, true);
					break;
				case 3: //Can only close
					updateButton(mOpenButton, false);
					updateButton(mCloseButton, true);
					break;
				case 2: //Can only open
					updateButton(mOpenButton, true);
					updateButton(mCloseButton, false);
					break;
				case 27: //Several valves checked
					int state2 = 0;
					boolean differentState = true;
					//Compare all the checked valves to determine which buttons to enable/disable
					for (WaterValveViewItem item : mWaterValveViewItems)
					{
						if (!item.isChecked())
						{
							continue;
						}
						if (state2 == 0)
						{
							//First in the list
							state2 = item.getWaterValveItem().getWaterStatus();
						}
						else if (state2 != item.getWaterValveItem().getWaterStatus())
						{
							updateButton(mOpenButton, true);
							updateButton(mCloseButton, true);
							differentState = false;
						}
					}
					//All checked valves share the same state
					if (state2 == 3 && differentState)
					{
						updateButton(mOpenButton, false);
						updateButton(mCloseButton, true);
					}
					else if (state2 == 2 && differentState)
					{
						updateButton(mOpenButton, true);
						updateButton(mCloseButton, false);
					}
					break;
				default:
					updateButton(mOpenButton, false);
					updateButton(mCloseButton, false);
			}
		}
	}

	/**
	 * Both enables the button and dims it: the glyph's current RGB is kept, alpha is set to 255 or
	 * 127, and that colour goes to both the glyph and the label. Example: 0xFF336699 disabled
	 * becomes 0x7F336699. It assumes child 0 and child 1 are TextViews.
	 */
	private void updateButton(LinearLayout button, boolean enabled)
	{
		button.setEnabled(enabled);
		TextView glyph = (TextView) button.getChildAt(0);
		TextView text = (TextView) button.getChildAt(1);

		int previousColor = glyph.getCurrentTextColor();
		int newColor;
		if (enabled)
		{
			newColor = Color.argb(255, Color.red(previousColor), Color.green(previousColor), Color.blue(previousColor));
		}
		else
		{
			newColor = Color.argb(127, Color.red(previousColor), Color.green(previousColor), Color.blue(previousColor));
		}
		glyph.setTextColor(newColor);
		text.setTextColor(newColor);
	}

	/**
	 * In multi-valve mode this returns the ids of the checked rows in row order. Otherwise it
	 * always returns just the single valve's id, so mSingleWaterValve must be set.
	 */
	private ArrayList<Integer> getCheckedValveIds()
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (mMultipleWaterValvesMode)
		{
			for (WaterValveViewItem item : mWaterValveViewItems)
			{
				if (item.isChecked())
				{
					ids.add(Integer.valueOf(item.getWaterValveItem().getWaterId()));
				}
			}
		}
		else
		{
			ids.add(Integer.valueOf(mSingleWaterValve.getWaterId()));
		}
		return ids;
	}

	/**
	 * Uses the same order as getCheckedValveIds, so index i pairs an id with its state from before
	 * the command. onDialogCanceled relies on that pairing to restore the states.
	 */
	private ArrayList<Integer> getCheckedValveStates()
	{
		ArrayList<Integer> states = new ArrayList<Integer>();
		if (mMultipleWaterValvesMode)
		{
			for (WaterValveViewItem item : mWaterValveViewItems)
			{
				if (item.isChecked())
				{
					states.add(Integer.valueOf(item.getWaterValveItem().getWaterStatus()));
				}
			}
		}
		else
		{
			states.add(Integer.valueOf(mSingleWaterValve.getWaterStatus()));
		}
		return states;
	}

	/**
	 * Listener for the open/close command. It holds the polling request to queue once the command
	 * is answered, plus the valve ids and their earlier states for a cancel. mmFragRef can be
	 * moved to a newer fragment instance through updateFragRef.
	 */
	private class OpenCloseWaterValvesRequestListener extends BaseMainActivityTokenRequestListener<OpenCloseWaterValvesResponse>
	{
		private GetWaterListWithPollingRequest mmCompletedRequest;
		private ArrayList<Integer> mmWaterValveIds;
		private ArrayList<Integer> mmOriginalStates;
		private RequestProcessor mmRequestProcessor;
		private WaterFragment mmFragRef;

		public OpenCloseWaterValvesRequestListener(OpenCloseWaterValvesRequest request, GetWaterListWithPollingRequest completedRequest, ArrayList<Integer> waterValveIds, ArrayList<Integer> originalStates)
		{
			super(WaterFragment.this.getApplicationInstance(), WaterFragment.this.getMainActivity(), request);
			mmCompletedRequest = completedRequest;
			mmWaterValveIds = waterValveIds;
			mmOriginalStates = originalStates;
			mmRequestProcessor = WaterFragment.this.getApplicationInstance().getRequestProcessor();
			mmFragRef = WaterFragment.this;
		}

		/**
		 * The polling request is queued only after the command response arrives, so polling never
		 * starts for a command that got no response.
		 */
		@Override
		protected void notifyTokenValid(OpenCloseWaterValvesResponse response)
		{
			//Nothing to update in UI, the Polling Request will notify eventually when the device reports the new valve state.
			mmRequestProcessor.queueRequest(mmCompletedRequest);
		}

		@Override
		protected void doRequestFinished()
		{
		}

		/**
		 * On cancel it stops the pulse animations, drops the polling listener and writes each
		 * valve's earlier state back into the cached response by matching ids. For example, ids
		 * [7, 9] with states [2, 3] set cached valve 7 to 2 and valve 9 to 3. It then redraws on
		 * the UI thread. With no cached response, only the animations and the listener are
		 * cleared.
		 */
		@Override
		protected void onDialogCanceled()
		{
			mmFragRef.stopAnimations();
			mmFragRef.unregisterSlowListener();
			final GetWaterListResponse cachedResponse = mmFragRef.getCachedResponse(GetWaterListResponse.class);

			if(cachedResponse != null)
			{
				//Restore the states the valves had before the command
				for(WaterValveItem requestItem : cachedResponse.getWaterValvesList())
				{
				    for(int i = 0; i < mmWaterValveIds.size(); i++)
				    {
				    	if(requestItem.getWaterId() == mmWaterValveIds.get(i))
				    	{
				    		requestItem.setWaterStatus(mmOriginalStates.get(i));
				    	}
				    }
				}
				
				mmFragRef.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mmFragRef.setWaterValveItemList(cachedResponse);
					}
				});
			}
		}

		public void updateFragRef(WaterFragment frag)
		{
			mmFragRef = frag;
		}
	}

	/**
	 * Handles list responses: it caches the response and then re-renders on the UI thread, using
	 * the same device-count and mode rules as onStart. It calls the setters directly instead of
	 * the switch methods, so the toggle buttons keep their current look.
	 */
	private class WaterListRequestListener extends BaseMainActivityTokenRequestListener<GetWaterListResponse>
	{
		public WaterListRequestListener(GetWaterListRequest request)
		{
			super(WaterFragment.this.getApplicationInstance(), WaterFragment.this.getMainActivity(), request);
		}

		@Override
		public void notifyTokenValid(final GetWaterListResponse response)
		{
			// Cached before the UI update is posted, so the switch methods and
			// slowListenerFinished, which read the cache, see this response.
			WaterFragment.this.cacheResponse(response);
			//Update UI with data.
			WaterFragment.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					int numberOfWaterValves = response.getWaterValvesList().size();
					int numberOfWaterSensors = response.getWaterSensorsList().size();
					int numberOfSumpPumps = response.getSumpPumpsList().size();
					int numberOfWaterDevices = numberOfWaterValves + numberOfWaterSensors + numberOfSumpPumps;

					if (numberOfWaterDevices > 0)
					{
						mWaterDevicesExist = true;
						if (response.getWaterValvesList().size() < 1) //Only monitoring view available
						{
							mControlsLayout.setVisibility(View.GONE);
							mControlMode = false;
						}
						else if (response.getWaterSensorsList().size() < 1 && response.getSumpPumpsList().size() < 1) //Only control view
																														// available
						{
							mControlsLayout.setVisibility(View.GONE);
							mControlMode = true;
						}
						if (response.getWaterValvesList().size() > 1)
						{
							mMultipleWaterValvesMode = true;
						}
						if (mControlMode)
						{
							setWaterValveItemList(response);
						}
						else
						{
							// The pump list is filled first because setWaterSensorItemList ranks
							// sensors using mSumpPumpViewItems.
							setSumpPumpItemList(response);
							setWaterSensorItemList(response);
						}
					}
					else //No water devices, no water management
					{
						mWaterDevicesExist = false;
						mNoWaterManagementText.setVisibility(View.VISIBLE);
						mSumpPumpHeadingLayout.setVisibility(View.GONE);
						mSumpPumpHeadingText.setVisibility(View.GONE);
						mSumpPumpHelpGlyph.setVisibility(View.GONE);
						mSumpPumpSeparator.setVisibility(View.GONE);
					}
				}
			});
			
			// Runs on the calling thread right after the runnable is posted, without waiting for
			// it to finish.
			clearRefreshing();
		}

		@Override
		protected void doRequestFinished()
		{
			WaterFragment.this.hideProgressIndicator();
		}

		@Override
		protected void onDialogCanceled()
		{
			// Ends the pull-to-refresh animation when the request's dialog is cancelled, since no
			// response will arrive to end it.
			mScrollView.refreshFinished();
		}
	}

	/**
	 * Builds the confirmation dialog for a valve command. desiredState is 3 for open or 2 for
	 * close, and it is passed both to the command request and to the polling request and its
	 * listener.
	 */
	private AlarmDialogFragment createCommandConfirmationDialog(final int confirmationStringResourceId, final int desiredState)
	{

		return new AlarmDialogFragment()
		{
			@Override
			protected String getMessage()
			{
				return getString(confirmationStringResourceId);
			}

			@Override
			protected void initPositiveButton(TextView positiveButton)
			{
				positiveButton.setText(R.string.water_valve_dialog_confirmation_button_positive);
				positiveButton.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						// The ids and states are captured before the optimistic update below
						// changes statuses, so originalStates holds the values from before the
						// command.
						ArrayList<Integer> checkedValves = getCheckedValveIds();
						ArrayList<Integer> originalStates = getCheckedValveStates();
						GetWaterListWithPollingRequest wlwpRequest = new GetWaterListWithPollingRequest(WaterFragment.this.getSelectedCustomerId(), checkedValves, desiredState);
						GetWaterListWithPollingRequestListener wlListener = new GetWaterListWithPollingRequestListener(wlwpRequest, getMainActivity(), WaterFragment.this, checkedValves, originalStates, desiredState);
						wlwpRequest.setListener(wlListener);
						// The polling listener is registered before the command is queued; its
						// request is queued later by
						// OpenCloseWaterValvesRequestListener.notifyTokenValid.
						WaterFragment.this.registerSlowListener(wlListener);
						OpenCloseWaterValvesRequest request = new OpenCloseWaterValvesRequest(WaterFragment.this.getSelectedCustomerId(), checkedValves, desiredState);
						request.setListener(new OpenCloseWaterValvesRequestListener(request, wlwpRequest, checkedValves, originalStates));
						getApplicationInstance().getRequestProcessor().queueRequest(request);
						// Example: after an open command (3), open is dimmed and close enabled. In
						// multi-valve mode the unchecking below recomputes the buttons again.
						updateOpenCloseButtons(desiredState);
						if (!mMultipleWaterValvesMode)
						{
							updateSingleWaterValveUi(desiredState);
						}
						else
						{
							//Show the desired state right away; polling confirms it later
							for (WaterValveViewItem item : mWaterValveViewItems)
							{
								// Each checked row is switched to the desired state, unchecked and
								// redrawn. Every setChecked(false) recomputes the buttons, so once
								// the last one is unchecked getMultiValveState gives 0 and, with
								// write permission, both buttons end up enabled.
								if (checkedValves.contains(item.getWaterValveItem().getWaterId()))
								{
									item.getWaterValveItem().setWaterStatus(desiredState);
									item.setChecked(false);
									item.refreshView();
								}
							}
						}

						// Only states 3 and 2 are announced; any other desiredState is silent.
						if(WaterFragment.this.isAccessibilityEnabled())
						{
							switch (desiredState)
							{
								case 3: //Open
									WaterFragment.this.speak(getString(R.string.water_valve_open_command_sent));
									break;
								case 2: //Closed
									WaterFragment.this.speak(getString(R.string.water_valve_close_command_sent));
									break;
							}
						}
						// Pulses start at the same time as the progress indicator, and the dialog
						// closes last, after all requests are queued.
						WaterFragment.this.startAnimations();
						WaterFragment.this.showProgressIndicator(false);
						getDialog().dismiss();
					}
				});
			}

			@Override
			protected void initNegativeButton(TextView negativeButton)
			{
				negativeButton.setText(R.string.water_valve_dialog_confirmation_button_negative);
				negativeButton.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						getDialog().dismiss();
					}
				});
			}
		};
	}
	
	/**
	 * Opens a dismiss-only dialog listing the sump pump statuses with titles, descriptions and
	 * glyphs from resources. SumpPumpHelpAdapter colours each row by its position.
	 */
	public void showSumpPumpHelpFragmentDialog()
	{
		AlarmDialogFragment alarmDialogFrag = new AlarmDialogFragment()
		{
			@Override
			protected String getTitle()
			{
				return getResources().getString(R.string.water_sump_pump_help);
			}

			@Override
			protected View getCustomView()
			{
				View customView = LayoutInflater.from(getMainActivity()).inflate(R.layout.sump_pump_help_dialog, null);
				ListView helpList = (ListView) customView.findViewById(R.id.sump_pump_help_dialog_item_list);
				// The three arrays are indexed by the same position, and getCount uses only the
				// titles array, so the descriptions and glyphs need at least as many entries.
				SumpPumpHelpAdapter adapter = new SumpPumpHelpAdapter(getResources().getStringArray(R.array.water_sump_pump_titles), getResources().getStringArray(R.array.water_sump_pump_descriptions),
						GlyphConstants.getSumpPumpHelpGlyphs());
				helpList.setAdapter(adapter);
				return customView;
			}

			@Override
			protected void initPositiveButton(TextView positiveButton)
			{
				positiveButton.setText(R.string.generic_dialog_dismiss);
				positiveButton.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						getDialog().dismiss();
					}
				});
			}
		};
		showFragmentDialog(alarmDialogFrag);
	}

	/**
	 * One pump row. It is inflated against mSumpPumpsList only for layout params, and
	 * updateMultiSumpPumpUi adds it. The row is filled once in the constructor.
	 */
	private class SumpPumpViewItem
	{
		private SumpPumpItem mmSumpPumpItem;
		private View mmRow;
		private TextView mmSumpPumpStatusGlyph;
		private TextView mmSumpPumpName;
		private TextView mmSumpPumpStatusDescription;

		public SumpPumpViewItem(SumpPumpItem sumpPumpItem)
		{
			mmSumpPumpItem = sumpPumpItem;
			mmRow = LayoutInflater.from(getMainActivity()).inflate(R.layout.water_item_row, mSumpPumpsList, false);
			mmSumpPumpStatusGlyph = (TextView) mmRow.findViewById(R.id.water_glyph);
			mmSumpPumpName = (TextView) mmRow.findViewById(R.id.water_name);
			mmSumpPumpStatusDescription = (TextView) mmRow.findViewById(R.id.water_status);
			refreshView();
		}

		public void refreshView()
		{
			int textColorID;
			String sumpPumpStatusString;
			char sumpPumpStatusGlyph;

			SumpPumpItem sumpPumpItem = mmSumpPumpItem;
			mmSumpPumpName.setText(sumpPumpItem.getWaterName());

			// textColorID holds a resolved colour value, not a resource id. Statuses outside 115
			// to 118 show the unknown text in the card text colour, with glyph 0.
			switch (sumpPumpItem.getAlertStatus())
			{
				case 118: //Critical issue
					sumpPumpStatusString = getString(R.string.sump_pump_alert_critical_issue);
					textColorID = getResources().getColor(R.color.sump_pump_critical);
					sumpPumpStatusGlyph = '\ue6e4';
					break;
				case 115: //Normal operation
					sumpPumpStatusString = getString(R.string.sump_pump_alert_normal_operation);
					textColorID = getResources().getColor(R.color.sump_pump_normal);
					sumpPumpStatusGlyph = '\ue6bc';
					break;
				case 117: //Critical issue, pump off
					sumpPumpStatusString = getString(R.string.sump_pump_alert_critical_issue_off);
					textColorID = getResources().getColor(R.color.sump_pump_idle);
					sumpPumpStatusGlyph = '\ue6bb';
					break;
				case 116: //Possible issue
					sumpPumpStatusString = getString(R.string.sump_pump_alert_possible_issue);
					textColorID = getResources().getColor(R.color.sump_pump_possible_issue);
					sumpPumpStatusGlyph = '\ue6e4';
					break;
				default:
					sumpPumpStatusString = getString(R.string.unknown);
					textColorID = getResources().getColor(R.color.card_text_color);
					sumpPumpStatusGlyph = 0;
			}
			mmSumpPumpStatusDescription.setText(sumpPumpStatusString);
			mmSumpPumpStatusDescription.setTextColor(textColorID);
			setGlyph(mmSumpPumpStatusGlyph, sumpPumpStatusGlyph);
			mmSumpPumpStatusGlyph.setTextColor(textColorID);
		}

		public SumpPumpItem getSumpPumpItem()
		{
			return mmSumpPumpItem;
		}

		public View getRow()
		{
			return mmRow;
		}
	}

	/**
	 * One sensor row, built entirely in the constructor; it keeps its item but is never refreshed
	 * later.
	 */
	private class WaterSensorViewItem
	{
		private View mmRow;
		private WaterSensorItem mmItem;

		/**
		 * stringColorId is already a resolved colour value, because both callers pass the result
		 * of getColor.
		 */
		public WaterSensorViewItem(WaterSensorItem item, int stringColorId, char imageResource)
		{
			mmItem = item;
			mmRow = LayoutInflater.from(getMainActivity()).inflate(R.layout.water_item_row, mWaterSensorLayout, false);
			TextView waterSensorStatusGlyph = (TextView) mmRow.findViewById(R.id.water_glyph);
			TextView waterSensorName = (TextView) mmRow.findViewById(R.id.water_name);
			TextView waterSensorStatusDescription = (TextView) mmRow.findViewById(R.id.water_status);

			// The status text comes from the sensor's own status (3, 2 or anything else), while
			// the colour and glyph come from the group the caller chose.
			String sensorStatusDescription = getResources().getString(R.string.water_sensor_status_unknown);
			if (item.getWaterStatus() == 3)
			{
				sensorStatusDescription = getResources().getString(R.string.water_sensor_status_active);
			}
			else if (item.getWaterStatus() == 2)
			{
				sensorStatusDescription = getResources().getString(R.string.water_sensor_status_idle);
			}
			waterSensorName.setText(item.getWaterName());
			waterSensorStatusDescription.setText(sensorStatusDescription);
			waterSensorStatusDescription.setTextColor(stringColorId);
			//A zero glyph means no status glyph is shown
			if (imageResource != 0)
			{
				setGlyph(waterSensorStatusGlyph, imageResource);
				waterSensorStatusGlyph.setTextColor(stringColorId);
			}
		}

		public View getRow()
		{
			return mmRow;
		}
	}

	/**
	 * One checkable valve row. mmChecked holds the checked state and the CheckBox mirrors it;
	 * refreshView reapplies it after each redraw.
	 */
	private class WaterValveViewItem
	{
		private WaterValveItem mmWaterValveItem;
		private boolean mmChecked;
		private View mmRow;
		private CheckBox mmCheckBox;
		private TextView mmWaterValveInsecureGlyph;
		private TextView mmWaterValveName;
		private TextView mmWaterValveStatus;
		private TextView mmWaterValveStatusGlyph;

		public WaterValveViewItem(WaterValveItem waterValveItem)
		{
			mmWaterValveItem = waterValveItem;
			mmChecked = false;
			mmRow = LayoutInflater.from(getMainActivity()).inflate(R.layout.water_valve_row, mWaterValvesList, false);
			mmCheckBox = (CheckBox) mmRow.findViewById(R.id.water_valve_check_box);
			mmWaterValveInsecureGlyph = (TextView) mmRow.findViewById(R.id.water_valve_insecure_glyph);
			mmWaterValveName = (TextView) mmRow.findViewById(R.id.water_valve_name);
			mmWaterValveStatus = (TextView) mmRow.findViewById(R.id.water_valve_status);
			mmWaterValveStatusGlyph = (TextView) mmRow.findViewById(R.id.water_valve_status_image);

			setGlyph(mmWaterValveInsecureGlyph, '\ue6e4');
			setGlyph(mmWaterValveStatusGlyph, '\ue6a2');

			ProgressPulseAnimation pulse = new ProgressPulseAnimation(mmWaterValveStatusGlyph, mmWaterValveStatus);
			registerAnimation(waterValveItem.getWaterId(), pulse);
			// If this valve is being polled for a command, its pulse starts and the item's status
			// is replaced by the desired state before the first refreshView.
			if (mSlowListener != null && mSlowListener.isPolling() &&
					mSlowListener.getIds().contains(waterValveItem.getWaterId()))
			{
				pulse.start();
				waterValveItem.setWaterStatus(mSlowListener.getDesiredState(waterValveItem.getWaterId()));
			}

			//Make row clickable
			mmRow.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// A click anywhere on the row toggles an enabled box, then setChecked stores
					// the new value and recomputes the buttons.
					if (mmCheckBox.isEnabled())
					{
						mmCheckBox.toggle();
						setChecked(mmCheckBox.isChecked());
						updateOpenCloseButtons(getMultiValveState());
					}
				}
			});
			refreshView(waterValveItem);
		}

		public void refreshView()
		{
			refreshView(mmWaterValveItem);
		}

		/**
		 * Replaces the backing item, so a refresh with a response item also changes what
		 * getWaterValveItem returns. Statuses other than 2 and 3 show the unknown text with glyph
		 * 0.
		 */
		public void refreshView(WaterValveItem waterValveItem)
		{
			mmWaterValveItem = waterValveItem;
			mmWaterValveName.setText(mmWaterValveItem.getWaterName());

			String waterValveStatusString;
			int textColorID;
			char waterValveStatusGlyph;

			switch (mmWaterValveItem.getWaterStatus())
			{
				case 2: //Closed
					waterValveStatusString = getString(R.string.closed);
					textColorID = getResources().getColor(R.color.water_valve_closed);
					waterValveStatusGlyph = '\ue6a2';
					break;
				case 3: //Open
					waterValveStatusString = getString(R.string.open);
					textColorID = getResources().getColor(R.color.water_valve_open);
					waterValveStatusGlyph = '\ue6a1';
					break;
				default:
					waterValveStatusString = getString(R.string.unknown);
					textColorID = getResources().getColor(R.color.water_sensor_not_activated);
					waterValveStatusGlyph = 0;
			}
			mmWaterValveStatus.setText(waterValveStatusString);
			mmWaterValveStatus.setTextColor(textColorID);
			setGlyph(mmWaterValveStatusGlyph, waterValveStatusGlyph);
			mmWaterValveStatusGlyph.setTextColor(textColorID);
			// Writes mmChecked back to the box, so a redraw never clears or sets a check on its
			// own.
			mmCheckBox.setChecked(mmChecked);
		}

		public WaterValveItem getWaterValveItem()
		{
			return mmWaterValveItem;
		}

		public boolean isChecked()
		{
			return mmChecked;
		}

		/**
		 * Every call recomputes the open/close buttons from all rows, not only this one.
		 */
		public void setChecked(boolean isChecked)
		{
			mmChecked = isChecked;
			mmCheckBox.setChecked(mmChecked);
			updateOpenCloseButtons(getMultiValveState());
		}

		public View getRow()
		{
			return mmRow;
		}
	}

	/**
	 * List adapter for the sump pump help dialog. The position constants map rows to colours:
	 * positions 0 and 1 get the critical colour, 2 possible issue, 4 idle, and 3 or any higher
	 * position normal. This assumes the string arrays follow that order.
	 */
	private class SumpPumpHelpAdapter extends BaseAdapter
	{
		private final int SUMP_PUMP_CRITICAL_MALFUNCTION = 0;
		private final int SUMP_PUMP_CRITICAL_IDLE = 1;
		private final int SUMP_PUMP_POSSIBLE_ISSUE = 2;
		private final int SUMP_PUMP_NORMAL = 3;
		private final int SUMP_PUMP_IDLE = 4;

		private LayoutInflater mmInflater;
		private String[] mmTitles;
		private String[] mmEntries;
		private char[] mmGlyphs;

		public SumpPumpHelpAdapter(String[] titles, String[] entries, char[] glyphs)
		{
			mmInflater = LayoutInflater.from(getMainActivity());
			mmTitles = titles;
			mmEntries = entries;
			mmGlyphs = glyphs;
		}

		@Override
		public int getCount()
		{
			return mmTitles.length; //Could be any other of the 3 arrays, they just need to be the same size
		}

		@Override
		public Object getItem(int position)
		{
			// No item objects or stable ids are exposed; getView reads the three arrays directly
			// by position.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			// A recycled row is reused as is; a new one is inflated with no parent.
			if (view == null)
			{
				view = mmInflater.inflate(R.layout.whats_new_item, null);
			}

			TextView title = (TextView) view.findViewById(R.id.whats_new_item_title);
			TextView entry = (TextView) view.findViewById(R.id.whats_new_item_entry);
			TextView glyph = (TextView) view.findViewById(R.id.whats_new_item_glyph);
			int colorId;
			switch (position)
			{
				case SUMP_PUMP_CRITICAL_MALFUNCTION:
				case SUMP_PUMP_CRITICAL_IDLE:
					colorId = R.color.sump_pump_critical;
					break;
				case SUMP_PUMP_POSSIBLE_ISSUE:
					colorId = R.color.sump_pump_possible_issue;
					break;
				case SUMP_PUMP_IDLE:
					colorId = R.color.sump_pump_idle;
					break;
				case SUMP_PUMP_NORMAL:
				default:
					colorId = R.color.sump_pump_normal;
			}
			glyph.setTextColor(getResources().getColor(colorId));
			title.setText(mmTitles[position]);
			entry.setText(mmEntries[position]);
			// The typeface is picked for each glyph character by getCorrectTypeface before the
			// glyph is set as text.
			glyph.setTypeface(getCorrectTypeface(mmGlyphs[position]));
			glyph.setText(Character.toString(mmGlyphs[position]));

			return view;
		}
	}

	// Apply the branded color if it exists
	private void applyCustomBrandingColor(View waterFragmentLayout)
	{
		// Replaces the toggle backgrounds with branded left and right drawables and paints the
		// divider between them in the branding colour. The divider is looked up in the root view
		// passed in.
		final int brandingColor = getApplicationInstance().getBrandingColor();

		// Set the toggle button background in the specific branded color
		mWaterControlButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonToggleLeftBrandedDrawable(getResources(), brandingColor));
		mMonitoringButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonToggleRightBrandedDrawable(getResources(), brandingColor));

		// Set the divider between toggle buttons in the branded color
		waterFragmentLayout.findViewById(R.id.water_control_monitoring_divider).setBackgroundDrawable(new ColorDrawable(brandingColor));

	}

}
