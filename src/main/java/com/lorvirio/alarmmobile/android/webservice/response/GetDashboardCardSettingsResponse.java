package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Dashboard card settings list, stored by reference.
 */
public class GetDashboardCardSettingsResponse extends BaseResponse {

    private ArrayList<DashboardCardListItem> mDashboardCardSettingsList;

    public ArrayList<DashboardCardListItem> getDashboardCardSettingsList() {
        return mDashboardCardSettingsList;
    }

    public void setDashboardCardSettingsList(ArrayList<DashboardCardListItem> dashboardCardListItems) {
        this.mDashboardCardSettingsList = dashboardCardListItems;
    }

    /** Compares two GetDashboardCardSettingsResponse objects */
    public boolean equals(GetDashboardCardSettingsResponse item) {
        //Check for null
        if (item == null) {
            return false;
        }
        //Check if we're checking the same object
        if (this == item) {
            return true;
        }
        //Check to see if the lists are the same size
        if (getDashboardCardSettingsList().size() != item.getDashboardCardSettingsList().size()) {
            return false;
        }
        //Compare the items
        for (int i = 0, size = getDashboardCardSettingsList().size(); i < size; i++) {
            if (!getDashboardCardSettingsList().get(i).equals(item.getDashboardCardSettingsList().get(i))) {
                return false;
            }
        }
        return true;
    }
}
