/*
 * Thumbnail response carrying only the BaseSavedClipResponse fields, with no thumbnail bytes.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SavedClipThumbnailResponseWithoutThumbnail extends BaseSavedClipResponse {
}
