/*
 * Renders the dashboard's add-cards prompt, which is shown only when none of the user's selected
 * cards can display anything. shouldRefreshCard compares the cached dashboard card settings
 * response with the last one seen and lets doRefreshCard run only when the response has changed.
 * doRefreshCard rebuilds the header item, then checks each selected card's permissions and cached
 * data to decide whether the prompt is shown. Its launch target is EditDashboardFragment.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.DashboardCardListItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardCardSettingsResponse;

import java.util.ArrayList;

public class CardAddCardsFragment extends AlarmCardFragment
{
    private LinearLayout mRoot;
    private LayoutInflater mInflater;

    /**
     * This is the last cached settings response seen by shouldRefreshCard, and doRefreshCard reads
     * its card list.
     */
    private GetDashboardCardSettingsResponse mLastResponse;

    @Override
    protected void init(View content)
    {
        mContainer.findViewById(R.id.card_progress_bar).setVisibility(View.GONE);
        mRoot = (LinearLayout)content.findViewById(R.id.card_add_cards_root);
        mInflater = LayoutInflater.from(getMainActivity());

        // Clearing it here makes the first cached response after init always count as new, so the
        // card refreshes.
        mLastResponse = null;
    }

    @Override
    protected boolean shouldRefreshCard()
    {
        boolean shouldRefresh = true;
        GetDashboardCardSettingsResponse newResponse = getCachedResponse(GetDashboardCardSettingsResponse.class);

        // With no cached response the method returns false and the stored response is kept.
        // Otherwise the first response returns true, and each later response returns false only
        // when it equals the stored one; for example, settings A then A gives true then false,
        // while A then B gives true twice. The newest response is always stored.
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
    public boolean canRefresh()
    {
        return true;
    }

    @Override
    protected void doRefreshCard()
    {
        // Both containers are cleared first so that repeated refreshes do not stack duplicate
        // items.
        mMainHeaderLayer.removeAllViews();
        mRoot.removeAllViews();

        View view = mInflater.inflate(R.layout.card_add_cards_item, mMainHeaderLayer, false);
        TextView icon = (TextView)view.findViewById(R.id.card_icon);
        icon.setTextColor(getApplicationInstance().getBrandingColor());
        setGlyph(icon,(char) 0xf013);

        mMainHeaderLayer.addView(view);
        // The header layer height is reset to wrap content so that it fits the inflated item.
        mMainHeaderLayer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        TextView description = (TextView)view.findViewById(R.id.card_text);
        description.setText(getResources().getString(R.string.add_cards_title));

        boolean shouldShowAddCardsCard = true;

        ArrayList<DashboardCardListItem> cardsList = mLastResponse.getDashboardCardSettingsList();

        // The prompt stays shown only if every listed card is unselected, fails its permission
        // check, or has no cached data. The first card that passes all three tests hides the
        // prompt and ends the loop. One selected, permitted card with cached data hides it, while
        // an empty list leaves it shown.
        for (DashboardCardListItem card : cardsList)
        {
            ReorderableCard reorderableCard = getMainActivity().getDashboardCardFragment(card.getCardType());
            if (card.isSelected() &&
                    getPermissionsCheckerForCardType(card.getCardType()) &&
                    reorderableCard.cardHasData(getCachedResponse(reorderableCard.getCardDataClass())))
            {
                shouldShowAddCardsCard = false;
                break;
            }
        }

        toggleCard(shouldShowAddCardsCard);
    }

    @Override
    public int getCardTitleResource()
    {
        return R.string.add_cards_title;
    }

    @Override
    protected int getContentLayoutResource()
    {
        return R.layout.card_add_cards_fragment;
    }

    @Override
    public int getContainerId()
    {
        // This fixed container id is returned unchanged, and each card class returns a different
        // one.
        return 2113929227;
    }

    @Override
    public int getContainerParentId()
    {
        return R.id.dashboard_card_add_cards;
    }

    @Override
    protected AlarmFragment getFragmentToLaunch()
    {
        return new EditDashboardFragment();
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new NoPermissionsChecker();
    }
}
