/*
 * Connects a WebView's navigation callbacks to the app. Links that are not http or https are
 * handed to Android as VIEW intents. The AppAction and AppActionPage query parameters of each page
 * that starts loading can clear the session, leave the web view, relaunch login or queue a
 * seamless token login. The client serves one of three hosts: an activity, a web-view fragment or
 * a plain fragment. Each callback checks mWebViewActivity first and otherwise uses mFragment. A
 * successful seamless login reloads the fragment's web view, and a load error steps the host back
 * and shows a toast.
 */
package com.lorvirio.alarmmobile.android.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.activity.AlarmWebViewActivity;
import com.lorvirio.alarmmobile.android.activity.BaseActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.AlarmWebViewFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.SeamlessLoginRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.RequestFactory;
import com.lorvirio.alarmmobile.android.webservice.request.SeamlessLoginNewRequest;
import com.lorvirio.alarmmobile.android.webservice.response.SeamlessLoginNewResponse;

import java.util.logging.Logger;

public class AlarmWebViewClient extends WebViewClient
{
    private static final Logger log =  Logger.getLogger(AlarmWebViewClient.class.getCanonicalName());
    
    private String mCurrentUrl;
    /**
     * Host references: the activity constructor sets only mWebViewActivity, while the fragment
     * constructors set mFragment, plus mWebViewFragment when the host is an AlarmWebViewFragment,
     * and the callbacks branch on which one is non-null.
     */
    private AlarmWebViewActivity mWebViewActivity;
    private ProgressBar mProgressBar;
    private AlarmWebViewFragment mWebViewFragment;
    private AlarmFragment mFragment;

    /**
     * Hidden so that no client exists without a host, since every callback dereferences either
     * mWebViewActivity or mFragment.
     */
    @SuppressWarnings("unused")
	private AlarmWebViewClient()
    {
    	// default constructor
    }
    
    public AlarmWebViewClient(AlarmWebViewActivity webViewActivity)
    {
        mWebViewActivity = webViewActivity;
        // The activity's layout holding R.id.web_view_progress_bar must already be set, because
        // onPageStarted calls setVisibility on this reference.
        mProgressBar = (ProgressBar) mWebViewActivity.findViewById(R.id.web_view_progress_bar);
    }
    
    public AlarmWebViewClient(AlarmWebViewFragment webViewFragment, ProgressBar progressBar)
    {
        mWebViewFragment = webViewFragment;
        // The same object is kept under both types: generic steps use mFragment, while finish and
        // refreshWebView need the AlarmWebViewFragment type.
        mFragment = webViewFragment;
        mProgressBar = progressBar;
    }
    
