/*
 * Receives messages either as plain text or as a title with detail text.
 */
package com.velronia.ajaxfe.client;

public interface MessageListener
{
    void onMessage (String message ) ;
    void onMessageDetail(String title, String message);
}
