/*
 * Lets a caller attach a refresh listener and mark a refresh as started or finished.
 */
package com.lorvirio.alarmmobile.android.view;

import com.lorvirio.alarmmobile.android.util.PullToRefreshListener;

public interface PullToRefreshView 
{
	public void setOnRefreshListener(PullToRefreshListener listener);
	public void setRefreshing();
	public void refreshFinished();
}
