/*
 * Opens a server-supplied setup page for one thermostat. onCreateView reads the thermostat id from
 * the fragment arguments. onStart, which runs after it, queues a GetWebViewUrlRequest carrying
 * that id, and the listener loads the returned URL on the UI thread and hides the progress
 * indicator. When the fragment finishes, the cached thermostat list entry for that id is marked as
 * no longer needing setup. Back always closes the fragment instead of walking web history.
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

public class WebViewSetupWizardFragment extends AlarmWebViewFragment {
   private static final Logger log = Logger.getLogger(WebViewTwitterFragment.class.getCanonicalName());

   /**
    * Set from the "THERMOSTAT_ID" argument; it stays 0 when no arguments were given.
    */
   private int mThermostatId;

   @SuppressLint("SetJavaScriptEnabled")
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      View view = super.onCreateView(inflater, parent, savedInstanceState);

      mWebView.requestFocusFromTouch();

      Bundle args = getArguments();
      if (args != null) {
         // Must be read here, before onStart calls doRefresh, because the request is built from
         // this id.
         mThermostatId = args.getInt("THERMOSTAT_ID");
      }

      return view;
   }

   @Override
   public void onStart() {
      super.onStart();
      doRefresh();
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
   public int getTitleResource() { return R.string.menu_thermostats;  }

   @Override
   public void finish() {
      // Only the cached response is changed; if no list is cached, there is nothing to update and
      // finishing goes ahead.
      GetThermostatsListResponse thermostatsResponse = getCachedResponse(GetThermostatsListResponse.class);
      if (thermostatsResponse != null) {
         ThermostatItem thermostat = thermostatsResponse.getThermostatsMap().get(mThermostatId);
         thermostat.setNeedsSetup(false);
      }
      super.finish();
   }

   @Override
   public void doRefresh() {
      // 12: thermostat first setup page
      GetWebViewUrlRequest request = new GetWebViewUrlRequest(getSelectedCustomerId(), 12, mThermostatId);
      GetWebViewUrlRequestListener requestListener = new GetWebViewUrlRequestListener(request);
      request.setListener(requestListener);
      getApplicationInstance().getRequestProcessor().queueRequest(request);
   }

   @Override
   public boolean handleBackButton() {
      // Consumes every back press, so pages inside the WebView are never left by going back.
      finishFragment();
      return true;
   }

   @Override
   protected AlarmWebViewClient getWebViewClient() {
      return new AlarmWebViewClient(this, mProgressBar);
   }

   @Override
   public boolean canRefresh() {
      // Reports that this screen supports refresh; doRefresh fetches the URL again for the same
      // thermostat.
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
         WebViewSetupWizardFragment.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               setCookies(url);
               mWebView.loadUrl(url);
               // The indicator is hidden as soon as the load is started, not when the page
               // finishes loading.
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
