/*
 * Response to saving dashboard card settings; carries only the BaseResponse fields.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SetDashboardCardSettingsResponse extends BaseResponse {
}
