/*
 * Shows the selected customer's event history as a pull-to-refresh list, with a sliding dropdown
 * of radio-button filters for time frame and event type that are saved in the default
 * SharedPreferences. doRefresh reads those saved values and queues an event history request. Its
 * listener caches the response and then queues a device list request, whose listener caches that
 * response and builds the rows on the UI thread through setHistoryItemList. HistoryItem looks up
 * each event's device in the device list to pick its glyph, so the history response and the device
 * list must both be in place before rows are built. The fragment and its request listeners share
 * mProgressBarAnimating to track whether the refresh animation is running.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.EventHistorySearchParameters;
import com.lorvirio.alarmmobile.android.util.SlidingDropdownAnimationHelper;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.view.BaseEventHistoryAdapterItem;
import com.lorvirio.alarmmobile.android.view.IndeterminateProgressBarView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshListView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.DeviceListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.EventHistoryRequest;
import com.lorvirio.alarmmobile.android.webservice.request.ImageSensorUploadRequest;
import com.lorvirio.alarmmobile.android.webservice.response.DeviceItem;
import com.lorvirio.alarmmobile.android.webservice.response.EventHistoryItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetDeviceListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetEventHistoryResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ImageSensorUploadResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HistoryFragment extends AlarmFragment {

	private PullToRefreshListView mHistoryListView;
	private IndeterminateProgressBarView mHistoryRefreshProgressView;
	private ProgressBar mHistoryLoadingProgressBar;
	private TextView mEmptyText;
	private HistoryAdapter mHistoryItemAdapter;
	/**
	 * Latest history response, set from the cache in onStart or by HistoryRequestListener;
	 * setHistoryItemList reads it to build rows.
	 */
	private GetEventHistoryResponse mHistoryResponse;
	/**
	 * Read by the HistoryItem constructor to find each event's device type; while it is null,
	 * every event is treated as device type 0.
	 */
	private GetDeviceListResponse mDeviceListResponse;
	private SlidingDropdownAnimationHelper mDropdownAnim;
	/**
	 * The same list instance is handed to the adapter, so clearing or filling it and then calling
	 * notifyDataSetChanged is how the list view updates.
	 */
	private ArrayList<HistoryItem> mHistoryItems;
	/**
	 * Filled by populateFilterList; the apply button scans these to find which radio button is
	 * checked.
	 */
	private ArrayList<FilterItem> mHistoryTimeFilterList;
	private ArrayList<FilterItem> mHistoryTypeFilterList;
	private LinearLayout mHistoryTimeFilters;
	private LinearLayout mHistoryTypeFilters;
	/**
	 * True while the refresh animation runs; the request listeners report it through
	 * isProgressIndicatorShowing and set it when they stop or restart the animation.
	 */
	private boolean mProgressBarAnimating;
	private View mDisabledView;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.sliding_history_fragment, container, false);

		LinearLayout filtersButton = (LinearLayout) view.findViewById(R.id.history_filters_button);
		TextView filtersGlyph = (TextView) view.findViewById(R.id.history_filters_glyph);
		mHistoryListView = (PullToRefreshListView) view.findViewById(R.id.history_item_list);
		mHistoryRefreshProgressView = (IndeterminateProgressBarView) view.findViewById(R.id.history_refresh_progress_layout);
		mHistoryLoadingProgressBar = (ProgressBar) view.findViewById(R.id.history_loading_progress_bar);
		FrameLayout historyFilters = (FrameLayout) view.findViewById(R.id.history_filters_list);
		mHistoryTimeFilters = (LinearLayout) view.findViewById(R.id.history_time_filters_list);
		mHistoryTypeFilters = (LinearLayout) view.findViewById(R.id.history_type_filters_list);
		TextView filtersCancelButton = (TextView) view.findViewById(R.id.history_filters_cancel_button);
		TextView filtersApplyButton = (TextView) view.findViewById(R.id.history_filters_apply_button);
		mEmptyText = (TextView) view.findViewById(R.id.history_empty_text);
		View shadowOverlay = view.findViewById(R.id.history_shadow_overlay);
		mDisabledView = view.findViewById(R.id.history_disabled_view);

		// The adapter is built over mHistoryItems rather than a copy, so later edits to
		// mHistoryItems show up in the list.
		mHistoryItems = new ArrayList<HistoryItem>();
		mHistoryItemAdapter = new HistoryAdapter(mHistoryItems);

		// The helper slides the filters panel and shadow overlay in and out; every open and close
		// in this class goes through it.
		mDropdownAnim = new SlidingDropdownAnimationHelper(historyFilters, shadowOverlay, filtersButton, filtersGlyph);

		filtersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				toggleHistoryFilters();
			}
		});
		// Cancel only closes the panel; it writes nothing to preferences and leaves the radio
		// buttons in whatever state the user left them.
		filtersCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				toggleHistoryFilters();
			}
		});
		// Apply closes the panel, saves the checked time and type values, then clears the list and
		// starts a fresh request with the new filters.
		filtersApplyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				toggleHistoryFilters();

				final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getMainActivity()).edit();

				// Stores the value string of the first checked button; doRefresh later parses it
				// with Integer.parseInt, so it comes from a numeric resource value array.
				for (FilterItem item : mHistoryTimeFilterList) {
					if (item.getRadioButton().isChecked()) {
						edit.putString("event_history_time_frame", item.getValue());
						break;
					}
				}
				for (FilterItem item : mHistoryTypeFilterList) {
					if (item.getRadioButton().isChecked()) {
						edit.putString("event_history_event_types", item.getValue());
						break;
					}
				}

				// commit writes synchronously, so the doRefresh call just below reads the new
				// filter values instead of the old ones.
				edit.commit();
				clearAndDisplayLoadingSpinner();
				doRefresh();
			}
		});

		setGlyph(filtersGlyph, '\ue65c');
		mHistoryListView.setAdapter(mHistoryItemAdapter);
		// Both lists must exist before setupFiltersMenu runs, because that method clears and then
		// fills them.
		mHistoryTimeFilterList = new ArrayList<FilterItem>();
		mHistoryTypeFilterList = new ArrayList<FilterItem>();

		setupFiltersMenu();

		mHistoryListView.setOnRefreshListener(this);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cached rows are shown only when both responses are cached, since building rows needs the
		// history and the device types together.
		final GetEventHistoryResponse cachedHistoryResponse = getCachedResponse(GetEventHistoryResponse.class);
		final GetDeviceListResponse cachedDeviceListResponse = getCachedResponse(GetDeviceListResponse.class);
		if (cachedHistoryResponse != null && cachedDeviceListResponse != null) {
			mHistoryResponse = cachedHistoryResponse;
			mDeviceListResponse = cachedDeviceListResponse;
			setHistoryItemList();
		}
	}

	@Override
	public PermissionsChecker getPermissionsChecker() {
		// History needs no permission check, so an always-passing checker is returned.
		return new NoPermissionsChecker();
	}

	@Override
	public boolean canRefresh() {
		return true;
	}

	@Override
	protected boolean shouldUpdateForProperties() {
		return false;
	}
	
	@Override
	protected boolean usesLoadingBar() {
		return true;
	}

	@Override
	public void updateForProgressToRefresh(final float progress) {
		mHistoryRefreshProgressView.updateForProgressToRefresh(progress);
	}

	/**
	 * Pull-to-refresh path: queues the request, then starts the animation and sets the flag so the
	 * listeners can later stop or restart it.
	 */
	@Override
	public void performRefresh() {
		doRefresh();

		mHistoryRefreshProgressView.startAnimation(true);
		mProgressBarAnimating = true;
	}

	@Override
	public void doRefresh() {
		// -1 means no customer is selected; in that case nothing is queued and the list stays as
		// it is.
		final int customerId = getSelectedCustomerId();
		if (customerId != -1) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
			// Filter values are stored as strings and default to "0" when no filter has been saved
			// yet.
			final int eventFilterType = Integer.parseInt(prefs.getString("event_history_event_types", Integer.toString(0)));
			final int timeFrameType = Integer.parseInt(prefs.getString("event_history_time_frame", Integer.toString(0)));
			// Turns the saved time-frame code into an event count and a start and end date for the
			// request.
			final EventHistorySearchParameters timeFrame = EventHistorySearchParameters.getEventHistorySearchParameters(timeFrameType);
			final EventHistoryRequest eventHistoryRequest = new EventHistoryRequest(customerId, timeFrame.getNumEvents(),
					timeFrame.getStartDate(), timeFrame.getEndDate(), eventFilterType);
			eventHistoryRequest.setListener(new HistoryRequestListener(eventHistoryRequest));
			getApplicationInstance().getRequestProcessor().queueRequest(eventHistoryRequest);

			// The request is queued first. If the customer changed, the type filters are rebuilt
			// because the available choices depend on that customer's permissions, and the old
			// customer's rows are cleared.
			if (hasCustomerChanged()) {
				setupFiltersMenu();
				clearAndDisplayLoadingSpinner();
			}
		}
	}
	
	/**
	 * Empties the list and shows the central spinner while a new request is in flight; the
	 * empty-list text is hidden so it does not flash before results arrive.
	 */
	public void clearAndDisplayLoadingSpinner() {
		mHistoryListView.setRefreshing();
		mHistoryItems.clear();
		mHistoryItemAdapter.notifyDataSetChanged();
		mHistoryLoadingProgressBar.setVisibility(View.VISIBLE);
		mEmptyText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Ends any refresh animation, empties the rows and shows the empty-list text in place of the
	 * spinner.
	 */
	public void displayNoHistory() {
		mHistoryRefreshProgressView.stopAnimation();
		mProgressBarAnimating = false;

		mHistoryItems.clear();
		mHistoryLoadingProgressBar.setVisibility(View.INVISIBLE);
		mEmptyText.setVisibility(View.VISIBLE);
		mHistoryItemAdapter.notifyDataSetChanged();

		mHistoryListView.refreshFinished();
	}

	/**
	 * Does nothing when the panel is already closed. With animate it calls performAnimation, which
	 * toggles and so closes the panel because it is showing; without animate it hides it at once.
	 */
	public void hideHistoryFilters(boolean animate) {
		if (mDropdownAnim.isDropdownShowing()) {
			if (animate)
				mDropdownAnim.performAnimation();
			else
				mDropdownAnim.hide();
		}
	}

	private void toggleHistoryFilters() {
		mDropdownAnim.performAnimation();
	}

	/**
	 * Can be rerun: it clears both lists and both layouts before rebuilding, so repeated calls do
	 * not stack duplicate buttons.
	 */
	private void setupFiltersMenu() {
		mHistoryTimeFilterList.clear();
		mHistoryTypeFilterList.clear();
		mHistoryTimeFilters.removeAllViews();
		mHistoryTypeFilters.removeAllViews();

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
		final LayoutInflater inflater = LayoutInflater.from(getMainActivity());
		
		PermissionsManager permissionsManager = getApplicationInstance()
				.getCustomerPermissionsPreferencesAdapter().getSelectedPermissionsManager();

		// The time filters always come from the same arrays, with the saved time frame
		// preselected.
		populateFilterList(inflater, mHistoryTimeFilters, getFilterItemsFromResourceArrays(R.array.time_frame_entries, 
				R.array.time_frame_values), mHistoryTimeFilterList, prefs.getString("event_history_time_frame", Integer.toString(0)));
		
		FilterItem[] filterItems;
		
		// Picks one of five type-filter arrays from permission checks. For example, read
		// permission 1511 plus write 1150 but not write 1125 selects the image sensor arrays;
		// without read 1511 the stand-alone video arrays are used whatever the write permissions
		// are.
		if (permissionsManager.hasReadPermissions(1511)) {

			if (permissionsManager.hasWritePermissions(1150)) {

				if (permissionsManager.hasWritePermissions(1125)) {
					filterItems = 
							getFilterItemsFromResourceArrays(R.array.event_filter_entries_image_sensor_and_video, 
									R.array.event_filter_values_image_sensor_and_video);
				} else {
					filterItems = 
							getFilterItemsFromResourceArrays(R.array.event_filter_entries_image_sensor, 
									R.array.event_filter_values_image_sensor);
				}
			} else {

				if (permissionsManager.hasWritePermissions(1125)) {
					filterItems = 
							getFilterItemsFromResourceArrays(R.array.event_filter_entries_video, 
									R.array.event_filter_values_video);
				} else {
					filterItems = 
							getFilterItemsFromResourceArrays(R.array.event_filter_entries, 
									R.array.event_filter_values);
				}
			}

		}
		else {
			filterItems = 
					getFilterItemsFromResourceArrays(R.array.event_filter_entries_stand_alone_video, 
							R.array.event_filter_values_stand_alone_video);
		}
		
		populateFilterList(inflater, mHistoryTypeFilters, filterItems, 
				mHistoryTypeFilterList, prefs.getString("event_history_event_types", Integer.toString(0)));
		
	}

	/**
	 * Adds one radio button per item to parent, with a divider between neighbours, records each
	 * button on its item and in buttonList, and checks the item whose value matches selectedValue.
	 */
	private void populateFilterList(final LayoutInflater inflater, final LinearLayout parent, final FilterItem[] list,
			final ArrayList<FilterItem> buttonList, final String selectedValue) {

		boolean first = true, selection = false;
		for (FilterItem item : list) {
			if (first) {
				first = false;
			} else {
				final View spacer = new View(getMainActivity());
				// The divider is as tall as one density unit rounded to whole pixels; for example,
				// density 2.0 gives a 2 px line.
				spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(getResources().getDisplayMetrics().density)));
				spacer.setBackgroundColor(getResources().getColor(R.color.sliding_history_row_background));
				parent.addView(spacer);
			}

			final RadioButton rb = (RadioButton) inflater.inflate(R.layout.event_history_radio_button, parent, false);
			rb.setText(item.toString());
			rb.setButtonDrawable(R.drawable.radio_grey);
			// Only the first matching value is checked; the selection flag keeps later duplicates
			// from also being checked.
			if (!selection && item.getValue().equals(selectedValue)) {
				rb.setChecked(true);
				selection = true;
			}
			parent.addView(rb);
			item.setRadioButton(rb);
			buttonList.add(item);
		}

		// With no match the first button is checked, so list must not be empty here;
		// getFilterItemsFromResourceArrays returns an empty array when its two arrays differ in
		// length.
		if (!selection)
			buttonList.get(0).getRadioButton().setChecked(true);

		// The buttons sit in a plain LinearLayout with divider views between them rather than in a
		// RadioGroup, so one-at-a-time checking is done here by unchecking every other button in
		// the same list. These listeners are attached only after the initial check above, so that
		// check does not trigger them.
		for (FilterItem item : buttonList) {
			item.getRadioButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					// Unchecking another button calls its listener with false, which does nothing,
					// so the loop does not recurse.
					if (isChecked) {
						for (FilterItem fItem : buttonList)
							if (fItem.getRadioButton() != buttonView)
								fItem.getRadioButton().setChecked(false);
					}
				}
			});
		}
	}

	/**
	 * Turns mHistoryResponse into rows. A date header row is placed before each run of events with
	 * a new calendar day, followed by one time row per event. The spinner and refresh animation
	 * are stopped in both the empty and the non-empty case.
	 */
	public void setHistoryItemList() {
		mHistoryRefreshProgressView.stopAnimation();
		mProgressBarAnimating = false;

		mHistoryItems.clear();
		mHistoryLoadingProgressBar.setVisibility(View.INVISIBLE);

		// A null response and an empty one are handled the same way, by showing the empty-list
		// text.
		if (mHistoryResponse != null && mHistoryResponse.getHistoryItems().size() > 0) {
			ArrayList<EventHistoryItem> eventHistoryItems = mHistoryResponse.getHistoryItems();

			mEmptyText.setVisibility(View.INVISIBLE);

			Calendar calendar = Calendar.getInstance();
			// -1 is never a day key, so the first event always gets a header.
			int runningDay = -1;

			for (EventHistoryItem item : eventHistoryItems) {
				
				final Date eventDate = item.getEventDateParsed();
				calendar.setTime(eventDate);
				// The day of the year is at most 366, so year*1000 keeps every day distinct; for
				// example, day 33 of year Y gives Y*1000+33.
				final int eventDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);

				// The year and day of year are compared with the previous event. For example, events
				// on the 3rd, 3rd and 4th give header, row, row, header, row.
				if (runningDay != eventDay) {
					runningDay = eventDay;
					// Header rows are built with isDateRow true, so their glyph stays '\0' and the
					// adapter draws them with the date-row layout.
					mHistoryItems
							.add(new HistoryItem(item, StringUtils.getHistoryDateFormatted(
									getMainActivity(), item.getEventDateParsed().getTime()), true));
				}
				mHistoryItems
						.add(new HistoryItem(item, StringUtils.getHistoryTimeFormatted(getMainActivity(),
								item.getEventDateParsed().getTime()), false));
			}
		}
		else {
			mEmptyText.setVisibility(View.VISIBLE);
		}
		
		mHistoryItemAdapter.notifyDataSetChanged();
		mHistoryListView.refreshFinished();
	}

	/**
	 * Pairs labels and values by index. When the two arrays differ in length it returns an empty
	 * array rather than a partial one.
	 */
	private FilterItem[] getFilterItemsFromResourceArrays(final int descriptionResourcesId, final int valueResourcesId) {
		final ArrayList<FilterItem> items = new ArrayList<FilterItem>();
		final String[] descs = getResources().getStringArray(descriptionResourcesId);
		final String[] values = getResources().getStringArray(valueResourcesId);

		if (descs.length == values.length) {
			for (int i = 0; i < descs.length; i++) {
				items.add(new FilterItem(descs[i], values[i]));
			}
		}

		return items.toArray(new FilterItem[items.size()]);
	}

	/**
	 * Second step of the refresh chain: it receives the device list that HistoryItem needs to
	 * choose its glyphs.
	 */
	private class DeviceListRequestListener extends BaseMainActivityTokenRequestListener<GetDeviceListResponse> {

		public DeviceListRequestListener(final DeviceListRequest request) {
			super(getApplicationInstance(), getMainActivity(), request);
		}

		@Override
		protected void notifyTokenValid(final GetDeviceListResponse result) {
			cacheResponse(result);
			mDeviceListResponse = result;

			// Rows are built only once a history response exists; setHistoryItemList touches
			// views, so it is posted with runOnUiThread.
			if (mHistoryResponse != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setHistoryItemList();
					}
				});
			}
		}

		@Override
		protected boolean isProgressIndicatorShowing() {
			return mProgressBarAnimating;
		}

		/**
		 * Ends the pull-to-refresh state and the animation and clears the shared flag, so the
		 * fragment's view of the indicator stays accurate.
		 */
		@Override
		protected void clearRefreshing() {
			mHistoryListView.refreshFinished();
			mHistoryRefreshProgressView.stopAnimation();
			mProgressBarAnimating = false;
		}

		@Override
		protected void restartProgressIndicator() {
			mHistoryRefreshProgressView.startAnimation(true);
			mProgressBarAnimating = true;
		}

		@Override
		protected void doRequestFinished() {
		}

	}

	/**
	 * First step of the refresh chain. It does not build rows itself; it caches and stores the
	 * history, then asks for the device list so that the rows can be built with device types.
	 */
	private class HistoryRequestListener extends BaseMainActivityTokenRequestListener<GetEventHistoryResponse> {

		public HistoryRequestListener(final EventHistoryRequest request) {
			super(getApplicationInstance(), getMainActivity(), request);
		}

		@Override
		public void notifyTokenValid(final GetEventHistoryResponse result) {
			cacheResponse(result);
			mHistoryResponse = result;

			// The customer id is read again when the response arrives, not taken from the original
			// request.
			final DeviceListRequest deviceListRequest = new DeviceListRequest(getSelectedCustomerId());
			deviceListRequest.setListener(new DeviceListRequestListener(deviceListRequest));
			getApplicationInstance().getRequestProcessor().queueRequest(deviceListRequest);
		}

		@Override
		protected boolean isProgressIndicatorShowing() {
			return mProgressBarAnimating;
		}

		@Override
		protected void clearRefreshing() {
			mHistoryListView.refreshFinished();
			mHistoryRefreshProgressView.stopAnimation();
			mProgressBarAnimating = false;
		}

		@Override
		protected void restartProgressIndicator() {
			mHistoryRefreshProgressView.startAnimation(true);
			mProgressBarAnimating = true;
		}

		@Override
		protected void doRequestFinished() {
		}

	}

	/**
	 * Handles the reply to an image upload request queued from a history row's confirmation
	 * dialog.
	 */
	private class ImageSensorUploadRequestListener extends BaseMainActivityTokenRequestListener<ImageSensorUploadResponse> {

		public ImageSensorUploadRequestListener(final ImageSensorUploadRequest request) {
			super(getApplicationInstance(), getMainActivity(), request);
		}

		@Override
		public void notifyTokenValid(final ImageSensorUploadResponse result) {

			// Status 0 shows a sent message and re-runs doRefresh on the UI thread; status 3 shows
			// an over-limit message; any other status gives no feedback.
			switch (result.getImageSensorEventStatus()) {
			case 0:
				showToastFromBackground(getString(R.string.upload_command_was_sent));

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doRefresh();
					}
				});

				break;

			case 3:
				showToastFromBackground(getString(R.string.upload_failed_over_upload_limit));
				break;
			}
		}

		@Override
		protected void doRequestFinished() {
		}
	}

	/**
	 * A label and value pair for one filter choice; toString supplies the radio button text, and
	 * the button is attached only after it has been inflated.
	 */
	private class FilterItem {

		private String mmDescription;
		private String mmValue;
		private RadioButton mmRadioButton;

		public FilterItem(final String description, final String value) {
			mmDescription = description;
			mmValue = value;
		}

		public String getValue() {
			return mmValue;
		}

		@Override
		public String toString() {
			return mmDescription;
		}

		public RadioButton getRadioButton() {
			return mmRadioButton;
		}

		public void setRadioButton(RadioButton rb) {
			mmRadioButton = rb;
		}

	}

	/**
	 * One list row. Its glyph, secondary glyph and click action are all decided once, in the
	 * constructor; a '\0' glyph makes the adapter draw the row as a date header.
	 */
	private class HistoryItem extends BaseEventHistoryAdapterItem {

		private char mmGlyph;
		private char mmSecondaryGlyph;
		private View.OnClickListener mmClickListener;

		public HistoryItem(final EventHistoryItem item, final String formattedDate,
				final boolean isDateRow) {

			super(item, formattedDate);

			// A linear search matches the event's device id in the device list; deviceType stays 0
			// when there is no list or no match.
			int deviceType = 0;

			if (mDeviceListResponse != null) {
				
				for (final DeviceItem device : mDeviceListResponse.getDeviceList()) {
					
					if (device.getDeviceId() == item.getDeviceId()) {
						deviceType = device.getDeviceType();
						break;
					}
				}
			}

			// Date rows keep these defaults, so they have no glyph and no click action.
			mmGlyph = '\0';
			mmSecondaryGlyph = '\0';
			mmClickListener = null;

			if (!isDateRow) {

				// Source "C" gets a fixed glyph. Source "I" gets an upload action only with write
				// permission 1149; without it, such an event falls through to the event type
				// switch below.
				if (item.getEventSource().equals("C")) {

					mmGlyph = '\ue633';
				} else if (item.getEventSource().equals("I")
						&& hasWritePermission(1149)) {

					mmGlyph = '\ue636';
					mmSecondaryGlyph = '\ue61b';
					mmClickListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The confirmation dialog names the device and gives the event's date
							// and time, using the 24-hour setting of the device.
							final AlarmDialogFragment dialog = new AlarmDialogFragment() {

								@Override
								protected String getTitle() {
									return getString(R.string.upload_confirmation_dialog_title);
								}

								@Override
								protected String getMessage() {

									final StringBuilder msgBuilder = new StringBuilder();
									msgBuilder.append(getString(R.string.is_upload_dialog_camera));
									msgBuilder.append(" ");
									msgBuilder.append(HistoryItem.this.getEventHistoryItem()
											.getDeviceDescription());
									msgBuilder.append("\n\n");
									msgBuilder.append(getString(R.string.is_upload_dialog_date));
									msgBuilder.append(" ");
									msgBuilder.append(StringUtils.getWeekOfTimeFormatted(
											getMainActivity(), HistoryItem.this.getEventHistoryItem()
													.getEventDateParsed().getTime()));
									msgBuilder.append("\n\n");
									msgBuilder.append(getString(R.string.is_upload_dialog_time));
									msgBuilder.append(" ");
									msgBuilder.append(StringUtils.getTimeFormatted(
											HistoryItem.this.getEventHistoryItem().getEventDateParsed().getTime(),
											false, DateFormat.is24HourFormat(getMainActivity())));
									return msgBuilder.toString();
								}

								@Override
								protected void initPositiveButton(final TextView button) {
									button.setText(R.string.upload_confirmation_dialog_upload_button);
									button.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											// The customer id is read at click time, and the
											// correlated id identifies the event to upload.
											final ImageSensorUploadRequest request =
													new ImageSensorUploadRequest(HistoryFragment.this.getSelectedCustomerId(),
															HistoryItem.this.getCorrelatedId());
											request.setListener(new ImageSensorUploadRequestListener(request));
											getApplicationInstance().getRequestProcessor().queueRequest(request);
											getDialog().dismiss();
										}
									});
								}

								@Override
								protected void initNegativeButton(final TextView button) {
									button.setText(R.string.upload_confirmation_dialog_cancel_button);
									button.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											getDialog().dismiss();
										}
									});
								}
							};

							showFragmentDialog(dialog);
						}
					};
				}

				else {

					// Event types -1, 2 and 42 set the glyph to '\0', so the adapter draws those
					// events with the date-row layout.
					switch (item.getEventTypeId()) {
					case -1:
					case 2:
					case 42:
						mmGlyph = '\0';
						break;

					case 8:
						mmGlyph = '\ue63d';
						break;

					case 9:
						mmGlyph = '\ue6d2';
						break;

					case 10:
					case 74:
						mmGlyph = '\ue63c';
						break;

					// For type 15, device type 36 gets its own glyph; any other device type falls
					// through to the device-type switch used for type 0.
					case 15:
						if (deviceType == 36) {
							mmGlyph = '\ue647';
							break;
						}
						// otherwise the glyph depends on the device type, as for type 0
					case 0:
						// Example: an event of type 0 from device type 30 gets the same glyph as
						// device type 2, and an unknown device type gets the default glyph.
						switch (deviceType) {
						case 2:
						case 30:
							mmGlyph = '\ue61d';
							break;

						case 42:
							mmGlyph = '\ue600';
							break;

						case 36:
							mmGlyph = '\ue641';
							break;

						default:
							mmGlyph = '\ue63b';
						}
						break;

					case 55:
						mmGlyph = '\ue622';
						break;

					case 56:
						mmGlyph = '\ue621';
						break;

					case 71:
					case 76:
						mmGlyph = '\ue630';
						mmSecondaryGlyph = '\ue601';
						// Opens playback for this event's single correlated clip, replacing the
						// current fragment and then toggling the history panel.
						mmClickListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								final Bundle args = new Bundle();
								args.putLongArray("CLIP_IDS", new long[] { getCorrelatedId() });
								final SavedClipPlaybackFragment fragment = new SavedClipPlaybackFragment();
								fragment.setArguments(args);
								replaceFragment(fragment);
								getMainActivity().toggleHistory();
							}
						};
						break;

					case 90:
					case 91:
					case 92:
					case 93:
						mmGlyph = '\ue640';
						break;

					case 94:
					case 95:
					case 105:
						mmGlyph = '\ue63f';
						break;

					case 99:
						
						mmGlyph = '\ue636';
						mmSecondaryGlyph = '\ue61a';
						// Opens the image sensor details starting at frame 0, passing the sensor
						// name, formatted date, event id and frame count.
						mmClickListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								ImageSensorDetailsFragment frag = new ImageSensorDetailsFragment();
								final Bundle args = new Bundle();

								args.putInt("CURRENT_FRAME", 0);
								args.putString("SENSOR_NAME", getEventHistoryItem().getDeviceDescription());
								args.putString("DATE_FORMATTED", getEventDateFormatted());
								args.putLong("EVENT_ID", getCorrelatedId());
								args.putInt("FRAME_COUNT", getFrameCount());
								args.putBoolean("IS_LAST", false);
								
								frag.setArguments(args);
								
								replaceFragment(frag);
								getMainActivity().toggleHistory();
							}};

						break;

					case 100:
						mmGlyph = '\ue63b';
						break;

					default:
						mmGlyph = '\ue6e4';
					}
				}
			}
		}

		public char getGlyph() {
			return mmGlyph;
		}

		public char getSecondaryGlyph() {
			return mmSecondaryGlyph;
		}

		public View.OnClickListener getClickListener() {
			return mmClickListener;
		}

	}

	/**
	 * Inflates a fresh row for each position and ignores convertView, so every row is rebuilt from
	 * scratch and no view is reused.
	 */
	private class HistoryAdapter extends ArrayAdapter<HistoryItem> {

		private LayoutInflater mmInflater;

		public HistoryAdapter(final ArrayList<HistoryItem> items) {
			super(getMainActivity(), R.layout.event_history_row, items);
			mmInflater = LayoutInflater.from(getMainActivity());
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final HistoryItem item = getItem(position);

			View view;

			// A '\0' glyph marks a date header row, which shows only the formatted text.
			if (item.getGlyph() == '\0') {

				view = mmInflater.inflate(R.layout.event_history_date_row, parent, false);

				TextView dateTextView = (TextView) view.findViewById(R.id.event_history_date_text);
				dateTextView.setText(item.getEventDateFormatted());
			}
			else {
	
				view = mmInflater.inflate(R.layout.event_history_row, parent, false);
	
				TextView eventGlyph = (TextView) view.findViewById(R.id.event_history_glyph);
				TextView eventDescription = (TextView) view.findViewById(R.id.event_history_row_text);
				TextView eventDate = (TextView) view.findViewById(R.id.event_history_date_text);

				setGlyph(eventGlyph, item.getGlyph());
				eventDescription.setText(item.getEventHistoryItem().getEventDescription());
				eventDate.setText(item.getEventDateFormatted());

				// The secondary glyph view is made visible only when a secondary glyph is set, and
				// a click action is attached only on those rows.
				if (item.getSecondaryGlyph() != '\0') {
					TextView eventSecondaryGlyph = (TextView) view.findViewById(R.id.event_history_secondary_glyph);
					eventSecondaryGlyph.setVisibility(View.VISIBLE);
					setGlyph(eventSecondaryGlyph, item.getSecondaryGlyph());

					if (item.getClickListener() != null) {

						view.setOnClickListener(item.getClickListener());
						setButtonDim(view,
								getResources().getColor(R.color.card_divider_color),
								getResources().getColor(R.color.sliding_history_row_background));
					}
				}
			}
			
			return view;
		}
	}
	
	/**
	 * When disabled, the overlay is shown and made clickable; when enabled, it is removed from
	 * layout with GONE.
	 */
	public void toggleEnabled(final boolean isEnabled) {
		
		mDisabledView.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
		mDisabledView.setClickable(!isEnabled);
	}

}
