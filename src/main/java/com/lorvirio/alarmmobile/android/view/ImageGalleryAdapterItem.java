/*
 * An event-history adapter item for the image gallery. It hands the base class the event date
 * formatted by StringUtils, and it keeps the activity and customer id for whoever binds the item.
 */
package com.lorvirio.alarmmobile.android.view;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.response.EventHistoryItem;

public class ImageGalleryAdapterItem extends BaseEventHistoryAdapterItem
{
    private MainActivity mActivity;
    private int mCustomerId;

    public ImageGalleryAdapterItem(EventHistoryItem eventHistoryItem, MainActivity activity, int customerId)
    {
        // Needs a parsed event date, whose millisecond value is passed to the formatter.
        super(eventHistoryItem, StringUtils.getImageSensorGalleryDateFormatted(activity, eventHistoryItem.getEventDateParsed().getTime()));
        mActivity = activity;
        mCustomerId = customerId;
    }

    public MainActivity getActivity()
    {
        return mActivity;
    }

    public int getCustomerId()
    {
        return mCustomerId;
    }
}
