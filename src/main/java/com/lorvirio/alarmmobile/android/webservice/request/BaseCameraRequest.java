/*
 * Token request base that also posts the given MAC address under MacAddress, after the customer
 * and two-factor fields.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.response.BaseCameraResponse;

public abstract class BaseCameraRequest<T extends BaseCameraResponse> extends BaseTokenRequest<T> {
    public BaseCameraRequest(final int customerId, final String macAddress) {
        super(customerId);
        setPostData("MacAddress", macAddress);
    }
}
