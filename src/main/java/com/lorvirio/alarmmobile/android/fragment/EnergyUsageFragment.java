/*
 * Shows a power-usage graph for one chosen meter. It fetches the customer's meter list, fills a
 * spinner with it, and loads a graph image for the selected meter over a day, week or month that
 * ends at the next full hour. onStart fills the spinner from any cached meter list, then queues a
 * fresh request. Three triggers lead to requestGraph: a period tab, a spinner selection and the
 * view's first measure pass. mLastGraphKey lets a repeated trigger with the same meter, range and
 * size return without a second download. The meter index and the period survive recreation through
 * the saved-state bundle.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.EnergyConsumptionPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.view.EnergyUsageView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetPowerMeterListRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetPowerMeterListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.MeterListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Energy usage: the power meters of the unit (GetPowerMeterListRequest) in a drop-down, and the
 * usage graph of the selected meter with its legend (EnergyUsageView), for the last day, week or
 * month. The graph is loaded by the application's EnergyUsageImageDownloader, at the size the view
 * was measured at.
 */
public class EnergyUsageFragment extends AlarmFragment
{
    /**
     * These values double as indexes into mPeriodTabs, which is built in day, week, month order.
     * Each tab click stores its own loop index in mPeriod, so the constants and the array order
     * must match.
     */
    private static final int PERIOD_DAY = 0;
    private static final int PERIOD_WEEK = 1;
    private static final int PERIOD_MONTH = 2;

    private Spinner mMeterSpinner;
    private ArrayAdapter<MeterListItem> mMeterAdapter;
    /**
     * Backing list given to mMeterAdapter. setMeterList clears and refills it in place, so the
     * adapter always reads this same instance once notifyDataSetChanged is called.
     */
    private ArrayList<MeterListItem> mMeters;
    private EnergyUsageView mEnergyUsageView;
    private TextView mEmptyText;
    private TextView[] mPeriodTabs;

    /**
     * Position in mMeters. After a restore or a shorter new list it can be past the end, so
     * setMeterList resets it to 0 and requestGraph also clamps it.
     */
    private int mSelectedMeterIndex;
    private int mPeriod = PERIOD_DAY;

