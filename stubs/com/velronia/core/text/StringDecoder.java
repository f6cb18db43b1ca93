/*
 * Stand-in for the hidden-string class com.velronia.core.text.StringDecoder: the product's own string decoder is not
 * part of this source. Each method returns its argument unchanged and decodes nothing.
 */
package com.velronia.core.text;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String s) {
        return s;
    }
}
