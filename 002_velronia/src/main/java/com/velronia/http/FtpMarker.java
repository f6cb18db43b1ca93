package com.velronia.http;

/**
 * Marker interface without members.
 */
public interface FtpMarker 
{
}
