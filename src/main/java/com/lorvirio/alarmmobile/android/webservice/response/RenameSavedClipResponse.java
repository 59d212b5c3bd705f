/*
 * Response to renaming a saved clip; adds nothing to BaseSavedClipResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class RenameSavedClipResponse extends BaseSavedClipResponse {
}
