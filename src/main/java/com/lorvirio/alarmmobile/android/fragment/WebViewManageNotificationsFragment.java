/*
 * Loads a server-supplied page into the inherited WebView. onStart queues a GetWebViewUrlRequest
 * for the selected customer, and the listener loads the returned URL on the UI thread. Back
 * presses are steered by the current URL: they walk back through WebView history until the page
 * with "main=1" is reached, where the fragment closes.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirio.alarmmobile.android.permission.GCMPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.AlarmWebViewClient;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetWebViewUrlRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetWebViewUrlResponse;

import java.util.logging.Logger;

public class WebViewManageNotificationsFragment extends AlarmWebViewFragment {
   private static final Logger log = Logger.getLogger(WebViewManageNotificationsFragment.class.getCanonicalName());


   @SuppressLint("SetJavaScriptEnabled")
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      View view = super.onCreateView(inflater, parent, savedInstanceState);

      // Gives the WebView focus so the loaded page can take touch and key input straight away.
      mWebView.requestFocusFromTouch();

      return view;
   }

   @Override
   public void onStart() {
      super.onStart();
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
      return new GCMPermissionsChecker();
   }

   @Override
   public boolean hasTitle() {
      return false;
   }

   @Override
   public int getTitleResource() { return R.string.menu_push;  }

   @Override
   public boolean handleBackButton() {
      // A null URL, or one containing "main=1", finishes the fragment; for example "...?main=1"
      // closes it, while "...?tab=2" with history behind it goes back one page.
      if (mWebView.getUrl() != null && !mWebView.getUrl().contains("main=1")) {
         if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
         }
         // Nothing is left in history, so the press is left unhandled for the caller.
         return false;
      }
      else {
         finishFragment();
         return true;
      }
   }


   @Override
   public void doRefresh() {
      // 7: manage notifications page
      GetWebViewUrlRequest request = new GetWebViewUrlRequest(getSelectedCustomerId(), 7);
      // The request holds its listener and the listener holds the fragment, so the response
      // reaches this instance.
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
         // Posting to the UI thread keeps setCookies and loadUrl off whatever thread delivered the
         // response.
         WebViewManageNotificationsFragment.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               setCookies(url);
               mWebView.loadUrl(url);
            }
         });
      }

      /**
       * No extra work is needed on completion, since the page load is already started in
       * notifyTokenValid.
       */
      @Override
      protected void doRequestFinished() {
         // Do nothing.
      }
   }
}
