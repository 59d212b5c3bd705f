/*
 * Adds no members to BaseCameraResponse; VideoFrameResponse extends it to carry frame bytes.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class VideoFrameResponseWithoutFrame extends BaseCameraResponse 
{
}
