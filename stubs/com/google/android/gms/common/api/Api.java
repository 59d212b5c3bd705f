// Stand-in for Google Play services' Api (the library is not served): the token of a service
// (LocationServices.API, ActivityRecognition.API) handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return "Api{" + mName + "}";
    }
}
