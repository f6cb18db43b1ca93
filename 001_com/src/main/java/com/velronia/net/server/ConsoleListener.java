/*
 * Implements the server callbacks by printing each received message to standard output and saving
 * its bytes to a fixed file, with no authentication required.
 */
package com.velronia.net.server;

import com.velronia.util.FileUtils2;

import java.util.List;

public class ConsoleListener implements ServerListener {

    @Override
    public boolean verify(String user, String password) {
        // Accepts any user equal to one fixed name ignoring case; the password is not checked and
        // a null user is refused.
        return user != null && user.equalsIgnoreCase(unnamed.L.m("")) ? true : false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onError(String errorMessage) {
        System.err.println(errorMessage);
    }

    @Override
    public String receive(String sSecurity, String sSender, String sRecipient, List<String> vAttachments, String sSubject, byte[] arrayOctets) {
        System.out.println(unnamed.L.m("") + sSender + unnamed.L.m("") + sRecipient + unnamed.L.m("") + sSubject);
        System.out.println(new String(arrayOctets));
        FileUtils2.saveFile(unnamed.L.m(""), arrayOctets);
        return "";
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public String resolve(String address, String user, String host) {
        // Returns null: no name is translated.
        return null;
    }
}
