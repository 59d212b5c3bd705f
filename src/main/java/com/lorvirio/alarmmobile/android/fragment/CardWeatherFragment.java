/*
 * Shows a weather card filled from the cached GetDashboardResponse. The card is hidden when
 * shouldShowCard rejects it or when the response is missing or says weather is not loaded.
 * Otherwise doRefreshCard writes a header glyph with the selected unit description, picks an icon
 * by file name, and fills the date, high and low temperatures with a unit glyph, and the
 * description. No permissions gate the card and it supplies no fragment to launch.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.businessobject.TemperatureUnitEnum;
import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.FontCache;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;

public class CardWeatherFragment extends AlarmCardFragment implements ReorderableCard {

    /**
     * Holds the view found under card_arrow in the card container; init restyles it and
     * doRefreshCard writes the glyph and unit description into it.
     */
    private TextView mSystemName;

    @Override
    protected void init(View viewRoot) {
        // Looked up in mContainer rather than in viewRoot.
        mSystemName = (TextView) mContainer.findViewById(R.id.card_arrow);

        mSystemName.setTextColor(getResources().getColor(R.color.button_gray));
        mSystemName.setTextSize(16);
        mSystemName.setTypeface(FontCache.getFont("Roboto-Light.ttf", getActivity().getBaseContext()));

        // Starts as the glyph alone; each visible refresh replaces it with the glyph plus the unit
        // description.
        setGlyph(mSystemName, (char) 0xf041);
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new NoPermissionsChecker();
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    protected boolean shouldRefreshCard() {
        // Always true, so every refresh rereads the cached dashboard response with no change
        // detection.
        return true;
    }

    @Override
    protected void doRefreshCard() {
        if (!shouldShowCard(this)) {
            toggleCard(false);
        } else {
            GetDashboardResponse response = getCachedResponse(GetDashboardResponse.class);

            // A missing response and an unloaded-weather flag both hide the card the same way.
            if (response == null || !response.getIsWeatherLoaded()) {
                toggleCard(false);
            } else {
                toggleCard(true);

                // The text is the glyph, two spaces, then the selected unit description.
                mSystemName.setText(Character.toString((char) 0xf041) + "  " + getSelectedUnitDescription());

                ImageView icon = (ImageView) mContainer.findViewById(R.id.card_weather_image);
                String rawWeatherIcon = response.getWeatherIcon();

                // Maps the icon file name to the drawable of the same name by exact string match;
                // an unrecognized name leaves the previous image in place.
                if (rawWeatherIcon.contentEquals("sun_partly.png")) {
                    icon.setImageResource(R.drawable.sun_partly);
                } else if (rawWeatherIcon.contentEquals("cloudy_mostly.png")) {
                    icon.setImageResource(R.drawable.cloudy_mostly);
                } else if (rawWeatherIcon.contentEquals("cloudy_partly.png")) {
                    icon.setImageResource(R.drawable.cloudy_partly);
                } else if (rawWeatherIcon.contentEquals("fog.png")) {
                    icon.setImageResource(R.drawable.fog);
                } else if (rawWeatherIcon.contentEquals("freezing_wintry_precip.png")) {
                    icon.setImageResource(R.drawable.freezing_wintry_precip);
                } else if (rawWeatherIcon.contentEquals("rain_heavy.png")) {
                    icon.setImageResource(R.drawable.rain_heavy);
                } else if (rawWeatherIcon.contentEquals("rain_light.png")) {
                    icon.setImageResource(R.drawable.rain_light);
                } else if (rawWeatherIcon.contentEquals("snow_flurries.png")) {
                    icon.setImageResource(R.drawable.snow_flurries);
                } else if (rawWeatherIcon.contentEquals("snow_heavy.png")) {
                    icon.setImageResource(R.drawable.snow_heavy);
                } else if (rawWeatherIcon.contentEquals("sun.png")) {
                    icon.setImageResource(R.drawable.sun);
                } else if (rawWeatherIcon.contentEquals("temperature_cold.png")) {
                    icon.setImageResource(R.drawable.temperature_cold);
                } else if (rawWeatherIcon.contentEquals("temperature_hot.png")) {
                    icon.setImageResource(R.drawable.temperature_hot);
                } else if (rawWeatherIcon.contentEquals("tstorms.png")) {
                    icon.setImageResource(R.drawable.tstorms);
                } else if (rawWeatherIcon.contentEquals("wind_strong_blustery.png")) {
                    icon.setImageResource(R.drawable.wind_strong_blustery);
                }

                TextView date = (TextView) mContainer.findViewById(R.id.card_weather_date);
                TextView maxTemp = (TextView) mContainer.findViewById(R.id.card_weather_temperature_high);
                TextView maxTempDegrees = (TextView) mContainer.findViewById(R.id.card_weather_temperature_high_glyph);
                TextView minTemp = (TextView) mContainer.findViewById(R.id.card_weather_temperature_low);
                TextView minTempDegrees = (TextView) mContainer.findViewById(R.id.card_weather_temperature_low_glyph);
                TextView description = (TextView) mContainer.findViewById(R.id.card_weather_description);

                // One unit glyph, taken from the response's unit, serves both the high and the low
                // reading.
                char temperatureUnitGlyph = TemperatureUnitEnum.getTemperatureUnitGlyph(response.getWeatherUnit());

                // Parses the XML-formatted date string, formats its time for the card and
                // uppercases the result.
                date.setText(
                        StringUtils.getWeatherCardDateFormatted(getMainActivity(), StringUtils.parseXmlDate(response.getWeatherDate()).getTime()).toUpperCase()
                );
                // Temperatures are shorts, shown as whole numbers with no unit text beside them;
                // the unit comes from the glyph view.
                maxTemp.setText(Short.toString(response.getMaxTemp()));
                setGlyph(maxTempDegrees, temperatureUnitGlyph);
                minTemp.setText(Short.toString(response.getMinTemp()));
                setGlyph(minTempDegrees, temperatureUnitGlyph);

                description.setText(response.getWeatherDesc());
            }
        }
    }

    /**
     * Also reached through the PermissionsManager overload, which ignores its argument.
     */
    public int getCardTitleResource() {
        return R.string.weather_card_title;
    }

    @Override
    public Class getCardDataClass() {
        return GetDashboardResponse.class;
    }

    @Override
    public <T extends BaseResponse> boolean cardHasData(T response) {
        // A dashboard response counts as card data only when its weather-loaded flag is set; other
        // response types yield false.
        if (response instanceof GetDashboardResponse) {
            return ((GetDashboardResponse) response).getIsWeatherLoaded();
        } else {
            return false;
        }
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.card_weather_fragment;
    }

    @Override
    public int getContainerId() {
        return 2113929221;
    }

    @Override
    public int getContainerParentId() {
        return R.id.dashboard_card_weather;
    }

    @Override
    public int getCardTypeEnum() {
        return 5;
    }

    @Override
    public int getCardTitleResource(PermissionsManager permissionsManager) {
        return getCardTitleResource();
    }

    @Override
    protected AlarmFragment getFragmentToLaunch() {
        // Supplies no fragment to launch from this card.
        return null;
    }

}
