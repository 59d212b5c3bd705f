/*
 * Shows the frames of one image-sensor event as swipeable pages, with a dot indicator and a delete
 * action. onCreateView reads the event and frame details from the arguments, decides fullscreen
 * from orientation, and wires the pager listener. onStart then calls doRefresh, which for the
 * latest upload first swaps in the newest event from the cached dashboard response, then builds a
 * fresh ImagePagerAdapter and the dots. Each adapter page owns an ImageView that the image
 * downloader fills with one frame of mEventId. Deleting goes through a confirmation dialog that
 * queues a delete request, and a successful response closes the fragment. mCurrentFrame is shared
 * by the pager listener, saved state and doRefresh, so the chosen page survives rotation.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.ImageSensorPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.view.BaseEventHistoryAdapterItem;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.DeleteImageSensorEventRequest;
import com.lorvirio.alarmmobile.android.webservice.response.DeleteImageSensorEventResponse;
import com.lorvirio.alarmmobile.android.webservice.response.EventHistoryItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;

import java.util.ArrayList;

public class ImageSensorDetailsFragment extends AlarmFragment
{
    /**
     * Pager whose adapter is replaced on every doRefresh; ImagePage also uses it as the inflation
     * parent, so it must be set before any adapter is built.
     */
    private ViewPager mImagePager;
    /**
     * Computed once in onCreateView; when true, the text, the delete button and the dots are
     * hidden.
     */
    private boolean mFullscreen;
    private int mFrameCount;
    /**
     * Index of the page shown; restored from saved state, updated by page selection while dots
     * exist, and applied to the pager in doRefresh.
     */
    private int mCurrentFrame;
    /**
     * When set, doRefresh replaces the argument values with the newest upload from the cached
     * dashboard.
     */
    private boolean mIsLast;
    private long mEventId;
    private String mSensorName;
    private String mDateFormatted;
    private LinearLayout mPageIconLayout;
    /**
     * One dot per frame, or null when no dots are shown; onPageSelected checks for null before
     * recoloring.
     */
    private ImageView[] mPageIcons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Fullscreen needs both landscape orientation and the activity reporting that it is not in
        // tablet landscape mode.
        mFullscreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !getMainActivity().isInTabletLandscapeMode();
        Bundle args = getArguments();
        mSensorName = args.getString("SENSOR_NAME");
        mDateFormatted = args.getString("DATE_FORMATTED");
        mEventId = args.getLong("EVENT_ID");
        mFrameCount = args.getInt("FRAME_COUNT");
        mCurrentFrame = args.getInt("CURRENT_FRAME");
        mIsLast = args.getBoolean("IS_LAST");

        View rootView = inflater.inflate(R.layout.image_sensor_details_fragment, container, false);
        TextView sensorNameTextView = (TextView) rootView.findViewById(R.id.image_sensor_details_content_page_name);
        TextView timeStamp = (TextView) rootView.findViewById(R.id.image_sensor_details_content_page_date_taken);
        mImagePager = (ViewPager) rootView.findViewById(R.id.imagesensor_details_image);
        mPageIconLayout = (LinearLayout) rootView.findViewById(R.id.page_indicator_layout);
        TextView deleteButton = (TextView) rootView.findViewById(R.id.image_sensor_details_content_page_delete_button);

        // In fullscreen only the image pager remains, so the name, date and delete button are
        // removed from the layout.
        if (isFullscreen())
        {
            sensorNameTextView.setVisibility(View.GONE);
            timeStamp.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        else
        {
            sensorNameTextView.setText(mSensorName);
            timeStamp.setText(mDateFormatted);

            // Without the write permission the delete button becomes invisible rather than gone,
            // so it still holds its space in the layout.
            if (hasWritePermission(1154))
            {
                setGlyph(deleteButton, '\uf014');
                setButtonFade(deleteButton);
                deleteButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Deletion happens only after the user confirms in the dialog built by
                        // createDeleteImageDialog.
                        showFragmentDialog(createDeleteImageDialog());
                    }
                });
            }
            else
            {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }

        mImagePager.setPageMargin(0);
        if (isFullscreen())
        {
            // Clearing the padding lets the image use the whole screen in fullscreen.
            mImagePager.setPadding(0, 0, 0, 0);
        }

        mImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                // Update the page icons.
                if (mPageIcons != null)
                {
                    for (int j = 0; j < mPageIcons.length; j++)
                    {
                        mPageIcons[j].setImageResource(i == j ? R.drawable.page_circle_orange : R.drawable.page_circle_gray);
                    }

                    mCurrentFrame = i;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        // restore saved viewing image index instead if possible
        if(savedInstanceState != null)
        {
            // A saved index wins over the argument, so after rotation the same frame is shown
            // again; 0 is used if none was saved.
            mCurrentFrame = savedInstanceState.getInt("VIEWING_IMAGE", 0);
        }
        else
        {
            mCurrentFrame = args.getInt("CURRENT_FRAME");
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Read back in onCreateView under the same key.
        outState.putInt("VIEWING_IMAGE", mCurrentFrame);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Every start rebuilds the adapter, which asks the downloader for all frames again.
        doRefresh();
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new ImageSensorPermissionsChecker();
    }

    @Override
    public int getTitleResource()
    {
        return R.string.menu_images;
    }

    @Override
    public boolean isFullscreen()
    {
        return mFullscreen;
    }

    @Override
    public void doRefresh()
    {
        // Uses the first entry of the cached dashboard's last image uploads; if the cache is
        // missing or that list is empty, the argument values stay.
        if (mIsLast)
        {
            GetDashboardResponse cachedResponse = getCachedResponse(GetDashboardResponse.class);

            if (cachedResponse != null && cachedResponse.getLastImageUploads().size() > 0)
            {
                EventHistoryItem item = cachedResponse.getLastImageUploads().get(0);
                BaseEventHistoryAdapterItem lastUpload = new BaseEventHistoryAdapterItem(item,
                        StringUtils.getImageSensorDetailDateFormatted(getMainActivity(), item.getEventDateParsed().getTime()));

                mSensorName = item.getDeviceDescription();
                mDateFormatted = lastUpload.getEventDateFormatted();
                // The delete dialog reads mEventId when its button is tapped, so deletion targets
                // this replaced event.
                mEventId = lastUpload.getCorrelatedId();
            }
        }

        // A new adapter is built each time, so changes to the frame count or event id take effect;
        // setCurrentItem must follow setAdapter for the index to apply to the new pages.
        mImagePager.setAdapter(new ImagePagerAdapter(mEventId, mFrameCount));
        mImagePager.setCurrentItem(mCurrentFrame);

        // Runs after setCurrentItem so the orange dot matches the page the pager now shows.
        initializePageIcons(mFrameCount);
    }

    private void initializePageIcons(int numFrames)
    {
        // Old dots are removed first so repeated refreshes do not stack indicators.
        mPageIconLayout.removeAllViews();

        // A single frame, or none, needs no dots.
        if (numFrames > 1 && !isFullscreen())
        {
            mPageIconLayout.setVisibility(View.VISIBLE);
            mPageIcons = new ImageView[numFrames];
            // Converts 8 dp to pixels; at a density of 2.0 this gives 16 pixels of padding on each
            // side.
            int padding = Math.round(8 * getResources().getDisplayMetrics().density);

            for (int i = 0; i < numFrames; i++)
            {
                ImageView img = new ImageView(getMainActivity());

                img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                img.setPadding(padding, padding, padding, padding);
                img.setImageResource(R.drawable.page_circle_gray);
                mPageIconLayout.addView(img);

                mPageIcons[i] = img;
            }

            int activePage = mImagePager.getCurrentItem();

            // Guards against an index past the last dot; for example, a current item of 5 with 3
            // frames marks the first dot instead.
            if (activePage >= mPageIcons.length)
            {
                // Default to first page.
                activePage = 0;
            }

            mPageIcons[activePage].setImageResource(R.drawable.page_circle_orange);
        }
        else
        {
            mPageIconLayout.setVisibility(View.GONE);
            // Cleared so the page listener skips dot updates.
            mPageIcons = null;
        }
    }

    private AlarmDialogFragment createDeleteImageDialog()
    {
        return new AlarmDialogFragment()
        {
            @Override
            protected String getTitle()
            {
                return getString(R.string.is_image_dialog_delete_title);
            }

            @Override
            protected String getMessage()
            {
                return getString(R.string.is_image_dialog_delete_message);
            }

            @Override
            protected void initPositiveButton(TextView button)
            {
                button.setText(R.string.is_image_dialog_delete_confirm);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Uses the outer fragment's customer id and the value of mEventId at tap
                        // time.
                        DeleteImageSensorEventRequest request = new DeleteImageSensorEventRequest(ImageSensorDetailsFragment.this.getSelectedCustomerId(), mEventId);
                        request.setListener(new DeleteImageSensorEventRequestListener(request));
                        getApplicationInstance().getRequestProcessor().queueRequest(request);
                        // The dialog closes right away; the fragment is finished later, only when
                        // the listener's notifyTokenValid runs.
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView button)
            {
                button.setText(R.string.generic_dialog_cancel_button_negative);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        getDialog().dismiss();
                    }
                });
            }
        };
    }

    /**
     * Holds a fixed list of pages built up front, one per frame, rather than inflating them on
     * demand.
     */
    private class ImagePagerAdapter extends PagerAdapter
    {
        private ArrayList<ImagePage> mmPages;

        public ImagePagerAdapter(long eventId, int count)
        {
            mmPages = new ArrayList<ImagePage>();

            for (int i = 0; i < count; i++)
            {
                mmPages.add(new ImagePage());
                // Starts loading frame i of the event into that page's ImageView as the page is
                // created, so every frame is requested at once.
                getApplicationInstance().getImageDownloader().displayImageSensorImage(getMainActivity(), getSelectedCustomerId(), eventId, i,
                        mmPages.get(i).getImage(), null, false);
            }
        }

        @Override
        public int getCount()
        {
            return mmPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj)
        {
            // instantiateItem returns the ImagePage itself, so a view matches when it is that
            // page's root.
            return view == ((ImagePage) obj).getPage();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position)
        {
            ImagePage page = mmPages.get(position);
            // The same prebuilt view is added each time the pager instantiates the position, and
            // removed again in destroyItem.
            collection.addView(page.getPage(), 0);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view)
        {
            collection.removeView(((ImagePage) view).getPage());
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE tells the pager to treat every existing page as gone when the data set
            // changes, so they are recreated.
            return POSITION_NONE;
        }
    }

    private class ImagePage
    {
        private ViewGroup mmPage;
        private ImageView mmImage;

        public ImagePage()
        {
            // The pager is passed as parent only for layout parameters; the view is not attached
            // here.
            mmPage = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(R.layout.image_sensor_details_content_page, mImagePager, false);
            mmImage = (ImageView) mmPage.findViewById(R.id.image_sensor_details_content_page_image);
        }

        public View getPage()
        {
            return mmPage;
        }

        public ImageView getImage()
        {
            return mmImage;
        }
    }

    private class DeleteImageSensorEventRequestListener extends BaseMainActivityTokenRequestListener<DeleteImageSensorEventResponse>
    {
        public DeleteImageSensorEventRequestListener(DeleteImageSensorEventRequest request)
        {
            super(ImageSensorDetailsFragment.this.getApplicationInstance(), ImageSensorDetailsFragment.this.getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(DeleteImageSensorEventResponse response)
        {
            // Closes the details screen once the server confirms the deletion.
            finishFragment();

        }

        @Override
        protected void doRequestFinished()
        {

        }
    }
}