    public AlarmWebViewClient(AlarmFragment fragment, ProgressBar progressBar)
    {
    	mFragment = fragment;
    	mProgressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean handledDeepLink = false;
        
        if (url.contains("mobilewebviews") || url.contains("MobileWebViews") || url.contains("mobileservlet") || url.contains("MobileServlet"))
        {
        }
        
        // Any other scheme, such as tel: or mailto:, goes to Android as a VIEW intent, and
        // returning true stops the WebView from loading it. Returning false lets http and https
        // pages load in place.
        if (!url.startsWith("http:") && !url.startsWith("https:"))
        {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component leaves resolution to intent matching on the action, category
            // and URI.
            myIntent.setComponent(null);
            (mWebViewActivity != null?mWebViewActivity:mFragment.getMainActivity()).startActivity(myIntent);
            handledDeepLink = true;
        }
        
        return handledDeepLink;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        String appActionPageParam;
        String appActionParam;
        String appMessage;
        
        // Each value is null when its parameter is absent. A present but non-numeric value makes
        // Integer.parseInt below throw NumberFormatException.
        appActionPageParam = Uri.parse(url).getQueryParameter("AppActionPage");
        appActionParam = Uri.parse(url).getQueryParameter("AppAction");
        appMessage = Uri.parse(url).getQueryParameter("AppMsg");

        mProgressBar.setVisibility(View.VISIBLE);
        mCurrentUrl = url;

        // AppAction is checked before AppActionPage: cases 0, 2 and 3 return, so AppActionPage is
        // never read for them, while case 1 and unknown numbers fall through to it.
        if (appActionParam != null)
        {
            log.fine("AppAction=" + appActionParam);

            switch (Integer.parseInt(appActionParam))
            {
                // clear the session and sign on again
                case 0:
                    // Only an activity host is handled here, but the method still returns in
                    // fragment mode, which skips AppActionPage.
                    if (mWebViewActivity != null)
                    {
                        mWebViewActivity.getApplicationInstance().clearSession();
                        if (StringUtils.isNullOrEmpty(appMessage))
                        {
                            BaseActivity.launchLoginActivity(mWebViewActivity, 105);
                        }
                        else
                        {
                            log.fine("AppMsg=" + appMessage);
                            // A '+' in the message becomes a space, so AppMsg=Session+ended is
                            // shown as "Session ended" on the login screen.
                            appMessage = appMessage.replace('+', ' ');
                            BaseActivity.launchLoginActivity(mWebViewActivity, 105, appMessage);
                        }
                    }
                    return;

                // leave the web view
                case 1:
                    if (mWebViewActivity != null)
                    {
                        mWebViewActivity.setClearSessionToken(false);
                        mWebViewActivity.finish();
                    }
                    else if (mWebViewFragment != null)
                    {
                        mWebViewFragment.finish();
                    }
                    break;

                // refresh login parameters and request a new web view
                case 2:
                    if (mWebViewActivity != null)
                    {
                        mWebViewActivity.setClearSessionToken(false);
                        mWebViewActivity.getApplicationInstance().getLoginSequenceHandler().refreshLoginParameters();
                        BaseActivity.launchLoginActivity(this.mWebViewActivity, 106);
                    }
                    return;

                // log in again with the seamless login token
                case 3:
                	// Resolved from whichever host exists, so this case works for activity and
                	// fragment hosts alike.
                	AlarmMobile app;
                	
                	if (mWebViewActivity != null)
                	{
                		app = mWebViewActivity.getApplicationInstance();
                	}
                	else
                	{
                		app = mFragment.getApplicationInstance();
                	}
                	
                    String seamlessLoginToken = app.getSessionInfoAdapter().getSeamlessLoginToken();
                    // With no stored token nothing is queued, and the method returns without
                    // touching AppActionPage.
                    if (seamlessLoginToken != null)
                    {
                        String cultureString = StringUtils.buildCultureString(app);
                        // The same culture string is saved in session info and sent with the
                        // request, so both hold the same value.
                        app.getSessionInfoAdapter().setCultureString(cultureString);

                        SeamlessLoginNewRequest seamlessLoginNewRequest = RequestFactory.createSeamlessLoginRequest(
                                app, app.getVersionCode(), cultureString, seamlessLoginToken);
                        // The listener comes from an overridable factory, so a subclass can
                        // replace the success and failure handling.
                        seamlessLoginNewRequest.setListener(getSeamlessLoginRequestListener());
                        // The request is only queued here, and its outcome arrives later through
                        // the listener rather than within this callback.
                        app.getRequestProcessor().queueRequest(seamlessLoginNewRequest);
                    }
                    return;

                default:
                    break;
            }
        }
        
        if (appActionPageParam != null)
        {
            log.fine("AppActionPage=" + appActionPageParam);

            // Only value 0 is acted on. Unlike AppAction 0, it also handles fragment hosts and
            // never reads AppMsg.
            switch (Integer.parseInt(appActionPageParam))
            {
                // clear the session and sign on again
                case 0:
                    if (mWebViewActivity != null)
                    {
                        mWebViewActivity.getApplicationInstance().clearSession();
                        BaseActivity.launchLoginActivity(mWebViewActivity, 105);
                    } 
                    else
                    {
                        mFragment.getApplicationInstance().clearSession();
                        BaseActivity.launchLoginActivity(mFragment.getMainActivity(), 105);
                    }
                    break;

                default:
                    break;
            }
        }
    }
    
    @Override
    public void onPageFinished(WebView webView, String url)
    {
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        log.severe("SSL Error=" + error.toString());
    }

    /**
     * On a load failure the host steps back and shows the page_load_error string as a toast, and
     * then the base WebViewClient handling runs.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        log.severe("Error: " + description);
        
        if (mWebViewActivity != null)
        {
            mWebViewActivity.onBackPressed();
            mWebViewActivity.showToastFromBackground(mWebViewActivity.getString(R.string.page_load_error));
        }
        else
        {
            mFragment.getMainActivity().onBackPressed();
            mFragment.showToastFromBackground(R.string.page_load_error);
        }
        
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
    {
        return super.shouldOverrideKeyEvent(view, event);
    }
    
    /**
     * A new listener is created for each seamless login request rather than shared between
     * requests.
     */
    protected SeamlessLoginRequestListener getSeamlessLoginRequestListener()
    {
        return new WebViewSeamlessLoginRequestListener();
    }

    /**
     * The failure, outdated-version and HTTP-failure hooks are empty, so those outcomes produce no
     * UI change. Success runs the base handling and then reloads the page only when the host is an
     * AlarmWebViewFragment.
     */
    private class WebViewSeamlessLoginRequestListener extends SeamlessLoginRequestListener
    {
        @Override
        public void notifyHttpRequestFailed()
        {
        }

        @Override
        protected void doSeamlessLoginFailure()
        {
        }

        @Override
        protected void doCurrentClientVersionTooOld(String updateUrl)
        {
        }

        @Override
        protected void doLoginSuccess(SeamlessLoginNewResponse response)
        {
            super.doLoginSuccess(response);
            
            if (AlarmWebViewClient.this.mWebViewFragment != null)
            {
            	AlarmWebViewClient.this.mWebViewFragment.refreshWebView();
            }
        }
    }
}
