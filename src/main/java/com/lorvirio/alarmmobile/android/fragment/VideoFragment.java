/*
 * Shows either the customer's cameras or recent saved clips in one pull-to-refresh list.
 * mSavedVideoMode chooses which list the adapter, item clicks and doRefresh use. The mode comes
 * from saved state, then the arguments, then the saved-clip read permission, and is forced back to
 * a mode the user may see. Each start or tab switch shows that mode's cached response at once,
 * then queues a fresh request. That request's listener caches the result and updates the list on
 * the UI thread. Both backing lists are kept side by side, but only the current mode's list is
 * displayed.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.VideoPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.view.PullToRefreshListView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.CameraListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SavedClipsHistoryRequest;
import com.lorvirio.alarmmobile.android.webservice.response.CameraListItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetCameraListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetSavedClipsHistoryResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SavedClipsHistoryItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The video page: live cameras and saved clips, one list at a time, switched by two tabs.
 * A camera opens full-screen live video; a saved clip opens the clip details (which read the
 * cached clip history). The action-bar gear opens the video settings.
 *
 * Argument "SAVED_VIDEO_MODE" (boolean): false opens the live cameras; without it the saved clips
 * are shown when the user may see them (read 1125), the live cameras otherwise (read 1121).
 */
public class VideoFragment extends AlarmFragment
{
    // Saved clips asked for: at most this many, from this many days back until now
    private static final int MAX_SAVED_CLIPS = 100;
    private static final int SAVED_CLIPS_DAYS = 30;

    /**
     * True shows saved clips, false live cameras. Every adapter method and openItem branch on it.
     * Any change must be followed by updateTabs and showCachedList, as switchMode and onStart do.
     */
    private boolean mSavedVideoMode;

    private PullToRefreshListView mListView;
    private TextView mLiveTab;
    private TextView mSavedTab;
    private TextView mEmptyText;
    private ProgressBar mLoadingProgressBar;

