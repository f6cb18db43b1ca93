package com.velronia.net.server;

import java.util.List;

/**
 * Callback handed to {@link SocketServer} and its sessions. It receives the incoming messages,
 * is told about errors via onError and checks the credentials of clients.
 */
public interface ServerListener {
    String receive(String sSecurity, String sSender, String sReplyTo, List<String> recipients, String sSubject, byte[] buffer);

    void onError(String errorMessage);

    /**
     * Checks the credentials supplied by a client.
     *
     * @param user The user name supplied by client
     * @param password The password supplied by client
     * @return true if the provided credentials are valid. False otherwise
     */
    boolean verify(String user, String password);

    /**
     * Tells whether clients must authenticate.
     *
     * @return boolean true if the server should require authentication, false otherwise.
     */
    boolean requiresAuth();

    /**
     * Tells whether the server may accept connections.
     *
     * @return
     */
    boolean isReady();

    /**
     * Translates the provided name to a different one.
     *
     * @param user
     * @param host
     * @param name
     * @return
     */
    String resolve(String user, String host, String name);
}
