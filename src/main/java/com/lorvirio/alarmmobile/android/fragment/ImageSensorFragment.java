/*
 * Shows image-sensor pictures in two modes: a gallery grid of captured images, and an upload list
 * of event history from which the user can request uploads. Each refresh queues a web request on
 * the application's request processor. The request's listener builds the items and posts the UI
 * changes through runOnUiThread, where setRowItems or setEventHistoryItemList refill the
 * adapter-backed lists in place. The current mode and whether the filter dropdown is open are
 * saved in the instance bundle. The chosen time frame and event-type filter live in default
 * SharedPreferences and are read back each time a request is built. Peek-in and upload commands
 * each pass through a confirmation dialog before their request is queued.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.ImageSensorPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.BrandedDrawables;
import com.lorvirio.alarmmobile.android.util.EventHistorySearchParameters;
import com.lorvirio.alarmmobile.android.util.ImageDownloader;
import com.lorvirio.alarmmobile.android.util.SlidingDropdownAnimationHelper;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.util.Utils;
import com.lorvirio.alarmmobile.android.view.BaseEventHistoryAdapterItem;
import com.lorvirio.alarmmobile.android.view.ImageGalleryAdapterItem;
import com.lorvirio.alarmmobile.android.view.PullToRefreshGridView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshListView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.EventHistoryRequest;
import com.lorvirio.alarmmobile.android.webservice.request.ImageSensorCameraListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.ImageSensorPeekRequest;
import com.lorvirio.alarmmobile.android.webservice.request.ImageSensorUploadRequest;
import com.lorvirio.alarmmobile.android.webservice.response.EventHistoryItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetEventHistoryResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetImageSensorCameraListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ImageSensorCameraItem;
import com.lorvirio.alarmmobile.android.webservice.response.ImageSensorPeekResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ImageSensorUploadResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds two pairs of list and adapter, one for the gallery grid and one for the upload list. The
 * matching list is cleared before each request, so stale rows are never mixed with new ones.
 */
public class ImageSensorFragment extends AlarmFragment {

    /**
     * True while the upload list is shown and false for the gallery. Saved under
     * SAVED_IMAGES_MODE, and read by refreshImageHistory and doRefresh to choose which history
     * request to send.
     */
    private boolean mUploadMode;

    private PullToRefreshGridView mGridView;
    /**
     * Backing list of mImageAdapter. It is cleared and refilled in place rather than replaced,
     * because the adapter keeps this same list and only notices changes after
     * notifyDataSetChanged.
     */
    private ArrayList<ImageGalleryAdapterItem> mRowItems;
    private ImageGalleryAdapter mImageAdapter;
    /**
     * Filled by ImageSensorQuotaRequestListener and read only by the peek-in dialog title. It
     * stays 0 until the first camera-list response arrives.
     */
    private int mRemainingUploads;
    /**
     * Backing list of mListAdapter. setEventHistoryItemList interleaves date header rows with
     * event rows, so its size is larger than the number of history items.
     */
    private ArrayList<EventHistoryAdapterItem> mAdapterItems;
    private PullToRefreshListView mListView;
    private EventHistoryItemAdapter mListAdapter;
    private LinearLayout mImageSensorsLayout;
    /**
     * Mirrors the dropdown state. It must flip on every performAnimation call so that the saved
     * value, and the replay in onCreateView, match what is on screen.
     */
    private boolean mIsFilterDialogOpen;
    private SlidingDropdownAnimationHelper mFiltersDropdownAnim;

    private ProgressBar mProgressBar;

    // Upload / Gallery Buttons
    private TextView mImagesGalleryButton;
    private TextView mImagesUploadButton;

    // Peek In / Filters Buttons
    private TextView mImagesPeekInButton;
    private TextView mImagesFiltersButton;

    // Filters List
    private LinearLayout mImagesTimeFilters;
    private LinearLayout mImagesEventFilters;
    /**
     * One FilterItem per radio button, rebuilt by initFiltersMenu. The Apply handler scans these
     * lists for the checked entry to learn what to store.
     */
    private ArrayList<FilterItem> mImagesTimeFilterItems;
    private ArrayList<FilterItem> mImagesEventFilterItems;
    private TextView mImagesEventFiltersTitle;

    /**
     * Bundle key for mUploadMode.
     */
    private static final String SAVED_IMAGES_MODE = "SAVED_IMAGES_MODE";
    /**
     * Bundle key for mIsFilterDialogOpen.
     */
    private static final String IS_FILTER_DIALOG_OPEN = "IS_FILTER_DIALOG_OPEN";
    private TextView mNumberOfUploads;
    private TextView mTypeOfFilterApplied;
    private LinearLayout mUploadsAndFilters;
    private TextView mNoImageSensorsText;
    private LinearLayout mListViewLayout;
    private View mUploadBorder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adapters and their lists are created here rather than in onCreateView, so the same
        // instances are reattached to the new grid and list if only the view is rebuilt.
        super.onCreate(savedInstanceState);

        mRowItems = new ArrayList<ImageGalleryAdapterItem>();
        mImageAdapter = new ImageGalleryAdapter(getMainActivity(), mRowItems);
        // Must be set before the grid draws any cell, because ImageGalleryAdapter.getView calls
        // the downloader without a null check whenever hasWritePermission(1150) is true.
        mImageAdapter.setImageDownloader(this.getApplicationInstance().getImageDownloader());

        mAdapterItems = new ArrayList<EventHistoryAdapterItem>();
        mListAdapter = new EventHistoryItemAdapter(R.layout.event_history_row, mAdapterItems);

        mImagesTimeFilterItems = new ArrayList<FilterItem>();
        mImagesEventFilterItems = new ArrayList<FilterItem>();

