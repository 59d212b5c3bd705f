/*
 * Opens a server-supplied help page for one settings page of one thermostat. The thermostat id and
 * settings page id come from the fragment arguments in onCreateView. onStart follows it and queues
 * a GetWebViewUrlRequest with both ids, and the listener loads the returned URL on the UI thread
 * and hides the progress indicator. On finish the cached thermostat entry is marked as set up, and
 * back always closes the fragment.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.TwitterPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.AlarmWebViewClient;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetWebViewUrlRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetWebViewUrlResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatItem;

import java.util.logging.Logger;

public class WebViewThermostatSettingsHelpFragment extends AlarmWebViewFragment {
   private static final Logger log = Logger.getLogger(WebViewTwitterFragment.class.getCanonicalName());

   private int mThermostatId;
   /**
    * Set from "SETTINGS_PAGE_ID"; like mThermostatId, it stays 0 when the fragment has no
    * arguments.
    */
   private int mSettingsPage;

   @SuppressLint("SetJavaScriptEnabled")
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      View view = super.onCreateView(inflater, parent, savedInstanceState);

      mWebView.requestFocusFromTouch();

      Bundle args = getArguments();
      if (args != null) {
         mThermostatId = args.getInt("THERMOSTAT_ID");
         // A missing key yields 0 from Bundle.getInt rather than failing.
         mSettingsPage = args.getInt("SETTINGS_PAGE_ID");
      }

      return view;
   }

   @Override
   public void onStart() {
      super.onStart();
      doRefresh();
   }

   @Override
   public int getMenuTitleResource() {
      // Supplies a menu title rather than a page title; hasTitle returns false.
      return R.string.menu_thermostats;
   }

   @Override
   protected boolean allowsJavascript() {
      return true;
   }

   @Override
   public PermissionsChecker getPermissionsChecker() {
      return new TwitterPermissionsChecker();
   }

   @Override
   public boolean hasTitle() {
      return false;
   }

   @Override
   public void finish() {
      // Looks up the entry by mThermostatId in the cached list and clears its needs-setup flag;
      // with no cached list, nothing changes.
      GetThermostatsListResponse thermostatsResponse = getCachedResponse(GetThermostatsListResponse.class);
      if (thermostatsResponse != null) {
         ThermostatItem thermostat = thermostatsResponse.getThermostatsMap().get(mThermostatId);
         thermostat.setNeedsSetup(false);
      }
      super.finish();
   }

   @Override
   public void doRefresh() {
      // 13: thermostat settings help page
      GetWebViewUrlRequest request = new GetWebViewUrlRequest(getSelectedCustomerId(), 13, mThermostatId, mSettingsPage);
      GetWebViewUrlRequestListener requestListener = new GetWebViewUrlRequestListener(request);
      request.setListener(requestListener);
      getApplicationInstance().getRequestProcessor().queueRequest(request);
   }

   @Override
   public boolean handleBackButton() {
      // Every back press closes the fragment and is reported as handled.
      finishFragment();
      return true;
   }

   @Override
   protected AlarmWebViewClient getWebViewClient() {
      return new AlarmWebViewClient(this, mProgressBar);
   }

   @Override
   public boolean canRefresh() {
      return true;
   }



   private class GetWebViewUrlRequestListener extends BaseMainActivityTokenRequestListener<GetWebViewUrlResponse> {
      public GetWebViewUrlRequestListener(GetWebViewUrlRequest request) {
         super(getApplicationInstance(), getMainActivity(), request);
      }

      @Override
      protected void notifyTokenValid(GetWebViewUrlResponse response) {
         final String url = response.getWebViewUrl();
         log.fine("Browsing to URL=" + url);
         WebViewThermostatSettingsHelpFragment.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               setCookies(url);
               mWebView.loadUrl(url);
               // Hidden once the load starts, not when the page has finished loading.
               hideProgressIndicator();
            }
         });
      }

      @Override
      protected void doRequestFinished() {
         // Do nothing.
      }
   }
}
