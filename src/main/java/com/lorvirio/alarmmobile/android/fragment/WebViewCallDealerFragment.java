/*
 * Loads a page whose URL comes from the server. Each onStart queues a GetWebViewUrlRequest for the
 * selected customer. When the response arrives with a valid token, the nested listener loads the
 * returned URL into the inherited WebView on the UI thread. No navigation state is kept here, so
 * every start fetches a fresh URL.
 */
package com.lorvirio.alarmmobile.android.fragment;

import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.AlarmWebViewClient;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetWebViewUrlRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetWebViewUrlResponse;

import java.util.logging.Logger;

public class WebViewCallDealerFragment extends AlarmWebViewFragment {
   private static final Logger log = Logger.getLogger(WebViewCallDealerFragment.class.getCanonicalName());


   @Override
   public void onStart() {
      super.onStart();
      // Runs on every start, including a return from the background, so the URL is always fetched
      // again.
      doRefresh();
   }


   @Override
   protected AlarmWebViewClient getWebViewClient() {
      return new AlarmWebViewClient(this, mProgressBar);
   }

   @Override
   protected boolean allowsJavascript() {
      return true;
   }

   @Override
   public PermissionsChecker getPermissionsChecker() {
      return new NoPermissionsChecker();
   }

   @Override
   public boolean hasTitle() {
      return true;
   }

   @Override
   public int getTitleResource() { return R.string.menu_support;  }

   @Override
   public void doRefresh() {
      // 3: installer contact page
      GetWebViewUrlRequest request = new GetWebViewUrlRequest(getSelectedCustomerId(), 3);
      // The listener is built around the request and then attached to it, so the response is
      // routed back to this fragment instance.
      GetWebViewUrlRequestListener requestListener = new GetWebViewUrlRequestListener(request);
      request.setListener(requestListener);
      getApplicationInstance().getRequestProcessor().queueRequest(request);
   }


   private class GetWebViewUrlRequestListener extends BaseMainActivityTokenRequestListener<GetWebViewUrlResponse> {
      public GetWebViewUrlRequestListener(GetWebViewUrlRequest request) {
         super(getApplicationInstance(), getMainActivity(), request);
      }

      @Override
      protected void notifyTokenValid(GetWebViewUrlResponse response) {
         final String url = response.getWebViewUrl();
         log.fine("Browsing to URL=" + url);

         // WebView calls are posted to the UI thread, whichever thread delivers the response.
         WebViewCallDealerFragment.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // Called before loadUrl so that it takes effect for the first request to that URL.
               setCookies(url);
               mWebView.loadUrl(url);
            }
         });
      }

      @Override
      protected void doRequestFinished() {
         // Do nothing.
      }
   }
}
