/*
 * Renders a dashboard card that shows an image-sensor upload and a button for requesting new
 * captures. Each refresh queues a camera-list request when online, and its listener caches the
 * response and stores the remaining upload count in mRemainingUploads. The thumbnails, caption and
 * button are drawn from the cached dashboard response that the same refresh reads. Tapping a
 * thumbnail opens ImageSensorDetailsFragment with that frame's bundle. The peek-in button leads to
 * a camera-choice dialog, then a confirmation dialog, then one peek request per chosen camera, and
 * the peek listener reports each request's status as a toast.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.ImageSensorPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.Connectivity;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.util.Utils;
import com.lorvirio.alarmmobile.android.view.BaseEventHistoryAdapterItem;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.ImageSensorCameraListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.ImageSensorPeekRequest;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.EventHistoryItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetImageSensorCameraListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ImageSensorCameraItem;
import com.lorvirio.alarmmobile.android.webservice.response.ImageSensorPeekResponse;

import java.util.ArrayList;

public class CardImageSensorFragment extends AlarmCardFragment implements ReorderableCard {
    private ImageView mImageView1;
    private ImageView mImageView2;
    private TextView mNoRecentUploads;
    private TextView mCameraName;
    private TextView mTimeStamp;
    private TextView mPeekInButton;

    /**
     * Holds the last remaining-upload count from a camera-list response and starts at Java's
     * default of 0. The peek-in dialog title shows whatever value is current when the title is
     * built, so a dialog opened before the first response shows 0.
     */
    private int mRemainingUploads;

    @Override
    protected void init(View content) {
        mImageView1 = (ImageView) content.findViewById(R.id.card_image_sensor_image_1);
        mImageView2 = (ImageView) content.findViewById(R.id.card_image_sensor_image_2);
        mNoRecentUploads = (TextView) content.findViewById(R.id.card_no_recent_uploads);
        mCameraName = (TextView) content.findViewById(R.id.card_imagesensor_camera_name);
        mTimeStamp = (TextView) content.findViewById(R.id.card_imagesensor_timestamp);
        mPeekInButton = (TextView) content.findViewById(R.id.card_imagesensor_peekin_button);
        // Sets the button's icon glyph. When a branding colour exists it replaces the layout's
        // text colour, and doRefreshCard later keeps that colour's RGB and changes only its alpha.
        setGlyph(mPeekInButton, (char) 0xf030);

        if (getApplicationInstance().hasCustomBrandingColor()) {
            mPeekInButton.setTextColor(getApplicationInstance().getBrandingColor());
        }
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new ImageSensorPermissionsChecker();
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    /**
     * Packs the arguments for ImageSensorDetailsFragment under fixed keys. The thumbnail click
     * handlers are its only callers, and they pass the frame index, last flag, count, event id,
     * and the name and timestamp text currently on screen.
     */
    private void initializeBundle(Bundle bundleOut, int currentFrame, boolean isLast, int frameCount, long eventId, String sensorName, String dateFormatted) {
        bundleOut.putInt("CURRENT_FRAME", currentFrame);
        bundleOut.putBoolean("IS_LAST", isLast);
        bundleOut.putInt("FRAME_COUNT", frameCount);
        bundleOut.putLong("EVENT_ID", eventId);
        bundleOut.putString("SENSOR_NAME", sensorName);
        bundleOut.putString("DATE_FORMATTED", dateFormatted);
    }

    @Override
    protected boolean shouldRefreshCard() {
        return true;
    }

    @Override
    protected void doRefreshCard() {
        // Hiding the card here does not end the refresh: the quota request and the cache handling
        // below still run.
        if (!shouldShowCard(this)) {
            toggleCard(false);
        }

        // The quota request is queued only when connected. Its listener fills the cache and
        // mRemainingUploads asynchronously, so this refresh draws from whatever was cached before
        // it.
        if (Connectivity.isConnected(getMainActivity())) {
            ImageSensorCameraListRequest quotaRequest = new ImageSensorCameraListRequest(getSelectedCustomerId());
            quotaRequest.setListener(new ImageSensorQuotaRequestListener(quotaRequest));
            getApplicationInstance().getRequestProcessor().queueRequest(quotaRequest);
        }

        final GetDashboardResponse cachedResponse = getCachedResponse(GetDashboardResponse.class);

        // The card is hidden when nothing is cached or when there are neither uploads nor cameras.
        // With cameras but no uploads it stays visible and shows the no-recent-uploads text.
        if (cachedResponse == null || (cachedResponse.getLastImageUploads().size() <= 0 && cachedResponse.getImageSensorCameraItems().size() <= 0)) {
            toggleCard(false);
        } else {
            if (cachedResponse.getLastImageUploads().size() > 0) {
                // Only the first upload in the list (index 0) is shown, and its frame count
                // decides how many of the two thumbnails are filled.
                final EventHistoryItem item = cachedResponse.getLastImageUploads().get(0);

                BaseEventHistoryAdapterItem lastUpload = new BaseEventHistoryAdapterItem(item, StringUtils.getImageSensorDetailDateFormatted(getMainActivity(), item.getEventDateParsed().getTime()));
                mCameraName.setText(item.getDeviceDescription());
                mTimeStamp.setText(lastUpload.getEventDateFormatted());
                mCameraName.setVisibility(View.VISIBLE);
                mTimeStamp.setVisibility(View.VISIBLE);
                mNoRecentUploads.setVisibility(View.GONE);
                final int frameCount = lastUpload.getFrameCount();
                final long eventId = lastUpload.getCorrelatedId();

                // With one frame, the second thumbnail and its click handler are cleared so
                // nothing from an earlier multi-frame upload remains. A frame count below 1
                // matches neither branch and leaves both thumbnails as they were.
                if (frameCount == 1) {
                    mImageView2.setImageDrawable(null);
                    mImageView2.setOnClickListener(null);
                    getApplicationInstance().getImageDownloader().displayImageSensorImage(getMainActivity(), getSelectedCustomerId(), eventId, 0, mImageView1, null, false);
                    // The handler captures eventId but reads the camera name and timestamp from
                    // the TextViews at tap time, so a later refresh that changes them also changes
                    // what is passed.
                    mImageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageSensorDetailsFragment frag = new ImageSensorDetailsFragment();
                            Bundle args = new Bundle();
                            initializeBundle(args, 0, true, 1, eventId, mCameraName.getText().toString(), mTimeStamp.getText().toString());
                            frag.setArguments(args);
                            startNewFragment(frag, true);
                        }
                    });
                }

                // With two or more frames, frames 0 and 1 fill the two thumbnails. For example, a
                // 3-frame upload shows frames 0 and 1, and both taps pass a frame count of 2.
                if (frameCount > 1) {
                    getApplicationInstance().getImageDownloader().displayImageSensorImage(getMainActivity(), getSelectedCustomerId(), eventId, 0, mImageView1, null, false);
                    mImageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageSensorDetailsFragment frag = new ImageSensorDetailsFragment();
                            Bundle args = new Bundle();
                            initializeBundle(args, 0, true, 2, eventId, mCameraName.getText().toString(), mTimeStamp.getText().toString());
                            frag.setArguments(args);
                            startNewFragment(frag, true);
                        }
                    });

                    getApplicationInstance().getImageDownloader().displayImageSensorImage(getMainActivity(), getSelectedCustomerId(), eventId, 1, mImageView2, null, false);
                    mImageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageSensorDetailsFragment frag = new ImageSensorDetailsFragment();
                            Bundle args = new Bundle();
                            initializeBundle(args, 1, true, 2, eventId, mCameraName.getText().toString(), mTimeStamp.getText().toString());
                            frag.setArguments(args);
                            startNewFragment(frag, true);
                        }
                    });
                }
            } else {
                // These views are hidden here and made visible again when a later refresh finds
                // uploads.
                mCameraName.setVisibility(View.GONE);
                mTimeStamp.setVisibility(View.GONE);
                mNoRecentUploads.setVisibility(View.VISIBLE);
            }

            // The dialog takes its camera list from this refresh's cached dashboard response,
            // which the listener captured, not from the camera-list response the request above may
            // cache later.
            mPeekInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragmentDialog(createPeekInDialog(cachedResponse.getImageSensorCameraItems()));
                }
            });
            setButtonFade(mPeekInButton);
            mPeekInButton.setVisibility(getMainActivity().showPeekInButton() ? View.VISIBLE : View.GONE);

            // The button's alpha follows the permission check: the RGB of the current text colour
            // is kept and alpha is set to 255 or 127, so 0xFF3366CC becomes 0x7F3366CC when
            // disabled. Because the current colour is read on each refresh, repeated refreshes
            // overwrite the alpha rather than compounding it.
            boolean enable = hasWritePermission(1149);
            int oldColor = mPeekInButton.getCurrentTextColor();
            int newColor = Color.argb(enable ? 255 : 127, Color.red(oldColor), Color.green(oldColor), Color.blue(oldColor));
            mPeekInButton.setEnabled(enable);
            mPeekInButton.setTextColor(newColor);
        }
    }

    @Override
    public int getCardTitleResource() {
        return R.string.menu_images;
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.card_image_sensor_fragment;
    }

    @Override
    public int getContainerId() {
        return 2113929219;
    }

    @Override
    public int getContainerParentId() {
        return R.id.dashboard_card_image_sensor;
    }

    @Override
    public int getCardTypeEnum() {
        return 1;
    }

    @Override
    public int getCardTitleResource(PermissionsManager permissionsManager) {
        return getCardTitleResource();
    }

    @Override
    public Class getCardDataClass() {
        return GetImageSensorCameraListResponse.class;
    }

    /**
     * Data counts as present only for a camera-list response with at least one camera. Any other
     * response type, or an empty list, yields false.
     */
    @Override
    public <T extends BaseResponse> boolean cardHasData(T response) {
        return (response instanceof GetImageSensorCameraListResponse) && ((GetImageSensorCameraListResponse) response).getImageSensorCameraItems().size() > 0;
    }

    @Override
    protected AlarmFragment getFragmentToLaunch() {
        return new ImageSensorFragment();
    }

    /**
     * Builds a multi-choice dialog with one entry per camera, labelled by device description in
     * list order, so each selection index maps straight back to imageSensorList.
     */
    private AlarmDialogFragment createPeekInDialog(final ArrayList<ImageSensorCameraItem> imageSensorList) {
        final String[] items = new String[imageSensorList.size()];
        for (int i = 0; i < imageSensorList.size(); i++) {
            items[i] = imageSensorList.get(i).getDeviceDescription();
        }

        return new AlarmDialogFragment() {
            @Override
            protected Spannable getTitleSpannable() {
                final String title = getString(R.string.card_image_sensor_peek_in_dialog_title) + "\n" +
                        String.format(getString(R.string.peek_in_uploads_remaining_format), mRemainingUploads);
                final SpannableString spannableString = new SpannableString(title);
                // Text from character index 8 to the end is drawn at 70% size. That covers the
                // whole remaining-uploads line after the newline whenever the first line is at
                // least 7 characters long.
                spannableString.setSpan(new RelativeSizeSpan(0.7f), 8, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }

            @Override
            protected String[] getMultiChoiceItems() {
                return items;
            }

            @Override
            protected boolean[] getCheckedItems() {
                // A lone camera starts checked. With several cameras the new array's Java default
                // leaves every entry unchecked, so the user must pick, and an empty list yields an
                // empty array.
                return items.length == 1 ? new boolean[] {true} : new boolean[items.length];
            }

            @Override
            protected void initPositiveButton(final TextView button) {
                button.setText(R.string.peek_in_now);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons pass the current selection to doPeekIn, with true for the
                        // peek_in_now button and false for peek_in_next_motion.
                        doPeekIn(imageSensorList, getSelectedIndices(), true);
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(final TextView button) {
                button.setText(R.string.peek_in_next_motion);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doPeekIn(imageSensorList, getSelectedIndices(), false);
                        getDialog().dismiss();
                    }
                });
            }
        };
    }

    private AlarmDialogFragment createPeekInConfirmationDialog(final ArrayList<ImageSensorCameraItem> imageSensorList, final boolean[] checked, final boolean now) {
        // Captures the card so the confirmation button sends its requests through the card's
        // sendPeekInCommand.
        final CardImageSensorFragment cardImageSensorFragment = CardImageSensorFragment.this;
        return new AlarmDialogFragment() {
            @Override
            protected String getMessage() {
                return now ? getString(R.string.peek_in_now_confirmation) : getString(R.string.peek_in_next_motion_confirmation);
            }

            @Override
            protected void initPositiveButton(final TextView button) {
                button.setText(R.string.peek_in_dialog_confirmation_button_positive);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // checked is indexed in step with imageSensorList, so it must be at least
                        // as long. One request is queued per checked camera, with peek type 1 for
                        // now and 0 for next motion.
                        for (int i = 0; i < imageSensorList.size(); i++) {
                            if (checked[i]) {
                                cardImageSensorFragment.sendPeekInCommand(imageSensorList.get(i).getDeviceId(), now ? 1 : 0);
                            }
                        }
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(final TextView button) {
                button.setText(R.string.generic_dialog_cancel_button_negative);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });
            }
        };
    }

    private void doPeekIn(final ArrayList<ImageSensorCameraItem> imageSensorList, final boolean[] checked, final boolean now) {
        // With nothing selected, only a prompt to choose a camera appears, and no confirmation
        // follows.
        if (Utils.areAllFalse(checked)) {
            showGenericFragmentDialog(R.string.peek_in_select_at_least_one_camera);
        } else {
            showFragmentDialog(createPeekInConfirmationDialog(imageSensorList, checked, now));
        }
    }

    private void sendPeekInCommand(int deviceId, int peekType) {
        // Queues one peek request for a single device, and the result arrives later in
        // ImageSensorPeekRequestListener.
        ImageSensorPeekRequest peekRequest = new ImageSensorPeekRequest(getSelectedCustomerId(), deviceId, peekType);
        peekRequest.setListener(new ImageSensorPeekRequestListener(peekRequest));
        getApplicationInstance().getRequestProcessor().queueRequest(peekRequest);
    }

    private class ImageSensorQuotaRequestListener extends BaseMainActivityTokenRequestListener<GetImageSensorCameraListResponse> {
        public ImageSensorQuotaRequestListener(ImageSensorCameraListRequest request) {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(GetImageSensorCameraListResponse result) {
            // Caches the camera-list response and stores its upload count for the next peek-in
            // dialog title. No view is redrawn here.
            cacheResponse(result);
            mRemainingUploads = result.getRemainingImageUploads();
        }

        @Override
        protected void doRequestFinished() {
            // Do nothing
        }
    }

    private class ImageSensorPeekRequestListener extends BaseMainActivityTokenRequestListener<ImageSensorPeekResponse> {
        public ImageSensorPeekRequestListener(ImageSensorPeekRequest request) {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(ImageSensorPeekResponse result) {
            // Status 0 shows the sent toast and 2 shows the over-limit toast. Status 1, or any
            // other value, shows nothing.
            if (result.getImageSensorPeekStatus() == 0) {
                showToastFromBackground(getString(R.string.peek_in_command_was_sent));
            } else if (result.getImageSensorPeekStatus() == 1) {
                // Do nothing
            } else if (result.getImageSensorPeekStatus() == 2) {
                showToastFromBackground(R.string.peek_in_command_failed_over_upload_limit);
            }
        }

        @Override
        protected void doRequestFinished() {
            // Do nothing
        }
    }
}
