/*
 * Shows an about page by POSTing the session token and selected customer id to a fixed URL. It
 * also tracks which page the WebView is on, so that refresh and back can act on it. onCreateView
 * builds the form body and sends the first POST, and the client's onPageStarted keeps mCurrentUrl
 * in step with every navigation. refreshWebView and handleBackButton read that URL to choose
 * between re-posting the base page, reloading, or passing the press on.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorvirio.alarmmobile.android.AlarmMobileSettings;
import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.AlarmWebViewClient;
import com.lorvirio.alarmmobile.android.vivint.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Logger;

public class WebViewAboutFragment extends AlarmWebViewFragment {
   private static final Logger log = Logger.getLogger(WebViewAboutFragment.class.getCanonicalName());
   /**
    * Form body sent with each POST to the base page; it is rebuilt on refresh so a changed session
    * token is picked up.
    */
   private String mBasePagePostData;
   /**
    * Last URL the WebView began loading; it starts at the base URL and is updated by
    * AboutWebViewClient.onPageStarted.
    */
   private String mCurrentUrl;


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = super.onCreateView(inflater, container, savedInstanceState);

      mCurrentUrl = AlarmMobileSettings.aboutUrl;
      // If encoding throws, finishFragment is called but execution goes on, so this empty string
      // is the body that gets posted.
      mBasePagePostData = "";
      try {
         mBasePagePostData = "SessionToken=" + URLEncoder.encode(getApplicationInstance().getRequestProcessor().getSessionToken(), "UTF-8") +
                         "&CustomerId=" + URLEncoder.encode(String.valueOf(getSelectedCustomerId()), "UTF-8");
      } catch (UnsupportedEncodingException e) {
         finishFragment();
      }
      log.fine("Browsing to URL=" + mCurrentUrl);


      setCookies(mCurrentUrl);
      mWebView.postUrl(mCurrentUrl, mBasePagePostData.getBytes());
      return v;
   }

   @Override
   public void refreshWebView() {
      try {
         mBasePagePostData = "SessionToken=" + URLEncoder.encode(getApplicationInstance().getRequestProcessor().getSessionToken(), "UTF-8") +
                 "&CustomerId=" + URLEncoder.encode(String.valueOf(getSelectedCustomerId()), "UTF-8");
      } catch (UnsupportedEncodingException e) {
         finishFragment();
      }
      // The base page needs the POST body, so it is re-posted; any other page is reloaded as it
      // is.
      if(mCurrentUrl.equals(AlarmMobileSettings.aboutUrl)) {
         mWebView.postUrl(mCurrentUrl, mBasePagePostData.getBytes());
      }
      else {
         mWebView.reload();
      }
   }

   @Override
   protected AlarmWebViewClient getWebViewClient() {
      return new AboutWebViewClient();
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
   public int getTitleResource() { return R.string.menu_about; }

   @Override
   public boolean handleBackButton() {
      // Only a sub-page whose URL contains "/About/" goes back to the base page, by re-posting
      // rather than through WebView history; the base URL itself, or a page off that path, returns
      // false.
      if (!mCurrentUrl.equals(AlarmMobileSettings.aboutUrl) && mCurrentUrl.contains("/About/")) {
         mWebView.postUrl(AlarmMobileSettings.aboutUrl, mBasePagePostData.getBytes());
         return true;
      }
      else {
         // Not handling backpress, Allow MainActivity's fragment backstack redirect.
         return false;
      }
   }

   private class AboutWebViewClient extends AlarmWebViewClient {
      public AboutWebViewClient() {
         super(WebViewAboutFragment.this, mProgressBar);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         mProgressBar.setVisibility(View.VISIBLE);
         // Keeping this current lets refresh and back tell the base page from sub-pages.
         mCurrentUrl = url;
      }

      @Override
      public void onFormResubmission (WebView view, Message dontResend, Message resend) {
         // Resends the POST without prompting, since the base page is reached only by POST and the
         // default handling would not resend it.
         resend.sendToTarget();
      }
   }
}
