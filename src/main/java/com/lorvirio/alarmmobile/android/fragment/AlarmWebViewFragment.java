/*
 * Hosts a web page in an AlarmWebView inflated from a shared layout, with a progress bar that is
 * hidden once loading reaches 100. Subclasses choose the WebViewClient and whether JavaScript
 * runs. setCookies stores the device's two-factor id as a cookie for a given URL. refreshWebView
 * works only after onCreateView has assigned mWebView.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lorvirio.alarmmobile.android.util.AlarmWebViewClient;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.view.AlarmWebView;
import com.lorvirio.alarmmobile.android.vivint.R;

public abstract class AlarmWebViewFragment extends AlarmFragment
{
    protected AlarmWebView      mWebView;
    protected ProgressBar        mProgressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.alarm_webview, container, false);
        mWebView = (AlarmWebView)view.findViewById(R.id.web_view);
        mProgressBar = (ProgressBar)view.findViewById(R.id.web_view_progress_bar);
        mWebView.setWebViewClient(getWebViewClient());
        // JavaScript is enabled only when allowsJavascript returns true, which is why the lint
        // warning is suppressed on this method.
        mWebView.getSettings().setJavaScriptEnabled(allowsJavascript());
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // Only the exact value 100 hides the bar, and nothing in this class makes it
                // visible again.
                if (progress == 100)
                {
                    // The change is posted through runOnUiThread so the visibility update always
                    // runs on the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });

        return view;
    }

    protected abstract boolean allowsJavascript();
    protected abstract AlarmWebViewClient getWebViewClient();

    public void refreshWebView()
    {
        // mWebView is assigned in onCreateView, so this must not be called before the view exists.
        mWebView.reload();
    }

    public void finish()
    {
        finishFragment();
    }

    protected void setCookies(String url)
    {
        CookieManager cm = CookieManager.getInstance();

        // The cookie value is the same id from VersionUtils.getTfaUid that the two-factor dialog
        // sends with a submitted code.
        String cookieStr = "twoFactorAuthenticationId" + "=" + VersionUtils.getTfaUid(getMainActivity());
        cm.setCookie(url, cookieStr);
    }
}