        // Restores state only when recreating. On a fresh start both flags keep their default
        // false, which means gallery mode with the dropdown closed.
        if (savedInstanceState != null) {
            this.mUploadMode = savedInstanceState.getBoolean(SAVED_IMAGES_MODE);
            this.mIsFilterDialogOpen = savedInstanceState.getBoolean(IS_FILTER_DIALOG_OPEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.image_sensor_fragment, container, false);

        this.mImagesGalleryButton = (TextView) view.findViewById(R.id.image_sensor_gallery_button);
        this.mImagesUploadButton = (TextView) view.findViewById(R.id.image_sensor_upload_button);
        this.mImagesPeekInButton = (TextView) view.findViewById(R.id.image_sensor_peek_in_button);
        this.mImagesFiltersButton = (TextView) view.findViewById(R.id.image_sensor_filters_button);
        this.mProgressBar = (ProgressBar) view.findViewById(R.id.image_sensor_images_progress_bar);

        TextView imagesFiltersCancelButton = (TextView) view.findViewById(R.id.image_sensor_images_filters_cancel_button);
        TextView imagesFiltersApplyButton = (TextView) view.findViewById(R.id.image_sensor_images_filters_apply_button);
        View filtersShadowOverlay = view.findViewById(R.id.image_sensor_images_filters_shadow_overlay);
        FrameLayout imagesFilters = (FrameLayout) view.findViewById(R.id.image_sensor_images_filters_list);
        this.mImagesTimeFilters = (LinearLayout) view.findViewById(R.id.image_sensor_images_time_filters_list);
        this.mImagesEventFiltersTitle = (TextView) view.findViewById(R.id.image_sensor_images_event_filters_title);
        this.mImagesEventFilters = (LinearLayout) view.findViewById(R.id.image_sensor_images_event_filters_list);

        this.mNumberOfUploads = (TextView) view.findViewById(R.id.image_sensor_fragment_uploads);
        this.mTypeOfFilterApplied = (TextView) view.findViewById(R.id.image_sensor_fragment_filter);
        this.mUploadsAndFilters = (LinearLayout) view.findViewById(R.id.image_sensor_fragment_filter_uploads);
        this.mNoImageSensorsText = (TextView) view.findViewById(R.id.no_image_sensors_text);
        this.mImageSensorsLayout = (LinearLayout) view.findViewById(R.id.image_sensor_content);
        this.mUploadBorder = view.findViewById(R.id.image_sensor_upload_border);



        // Runs after the button fields are looked up, since applyCustomBrandingColor restyles
        // those same fields.
        if (this.getApplicationInstance().hasCustomBrandingColor()) {
            applyCustomBrandingColor(view);
        }

        this.mGridView = (PullToRefreshGridView) view.findViewById(R.id.image_sensor_gallery_grid);

        //Set number of columns based on orientation
        if (2 == getResources().getConfiguration().orientation) {
            // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. Landscape gets three
            // columns, and portrait or any other value gets two.
            this.mGridView.setNumColumns(3);
        } else {
            this.mGridView.setNumColumns(2);
        }

        this.mGridView.setAdapter(this.mImageAdapter);
        // Starts the pull-to-refresh indicator. It runs until a history listener calls
        // refreshFinished on this view.
        this.mGridView.setRefreshing();

        this.mListViewLayout = (LinearLayout) view.findViewById(R.id.image_sensor_image_list_layout);
        this.mListView = (PullToRefreshListView) view.findViewById(R.id.image_sensor_image_list);
        this.mListView.setAdapter(this.mListAdapter);
        this.mListView.setRefreshing();

        this.mImagesGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the previous rows before switching, so old images are not shown while the
                // new request runs. The progress bar is hidden again by hideProgressBar from the
                // listener's doRequestFinished.
                mProgressBar.setVisibility(View.VISIBLE);
                mRowItems.clear();
                mImageAdapter.notifyDataSetChanged();

                switchToGalleryView();
            }
        });

        this.mImagesUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list layout is made INVISIBLE here. Only setEventHistoryItemList makes it
                // visible again, and only when the response has items.
                mProgressBar.setVisibility(View.VISIBLE);
                mAdapterItems.clear();
                mListAdapter.notifyDataSetChanged();
                mListViewLayout.setVisibility(View.INVISIBLE);

                switchToUploadView();
            }
        });

        // Upload mode starts disabled when hasWritePermission(1149) is false. switchToGalleryView
        // re-checks the same permission every time it runs.
        if (!hasWritePermission(1149)) {
            this.mImagesUploadButton.setEnabled(false);
            this.mImagesUploadButton.setBackgroundResource(R.drawable.background_button_right_disabled);
        }

        // Gallery mode is selected by default
        this.mImagesGalleryButton.setEnabled(false);
        // The selected toggle is disabled and painted white. The other button gets the color that
        // setTextColorForButton picks.
        this.mImagesGalleryButton.setTextColor(getResources().getColor(R.color.white));
        setTextColorForButton(this.mImagesUploadButton);

        // Set up filters list
        this.mImagesTimeFilterItems.clear();
        this.mImagesEventFilterItems.clear();

        // The helper receives the dropdown container, the shadow overlay and the filters button as
        // its anchor. Every open and close in this class goes through its performAnimation.
        this.mFiltersDropdownAnim = new SlidingDropdownAnimationHelper(imagesFilters, filtersShadowOverlay, mImagesFiltersButton, null);

        setGlyph(mImagesPeekInButton, '\uf030');
        setGlyph(mImagesFiltersButton, '\ue619');

        // setButtonFade is applied to both glyph buttons, the same way for each.
        setButtonFade(mImagesPeekInButton);
        setButtonFade(mImagesFiltersButton);

        mImagesFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFiltersDropdownAnim.performAnimation();
                // Toggles the flag together with the animation, so each tap keeps them in step.
                mIsFilterDialogOpen = !mIsFilterDialogOpen;
            }
        });

        if(this.mIsFilterDialogOpen){
            // After recreation with the dropdown open, one animation call reopens it. The flag
            // already says open, so it is left unchanged.
            this.mFiltersDropdownAnim.performAnimation();
        }

        imagesFiltersCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dropdown without writing preferences or starting a refresh.
                mFiltersDropdownAnim.performAnimation();
                mIsFilterDialogOpen = false;
            }
        });

        imagesFiltersApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dropdown, stores the checked value of each radio group, updates the
                // filter label and then reloads the history for the current mode.
                mFiltersDropdownAnim.performAnimation();
                mIsFilterDialogOpen = false;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
                SharedPreferences.Editor edit = preferences.edit();
                String timeSetting = null;
                String eventSetting = null;

                // Stops at the first checked item. Because of the manual exclusivity in
                // initFiltersMenu, there is normally exactly one per group.
                for(FilterItem item : mImagesTimeFilterItems){
                    if(item.getRadioButton().isChecked()){
                        edit.putString("image_sensor_upload_time_frame", item.getValue());
                        timeSetting = item.toString();
                        break;
                    }
                }
                for(FilterItem item : mImagesEventFilterItems){
                    if(item.getRadioButton().isChecked()){
                        edit.putString("image_sensor_upload_event_types", item.getValue());
                        eventSetting = item.toString();
                        break;
                    }
                }
                // The label changes only when both groups have a selection. Its text reads as the
                // filter title, a space, then the event label and the time label separated by ";
                // ".
                if(timeSetting != null && eventSetting != null){
                    mTypeOfFilterApplied.setVisibility(View.VISIBLE);
                    mTypeOfFilterApplied.setText(getString(R.string.type_of_filter)  +  " " + eventSetting +"; " + timeSetting);
                }

                // commit writes synchronously, so the build methods called from
                // refreshImageHistory read back the values just stored.
                edit.commit();
                refreshImageHistory();
            }
        });

        initFiltersMenu();

        return view;
    }

    private void refreshImageHistory(){
        // Returns without touching the views or queuing anything when getSelectedCustomerId
        // returns -1.
        if(this.getSelectedCustomerId() == -1){
            return;
        }

        this.mProgressBar.setVisibility(View.VISIBLE);
        // Clears only the list for the current mode, then queues that mode's request. The other
        // mode's list is left as it was.
        if (this.mUploadMode) {
            mAdapterItems.clear();
            mListAdapter.notifyDataSetChanged();
            mListViewLayout.setVisibility(View.INVISIBLE);
            doUploadRefresh();
        } else {
            mRowItems.clear();
            mImageAdapter.notifyDataSetChanged();
            doGalleryRefresh();
        }
    }

    /**
     * Rebuilds both radio groups from resource arrays and checks the stored preference in each.
     * Existing buttons and items are removed first, so repeated calls never duplicate rows.
     */
    private void initFiltersMenu(){
        this.mImagesTimeFilterItems.clear();
        this.mImagesTimeFilters.removeAllViews();
        this.mImagesEventFilterItems.clear();
        this.mImagesEventFilters.removeAllViews();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
        LayoutInflater inflater = LayoutInflater.from(getMainActivity());
        // Defaults to "0" when nothing is stored. The match below compares strings, so the stored
        // value must equal an entry of time_frame_values exactly.
        String selectedValue = prefs.getString("image_sensor_upload_time_frame", Integer.toString(0));
        // first keeps a divider from being added before the first button, so dividers appear only
        // between items. selection makes sure only the first matching value gets checked.
        boolean first = true;
        boolean selection = false;

        FilterItem[] filterItems = getFilterItemsFromResourceArrays(R.array.time_frame_entries, R.array.time_frame_values);
        for (FilterItem item : filterItems) {
            if (first)
                first = false;
            else
                mImagesTimeFilters.addView(createDivider());
            // Inflating with the parent but attachToRoot false gives the button the container's
            // layout params. addView then attaches it after its text and check state are set.
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.event_history_radio_button, mImagesTimeFilters, false);
            rb.setText(item.toString());
            if (!selection && item.getValue().equals(selectedValue)) {
                rb.setChecked(true);
                selection = true;
            }
            rb.setButtonDrawable(R.drawable.radio_grey);
            mImagesTimeFilters.addView(rb);
            item.setRadioButton(rb);
            mImagesTimeFilterItems.add(item);
        }

        // Falls back to the first entry when no value matched, for example when the stored value
        // is not in the array. The arrays must be non-empty and of equal length, since
        // getFilterItemsFromResourceArrays returns nothing otherwise and get(0) would fail.
        if(!selection)
            mImagesTimeFilterItems.get(0).getRadioButton().setChecked(true);

        // The buttons sit in a plain LinearLayout rather than a RadioGroup, so exclusivity is
        // built by hand: checking one unchecks the rest. The unchecked buttons fire with isChecked
        // false and do nothing, so there is no recursion. The listeners are attached after the
        // initial check, so that check triggers nothing.
        for(final FilterItem fItem : this.mImagesTimeFilterItems){
            CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        for(FilterItem item : mImagesTimeFilterItems){
                            if(item.getRadioButton() != buttonView)
                                item.getRadioButton().setChecked(false);
                        }
                    }
                }
            };
            fItem.getRadioButton().setOnCheckedChangeListener(checkListener);
        }



        // The event-type group repeats the time-group steps, with stored default "10".
        selectedValue = prefs.getString("image_sensor_upload_event_types", Integer.toString(10));
        first = true;
        selection = false;

        // Same build as the time group: dividers only between items, and the first matching value
        // checked.
        filterItems = getFilterItemsFromResourceArrays(R.array.image_sensor_upload_event_filter_entries, R.array.image_sensor_upload_event_filter_values);
        for (FilterItem item : filterItems) {
            if (first)
                first = false;
            else
                mImagesEventFilters.addView(createDivider());
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.event_history_radio_button, mImagesEventFilters, false);
            rb.setText(item.toString());
            if (!selection && item.getValue().equals(selectedValue)) {
                rb.setChecked(true);
                selection = true;
            }
            rb.setButtonDrawable(R.drawable.radio_grey);
            mImagesEventFilters.addView(rb);
            item.setRadioButton(rb);
            mImagesEventFilterItems.add(item);
        }

        // Same first-entry fallback as the time group, with the same non-empty requirement.
        if(!selection)
            mImagesEventFilterItems.get(0).getRadioButton().setChecked(true);

        // Same hand-made exclusivity as the time group, scoped to the event-type items only.
        for(final FilterItem fItem : this.mImagesEventFilterItems){
            CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        for(FilterItem item : mImagesEventFilterItems){
                            if(item.getRadioButton() != buttonView)
                                item.getRadioButton().setChecked(false);
                        }
                    }
                }
            };
            fItem.getRadioButton().setOnCheckedChangeListener(checkListener);
        }
    }

    private void switchToGalleryView() {
        // Sets the mode first, so a refresh or a saved state during the switch already sees
        // gallery mode.
        this.mUploadMode = false;

        //Peek-In Button visibility
        if(!this.getMainActivity().showPeekInButton()){
            // Hides the peek-in button when the activity says not to show it. This method never
            // makes it visible again.
            this.mImagesPeekInButton.setVisibility(View.GONE);
        }

        boolean hasWritePermission = hasWritePermission(1149);
        int oldColor = this.mImagesPeekInButton.getCurrentTextColor();
        // Keeps the current RGB and only changes alpha to 255 or 127. For example, 0xFF3366CC
        // becomes 0x7F3366CC without permission, dimming the button to about half opacity.
        int newColor = Color.argb(hasWritePermission ? 255 : 127, Color.red(oldColor), Color.green(oldColor), Color.blue(oldColor));
        this.mImagesPeekInButton.setEnabled(hasWritePermission);
        this.mImagesPeekInButton.setTextColor(newColor);

        //No Image-sensor Text
        this.mNoImageSensorsText.setVisibility(View.GONE);

        //Uploads & Filters when not in upload mode.
        this.mUploadsAndFilters.setVisibility(View.GONE);
        this.mUploadBorder.setVisibility(View.GONE);


        //Type of filter
        this.mImagesEventFiltersTitle.setVisibility(View.GONE);
        // The event-type filter group is hidden in gallery mode because the gallery request always
        // uses a fixed event filter, as set in buildGalleryRequestFromPreferences.
        this.mImagesEventFilters.setVisibility(View.GONE);

        this.mGridView.setVisibility(View.VISIBLE);
        // The grid is shown, and both the list and its wrapping layout are hidden.
        this.mListView.setVisibility(View.INVISIBLE);
        this.mListViewLayout.setVisibility(View.INVISIBLE);

        //Buttons
        this.mImagesGalleryButton.setEnabled(false);
        this.mImagesGalleryButton.setTextColor(getResources().getColor(R.color.white));
        // Upload mode is re-enabled only when hasWritePermission(1149) holds, the same rule used
        // in onCreateView.
        this.mImagesUploadButton.setEnabled(hasWritePermission(1149));
        setTextColorForButton(mImagesUploadButton);

        //Reload the gallery images.
        doGalleryRefresh();
    }

    private void switchToUploadView() {
        // Sets the mode and then swaps visibility. The list layout itself stays hidden until
        // setEventHistoryItemList reports items.
        this.mUploadMode = true;
        this.mListView.setVisibility(View.VISIBLE);
        this.mNoImageSensorsText.setVisibility(View.GONE);

        // Type of Filter
        this.mImagesEventFiltersTitle.setVisibility(View.VISIBLE);
        // The event-type group and the upload border are shown only in this mode, because only the
        // upload request reads the stored event filter.
        this.mImagesEventFilters.setVisibility(View.VISIBLE);
        this.mUploadBorder.setVisibility(View.VISIBLE);

        //Grid View
        this.mGridView.setVisibility(View.INVISIBLE);

        //Buttons
        this.mImagesUploadButton.setEnabled(false);
        setTextColorForButton(this.mImagesGalleryButton);
        this.mImagesGalleryButton.setEnabled(true);
        this.mImagesUploadButton.setTextColor(getResources().getColor(R.color.white));

        //Uploads and types of Filters
        this.mUploadsAndFilters.setVisibility(View.VISIBLE);


        //Uploads
        this.mNumberOfUploads.setVisibility(View.VISIBLE);

        // Uses the cached camera-list response so a count appears at once.
        // ImageSensorQuotaRequestListener overwrites it when a fresh response arrives.
        GetImageSensorCameraListResponse imageSensorCameraListResponse = this.getCachedResponse(GetImageSensorCameraListResponse.class);

        // A count above zero fills the format string, so 3 remaining gives the format with 3.
        // Zero, a negative count or no cached response all show the "none" text.
        if (imageSensorCameraListResponse != null && imageSensorCameraListResponse.getRemainingImageUploads() > 0) {
            this.mNumberOfUploads.setText(String.format(getString(R.string.peek_in_uploads_remaining_format), imageSensorCameraListResponse.getRemainingImageUploads()));

        } else {
            this.mNumberOfUploads.setText(R.string.peek_in_uploads_remaining_none);
        }

        // Fill the list from the event history call.
        doUploadRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the fragment as refresh listener on both views here rather than in
        // onCreateView, then refreshes on every start.
        mGridView.setOnRefreshListener(this);
        mListView.setOnRefreshListener(this);
        mProgressBar.setVisibility(View.VISIBLE);
        doRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores both flags so onCreate can restore the mode and onCreateView can reopen the
        // dropdown.
        outState.putBoolean(SAVED_IMAGES_MODE, this.mUploadMode);
        outState.putBoolean(IS_FILTER_DIALOG_OPEN, this.mIsFilterDialogOpen);

        super.onSaveInstanceState(outState);
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        // Returns a new checker on each call.
        return new ImageSensorPermissionsChecker();
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    @Override
    public int getTitleResource() {
        return R.string.menu_images;
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public void doRefresh() {
        // The quota request is queued on every refresh, before the cached dashboard data is
        // examined.
        ImageSensorCameraListRequest request = new ImageSensorCameraListRequest(getSelectedCustomerId());
        request.setListener(new ImageSensorQuotaRequestListener(request));
        getApplicationInstance().getRequestProcessor().queueRequest(request);

        // The decision below uses the dashboard response already cached at this moment, not one
        // fetched here.
        final GetDashboardResponse cachedResponse = this.getCachedResponse(GetDashboardResponse.class);

        // If we have recent uploads or cameras
        if (cachedResponse != null && (cachedResponse.getLastImageUploads().size() > 0 || cachedResponse.getImageSensorCameraItems().size() > 0)) {
            // The listener captures this snapshot of cachedResponse, so the peek-in dialog lists
            // the cameras from this call until the next doRefresh replaces it.
            this.mImagesPeekInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragmentDialog(createPeekInDialog(cachedResponse.getImageSensorCameraItems()));
                }
            });

            // Sets the text that the empty-list paths in setRowItems and setEventHistoryItemList
            // reveal later, and hides it for now.
            this.mNoImageSensorsText.setText(R.string.no_events_found);
            this.mNoImageSensorsText.setVisibility(View.GONE);
            this.mImageSensorsLayout.setVisibility(View.VISIBLE);

            if (this.mUploadMode) {
                switchToUploadView();
            } else {
                switchToGalleryView();
            }

            // With uploads but no cameras, a notice dialog is shown on each such refresh.
            if (cachedResponse.getImageSensorCameraItems().size() == 0) {
                showGenericFragmentDialog(R.string.no_image_sensors);
            }
        }

        // No Cameras to refresh with
        else {
            // With no cached dashboard at all, the content is hidden and the empty text stays in
            // its previous state.
            if (cachedResponse != null) {
                this.mNoImageSensorsText.setVisibility(View.VISIBLE);
            }
            this.mImageSensorsLayout.setVisibility(View.GONE);
        }
    }

    private void hideProgressBar(){
        // Posted to the UI thread because it is called from the listeners' doRequestFinished.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void doUploadRefresh() {
        // A new request and listener are made on each call, and the uploads listener fills the
        // list view.
        EventHistoryRequest request = buildUploadsRequestFromPreferences();
        request.setListener(new UploadsEventHistoryRequestListener(request));
        getApplicationInstance().getRequestProcessor().queueRequest(request);
    }

    private void doGalleryRefresh() {
        // A new request and listener are made on each call, and the gallery listener fills the
        // grid.
        EventHistoryRequest request = buildGalleryRequestFromPreferences();
        request.setListener(new GalleryEventHistoryRequestListener(request));
        getApplicationInstance().getRequestProcessor().queueRequest(request);
    }

    private EventHistoryRequest buildUploadsRequestFromPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
        // parseInt needs the stored strings to be integers. They come from the value arrays
        // through the Apply handler, or from the defaults "10" and "0".
        int eventFilterType = Integer.parseInt(sharedPreferences.getString("image_sensor_upload_event_types", Integer.toString(10)));
        int timeFrameType = Integer.parseInt(sharedPreferences.getString("image_sensor_upload_time_frame", Integer.toString(0)));
        return buildRequestFromPreferences(getSelectedCustomerId(), timeFrameType, eventFilterType);
    }

    private EventHistoryRequest buildGalleryRequestFromPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
        int timeFrameType = Integer.parseInt(sharedPreferences.getString("image_sensor_upload_time_frame", Integer.toString(0)));
        // Reads only the time frame. The event filter is always 12 here, whatever the stored
        // event-type preference says.
        return buildRequestFromPreferences(getSelectedCustomerId(), timeFrameType, 12);
    }

    private static EventHistoryRequest buildRequestFromPreferences(int customerId, int timeFrameType, int eventFilterType) {
        // EventHistorySearchParameters turns the time-frame code into an event count and a start
        // and end date. The event filter code is passed through unchanged.
        EventHistorySearchParameters timeFrame = EventHistorySearchParameters.getEventHistorySearchParameters(timeFrameType);
        return new EventHistoryRequest(customerId, timeFrame.getNumEvents(), timeFrame.getStartDate(), timeFrame.getEndDate(), eventFilterType);
    }

    ////////////////////////////////////////////////////////////////////////////
    //                              LISTENERS                                 //
    ////////////////////////////////////////////////////////////////////////////

    private class ImageSensorQuotaRequestListener extends BaseMainActivityTokenRequestListener<GetImageSensorCameraListResponse> {
        /**
         * Handles the camera-list response: it caches the response, stores the remaining upload
         * count and refreshes the count label.
         */
        public ImageSensorQuotaRequestListener(ImageSensorCameraListRequest request) {
            super(ImageSensorFragment.this.getApplicationInstance(), ImageSensorFragment.this.getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(final GetImageSensorCameraListResponse response) {
            // Caching lets switchToUploadView show the count without a new request.
            // mRemainingUploads feeds the peek-in dialog title.
            ImageSensorFragment.this.cacheResponse(response);
            mRemainingUploads = response.getRemainingImageUploads();

            // The label is updated only while this fragment is active. The cache and the field are
            // updated in either case.
            if (ImageSensorFragment.this.isActiveFragment()) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Same label rule as in switchToUploadView: a count above zero is
                        // formatted, otherwise the "none" text is shown.
                        if (response.getRemainingImageUploads() > 0) {
                            mNumberOfUploads.setText(String.format(getString(R.string.peek_in_uploads_remaining_format), response.getRemainingImageUploads()));
                        } else {
                            mNumberOfUploads.setText(R.string.peek_in_uploads_remaining_none);
                        }
                    }
                });

            }

        }

        /**
         * Leaves the progress bar alone, because the history requests own it.
         */
        @Override
        protected void doRequestFinished() {
            //No progress indicator for this call.
        }
    }

    private class ImageSensorUploadRequestListener extends BaseMainActivityTokenRequestListener<ImageSensorUploadResponse> {
        public ImageSensorUploadRequestListener(ImageSensorUploadRequest request) {
            super(ImageSensorFragment.this.getApplicationInstance(), ImageSensorFragment.this.getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(ImageSensorUploadResponse response) {
            // Status 0 shows a toast and reruns doRefresh on the UI thread, which requeues the
            // quota and history requests. Status 3 shows the over-limit toast. Any other status
            // shows nothing.
            switch (response.getImageSensorEventStatus()) {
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
                default:
                    // Nothing to show for other statuses
                    break;
            }
        }

        @Override
        protected void doRequestFinished() {
            //No progress indicator for this call.
        }
    }

    /**
     * Reports the result of one peek-in command.
     */
    private class ImageSensorPeekRequestListener extends BaseMainActivityTokenRequestListener<ImageSensorPeekResponse> {
        public ImageSensorPeekRequestListener(ImageSensorPeekRequest request) {
            super(ImageSensorFragment.this.getApplicationInstance(), ImageSensorFragment.this.getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(ImageSensorPeekResponse response) {
            // Status 0 shows the sent toast and status 2 the over-limit toast. Status 1 and any
            // other value show nothing.
            if (response.getImageSensorPeekStatus() == 0) {
                showToastFromBackground(getString(R.string.peek_in_command_was_sent));
            } else if (response.getImageSensorPeekStatus() == 1) {
                // do nothing
            } else if (response.getImageSensorPeekStatus() == 2) {
                showToastFromBackground(R.string.peek_in_command_failed_over_upload_limit);
            }
        }

        @Override
        protected void doRequestFinished() {
            //No progress indicator for this call.
        }
    }

    private class UploadsEventHistoryRequestListener extends BaseMainActivityTokenRequestListener<GetEventHistoryResponse> {
        public UploadsEventHistoryRequestListener(EventHistoryRequest request) {
            super(ImageSensorFragment.this.getApplicationInstance(), ImageSensorFragment.this.getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(final GetEventHistoryResponse response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setEventHistoryItemList(response);
                }
            });
        }

        @Override
        protected void doRequestFinished() {
            // Clears all three loading indicators for the upload list: the activity's, the
            // fragment's progress bar and the list's pull indicator.
            hideProgressIndicator();
            hideProgressBar();
            mListView.refreshFinished();
        }
    }

    private class GalleryEventHistoryRequestListener extends BaseMainActivityTokenRequestListener<GetEventHistoryResponse> {
        public GalleryEventHistoryRequestListener(EventHistoryRequest request) {
            super(ImageSensorFragment.this.getApplicationInstance(), ImageSensorFragment.this.getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(final GetEventHistoryResponse response) {

            // Builds the items on the calling thread, so the posted runnable only swaps the grid's
            // contents.
            final ArrayList<ImageGalleryAdapterItem> rowItems = getImageGalleryAdapterItemsFromEventHistoryResponse(response);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setRowItems(rowItems);
                }
            });
        }

        @Override
        protected void doRequestFinished() {
            // Same cleanup as the uploads listener, except that the pull indicator cleared belongs
            // to the grid.
            hideProgressIndicator();
            hideProgressBar();
            mGridView.refreshFinished();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //                          UTILITY FUNCTIONS                             //
    ////////////////////////////////////////////////////////////////////////////

    private ArrayList<ImageGalleryAdapterItem> getImageGalleryAdapterItemsFromEventHistoryResponse(GetEventHistoryResponse response) {
        // One gallery item per history item, kept in response order and tied to the current
        // customer id.
        ArrayList<ImageGalleryAdapterItem> rowItems = new ArrayList<ImageGalleryAdapterItem>();
        for (EventHistoryItem item : response.getHistoryItems()) {
            rowItems.add(new ImageGalleryAdapterItem(item, getMainActivity(), getSelectedCustomerId()));
        }
        return rowItems;
    }

    private AlarmDialogFragment createPeekInDialog(final ArrayList<ImageSensorCameraItem> imageSensorList) {
        // The names array runs parallel to imageSensorList, so selected index i always refers to
        // camera i.
        final String[] items = new String[imageSensorList.size()];
        for (int i = 0; i < imageSensorList.size(); i++) {
            items[i] = imageSensorList.get(i).getDeviceDescription();
        }

        return new AlarmDialogFragment() {

            @Override
            protected Spannable getTitleSpannable() {
                // Two lines: the dialog title, then the remaining-upload count from
                // mRemainingUploads, which is 0 before any quota response.
                String title = getString(R.string.card_image_sensor_peek_in_dialog_title) + "\n" + String.format(getString(R.string.peek_in_uploads_remaining_format), mRemainingUploads);
                SpannableString spanableString = new SpannableString(title);
                // Shrink everything after the first line
                int start = title.indexOf('\n') + 1;
                // The span runs from the character after the first newline to the end. For a first
                // line of 7 characters, the newline sits at index 7 and the smaller text starts at
                // 8.
                spanableString.setSpan(new RelativeSizeSpan(0.7f), start, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spanableString;
            }

            @Override
            protected String[] getMultiChoiceItems() {
                return items;
            }

            @Override
            protected boolean[] getCheckedItems() {
                // A single camera is pre-checked. With more cameras, none are checked, since a new
                // boolean array is all false.
                if (items.length == 1) {
                    return new boolean[]{true};
                } else {
                    return new boolean[items.length];
                }
            }

            @Override
            protected void initPositiveButton(TextView positiveButton) {
                positiveButton.setText(R.string.peek_in_now);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive button asks for an immediate peek. The negative button
                        // below asks for the next motion rather than cancelling. Both go through
                        // doPeekIn.
                        doPeekIn(imageSensorList, getSelectedIndices(), true);
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView negativeButton) {
                negativeButton.setText(R.string.peek_in_next_motion);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doPeekIn(imageSensorList, getSelectedIndices(), false);
                        getDialog().dismiss();
                    }
                });
            }

        };
    }

    private AlarmDialogFragment createUploadDialog(final EventHistoryAdapterItem eventHistoryItem) {
        return new AlarmDialogFragment() {

            @Override
            protected String getTitle() {
                return getString(R.string.upload_confirmation_dialog_title);
            }

            @Override
            protected String getMessage() {
                // The message holds camera name, date and time, separated by blank lines. The time
                // follows the device's 24-hour setting.
                return getString(R.string.is_upload_dialog_camera) + " " + eventHistoryItem.getEventHistoryItem().getDeviceDescription() + "\n\n" + getString(R.string.is_upload_dialog_date) + " "
                        + StringUtils.getWeekOfTimeFormatted(getMainActivity(), eventHistoryItem.getEventHistoryItem().getEventDateParsed().getTime()) + "\n\n" + getString(R.string.is_upload_dialog_time) + " "
                        + StringUtils.getTimeFormatted(eventHistoryItem.getEventHistoryItem().getEventDateParsed().getTime(), false, DateFormat.is24HourFormat(getMainActivity()));
            }

            @Override
            protected void initPositiveButton(TextView positiveButton) {
                positiveButton.setText(R.string.upload_confirmation_dialog_upload_button);
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row's correlated id is sent as the event id of the upload request.
                        sendUploadCommand(eventHistoryItem.getCorrelatedId());
                        getDialog().dismiss();
                    }

                });
            }

            @Override
            protected void initNegativeButton(TextView negativeButton) {
                negativeButton.setText(R.string.upload_confirmation_dialog_cancel_button);
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }

                });

            }

        };
    }

    /**
     * checked must be at least as long as imageSensorList. Here it comes from the peek-in dialog,
     * which was built from a names array of the same length.
     */
    private AlarmDialogFragment createPeekInConfirmationDialog(final ArrayList<ImageSensorCameraItem> imageSensorList, final boolean[] checked, final boolean now) {
        return new AlarmDialogFragment() {

            @Override
            protected String getMessage() {
                if (now) {
                    return getString(R.string.peek_in_now_confirmation);
                } else {
                    return getString(R.string.peek_in_next_motion_confirmation);
                }
            }

            @Override
            protected void initPositiveButton(TextView positiveButton) {
                positiveButton.setText(R.string.peek_in_dialog_confirmation_button_positive);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Queues a separate request for each checked camera, with peek type 1 for
                        // an immediate peek and 0 for the next motion.
                        for (int i = 0; i < imageSensorList.size(); i++) {
                            if (checked[i]) {
                                sendPeekInCommand(imageSensorList.get(i).getDeviceId(), (now ? 1 : 0));
                            }
                        }
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView negativeButton) {
                negativeButton.setText(R.string.generic_dialog_cancel_button_negative);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });

            }
        };
    }

    private void doPeekIn(ArrayList<ImageSensorCameraItem> imageSensorList, boolean[] checked, boolean now) {
        // When no camera is checked, the user gets a prompt instead of the confirmation, so no
        // empty command set is ever sent.
        if (Utils.areAllFalse(checked)) {
            showGenericFragmentDialog(R.string.peek_in_select_at_least_one_camera);
        } else {
            showFragmentDialog(createPeekInConfirmationDialog(imageSensorList, checked, now));
        }
    }

    private void sendPeekInCommand(int deviceId, int peekType) {
        // Each request targets one camera of the selected customer, and its listener reports the
        // returned status.
        ImageSensorPeekRequest request = new ImageSensorPeekRequest(getSelectedCustomerId(), deviceId, peekType);
        request.setListener(new ImageSensorPeekRequestListener(request));
        getApplicationInstance().getRequestProcessor().queueRequest(request);
    }

    private void sendUploadCommand(long eventId) {
        // The upload listener reports the status and refreshes the screen after a successful send.
        ImageSensorUploadRequest request = new ImageSensorUploadRequest(getSelectedCustomerId(), eventId);
        request.setListener(new ImageSensorUploadRequestListener(request));
        getApplicationInstance().getRequestProcessor().queueRequest(request);
    }

    private FilterItem[] getFilterItemsFromResourceArrays(int descriptionResourcesId, int valueResourcesId) {
        ArrayList<FilterItem> items = new ArrayList<FilterItem>();
        String[] descs = getResources().getStringArray(descriptionResourcesId);
        String[] values = getResources().getStringArray(valueResourcesId);

        // Descriptions and values are paired by index. If the two arrays differ in length, no
        // items are made and an empty array is returned.
        if (descs.length == values.length) {
            for (int i = 0; i < descs.length; i++) {
                items.add(new FilterItem(descs[i], values[i]));
            }
        }

        return items.toArray(new FilterItem[items.size()]);
    }

    public void setRowItems(ArrayList<ImageGalleryAdapterItem> newRowItems) {
        // An empty result falls back to the dashboard's last image uploads. Only when those are
        // also missing does the empty text appear. A non-empty result hides it.
        mRowItems.clear();
        if (newRowItems.size() == 0) {
            final GetDashboardResponse cachedResponse = this.getCachedResponse(GetDashboardResponse.class);
            if (cachedResponse != null && cachedResponse.getLastImageUploads().size() > 0) {
                ArrayList<ImageGalleryAdapterItem> rowItemDashboard = new ArrayList<ImageGalleryAdapterItem>();

                for (EventHistoryItem dashboardImages : cachedResponse.getLastImageUploads()) {
                    ImageGalleryAdapterItem image = new ImageGalleryAdapterItem(dashboardImages, getMainActivity(), getSelectedCustomerId());
                    rowItemDashboard.add(image);
                }
                mRowItems.addAll(rowItemDashboard);
            } else {
                this.mNoImageSensorsText.setVisibility(View.VISIBLE);
            }
        } else {
            this.mNoImageSensorsText.setVisibility(View.GONE);
            mRowItems.addAll(newRowItems);
        }
        mImageAdapter.notifyDataSetChanged();
        mGridView.refreshFinished();
    }

    public void setEventHistoryItemList(final GetEventHistoryResponse response) {
        // Rebuilds the list from scratch. A date header row goes before the first item of each
        // calendar day.
        mAdapterItems.clear();
        final ArrayList<EventHistoryItem> eventHistoryItems = response.getHistoryItems();

        final Calendar calendar = Calendar.getInstance();
        // A header row is inserted whenever the calendar day (year and day of year) differs from
        // the previous item's. This relies on the items arriving grouped by date.
        int runningDay = -1;
        for (EventHistoryItem item : eventHistoryItems) {
            Date eventDate = item.getEventDateParsed();
            calendar.setTime(eventDate);
            // The day key is the year times 1000 plus the day of the year. Day 45 of year Y gives
            // Y*1000+45, and because the day of year never reaches 1000, different days always
            // give different keys.
            int eventDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);

            if (runningDay != eventDay) {
                runningDay = eventDay;
                // The header row reuses the same history item, with the day formatted as a date
                // and isDateRow true. The item's own row follows with its time.
                mAdapterItems.add(new EventHistoryAdapterItem(item, StringUtils.getHistoryDateFormatted(getMainActivity(), item.getEventDateParsed().getTime()), true));
            }
            mAdapterItems.add(new EventHistoryAdapterItem(item, StringUtils.getHistoryTimeFormatted(getMainActivity(), item.getEventDateParsed().getTime()), false));
        }

        mListAdapter.notifyDataSetChanged();

        // With no items, the empty text is shown and the list layout keeps whatever visibility it
        // had. With items, the layout is revealed.
        if (eventHistoryItems.size() == 0) {
            this.mNoImageSensorsText.setVisibility(View.VISIBLE);
        } else {
            this.mListViewLayout.setVisibility(View.VISIBLE);
            this.mNoImageSensorsText.setVisibility(View.GONE);
        }
        // Stops the pull indicator even if the request was not started by a pull.
        this.mListView.refreshFinished();

    }

    private void applyCustomBrandingColor(View imageSensorFragmentLayout) {
        // Recolors both toggles, the divider between them and the two glyph buttons with the
        // branding color.
        int brandingColor = getApplicationInstance().getBrandingColor();

        this.mImagesGalleryButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonToggleLeftBrandedDrawable(getResources(), brandingColor));
        this.mImagesUploadButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonToggleRightBrandedDrawable(getResources(), brandingColor));

        View divider = imageSensorFragmentLayout.findViewById(R.id.image_sensor_gallery_upload_divider);
        divider.setBackgroundDrawable(new ColorDrawable(brandingColor));

        this.mImagesPeekInButton.setTextColor(brandingColor);
        this.mImagesFiltersButton.setTextColor(brandingColor);
    }

    ////////////////////////////////////////////////////////////////////////////
    //                               ADAPTERS                                 //
    ////////////////////////////////////////////////////////////////////////////

    private class ImageGalleryAdapter extends ArrayAdapter<ImageGalleryAdapterItem> {

        /**
         * Must be set through setImageDownloader before any cell is drawn with permission 1150.
         */
        private ImageDownloader mmImageDownloader;

        public ImageGalleryAdapter(Context context, List<ImageGalleryAdapterItem> objects) {
            // Resource 0 is passed because getView inflates its own layout and never uses the
            // ArrayAdapter default.
            super(context, 0, objects);
        }

        public void setImageDownloader(ImageDownloader imageDownloader) {
            this.mmImageDownloader = imageDownloader;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled cell is reused as is, and its child views are looked up again on each
            // call.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.image_sensor_gallery_frame, mGridView, false);
            }

            final ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            TextView dateTextView = (TextView) convertView.findViewById(R.id.date);

            final ImageGalleryAdapterItem imageGalleryAdapterItem = getItem(position);

            dateTextView.setText(imageGalleryAdapterItem.getEventDateFormatted());
            // The stub is set before any download so a recycled cell does not show the previous
            // item's picture meanwhile.
            imageView.setImageResource(R.drawable.image_sensor_stub);

            // Without permission 1150, only the stub and the date are set, and no listener is
            // attached in this call.
            if (hasWritePermission(1150)) {

                mmImageDownloader.displayImageSensorImage(imageGalleryAdapterItem.getActivity(), imageGalleryAdapterItem.getCustomerId(), imageGalleryAdapterItem.getCorrelatedId(), 0, imageView, null, true);

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ImageSensorDetailsFragment frag = new ImageSensorDetailsFragment();
                        Bundle args = new Bundle();

                        // Details always open at frame 0 with IS_LAST false, and carry the event
                        // id and frame count of this item.
                        args.putInt("CURRENT_FRAME", 0);

                        args.putString("SENSOR_NAME", imageGalleryAdapterItem.getEventHistoryItem().getDeviceDescription());
                        args.putString("DATE_FORMATTED", imageGalleryAdapterItem.getEventDateFormatted());
                        args.putLong("EVENT_ID", imageGalleryAdapterItem.getCorrelatedId());
                        args.putInt("FRAME_COUNT", imageGalleryAdapterItem.getFrameCount());

                        args.putBoolean("IS_LAST", false);

                        frag.setArguments(args);

                        startNewFragment(frag, true);
                    }

                });
            }

            return convertView;
        }
    }// end ImageGalleryAdapter

    /**
     * The four row-type constants also serve as adapter view types 0 to 3, which
     * EventHistoryItemAdapter depends on.
     */
    public class EventHistoryAdapterItem extends BaseEventHistoryAdapterItem {

        private static final int EVENT_ICON = 0;
        private static final int EVENT_AVAILABLE = 1;
        private static final int EVENT_PENDING = 2;
        private static final int EVENT_DATE = 3;
        private int mmRowType;

        public EventHistoryAdapterItem(EventHistoryItem eventHistoryItem, String formattedDate, boolean isDateRow) {
            super(eventHistoryItem, formattedDate);

            // Checked in order: a header row first, then event type 99, then source "I" split by
            // hasPendingUpload, and otherwise an icon row.
            if (isDateRow) {
                this.mmRowType = EVENT_DATE;
            } else if (eventHistoryItem.getEventTypeId() == 99) {
                this.mmRowType = EVENT_AVAILABLE;
            } else if (eventHistoryItem.getEventSource().equals("I")) {
                if (hasPendingUpload()) {
                    this.mmRowType = EVENT_PENDING;
                } else {
                    this.mmRowType = EVENT_AVAILABLE;
                }

            } else {
                this.mmRowType = EVENT_ICON;
            }
        }

        public int getRowType() {
            return this.mmRowType;
        }
    }

    /**
     * Shows the mixed header and event rows of mAdapterItems, using a layout chosen by row type.
     */
    private class EventHistoryItemAdapter extends ArrayAdapter<EventHistoryAdapterItem> {

        private LayoutInflater mmLayoutInflater;

        public EventHistoryItemAdapter(int resource, List<EventHistoryAdapterItem> items) {
            super(getMainActivity(), resource, items);
            this.mmLayoutInflater = LayoutInflater.from(getMainActivity());
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the row type makes the list recycle only views of the same type. That is
            // why getView inflates only when convertView is null.
            return getItem(position).getRowType();
        }

        @Override
        public int getViewTypeCount() {
            // Must stay one more than the largest row-type constant, 3, or the list may reuse a
            // view under the wrong type.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final EventHistoryAdapterItem eventHistoryItem = getItem(position);
            final int rowType = eventHistoryItem.getRowType();

            if (convertView == null) {
                int resource;
                // Icon and available rows share a layout, pending rows use a progress row, and
                // header rows use the date row.
                if (rowType == EventHistoryAdapterItem.EVENT_ICON) {
                    resource = R.layout.event_history_icon_row;
                } else if (rowType == EventHistoryAdapterItem.EVENT_AVAILABLE) {
                    resource = R.layout.event_history_icon_row;
                } else if (rowType == EventHistoryAdapterItem.EVENT_PENDING) {
                    resource = R.layout.event_history_progress_row;
                } else {
                    resource = R.layout.image_sensor_history_date_row;
                }

                convertView = mmLayoutInflater.inflate(resource, parent, false);
            }

            if (rowType == EventHistoryAdapterItem.EVENT_ICON || rowType == EventHistoryAdapterItem.EVENT_AVAILABLE || rowType == EventHistoryAdapterItem.EVENT_PENDING) {
                TextView eventDescriptionTextView = (TextView) convertView.findViewById(R.id.event_history_row_text);
                TextView dateTextView = (TextView) convertView.findViewById(R.id.event_history_date_text);

                eventDescriptionTextView.setText(eventHistoryItem.getEventHistoryItem().getEventDescription());
                dateTextView.setText(eventHistoryItem.getEventDateFormatted());

                if (rowType == EventHistoryAdapterItem.EVENT_AVAILABLE) {
                    // Clears any click handler left on a recycled view from another row, before
                    // this row decides whether it needs one.
                    convertView.setOnClickListener(null);
                    convertView.setClickable(false);
                    // Type 99 rows show a glyph and open the details screen unless the item is
                    // deleted. Deleted items get no glyph and stay unclickable.
                    if (eventHistoryItem.getEventHistoryItem().getEventTypeId() == 99) {
                        TextView eventGlyph = (TextView) convertView.findViewById(R.id.event_history_row_glyph);
                        if (eventHistoryItem.isDeleted()) {
                            eventGlyph.setVisibility(View.GONE);
                        } else {
                            setGlyph(eventGlyph, '\ue61a');
                            eventGlyph.setVisibility(View.VISIBLE);

                            convertView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    ImageSensorDetailsFragment frag = new ImageSensorDetailsFragment();
                                    Bundle args = new Bundle();

                                    args.putInt("CURRENT_FRAME", 0);

                                    args.putString("SENSOR_NAME", eventHistoryItem.getEventHistoryItem().getDeviceDescription());
                                    args.putString("DATE_FORMATTED", eventHistoryItem.getEventDateFormatted());
                                    args.putLong("EVENT_ID", eventHistoryItem.getCorrelatedId());
                                    args.putInt("FRAME_COUNT", eventHistoryItem.getFrameCount());

                                    args.putBoolean("IS_LAST", false);

                                    frag.setArguments(args);

                                    startNewFragment(frag, true);
                                }

                            });
                            setButtonDim(convertView);
                        }
                    } else if (eventHistoryItem.getEventHistoryItem().getEventSource().equals("I")) {
                        TextView eventGlyph = (TextView) convertView.findViewById(R.id.event_history_row_glyph);
                        if (eventHistoryItem.isAvailable()) {
                            setGlyph(eventGlyph, '\ue61b');
                            eventGlyph.setVisibility(View.VISIBLE);

                            if (hasWritePermission(1149)) {
                                convertView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        showFragmentDialog(createUploadDialog(eventHistoryItem));
                                    }

                                });
                                setButtonDim(convertView);
                            }
                        } else {
                            // The text was set earlier in this call, so the suffix is added once
                            // per bind and does not pile up on recycled views.
                            eventDescriptionTextView.append(" (" + getContext().getResources().getString(R.string.unavailable) + ")");
                            eventGlyph.setVisibility(View.GONE);
                        }
                    }
                } else if (rowType == EventHistoryAdapterItem.EVENT_PENDING) {
                    // Only pending rows reach this branch, and pending views are recycled only for
                    // pending rows, so the italic face never leaks onto other row types.
                    eventDescriptionTextView.setTypeface(null, Typeface.ITALIC);
                }

            } else {
                // Header rows show only the formatted date, with the color that
                // setTextColorForButton applies.
                TextView dateTextView = (TextView) convertView.findViewById(R.id.image_sensor_timestamp);
                dateTextView.setText(eventHistoryItem.getEventDateFormatted());
                setTextColorForButton(dateTextView);
            }

            return convertView;
        }

    }

    /**
     * Pairs a label with its stored preference value. toString returns the label, which is used as
     * the button text and in the applied-filter text. The radio button stays null until
     * initFiltersMenu sets it.
     */
    private class FilterItem {
        private RadioButton mmRadioButton;
        private String mmDescription;
        private String mmValue;

        public FilterItem(String description, String value) {
            this.mmDescription = description;
            this.mmValue = value;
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
            this.mmRadioButton = rb;
        }
    }

}
