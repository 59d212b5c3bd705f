/*
 * Declares the interface a reorderable card implements: its container parent id, a title resource
 * chosen with a PermissionsManager, a type code, a data class, and a check on a BaseResponse.
 */
package com.lorvirio.alarmmobile.android.fragment;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;

public interface ReorderableCard
{
	int getContainerParentId();
	int getCardTitleResource(PermissionsManager permissions);
	int getCardTypeEnum();
	Class getCardDataClass();
	<T extends BaseResponse> boolean cardHasData(T response);
}
