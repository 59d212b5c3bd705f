/*
 * Shows the sensor activity of one day for the selected customer, where the day is an offset back
 * from today. onCreateView wires the views and the day buttons, and onStart reuses the cached
 * response only when it was cached for the same offset; otherwise it calls doRefresh. doRefresh
 * queues a WellnessActivityRequest whose listener remembers the offset it was made for. The
 * listener drops answers for a day no longer shown, and caches and renders the rest on the UI
 * thread. mDayOffset and mCachedDayOffset are kept across recreation through the saved instance
 * state.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.WellnessPermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.WellnessActivityRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetWellnessActivityResponse;
import com.lorvirio.alarmmobile.android.webservice.response.WellnessActivityItem;
import com.lorvirio.alarmmobile.android.webservice.response.WellnessSensorActivityItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Sensor activity details of one day, opened from the wellness screen. Each sensor shows its name,
 * location, and the times of its open/close events and of its notification events. The previous
 * and next buttons move one day; the next button is hidden on today.
 */
public class WellnessActivityFragment extends AlarmFragment
{
    /**
     * Kept from onCreateView so setActivityList can inflate one row per sensor later.
     */
    private LayoutInflater mInflater;
    private LinearLayout mActivityList;
    private TextView mDateText;
    private TextView mNextDayButton;
    private TextView mNoDataText;
    private ProgressBar mLoadingProgressBar;

    // 0 is today, 1 yesterday, ...
    private int mDayOffset;
    // Day offset of the cached response, -1 when none of this fragment is cached
    private int mCachedDayOffset = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Not attached here; the fragment's container receives the returned view.
        View view = inflater.inflate(R.layout.wellness_activity_fragment, container, false);

