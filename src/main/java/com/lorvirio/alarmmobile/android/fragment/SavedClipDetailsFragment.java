/*
 * Shows the saved video clips from a cached clip history response as swipeable pages, opening on
 * the clip whose event id came in the arguments. Each page shows the camera name, description,
 * timestamp and a thumbnail that opens playback, while the shared protect and delete buttons act
 * on whichever page is current. Protect, delete and rename each queue a web request on the
 * application's request processor, and inner listener classes apply the outcome: protect updates
 * the shared items and refreshes the buttons, delete returns a result and closes the fragment, and
 * rename only shows a toast. The pager adapter, the buttons and the listeners all read the same
 * mSavedClipItems list, so a pager position is a direct index into it.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.SavedClipsHistoryPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.ImageDownloader;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.view.RobotoLightEditText;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.DeleteSavedClipsRequest;
import com.lorvirio.alarmmobile.android.webservice.request.ProtectSavedClipsRequest;
import com.lorvirio.alarmmobile.android.webservice.request.RenameSavedClipRequest;
import com.lorvirio.alarmmobile.android.webservice.response.DeleteSavedClipsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetCameraListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetSavedClipsHistoryResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ProtectSavedClipsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.RenameSavedClipResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SavedClipsHistoryItem;

import java.util.ArrayList;

/**
 * Expects an arguments bundle before onCreateView, since getArguments() is read without a null
 * check whenever a cached history exists.
 */
public class SavedClipDetailsFragment extends AlarmFragment
{
    private ViewPager mSavedClipPager;
    private LinearLayout mProtectButton;
    private TextView mProtectGlyph;
    private TextView mProtectText;
    private LinearLayout mDeleteButton;
    private TextView mDeleteGlyph;
    private TextView mDeleteText;

