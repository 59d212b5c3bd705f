package com.lorvirio.alarmmobile.android;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.vivint.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        StandInServerTestSupport.start();
    }

    @Test
    public void logInShowsTheDashboardAndTheMenu() {
        MainActivity main = AppTestSupport.logInDemo();
        System.out.println("DASHBOARD: " + AppTestSupport.visibleTexts(main.findViewById(R.id.dashboard_linear_layout)));
        System.out.println("MENU: " + AppTestSupport.visibleTexts(main.findViewById(R.id.fragment_menu)));
    }
}