    private ArrayList<CameraListItem> mCameras;
    private ArrayList<SavedClipsHistoryItem> mSavedClips;
    private VideoAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.video_fragment, container, false);

        mListView = (PullToRefreshListView) view.findViewById(R.id.video_list);
        mLiveTab = (TextView) view.findViewById(R.id.video_live_tab);
        mSavedTab = (TextView) view.findViewById(R.id.video_saved_tab);
        mEmptyText = (TextView) view.findViewById(R.id.video_empty_text);
        mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.video_loading_progress_bar);

        // The permissions are read once, at view creation. Tab visibility and the mode fallback
        // use these values.
        boolean canSeeLive = hasReadPermission(1121);
        boolean canSeeSaved = hasReadPermission(1125);

        if (savedInstanceState != null)
        {
            mSavedVideoMode = savedInstanceState.getBoolean("SAVED_VIDEO_MODE");
        }
        else
        {
            Bundle args = getArguments();
            // Without the argument, the default follows the saved-clip permission: saved when
            // allowed, live otherwise.
            mSavedVideoMode = args != null && args.containsKey("SAVED_VIDEO_MODE")
                    ? args.getBoolean("SAVED_VIDEO_MODE")
                    : canSeeSaved;
        }

        // A mode the user may not see falls back to the other one.
        if (mSavedVideoMode && !canSeeSaved)
        {
            mSavedVideoMode = false;
        }
        else if (!mSavedVideoMode && !canSeeLive && canSeeSaved)
        {
            mSavedVideoMode = true;
        }

        mLiveTab.setVisibility(canSeeLive ? View.VISIBLE : View.GONE);
        mSavedTab.setVisibility(canSeeSaved ? View.VISIBLE : View.GONE);

        mLiveTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchMode(false);
            }
        });

        mSavedTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchMode(true);
            }
        });

        // Both lists live as long as the view. The adapter reads whichever one matches the current
        // mode.
        mCameras = new ArrayList<CameraListItem>();
        mSavedClips = new ArrayList<SavedClipsHistoryItem>();
        mAdapter = new VideoAdapter(inflater);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                openItem(position);
            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A clip deleted on the details page is dropped from the list by asking for it again.
        Bundle results = getFragmentResults();
        // The flag is cleared at once, so the next onStart does not force saved mode again.
        if (results != null && results.getBoolean("CLIP_DELETED", false))
        {
            clearFragmentResults();
            // Forces the saved list whichever tab was showing before the details page opened.
            mSavedVideoMode = true;
        }

        // Order matters. Tabs and cached rows are shown first; the reply to the request from
        // doRefresh then overwrites them.
        updateTabs();
        showCachedList();
        doRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("SAVED_VIDEO_MODE", mSavedVideoMode);
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new VideoPermissionsChecker();
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.menu_video;
    }

    @Override
    public boolean hasGlyph()
    {
        return true;
    }

    @Override
    public char fragmentGlyph()
    {
        return '\uf013';
    }

    @Override
    public View.OnClickListener glyphListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startNewFragment(new VideoSettingsFragment(), true);
            }
        };
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    @Override
    public PullToRefreshView getRefreshableView()
    {
        // The list doubles as the pull-to-refresh view. Both listeners call clearRefreshing when
        // their request finishes.
        return mListView;
    }

    /**
     * Asks for the list of the mode shown: the camera list or the saved-clip history.
     */
    @Override
    public void doRefresh()
    {
        int customerId = getSelectedCustomerId();

        if (customerId == -1)
        {
            return;
        }

        if (mSavedVideoMode)
        {
            // The window runs from now minus SAVED_CLIPS_DAYS days until now, and at most
            // MAX_SAVED_CLIPS items are asked for.
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_YEAR, -SAVED_CLIPS_DAYS);

            SavedClipsHistoryRequest request = new SavedClipsHistoryRequest(customerId, MAX_SAVED_CLIPS,
                    start.getTime(), new Date(), "", "", false, false);
            request.setListener(new SavedClipsHistoryRequestListener(request));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
        else
        {
            CameraListRequest request = new CameraListRequest(customerId);
            request.setListener(new CameraListRequestListener(request));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    private void switchMode(boolean savedVideoMode)
    {
        // A tap on the tab already active does nothing, so no duplicate request is queued.
        if (mSavedVideoMode != savedVideoMode)
        {
            mSavedVideoMode = savedVideoMode;
            updateTabs();
            showCachedList();
            doRefresh();
        }
    }

    private void updateTabs()
    {
        mLiveTab.setSelected(!mSavedVideoMode);
        mSavedTab.setSelected(mSavedVideoMode);

        int selectedColor = getApplicationInstance().getBrandingColor();
        int color = getColor(R.color.card_text_color);
        mLiveTab.setTextColor(mSavedVideoMode ? color : selectedColor);
        mSavedTab.setTextColor(mSavedVideoMode ? selectedColor : color);
    }

    private void showCachedList()
    {
        // Both lists are emptied so the previous mode's rows vanish, even when this mode has
        // nothing cached.
        mCameras.clear();
        mSavedClips.clear();
        mEmptyText.setVisibility(View.GONE);

        boolean cached = false;

        if (mSavedVideoMode)
        {
            GetSavedClipsHistoryResponse response = getCachedResponse(GetSavedClipsHistoryResponse.class);
            if (response != null)
            {
                setSavedClips(response);
                cached = true;
            }
        }
        else
        {
            GetCameraListResponse response = getCachedResponse(GetCameraListResponse.class);
            if (response != null)
            {
                setCameras(response);
                cached = true;
            }
        }

        // The loading bar shows only while nothing cached can be displayed. setCameras,
        // setSavedClips or doRequestFinished hide it later.
        mLoadingProgressBar.setVisibility(cached ? View.GONE : View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    private void setCameras(GetCameraListResponse response)
    {
        mCameras.clear();
        if (response.getCameraList() != null)
        {
            mCameras.addAll(response.getCameraList());
        }

        // A camera reply that arrives after a switch to saved clips still refills mCameras but
        // leaves the views alone. Switching back reloads from the cache through showCachedList.
        if (!mSavedVideoMode)
        {
            mLoadingProgressBar.setVisibility(View.GONE);
            mEmptyText.setText(R.string.video_no_cameras);
            mEmptyText.setVisibility(mCameras.isEmpty() ? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setSavedClips(GetSavedClipsHistoryResponse response)
    {
        mSavedClips.clear();
        if (response.getSavedClipsHistoryItems() != null)
        {
            mSavedClips.addAll(response.getSavedClipsHistoryItems());
        }

        // The same rule as setCameras: the views change only while saved clips are shown.
        if (mSavedVideoMode)
        {
            mLoadingProgressBar.setVisibility(View.GONE);
            mEmptyText.setText(R.string.video_no_saved_clips);
            mEmptyText.setVisibility(mSavedClips.isEmpty() ? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void openItem(int position)
    {
        if (mSavedVideoMode)
        {
            // Positions past the end of the current list are ignored.
            if (position < mSavedClips.size())
            {
                Bundle args = new Bundle();
                args.putLong("TARGET_EVENT_ID", mSavedClips.get(position).getEventId());
                AlarmFragment frag = new SavedClipDetailsFragment();
                frag.setArguments(args);
                startNewFragment(frag, true);
            }
        }
        else
        {
            if (position < mCameras.size())
            {
                Bundle args = new Bundle();
                // The live-video page receives the camera by its MAC address.
                args.putString("SELECTED_CAMERA_MAC", mCameras.get(position).getMacAddress());
                AlarmFragment frag = new FullscreenLiveVideoFragment();
                frag.setArguments(args);
                startNewFragment(frag, true);
            }
        }
    }

    private class VideoAdapter extends BaseAdapter
    {
        private LayoutInflater mmInflater;

        public VideoAdapter(LayoutInflater inflater)
        {
            mmInflater = inflater;
        }

        @Override
        public int getCount()
        {
            // Count, item and view all follow the same mode flag, so notifyDataSetChanged must
            // follow any mode change.
            return mSavedVideoMode ? mSavedClips.size() : mCameras.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mSavedVideoMode ? mSavedClips.get(position) : mCameras.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position serves as the id, so ids are not stable across a refresh or a mode
            // switch.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;
            // Rows are recycled between modes, so each branch below sets the visibility of every
            // optional view it uses.
            if (row == null)
            {
                row = mmInflater.inflate(R.layout.video_fragment_row, parent, false);
            }

            RelativeLayout thumbnailLayout = (RelativeLayout) row.findViewById(R.id.video_row_thumbnail_layout);
            ImageView thumbnail = (ImageView) row.findViewById(R.id.video_row_thumbnail);
            TextView thumbnailGlyph = (TextView) row.findViewById(R.id.video_row_thumbnail_glyph);
            RelativeLayout thumbnailProgress = (RelativeLayout) row.findViewById(R.id.video_row_thumbnail_progress);
            TextView glyph = (TextView) row.findViewById(R.id.video_row_glyph);
            TextView title = (TextView) row.findViewById(R.id.video_row_title);
            TextView detail = (TextView) row.findViewById(R.id.video_row_detail);
            TextView protectedGlyph = (TextView) row.findViewById(R.id.video_row_protected_glyph);
            TextView arrow = (TextView) row.findViewById(R.id.video_row_arrow);

            setGlyph(arrow, '\ue601');

            if (mSavedVideoMode)
            {
                SavedClipsHistoryItem clip = mSavedClips.get(position);

                glyph.setVisibility(View.GONE);
                thumbnailLayout.setVisibility(View.VISIBLE);
                // Clears a recycled image so an old thumbnail is not shown while the new one
                // loads. The glyph and progress overlay are handed to the downloader along with
                // the image view.
                thumbnail.setImageDrawable(null);
                setGlyph(thumbnailGlyph, '\ue630');
                thumbnailProgress.setVisibility(View.VISIBLE);
                getApplicationInstance().getImageDownloader().displayClipThumbnailImage(getMainActivity(),
                        getSelectedCustomerId(), clip.getEventId(), thumbnail, thumbnailGlyph, thumbnailProgress);

                // The title is the clip description when present, else the camera name. The detail
                // adds the camera name before the date only when the description took the title.
                // Example: with an empty description, the title is the camera name and the detail
                // is the date alone.
                title.setText(StringUtils.isNullOrEmpty(clip.getClipDescription()) ? clip.getCameraName() : clip.getClipDescription());

                // A clip without a parsed date gets an empty date text.
                String date = clip.getClipDateParsed() != null
                        ? StringUtils.getSavedClipDetailDateTimeFormatted(getMainActivity(), clip.getClipDateParsed().getTime())
                        : "";
                detail.setText(StringUtils.isNullOrEmpty(clip.getClipDescription()) ? date : clip.getCameraName() + " " + date);
                detail.setVisibility(View.VISIBLE);

                if (clip.isProtected())
                {
                    setGlyph(protectedGlyph, '\uf023');
                    protectedGlyph.setVisibility(View.VISIBLE);
                }
                else
                {
                    protectedGlyph.setVisibility(View.GONE);
                }
            }
            else
            {
                CameraListItem camera = mCameras.get(position);

                thumbnailLayout.setVisibility(View.GONE);
                glyph.setVisibility(View.VISIBLE);
                setGlyph(glyph, '\ue630');

                title.setText(camera.getCameraDescription());
                detail.setVisibility(View.GONE);
                protectedGlyph.setVisibility(View.GONE);
            }

            return row;
        }
    }

    private class CameraListRequestListener extends BaseMainActivityTokenRequestListener<GetCameraListResponse>
    {
        public CameraListRequestListener(CameraListRequest request)
        {
            super(VideoFragment.this.getApplicationInstance(), VideoFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(final GetCameraListResponse response)
        {
            // Cached first, so showCachedList can show this list on the next start or tab switch.
            VideoFragment.this.cacheResponse(response);

            VideoFragment.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setCameras(response);
                }
            });
        }

        @Override
        protected void doRequestFinished()
        {
            VideoFragment.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs when the request finishes: it hides the loading bar and ends any
                    // pull-to-refresh, whichever mode is shown.
                    mLoadingProgressBar.setVisibility(View.GONE);
                    clearRefreshing();
                }
            });
        }
    }

    private class SavedClipsHistoryRequestListener extends BaseMainActivityTokenRequestListener<GetSavedClipsHistoryResponse>
    {
        public SavedClipsHistoryRequestListener(SavedClipsHistoryRequest request)
        {
            super(VideoFragment.this.getApplicationInstance(), VideoFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(final GetSavedClipsHistoryResponse response)
        {
            // The clip details page reads the clip history from the cache.
            VideoFragment.this.cacheResponse(response);

            VideoFragment.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setSavedClips(response);
                }
            });
        }

        @Override
        protected void doRequestFinished()
        {
            VideoFragment.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // This ending matches the camera listener; the bar is hidden even if live mode
                    // is now shown.
                    mLoadingProgressBar.setVisibility(View.GONE);
                    clearRefreshing();
                }
            });
        }
    }
}