    /**
     * The list returned by the cached response; the adapter gets this same reference, so pager
     * positions and list indexes match and item changes show on later page builds.
     */
    private ArrayList<SavedClipsHistoryItem> mSavedClipItems;
    /**
     * Decides whether each page shows its camera name.
     */
    private boolean mHasMultipleCameras;
    private ImageDownloader mImageDownloader;
    /**
     * True only in landscape when the activity is not in tablet landscape mode; it selects the
     * landscape page layout in instantiateItem.
     */
    private boolean mNonTabletLandscapeMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Computed before any pages exist because the adapter reads it each time it inflates a
        // page.
        mNonTabletLandscapeMode = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                                   !getMainActivity().isInTabletLandscapeMode());

        View view = inflater.inflate(R.layout.saved_clip_details_fragment, container, false);

        mSavedClipPager = (ViewPager)view.findViewById(R.id.saved_clip_details_pager);

        mProtectButton = (LinearLayout)view.findViewById(R.id.saved_clip_details_protect_button);
        mProtectGlyph = (TextView)view.findViewById(R.id.saved_clip_details_protect_glyph);
        mProtectText = (TextView)view.findViewById(R.id.saved_clip_details_protect_text);

        mDeleteButton = (LinearLayout)view.findViewById(R.id.saved_clip_details_delete_button);
        mDeleteGlyph = (TextView)view.findViewById(R.id.saved_clip_details_delete_glyph);
        mDeleteText = (TextView)view.findViewById(R.id.saved_clip_details_delete_text);

        // All the setup below depends on the cached history; without it the fragment shows a toast
        // and finishes, but still returns its inflated view.
        GetSavedClipsHistoryResponse getSavedClipsHistoryResponse = getCachedResponse(GetSavedClipsHistoryResponse.class);
        if (getSavedClipsHistoryResponse != null)
        {
            GetCameraListResponse getCameraListResponse = getCachedResponse(GetCameraListResponse.class);
            // A missing camera list counts as multiple cameras, so names are shown. With exactly
            // one camera this is false and names are hidden.
            mHasMultipleCameras = (getCameraListResponse == null || getCameraListResponse.getCameraList().size() > 1);
            mSavedClipItems = getSavedClipsHistoryResponse.getSavedClipsHistoryItems();

            // Defaults to -1 when the key is absent. If no item matches, targetIndex stays 0 and
            // the pager opens on the first clip; with duplicate event ids the first match wins.
            long targetEventId = getArguments().getLong("TARGET_EVENT_ID", -1);
            int targetIndex = 0;
            for (int i = 0; i < mSavedClipItems.size(); i++)
            {
                if (targetEventId == mSavedClipItems.get(i).getEventId())
                {
                    targetIndex = i;
                    break;
                }
            }

            SavedClipDetailsAdapter mSavedClipItemAdapter = new SavedClipDetailsAdapter(mSavedClipItems);
            mSavedClipPager.setAdapter(mSavedClipItemAdapter);
            // Passing false jumps straight to the target page without animating through the
            // earlier ones. The page listener is attached afterwards, so the initial button state
            // is set separately further down.
            mSavedClipPager.setCurrentItem(targetIndex, false);
            mSavedClipPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position)
                {
                    // Each newly shown clip may differ in protected state, so the protect label
                    // and colours are redrawn for it.
                    updateButtonUi(hasWritePermission(1125));
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {}

                @Override
                public void onPageScrollStateChanged(int state) {}
            });

            mImageDownloader = new ImageDownloader(getMainActivity(), getApplicationInstance().getRequestProcessor());

            // Fixed glyph characters for the two shared buttons; each page sets its own glyphs in
            // instantiateItem.
            setGlyph(mProtectGlyph, '\uf023');
            setGlyph(mDeleteGlyph, '\uf014');

            mProtectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The request takes a list of ids, but only the current page's clip is sent.
                    ArrayList<Long> clipIds = new ArrayList<Long>();
                    SavedClipsHistoryItem currentSavedClip = getCurrentSavedClip();
                    clipIds.add(currentSavedClip.getEventId());

                    // The requested state is the inverse of the clip's current flag, and the
                    // listener gets the same value. For example, a protected clip sends false, and
                    // on success the listener shows the unprotected toast and clears the flag.
                    ProtectSavedClipsRequest request = new ProtectSavedClipsRequest(getSelectedCustomerId(), clipIds,
                                                                                    !currentSavedClip.isProtected());
                    request.setListener(new ProtectSavedClipsRequestListener(request, clipIds,
                                                                             !currentSavedClip.isProtected()));
                    getApplicationInstance().getRequestProcessor().queueRequest(request);
                    // The progress indicator is shown here; the listener hides it when the request ends.
                    showProgressIndicator(false);
                }
            });

            mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Nothing is deleted until the dialog's positive button is pressed.
                    showFragmentDialog(createDeleteClipsDialog());
                }
            });

            // Sets the buttons for the starting page; it reads the current item, so the history
            // list is expected to be non-empty here.
            updateButtonUi(hasWritePermission(1125));
        }
        else
        {
            showToastFromBackground("No cached response found.");
            finishFragment();
        }

        return view;
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        // A new checker object is returned on every call.
        return new SavedClipsHistoryPermissionsChecker();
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

    /**
     * Works only because the adapter was built on mSavedClipItems, so the pager position indexes
     * that list.
     */
    private SavedClipsHistoryItem getCurrentSavedClip()
    {
        return mSavedClipItems.get(mSavedClipPager.getCurrentItem());
    }

    /**
     * Enabled state comes from the permission check. A disabled state is shown by setting alpha to
     * 127 out of 255 while keeping red, green and blue, so an opaque colour becomes about half
     * transparent.
     */
    private void updateButtonUi(boolean enabled)
    {
        mProtectButton.setEnabled(enabled);
        mDeleteButton.setEnabled(enabled);

        int protectButtonColor = getResources().getColor(R.color.card_text_color);
        if (!enabled)
        {
            protectButtonColor = Color.argb(127,
                                            Color.red(protectButtonColor),
                                            Color.green(protectButtonColor),
                                            Color.blue(protectButtonColor));
        }
        // The delete button always uses the card text colour, dimmed when disabled.
        mDeleteGlyph.setTextColor(protectButtonColor);
        mDeleteText.setTextColor(protectButtonColor);

        SavedClipsHistoryItem savedClipsHistoryItem = getCurrentSavedClip();
        // A protected clip draws its protect button in the branding colour, the custom one if the
        // app has it and the resource colour otherwise, with the protected label. An unprotected
        // clip reuses the card text colour, which was already dimmed above if needed.
        if (savedClipsHistoryItem.isProtected())
        {
            if (getApplicationInstance().hasCustomBrandingColor())
            {
                protectButtonColor = getApplicationInstance().getBrandingColor();
            }
            else
            {
                protectButtonColor = getResources().getColor(R.color.branding_color);
            }

            // The branding colour replaced the dimmed value, so it has to be dimmed again here.
            if (!enabled)
            {
                protectButtonColor = Color.argb(127,
                                                Color.red(protectButtonColor),
                                                Color.green(protectButtonColor),
                                                Color.blue(protectButtonColor));
            }
            mProtectGlyph.setTextColor(protectButtonColor);
            mProtectText.setTextColor(protectButtonColor);
            mProtectText.setText(R.string.saved_video_context_menu_protected);
        }
        else
        {
            mProtectGlyph.setTextColor(protectButtonColor);
            mProtectText.setTextColor(protectButtonColor);
            mProtectText.setText(R.string.saved_video_context_menu_protect);
        }
    }

    /**
     * The positive button reads the current clip when it is clicked, not when the dialog is
     * created.
     */
    private AlarmDialogFragment createDeleteClipsDialog()
    {
        return new AlarmDialogFragment()
        {
            @Override
            protected String getTitle() { return getString(R.string.saved_video_clip_dialog_delete_title); }

            @Override
            protected String getMessage() { return getString(R.string.saved_video_clip_dialog_delete_message); }

            @Override
            protected void initPositiveButton(TextView mPositiveButton)
            {
                mPositiveButton.setText(R.string.saved_video_clip_dialog_delete_confirm);
                mPositiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        ArrayList<Long> clipIds = new ArrayList<Long>();
                        clipIds.add(getCurrentSavedClip().getEventId());

                        // Qualified with SavedClipDetailsFragment.this so the customer id and
                        // progress indicator belong to the detail fragment and not to the
                        // anonymous dialog.
                        DeleteSavedClipsRequest request = new DeleteSavedClipsRequest(SavedClipDetailsFragment.this.getSelectedCustomerId(), clipIds);
                        request.setListener(new DeleteSavedClipsRequestListener(request));
                        getApplicationInstance().getRequestProcessor().queueRequest(request);
                        // The indicator is hidden again by
                        // DeleteSavedClipsRequestListener.doRequestFinished.
                        SavedClipDetailsFragment.this.showProgressIndicator(false);
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView mNegativeButton)
            {
                mNegativeButton.setText(R.string.generic_dialog_cancel_button_negative);
                mNegativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { getDialog().dismiss(); }
                });
}
};
}