        mInflater = inflater;
        mActivityList = (LinearLayout) view.findViewById(R.id.wellness_activity_list);
        mDateText = (TextView) view.findViewById(R.id.wellness_activity_date);
        mNoDataText = (TextView) view.findViewById(R.id.wellness_activity_no_data);
        mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.wellness_activity_loading);
        TextView prevDayButton = (TextView) view.findViewById(R.id.wellness_activity_prev_day);
        mNextDayButton = (TextView) view.findViewById(R.id.wellness_activity_next_day);

        setGlyph(prevDayButton, '\ue65e');
        setGlyph(mNextDayButton, '\ue601');
        setButtonDim(prevDayButton);
        setButtonDim(mNextDayButton);

        // Restores the day shown and the day of the cached response, so onStart after recreation
        // can still tell whether the cache matches; the defaults equal the fields' initial values.
        if (savedInstanceState != null)
        {
            mDayOffset = savedInstanceState.getInt("DAY_OFFSET", 0);
            mCachedDayOffset = savedInstanceState.getInt("CACHED_DAY_OFFSET", -1);
        }

        prevDayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // There is no lower limit on the date: each click moves one day further back, e.g.
                // offset 1 ("yesterday") becomes 2 and shows a formatted date.
                ++mDayOffset;
                doRefresh();
            }
        });

        mNextDayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Keeps the offset at 0 or above, so no future day is ever requested.
                if (mDayOffset > 0)
                {
                    --mDayOffset;
                    doRefresh();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The wellness screen clears the cached response before opening this one, so a cached
        // response here belongs to this fragment's day.
        GetWellnessActivityResponse cachedResponse = getCachedResponse(GetWellnessActivityResponse.class);
        // The offset check keeps a response cached for another day from being shown, e.g. one
        // cached at offset 0 while the restored offset is 2.
        if (cachedResponse != null && mCachedDayOffset == mDayOffset)
        {
            showDay();
            setActivityList(cachedResponse);
        }
        else
        {
            doRefresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Keys must match the ones read back in onCreateView.
        outState.putInt("DAY_OFFSET", mDayOffset);
        outState.putInt("CACHED_DAY_OFFSET", mCachedDayOffset);
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new WellnessPermissionsChecker();
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.wellness_activity_title;
    }

    @Override
    public int getMenuTitleResource()
    {
        return R.string.menu_wellness;
    }

    /**
     * Asks for the activity of the day shown.
     */
    @Override
    public void doRefresh()
    {
        // With no selected customer (-1) only the date label and next button update; the list is
        // left as it was and nothing is requested.
        int customerId = getSelectedCustomerId();

        showDay();

        if (customerId != -1)
        {
            // Old rows and the no-data text are cleared and the spinner is shown until the
            // listener's doRequestFinished hides it.
            mActivityList.removeAllViews();
            mNoDataText.setVisibility(View.GONE);
            mLoadingProgressBar.setVisibility(View.VISIBLE);

            WellnessActivityRequest request = new WellnessActivityRequest(customerId, getRequestedDate());
            // The offset is copied now, so the listener can later recognise an answer for a day
            // the user has already left.
            request.setListener(new WellnessActivityRequestListener(request, mDayOffset));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    /**
     * The start of the day shown, in the device's time zone.
     */
    private Date getRequestedDate()
    {
        Calendar calendar = Calendar.getInstance();
        // Moves back whole days from now, then truncates to midnight; e.g. offset 2 at 15:30 gives
        // two days earlier at 00:00:00.000. Adding to DAY_OF_YEAR also rolls across a year
        // boundary.
        calendar.add(Calendar.DAY_OF_YEAR, -mDayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    private void showDay()
    {
        if (mDayOffset == 0)
        {
            mDateText.setText(R.string.wellness_activity_today);
        }
        else if (mDayOffset == 1)
        {
            mDateText.setText(R.string.yesterday);
        }
        else
        {
            // Older days show the requested date in the medium date format of the user's locale.
            mDateText.setText(DateFormat.getMediumDateFormat(getMainActivity()).format(getRequestedDate()));
        }

        // INVISIBLE rather than GONE keeps the button's space, so the header does not shift when
        // moving to today.
        mNextDayButton.setVisibility(mDayOffset > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Touches views, so it runs on the UI thread: directly from onStart or posted by the request
     * listener.
     */
    private void setActivityList(GetWellnessActivityResponse response)
    {
        // The spinner is hidden here even when the answer has no items.
        mLoadingProgressBar.setVisibility(View.GONE);
        mActivityList.removeAllViews();

        ArrayList<WellnessActivityItem> items = response.getActivityList();

        if (items == null || items.isEmpty())
        {
            mNoDataText.setVisibility(View.VISIBLE);
            return;
        }

        mNoDataText.setVisibility(View.GONE);

        for (WellnessActivityItem item : items)
        {
            // Inflated with the list as parent to get its layout params, but attached only by
            // addView below.
            View row = mInflater.inflate(R.layout.wellness_activity_fragment_row, mActivityList, false);

            ((TextView) row.findViewById(R.id.wellness_activity_row_name)).setText(item.getSensorName());
            ((TextView) row.findViewById(R.id.wellness_activity_row_location)).setText(item.getSensorLocation());
            ((TextView) row.findViewById(R.id.wellness_activity_row_open_close)).setText(
                    getString(R.string.wellness_activity_open_close_events, formatTimes(item.getOpenCloseEvents())));
            ((TextView) row.findViewById(R.id.wellness_activity_row_notifications)).setText(
                    getString(R.string.wellness_activity_notification_events, formatTimes(item.getNotificationEvents())));

            mActivityList.addView(row);
        }
    }

    /**
     * The times of the events, e.g. "07:15, 12:40", or "-" for none.
     */
    private String formatTimes(ArrayList<WellnessSensorActivityItem> events)
    {
        if (events == null || events.isEmpty())
        {
            return "-";
        }

        // Follows the device's 12/24-hour setting.
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(getMainActivity());
        Calendar calendar = Calendar.getInstance();
        StringBuilder builder = new StringBuilder();

        for (WellnessSensorActivityItem event : events)
        {
            // Only hour and minute are replaced on a calendar taken at the current time; e.g.
            // minute of day 435 gives 435 / 60 = 7 and 435 % 60 = 15, printed as 07:15 on a
            // 24-hour device.
            calendar.set(Calendar.HOUR_OF_DAY, event.getMinuteOfDay() / 60);
            calendar.set(Calendar.MINUTE, event.getMinuteOfDay() % 60);

            if (builder.length() > 0)
            {
                builder.append(", ");
            }
            builder.append(timeFormat.format(calendar.getTime()));
        }

        return builder.toString();
    }

    /**
     * Carries the day offset a request was made for and compares it with the fragment's current
     * offset when the answer comes.
     */
    private class WellnessActivityRequestListener extends BaseMainActivityTokenRequestListener<GetWellnessActivityResponse>
    {
        private int mmDayOffset;

        public WellnessActivityRequestListener(WellnessActivityRequest request, int dayOffset)
        {
            super(WellnessActivityFragment.this.getApplicationInstance(), WellnessActivityFragment.this.getMainActivity(), request);
            mmDayOffset = dayOffset;
        }

        @Override
        protected void notifyTokenValid(final GetWellnessActivityResponse response)
        {
            // An answer for a day no longer shown is dropped.
            if (mmDayOffset != mDayOffset)
            {
                return;
            }

            // The offset is stored with the cached response so onStart reuses it only for that
            // day.
            WellnessActivityFragment.this.cacheResponse(response);
            mCachedDayOffset = mmDayOffset;

            // setActivityList touches views, so it is posted to the UI thread.
            WellnessActivityFragment.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setActivityList(response);
                }
            });
        }

        @Override
        protected void doRequestFinished()
        {
            // The spinner belongs to the newest request; an older day's request finishing late
            // must not hide it.
            if (mmDayOffset == mDayOffset)
            {
                WellnessActivityFragment.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mLoadingProgressBar.setVisibility(View.GONE);
                    }
                });
            }
            WellnessActivityFragment.this.hideProgressIndicator();
        }
    }
}
