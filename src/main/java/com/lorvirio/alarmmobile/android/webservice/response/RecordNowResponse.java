/*
 * Response for a record-now request; adds no fields beyond BaseCameraResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class RecordNowResponse extends com.lorvirio.alarmmobile.android.webservice.response.BaseCameraResponse {
}