/**
 * clipDesc is the page's description view, passed in so a rename can update the visible text
 * without rebuilding the page.
 */
private AlarmDialogFragment createRenameClipDialog(final SavedClipsHistoryItem item, final TextView clipDesc)
{
return new AlarmDialogFragment()
{
private RobotoLightEditText mClipDesc;

@Override
protected View getCustomView()
{
        // Prefilled with the current description and fully selected, so typing replaces the whole
        // text.
        mClipDesc = new RobotoLightEditText(getMainActivity());
mClipDesc.setText(item.getClipDescription());
mClipDesc.selectAll();
return mClipDesc;
}


@Override
protected void initPositiveButton(TextView mPositiveButton)
{
mPositiveButton.setText(R.string.generic_dialog_dismiss);
mPositiveButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v)
{
String clipDescription = mClipDesc.getText().toString();
// Empty input shows a toast and leaves the dialog open. Unchanged text closes the dialog without
// sending anything; for example, keeping the description as it is sends no request.
if (clipDescription.length() > 0)
{
if (!clipDescription.equals(item.getClipDescription()))
{
RenameSavedClipRequest request = new RenameSavedClipRequest(SavedClipDetailsFragment.this.getSelectedCustomerId(), item.getEventId(), clipDescription);
request.setListener(new RenameSavedClipRequestListener(request));
getApplicationInstance().getRequestProcessor().queueRequest(request);

// The page text and the item change as soon as the request is queued, without waiting for the
// response.
clipDesc.setText(clipDescription);
item.setClipDescription(clipDescription);
}
getDialog().dismiss();
}
else
{
SavedClipDetailsFragment.this.showToastFromBackground(R.string.saved_video_clip_toast_no_desc);
}
}
});
}

