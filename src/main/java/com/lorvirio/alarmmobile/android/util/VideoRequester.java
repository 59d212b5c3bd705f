/*
 * Base for video sources shown in an AlarmFragment. Subclasses implement start and stop and can
 * use the ImageFrameHandler to report state, refresh visibility, deliver image bytes and read the
 * selected camera. The fragment's MainActivity is captured once, at construction.
 */
package com.lorvirio.alarmmobile.android.util;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.webservice.response.CameraListItem;

public abstract class VideoRequester 
{
    public abstract void start();
    public abstract void stop();
    
    protected AlarmFragment mContext;
    protected MainActivity mActivity;
    protected ImageFrameHandler mHandler;
    
    public VideoRequester(AlarmFragment context, ImageFrameHandler handler)
    {
        mContext = context;
        mActivity = context.getMainActivity();
        mHandler = handler;
    }

    public static interface ImageFrameHandler
    {
        public void setCurrentState(int newState);
        
        public void updateLiveViewElementVisibility();
        
        public void updateImageFrame(byte[] image);
        
        public CameraListItem getSelectedCamera();
    }

}
