/*
 * Shows a screen for a camera that is not responding, with two actions that each start a new
 * fragment through startNewFragment. One action opens VideoFragment and the other opens
 * WebViewCallDealerFragment. The screen reports a live-video permissions checker and takes its
 * title from a string resource.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirio.alarmmobile.android.permission.LiveVideoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;

public class CameraNotRespondingFragment extends AlarmFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.camera_not_responding_fragment, container, false);

        view.findViewById(R.id.camera_not_responding_live_video)
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AlarmFragment frag = new VideoFragment();
                        Bundle args = new Bundle();

                        // Setting SAVED_VIDEO_MODE to false is what distinguishes this launch from
                        // a saved-video one, and the key must match the one VideoFragment reads.
                        args.putBoolean("SAVED_VIDEO_MODE", false);
                        frag.setArguments(args);
                        startNewFragment(frag, true);
                    }
                });

        view.findViewById(R.id.camera_not_responding_contact_support)
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Each tap creates a new dealer-contact fragment instance.
                        startNewFragment(new WebViewCallDealerFragment(), true);
                    }
                });

        return view;
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        // A new checker instance is returned on every call.
        return new LiveVideoPermissionsChecker();
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.camera_not_responding_tab_text;
    }
}
