/*
 * Posts the subclass's getAction value as Action during construction, before any subclass field is
 * set.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

public abstract class BaseActionRequest<T> extends BaseRequest<T> {
    public BaseActionRequest() {
        super.setPostData("Action", getAction());
    }

    protected abstract String getAction();
}