@Override
protected void initNegativeButton(TextView mNegativeButton)
{
mNegativeButton.setText(R.string.generic_dialog_cancel_button_negative);
mNegativeButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) { getDialog().dismiss(); }
});
}
};
}

/**
 * Rename shows no progress indicator, so doRequestFinished has nothing to hide. The toast depends
 * on whether the server reports that the clip was found.
 */
private class RenameSavedClipRequestListener extends BaseMainActivityTokenRequestListener<RenameSavedClipResponse>
{
public RenameSavedClipRequestListener(RenameSavedClipRequest request)
{
super(SavedClipDetailsFragment.this.getApplicationInstance(), SavedClipDetailsFragment.this.getMainActivity(), request);
}

@Override
protected void doRequestFinished() {}

@Override
public void notifyTokenValid(RenameSavedClipResponse response)
{
if (response.getSavedClipFound())
{
SavedClipDetailsFragment.this.showToastFromBackground(R.string.saved_video_clip_toast_desc_saved);
}
else
{
SavedClipDetailsFragment.this.showToastFromBackground(R.string.saved_video_clip_not_found_message);
}
}
}

/**
 * Carries the ids and the requested protect state so the local items can be set to what was sent.
 */
private class ProtectSavedClipsRequestListener extends BaseMainActivityTokenRequestListener<ProtectSavedClipsResponse>
{
private ArrayList<Long> mClipIds;
private boolean mProtecting;

public ProtectSavedClipsRequestListener(ProtectSavedClipsRequest request, ArrayList<Long> clipIds, boolean protecting)
{
super(SavedClipDetailsFragment.this.getApplicationInstance(), SavedClipDetailsFragment.this.getMainActivity(), request);
        mClipIds = clipIds;
        mProtecting = protecting;
}

/**
 * Hides the indicator shown by the protect button's click handler.
 */
@Override
protected void doRequestFinished() { SavedClipDetailsFragment.this.hideProgressIndicator(); }

@Override
public void notifyTokenValid(ProtectSavedClipsResponse response)
{
        SavedClipDetailsFragment.this.showToastFromBackground(mProtecting ? R.string.saved_video_clip_toast_protected :
                R.string.saved_video_clip_toast_unprotected);

        // Updates every item whose event id was in the request; the click handler sends just one.
        for (SavedClipsHistoryItem item : mSavedClipItems)
        {
        if (mClipIds.contains(item.getEventId()))
        {
        item.setIsProtected(mProtecting);
        }
        }

        // The button views change inside runOnUiThread so that those view updates run on the UI
        // thread.
        SavedClipDetailsFragment.this.runOnUiThread(new Runnable() {
        @Override
        public void run()
        {
        SavedClipDetailsFragment.this.updateButtonUi(SavedClipDetailsFragment.this.hasWritePermission(1125));
        }
        });
}
}

/**
 * Delete leaves the item list unchanged: on success it returns a CLIP_DELETED result of true and
 * closes this fragment.
 */
private class DeleteSavedClipsRequestListener extends BaseMainActivityTokenRequestListener<DeleteSavedClipsResponse>
{
public DeleteSavedClipsRequestListener(DeleteSavedClipsRequest request)
{
super(SavedClipDetailsFragment.this.getApplicationInstance(), SavedClipDetailsFragment.this.getMainActivity(), request);
}

@Override
protected void doRequestFinished() { SavedClipDetailsFragment.this.hideProgressIndicator(); }

@Override
public void notifyTokenValid(DeleteSavedClipsResponse response)
{
Bundle resultBundle = new Bundle();
resultBundle.putBoolean("CLIP_DELETED", true);
SavedClipDetailsFragment.this.setFragmentResults(resultBundle);
SavedClipDetailsFragment.this.finishFragment();
}
}

