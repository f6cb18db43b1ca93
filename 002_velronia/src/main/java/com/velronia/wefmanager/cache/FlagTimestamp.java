/*
 * Parses and formats one stored record holding a timestamp and a long flag word. toString joins
 * the two with a decoded separator, and the constructor splits on a decoded pattern.
 */
package com.velronia.wefmanager.cache;

import com.velronia.util.FileUtils2;

import unnamed.StringDecoder;

/**
 * Utility for storing and manipulating timestamps stored along with the flags for a user
 * 
 */
public class FlagTimestamp {

    long timestamp;
    long flags;

    @Override
    public String toString() {
        return (timestamp + StringDecoder.decode("") + flags); 
    }

    /**
     * Null or blank text leaves both fields 0. Otherwise the first part goes through
     * FileUtils2.toLong with 1, and the second part, if present, with 0.
     */
    FlagTimestamp(String a) {
        if(a == null) {
            return;
        }

        if(a.trim().length() == 0) {
            return;
        }

        final String arr[];

        arr = a.split(StringDecoder.decode(""));

        if(arr != null) {
            timestamp = FileUtils2.toLong(arr[0], 1);

            if(arr.length >= 2) {
                flags = FileUtils2.toLong(arr[1], 0);
            }
        }
    }
}
