/*
 * Response holding a camera list and an SVR list, with an equality check that compares both lists
 * in order.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class GetCameraListResponse extends BaseResponse {

    private ArrayList<CameraListItem> mCameraList;
    private ArrayList<SVRListItem> mSvrList;

    public ArrayList<CameraListItem> getCameraList() {
        return mCameraList;
    }

    public void setCameraList(ArrayList<CameraListItem> cameraList) {
        mCameraList = cameraList;
    }

    public ArrayList<SVRListItem> getSvrList() {
        return mSvrList;
    }

    public void setSvrList(ArrayList<SVRListItem> svrList) {
        mSvrList = svrList;
    }

    /**
     * This overloads equals(Object), so it runs only when the argument's static type is
     * GetCameraListResponse; both lists must be non-null on both objects, or size() throws
     * NullPointerException.
     */
    public boolean equals(GetCameraListResponse item) {
        //Check for null
        if (item == null) {
            return false;
        }
        //Check if we're checking the same object
        if (this == item) {
            return true;
        }
        //Check to see if the lists are the same size
        if (getCameraList().size() != item.getCameraList().size()) {
            return false;
        }
        //Check to see if the lists are the same size
        if (getSvrList().size() != item.getSvrList().size()) {
            return false;
        }
        //Compare the items
        for (int i = 0, size = getCameraList().size(); i < size; i++) {

            CameraListItem newItem = getCameraList().get(i);
            CameraListItem oldItem = item.getCameraList().get(i);

            if (!newItem.equals(oldItem)) {
                return false;
            }
        }
        // SVR items are compared in the same positional way, once every camera matches.
        for (int i = 0, size = getSvrList().size(); i < size; i++) {
            SVRListItem newItem = getSvrList().get(i);
            SVRListItem oldItem = item.getSvrList().get(i);

            if (!newItem.equals(oldItem)) {
                return false;
            }
        }
        return true;
    }
}
