/*
 * Static entry points for URL handling, each passing its arguments unchanged to the matching
 * UrlSanitizer method, so the rules for null, empty and fallback values are UrlSanitizer's.
 */
package com.calnodor;

public class UrlFacade {
    public static String unwrapOrDefault(String input, String fallback) {
        return UrlSanitizer.unwrapOrDefault(input, fallback);
    }

    public static String validOrDefault(String input, String fallback) {
        return UrlSanitizer.validOrDefault(input, fallback);
    }

    public static String unwrap(String input) {
        return UrlSanitizer.unwrap(input);
    }

    public static String validate(String input) {
        return UrlSanitizer.validate(input);
    }

    public static String ensureHttpPrefix(String url) {
        return UrlSanitizer.ensureHttpPrefix(url);
    }

    public static String ensureSchemePrefix(String url) {
        return UrlSanitizer.ensureSchemePrefix(url);
    }
}
