/*
 * Shows a web page inside the app. The URL comes from the launching intent's data and is
 * percent-decoded. A two-factor id cookie is set for it, and it is loaded into an AlarmWebView
 * whose page loads go through AlarmWebViewClient. A chrome client drives the window progress and
 * hides the layout's progress bar when a load completes. The back key walks the web history before
 * leaving the activity, and the session token is cleared whenever the activity pauses or stops,
 * unless setClearSessionToken(false) was called first.
 */
package com.lorvirio.alarmmobile.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lorvirio.alarmmobile.android.util.AlarmWebViewClient;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.view.AlarmWebView;
import com.lorvirio.alarmmobile.android.vivint.R;

import java.util.logging.Logger;

public class AlarmWebViewActivity extends BaseActivity
{
    private static final Logger log = Logger.getLogger(AlarmWebViewActivity.class.getCanonicalName());

    private AlarmWebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Defaults to true, so leaving the activity wipes the session token unless a caller turns this
     * off before the activity pauses.
     */
    private boolean mClearSessionToken = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView; requesting it afterwards throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alarm_webview);

        String url = Uri.decode(getIntent().getDataString());
        log.fine("Browsing to URL=" + url);

        mProgressBar = (ProgressBar) findViewById(R.id.web_view_progress_bar);
        mWebView = (AlarmWebView) findViewById(R.id.web_view);
        mWebView.setWebViewClient(new AlarmWebViewClient(this));

        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                AlarmWebViewActivity.this.setTitle("Loading...");
                // WebView reports progress from 0 to 100 while the window progress bar spans 0 to
                // 10000, so a report of 45 becomes 4500.
                AlarmWebViewActivity.this.setProgress(progress * 100);
                if (progress == 100)
                {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The cookie is set before loadUrl so the very first request for the page already carries
        // it.
        setCookies(url);
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first steps through the page history; only when there is none left does the
        // activity handle back itself.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            if (mWebView.canGoBack())
            {
                mWebView.goBack();
                return true;
            }
            else
            {
                super.onBackPressed();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setClearSessionToken(boolean clearSessionToken)
    {
        mClearSessionToken = clearSessionToken;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mClearSessionToken)
        {
            // Both onPause and onStop clear the token on the request processor held by the
            // application object, which outlives this activity.
            getApplicationInstance().getRequestProcessor().setSessionToken(null);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (mClearSessionToken)
        {
            getApplicationInstance().getRequestProcessor().setSessionToken(null);
        }
    }

    protected void setCookies(String url)
    {
        CookieManager cm = CookieManager.getInstance();
        // The cookie is scoped to the URL being opened and holds the id returned by
        // VersionUtils.getTfaUid.
        cm.setCookie(url, "twoFactorAuthenticationId=" + VersionUtils.getTfaUid(this));
    }
}
