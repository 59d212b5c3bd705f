/*
 * Carries a single web view URL string from the service, stored and returned unchanged.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class GetWebViewUrlResponse extends BaseResponse {
	
	private String mWebViewUrl;

	public String getWebViewUrl() {
		return mWebViewUrl;
	}

	public void setWebViewUrl(String webViewUrl) {
		mWebViewUrl = webViewUrl;
	}
}
