/*
 * Shows a server-supplied page inside a pull-to-refresh container. onCreateView inflates its own
 * layout and puts the WebView and progress bar into a scrollable content view wrapped by a
 * PullToRefreshPseudoScrollView, which starts in the refreshing state. onStart queues a
 * GetWebViewUrlRequest, and the listener loads the returned URL on the UI thread, ends the refresh
 * and hides the progress indicator. A WebChromeClient also hides the bar once loading reaches 100.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.TwitterPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.AlarmWebViewClient;
import com.lorvirio.alarmmobile.android.view.AlarmWebView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshPseudoScrollView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetWebViewUrlRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetWebViewUrlResponse;

import java.util.logging.Logger;

public class WebViewTwitterFragment extends AlarmWebViewFragment {
   private static final Logger log = Logger.getLogger(WebViewTwitterFragment.class.getCanonicalName());

   /**
    * Wrapper returned by getRefreshableView; the request listener ends its refreshing state.
    */
   protected PullToRefreshPseudoScrollView mScrollView;
   protected RelativeLayout mScrollViewContent;


   @SuppressLint("SetJavaScriptEnabled")
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      // The superclass view is discarded, but the call still runs for its setup, and mWebView and
      // mProgressBar are reassigned below.
      super.onCreateView(inflater, parent, savedInstanceState);

      View view = inflater.inflate(R.layout.alarm_twitter_webview, parent, false);

      // The content is inflated without a parent and then attached by setChild below.
      mScrollViewContent = (RelativeLayout) inflater.inflate(R.layout.alarm_webview_scrollable_content, null, false);
      // From here on, mWebView and mProgressBar point at views inside the new content, so every
      // later call uses these.
      mWebView           = (AlarmWebView) mScrollViewContent.findViewById(R.id.web_view);
      mProgressBar       = (ProgressBar) mScrollViewContent.findViewById(R.id.web_view_progress_bar);
      mScrollView        = (PullToRefreshPseudoScrollView) view.findViewById(R.id.web_scroll_view);

      // getWebViewClient reads mProgressBar, so it must run after the reassignment above to pick
      // up the new bar.
      mWebView.setWebViewClient(getWebViewClient());
      // Enables JavaScript
      mWebView.getSettings().setJavaScriptEnabled(allowsJavascript());

      mScrollView.setChild(mScrollViewContent);
      // Shows the refreshing state at once; it stays until the listener calls refreshFinished.
      mScrollView.setRefreshing();

      mWebView.setWebChromeClient(new WebChromeClient() {
         @Override
         public void onProgressChanged(WebView view, int progress) {
            // Progress runs from 0 to 100, and only the final value hides the bar.
            if (progress == 100) {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     mProgressBar.setVisibility(View.INVISIBLE);
                  }
               });
            }
         }
      });
      // Gives the WebView focus so the page takes input straight away.
      mWebView.requestFocusFromTouch();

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
   public int getTitleResource() { return R.string.menu_twitter;  }

   @Override
   public void doRefresh() {
      // 10: twitter page
      GetWebViewUrlRequest request = new GetWebViewUrlRequest(getSelectedCustomerId(), 10);
      GetWebViewUrlRequestListener requestListener = new GetWebViewUrlRequestListener(request);
      request.setListener(requestListener);
      getApplicationInstance().getRequestProcessor().queueRequest(request);
   }

   @Override
   public boolean handleBackButton() {
      // Consumes every back press by closing the fragment, without using WebView history.
      finishFragment();
      return true;
   }

   @Override
   public PullToRefreshView getRefreshableView() {
      return mScrollView;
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
         WebViewTwitterFragment.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               setCookies(url);
               mWebView.loadUrl(url);
               // Ends the refreshing state set in onCreateView, once the load has been started.
               WebViewTwitterFragment.this.mScrollView.refreshFinished();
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
