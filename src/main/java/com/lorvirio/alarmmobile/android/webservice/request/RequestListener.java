package com.lorvirio.alarmmobile.android.webservice.request;

/**
 * Callback for a request's outcome. Exactly one of the two methods applies to each request.
 */
public interface RequestListener<T>
{
	/**
	 * Called after an Http request completes successfully.
	 * @param response The parsed response
	 */
	void notifyHttpRequestComplete(T response);

	/**
	 * Called after an Http request fails.
	 */
	void notifyHttpRequestFailed();
}
