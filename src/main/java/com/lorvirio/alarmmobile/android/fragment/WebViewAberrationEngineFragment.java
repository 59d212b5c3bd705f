/*
 * Shows a web page whose URL comes from the server: on every start or refresh it queues a URL
 * request carrying the customer id, the constant 14 and a JSON payload taken from the fragment
 * arguments. When the reply arrives, it sets cookies for that URL and loads it in the web view on
 * the UI thread, with JavaScript allowed. The back button closes the fragment, and the page has no
 * title.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.AlarmWebViewClient;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetWebViewUrlRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetWebViewUrlResponse;

import java.util.logging.Logger;

public class WebViewAberrationEngineFragment extends AlarmWebViewFragment {

    private static final Logger log = Logger.getLogger(WebViewAberrationEngineFragment.class.getCanonicalName());

    /**
     * Read from the "JSON_PAYLOAD" argument in onCreateView, which runs before onStart, and stays
     * null when there are no arguments; it is sent as is with each URL request.
     */
    private String jsonPayload;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // mWebView is created by the superclass view setup, so this call must follow
        // super.onCreateView.
        mWebView.requestFocusFromTouch();

        Bundle args = getArguments();
        if (args != null) {
            jsonPayload = args.getString("JSON_PAYLOAD");
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new URL is requested each time the fragment starts instead of reusing the page loaded
        // before.
        doRefresh();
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
        return false;
    }

    @Override
    public int getTitleResource() {
        return 0;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void doRefresh() {
        GetWebViewUrlRequest getWvUrlRequest = new GetWebViewUrlRequest(getSelectedCustomerId(), 14, jsonPayload);
        getWvUrlRequest.setListener(new GetWebViewUrlRequestListener(getWvUrlRequest));
        getApplicationInstance().getRequestProcessor().queueRequest(getWvUrlRequest);
    }

    @Override
    public boolean handleBackButton() {
        // Returning true marks the back press as handled after the fragment is closed.
        finishFragment();
        return true;
    }

    private class GetWebViewUrlRequestListener extends BaseMainActivityTokenRequestListener<GetWebViewUrlResponse> {

        public GetWebViewUrlRequestListener(GetWebViewUrlRequest requestToStore) {
            super(getApplicationInstance(), getMainActivity(), requestToStore);
        }

        @Override
        protected void notifyTokenValid(GetWebViewUrlResponse feedbackResponse) {
            // The URL is read here but used only inside the UI thread runnable; cookies are set
            // before loadUrl so the first page request can carry them.
            final String url = feedbackResponse.getWebViewUrl();

            log.fine("Browsing to URL=" + url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCookies(url);
                    mWebView.loadUrl(url);
                    hideProgressIndicator();
                }
            });
        }

        @Override
        protected void doRequestFinished() {
        }
    }

    @Override
    protected AlarmWebViewClient getWebViewClient() {
        // The client is given the progress bar so it can show page loading progress.
        return new AlarmWebViewClient(this, mProgressBar);
    }

    @Override public boolean canRefresh() {
        return true;
    }
}
