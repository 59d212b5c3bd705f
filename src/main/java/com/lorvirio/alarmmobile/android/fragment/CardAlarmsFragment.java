/*
 * Lists the active alarms from the cached current-status response on a dashboard card.
 * shouldRefreshCard stores the newest cached response and allows a rebuild when nothing was stored
 * before or when the new response differs from the stored one. doRefreshCard clears both
 * containers, puts the first alarm in the header layer and the rest in mRoot, and hides the card
 * when there are no alarms. The card needs no permissions.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.AlarmItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetCurrentStatusNewResponse;

import java.util.ArrayList;

public class CardAlarmsFragment extends AlarmCardFragment
{
    private LinearLayout mRoot;
    private LayoutInflater mInflater;

    /**
     * This is the latest cached status response, which doRefreshCard reads for the alarm list.
     */
    private GetCurrentStatusNewResponse mLastResponse;

    @Override
    protected void init(View content)
    {
        mContainer.findViewById(R.id.card_progress_bar).setVisibility(View.GONE);
        mRoot = (LinearLayout)content.findViewById(R.id.card_alarms_root);
        mInflater = LayoutInflater.from(getMainActivity());

        // Clearing it here makes the first cached response after init trigger a rebuild.
        mLastResponse = null;
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new NoPermissionsChecker();
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    @Override
    protected boolean shouldRefreshCard()
    {
        boolean shouldRefresh = true;
        GetCurrentStatusNewResponse newResponse = getCachedResponse(GetCurrentStatusNewResponse.class);

        // A missing cache entry returns false and keeps the stored response, so the card keeps
        // showing the last alarms it built.
        if (newResponse == null)
        {
            shouldRefresh = false;
        }
        else
        {
            if (mLastResponse == null)
            {
                mLastResponse = newResponse;
            }
            else
            {
                if (mLastResponse.equals(newResponse))
                {
                    shouldRefresh = false;
                }

                mLastResponse = newResponse;
            }
        }

        return shouldRefresh;
    }

    @Override
    protected void doRefreshCard()
    {
        mMainHeaderLayer.removeAllViews();
        mRoot.removeAllViews();

        // This stays false when no response is stored or when the alarm list is empty, and
        // toggleCard then hides the card.
        boolean addedAlarms = false;

        if (mLastResponse != null)
        {

            ArrayList<AlarmItem> itemList = mLastResponse.getAlarmItems();
            if (itemList.size() > 0)
            {
                for (int i = 0; i < itemList.size(); ++i)
                {
                    // The condition i == 0 sends the first alarm to the header, and the full size
                    // is passed so that every row gets the same text size.
                    addAlarm(itemList.get(i), i == 0, itemList.size());
                }

                addedAlarms = true;
            }
        }

        toggleCard(addedAlarms);
    }

    private void addAlarm(AlarmItem item, boolean first, int size)
    {
        // The row is inflated without a parent, so its root layout params are not resolved against
        // either container.
        View view = mInflater.inflate(R.layout.card_alarm_item, null);
        TextView icon = (TextView)view.findViewById(R.id.card_icon);
        setGlyph(icon, (char) 0xe6e4);

        TextView description = (TextView)view.findViewById(R.id.card_text);
        description.setText(item.getAlarmDescription());
        // A single alarm uses 20sp, and any other count uses 18sp for every row. For example,
        // three alarms give one header row and two rows in mRoot, all at 18sp.
        if (size != 1)
        {
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        else
        {
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        if (first)
        {
            mMainHeaderLayer.addView(view);
        }
        else
        {
            mRoot.addView(view);
        }
    }

    @Override
    public int getCardTitleResource()
    {
        return R.string.alarms_card_title;
    }

    @Override
    protected int getContentLayoutResource()
    {
        return R.layout.card_alarms_fragment;
    }

    @Override
    public int getContainerId()
    {
        return 2113929222;
    }

    @Override
    public int getContainerParentId()
    {
        return R.id.dashboard_card_alarms;
    }

    @Override
    protected AlarmFragment getFragmentToLaunch()
    {
        return null;
    }
}