    // The graph last asked for, so the same graph is not asked for again on every measure pass
    private String mLastGraphKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.energy_usage_fragment, container, false);

        mMeterSpinner = (Spinner) view.findViewById(R.id.energy_usage_meter_spinner);
        mEnergyUsageView = (EnergyUsageView) view.findViewById(R.id.energy_usage_view);
        mEmptyText = (TextView) view.findViewById(R.id.energy_usage_empty_text);

        mPeriodTabs = new TextView[] {
                (TextView) view.findViewById(R.id.energy_usage_period_day),
                (TextView) view.findViewById(R.id.energy_usage_period_week),
                (TextView) view.findViewById(R.id.energy_usage_period_month)
        };

        // Restores the tab and meter choice. The meter index only takes effect once a meter list
        // arrives and setMeterList applies it.
        if (savedInstanceState != null)
        {
            mSelectedMeterIndex = savedInstanceState.getInt("SELECTED_METER_INDEX", 0);
            mPeriod = savedInstanceState.getInt("PERIOD", PERIOD_DAY);
        }

        for (int i = 0; i < mPeriodTabs.length; i++)
        {
            final int period = i;
            setButtonDim(mPeriodTabs[i]);
            mPeriodTabs[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tab i stores i, so the day, week and month tabs select PERIOD_DAY,
                    // PERIOD_WEEK and PERIOD_MONTH.
                    mPeriod = period;
                    updatePeriodTabs();
                    requestGraph();
                }
            });
        }
        // Colors the restored or default period before any click.
        updatePeriodTabs();

        mMeters = new ArrayList<MeterListItem>();
        mMeterAdapter = new ArrayAdapter<MeterListItem>(getMainActivity(), android.R.layout.simple_spinner_item, mMeters);
        mMeterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMeterSpinner.setAdapter(mMeterAdapter);

        mMeterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
            {
                // This also fires when setMeterList calls setSelection. The key check in
                // requestGraph then drops the repeated request.
                mSelectedMeterIndex = position;
                requestGraph();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // the selection stays
            }
        });

        // The graph size is only known once the view has been measured.
        mEnergyUsageView.setOnMeasureListener(new EnergyUsageView.OnMeasureListener()
        {
            @Override
            public void onMeasureListenerEvent()
            {
                // Only acts while no graph key is recorded. A refresh clears the key, and an early
                // return from requestGraph (zero size, no meters) leaves it unset. Later measure
                // passes after a successful request do nothing.
                if (mLastGraphKey == null)
                {
                    requestGraph();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A cached list fills the spinner at once; the request from doRefresh replaces it when the
        // reply comes back.
        GetPowerMeterListResponse cachedResponse = getCachedResponse(GetPowerMeterListResponse.class);
        if (cachedResponse != null)
        {
            setMeterList(cachedResponse);
        }

        doRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt("SELECTED_METER_INDEX", mSelectedMeterIndex);
        outState.putInt("PERIOD", mPeriod);
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new EnergyConsumptionPermissionsChecker();
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.menu_energy;
    }

    /**
     * Asks for the meter list again; the graph of the selection follows.
     */
    @Override
    public void doRefresh()
    {
        // -1 means no customer is selected, and then no request is queued.
        int customerId = getSelectedCustomerId();

        // The graph is asked for again once the meter list is back.
        mLastGraphKey = null;

        if (customerId != -1)
        {
            GetPowerMeterListRequest request = new GetPowerMeterListRequest(customerId);
            request.setListener(new GetPowerMeterListRequestListener(request));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    private void setMeterList(GetPowerMeterListResponse response)
    {
        mMeters.clear();
        if (response.getMeterList() != null)
        {
            mMeters.addAll(response.getMeterList());
        }
        mMeterAdapter.notifyDataSetChanged();

        // With no meters, the empty text replaces both the graph and the spinner, and no graph is
        // requested.
        mEmptyText.setVisibility(mMeters.isEmpty() ? View.VISIBLE : View.GONE);
        mEnergyUsageView.setVisibility(mMeters.isEmpty() ? View.GONE : View.VISIBLE);
        mMeterSpinner.setVisibility(mMeters.isEmpty() ? View.GONE : View.VISIBLE);

        if (!mMeters.isEmpty())
        {
            // Example: a saved index of 3 with a new two-meter list falls back to meter 0.
            if (mSelectedMeterIndex >= mMeters.size())
            {
                mSelectedMeterIndex = 0;
            }
            mMeterSpinner.setSelection(mSelectedMeterIndex);
            requestGraph();
        }
    }

    private void updatePeriodTabs()
    {
        int selectedColor = getApplicationInstance().getBrandingColor();
        int color = getColor(R.color.card_text_color);

        for (int i = 0; i < mPeriodTabs.length; i++)
        {
            // The selected tab is marked selected and gets the branding color; the others get the
            // card text color.
            mPeriodTabs[i].setSelected(i == mPeriod);
            mPeriodTabs[i].setTextColor(i == mPeriod ? selectedColor : color);
        }
    }

    /**
     * Asks for the graph of the selected meter and period, at the measured size of the view.
     */
    private void requestGraph()
    {
        int customerId = getSelectedCustomerId();
        int width = mEnergyUsageView.getMeasuredWidth();
        int height = mEnergyUsageView.getMeasuredHeight();

        // Before layout the measured size is 0, so the request waits for the measure listener to
        // call again.
        if (customerId == -1 || mMeters.isEmpty() || width <= 0 || height <= 0)
        {
            return;
        }

        // The clamp keeps get() in range even when the index was not reset. Example: index 4 with
        // 3 meters takes meter 2.
        MeterListItem meter = mMeters.get(Math.min(mSelectedMeterIndex, mMeters.size() - 1));

        // The period ends at the next full hour, so a graph asked for again within the hour comes
        // from the downloader's cache.
        Calendar end = Calendar.getInstance();
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        // Example: at 14:37:12 the fields become 14:00:00.000 and then 15:00. A call at 14:59
        // gives the same end, so the key matches.
        end.add(Calendar.HOUR_OF_DAY, 1);

        Calendar start = (Calendar) end.clone();
        // The start is counted back from that end: one day, seven days or one calendar month. For
        // the month, Calendar clamps the day of month when the earlier month is shorter. Any
        // unknown period value falls to the day range.
        switch (mPeriod)
        {
            case PERIOD_WEEK:
                start.add(Calendar.DAY_OF_YEAR, -7);
                break;
            case PERIOD_MONTH:
                start.add(Calendar.MONTH, -1);
                break;
            case PERIOD_DAY:
            default:
                start.add(Calendar.DAY_OF_YEAR, -1);
                break;
        }

        // Times are formatted in the default zone with no offset, and with Locale.US so the digits
        // are ASCII. The zone ID travels separately in the download call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        String startText = format.format(start.getTime());
        String endText = format.format(end.getTime());

        // The key joins the meter id, the range and the pixel size. Example: meter 12 at 600x400
        // gives 12_<start>_<end>_600x400. A change in any one part makes a new request.
        String graphKey = meter.getMeterId() + "_" + startText + "_" + endText + "_" + width + "x" + height;
        if (graphKey.equals(mLastGraphKey))
        {
            return;
        }
        mLastGraphKey = graphKey;

        getApplicationInstance().getEnergyUsageImageDownloader().displayEnergyUsageImage(getMainActivity(), customerId,
                meter.getMeterId(), height, width, TimeZone.getDefault().getID(), startText, endText, null,
                mEnergyUsageView);
    }

    private class GetPowerMeterListRequestListener extends BaseMainActivityTokenRequestListener<GetPowerMeterListResponse>
    {
        public GetPowerMeterListRequestListener(GetPowerMeterListRequest request)
        {
            super(EnergyUsageFragment.this.getApplicationInstance(), EnergyUsageFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(final GetPowerMeterListResponse response)
        {
            // The list is cached first, so the next onStart can show it straight away.
            // setMeterList touches views, so it runs on the UI thread.
            EnergyUsageFragment.this.cacheResponse(response);

            EnergyUsageFragment.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setMeterList(response);
                }
            });
        }

        @Override
        protected void doRequestFinished()
        {
            // nothing to reset
        }
    }
}
