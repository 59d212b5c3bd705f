/*
 * A plain WebView subclass that adds no behaviour; its three constructors pass their arguments
 * straight to WebView, so it can be created in code or inflated from XML, with or without a style.
 */
package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the web-based screens (AlarmWebViewActivity, AlarmWebViewFragment and its
 * subclasses, PetsFragment). The hosts set its clients and settings; it is inflated from layouts.
 */
public class AlarmWebView extends WebView {

    public AlarmWebView(Context context) {
        super(context);
    }

    public AlarmWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
