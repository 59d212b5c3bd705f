/*
 * Response holding a list of arming states and an integer panel type, both set through setters;
 * the class itself declares no getters for them.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class GetArmingStatesResponse extends BaseResponse {

    private ArrayList<ArmingStateItem> mArmingStatesList;
    private int mPanelType;

    public void setArmingStatesList(ArrayList<ArmingStateItem> armingStatesList) {
        this.mArmingStatesList = armingStatesList;
    }
    public void setPanelType(int panelType) {
        this.mPanelType = panelType;
    }

}
