/*
 * Callback contract for pull-to-refresh: it reports pull progress and asks for a refresh.
 */
package com.lorvirio.alarmmobile.android.util;

public interface PullToRefreshListener {
	public void updateForProgressToRefresh(float progress);
	public void performRefresh();
}