/**
 * Builds pages on demand from the shared item list. Each page's view is its own key object, so
 * isViewFromObject compares by identity.
 */
private class SavedClipDetailsAdapter extends PagerAdapter
{
private LayoutInflater mInflater;
private ArrayList<SavedClipsHistoryItem> mItems;

public SavedClipDetailsAdapter(ArrayList<SavedClipsHistoryItem> items)
{
mInflater = LayoutInflater.from(getMainActivity());
mItems = items;
}

@Override
public int getCount()
{
return mItems.size();
}

@Override
public boolean isViewFromObject(View view, Object obj)
{
return view == obj;
}

@Override
public Object instantiateItem(ViewGroup collection, int position)
{
// The layout follows the orientation flag computed in onCreateView.
View page = mInflater.inflate(mNonTabletLandscapeMode ?
R.layout.saved_clip_details_page_land : R.layout.saved_clip_details_page, null);

TextView cameraName = (TextView)page.findViewById(R.id.saved_clip_details_camera_name);
final TextView clipDesc = (TextView)page.findViewById(R.id.saved_clip_details_clip_desc);
TextView clipDescEdit = (TextView)page.findViewById(R.id.saved_clip_details_clip_desc_edit);
TextView clipTimestamp = (TextView)page.findViewById(R.id.saved_clip_details_clip_timestamp);

ImageView thumbnail = (ImageView)page.findViewById(R.id.saved_clip_details_thumbnail);
final TextView playGlyph = (TextView)page.findViewById(R.id.saved_clip_details_play_glyph);
RelativeLayout loadingLayout = (RelativeLayout)page.findViewById(R.id.saved_clip_details_loading_layout);

final SavedClipsHistoryItem item = mItems.get(position);

setGlyph(clipDescEdit, '\uf040');
setGlyph(playGlyph, '\uf01d');

// Camera names are hidden when only one camera is known.
if (mHasMultipleCameras)
{
cameraName.setVisibility(View.VISIBLE);
cameraName.setText(item.getCameraName());
}
else
{
cameraName.setVisibility(View.GONE);
}

clipDesc.setText(item.getClipDescription());
clipTimestamp.setText(StringUtils.getSavedClipDetailDateTimeFormatted(getMainActivity(),
item.getClipDateParsed().getTime()));

// Starts hidden; when the thumbnail is downloaded, this view and the loading layout are passed to
// the downloader.
playGlyph.setVisibility(View.GONE);

// Renaming uses a different permission code from playback; without it, the edit glyph is removed.
if (hasWritePermission(1126))
{
clipDescEdit.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) { showFragmentDialog(createRenameClipDialog(item, clipDesc)); }
});
}
else
{
clipDescEdit.setVisibility(View.GONE);
}

// The same permission code as the shared buttons. Without it there is no download and no playback
// tap, and a stub image is shown instead.
if (hasWritePermission(1125))
{
thumbnail.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v)
{
Bundle args = new Bundle();
// Playback takes an array of clip ids; only this page's clip is passed.
args.putLongArray("CLIP_IDS", new long[] {item.getEventId()});

SavedClipPlaybackFragment fragment = new SavedClipPlaybackFragment();
fragment.setArguments(args);
startNewFragment(fragment, true);
}
});

loadingLayout.setVisibility(View.VISIBLE);
// The screen width in pixels is passed along with the views the downloader fills in.
mImageDownloader.displayClipThumbnailImage(getMainActivity(),
getSelectedCustomerId(), item.getEventId(), thumbnail, playGlyph, loadingLayout, getResources().getDisplayMetrics().widthPixels);
}
else
{
loadingLayout.setVisibility(View.GONE);
thumbnail.setBackgroundResource(R.drawable.image_sensor_stub);
}

// Index 0 only sets the child order; the ViewPager positions pages itself.
collection.addView(page, 0);
return page;
}

@Override
public void destroyItem(ViewGroup collection, int position, Object view)
{
// Removes the page view that instantiateItem returned as this page's key.
collection.removeView((View) view);
}
}
}
