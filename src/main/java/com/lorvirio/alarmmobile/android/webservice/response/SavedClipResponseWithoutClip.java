/*
 * Saved clip response without clip data; its constructor only calls the base constructor.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SavedClipResponseWithoutClip extends BaseSavedClipResponse {

    public SavedClipResponseWithoutClip() {
        super();
    }
}
