/*
 * Shows a static energy dashboard card with a glyph and a tap that opens EnergyUsageFragment. The
 * card carries no data of its own: cardHasData always returns true and every refresh is allowed.
 * Its only dynamic behaviour is therefore hiding itself when shouldShowCard rejects it. It reports
 * an energy consumption permissions checker.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.view.View;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.EnergyConsumptionPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;

public class CardEnergyFragment extends AlarmCardFragment implements ReorderableCard
{
    @Override
    public int getCardTypeEnum()
    {
        return 6;
    }

    @Override
    public int getCardTitleResource(PermissionsManager permissionsManager)
    {
        return getCardTitleResource();
    }

    @Override
    public Class getCardDataClass()
    {
        return GetDashboardResponse.class;
    }

    @Override
    public <T extends BaseResponse> boolean cardHasData(T response)
    {
        // The response is ignored, so in CardAddCardsFragment's check this card counts as having
        // data whenever it is selected and permitted.
        return true;
    }

    @Override
    protected void init(View content)
    {
        TextView energyGlyph = (TextView)content.findViewById(R.id.card_energy_glyph);
        // The glyph takes the branding colour only when a custom one is set, and otherwise keeps
        // the colour from the layout.
        if (getApplicationInstance().hasCustomBrandingColor())
        {
            energyGlyph.setTextColor(getApplicationInstance().getBrandingColor());
        }
        setGlyph(energyGlyph, (char) 0xe62f);


        content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getFragmentToLaunch builds a new EnergyUsageFragment on every tap.
                startNewFragment(getFragmentToLaunch(), true);
            }
        });
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new EnergyConsumptionPermissionsChecker();
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    @Override
    protected boolean shouldRefreshCard()
    {
        // Always returning true means every refresh pass runs doRefreshCard.
        return true;
    }

    @Override
    protected void doRefreshCard()
    {
        // This method only ever hides the card and never calls toggleCard(true).
        if (!shouldShowCard(this)) toggleCard(false);
    }

    @Override
    public int getCardTitleResource()
    {
        return R.string.energy_card_title;
    }

    @Override
    protected int getContentLayoutResource()
    {
        return R.layout.card_energy_fragment;
    }

    @Override
    public int getContainerId()
    {
        return 2113929224;
    }

    @Override
    public int getContainerParentId()
    {
        return R.id.dashboard_card_energy;
    }

    @Override
    protected AlarmFragment getFragmentToLaunch()
    {
        return new EnergyUsageFragment();
    }
}
