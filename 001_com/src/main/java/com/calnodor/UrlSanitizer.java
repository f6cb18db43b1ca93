/*
 * Checks and adjusts URL strings against fixed compiled patterns. The unwrap methods trim the
 * input, then pull group 2 out of a data-style match or keep the input if it matches one of two
 * other patterns. The validate methods keep the untrimmed input only if it matches one of two
 * patterns. The prefix methods return null for null and the input unchanged for empty.
 */
package com.calnodor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.StringDecoder;

public class UrlSanitizer {
    /**
     * Each pattern is compiled once when the class loads and is shared by all calls.
     */
    private static final Pattern dataUrlPattern = Pattern.compile(StringDecoder.decode(""));
    private static final Pattern relativePattern = Pattern.compile(StringDecoder.decode(""));
    private static final Pattern plainPattern = Pattern.compile(StringDecoder.decode(""));
    private static final Pattern absolutePattern = Pattern.compile(StringDecoder.decode(""));
    private static final Pattern trustedPattern = Pattern.compile(StringDecoder.decode(""));
    /**
     * The only pattern compiled case-insensitively, so ensureHttpPrefix accepts any letter case.
     */
    private static final Pattern prefixPattern = Pattern.compile(StringDecoder.decode(""), Pattern.CASE_INSENSITIVE);
    private static final Pattern schemePattern = Pattern.compile(StringDecoder.decode(""));

    public static String unwrap(String input) {
        // The fallback here is the empty string, so input that no pattern accepts becomes ""
        // rather than null.
        return unwrapOrDefault(input, "");
    }

    public static String validate(String input) {
        return validOrDefault(input, StringDecoder.decode(""));
    }

    public static String unwrapOrDefault(String input, String fallback) {
        if (input == null) {
            return null;
        }
        // Only this method trims, so surrounding whitespace is dropped before matching and from
        // any input returned as is.
        input = input.trim();
        Matcher matcher = dataUrlPattern.matcher(input);
        if (matcher.matches()) {
            // When the first pattern matches, its second capture group is returned instead of the
            // whole input.
            return matcher.group(2);
        }
        if (relativePattern.matcher(input).matches()) {
            return input;
        }
        if (plainPattern.matcher(input).matches()) {
            return input;
        }
        return fallback;
    }

    public static String ensureHttpPrefix(String url) {
        if (url == null) {
            return null;
        }
        if (url.length() == 0) {
            return url;
        }
        if (prefixPattern.matcher(url).matches()) {
            return url;
        }
        return StringDecoder.decode("") + url;
    }

    public static String validOrDefault(String input, String fallback) {
        if (input == null) {
            return null;
        }
        // Both checks use matches(), so the pattern must cover the entire string, not just a
        // prefix.
        if (absolutePattern.matcher(input).matches()) {
            return input;
        }
        if (trustedPattern.matcher(input).matches()) {
            return input;
        }
        return fallback;
    }

    public static String ensureSchemePrefix(String url) {
        if (url == null) {
            return null;
        }
        int offset;
        int length = url.length();
        if (length < 1) {
            return url;
        }
        if (url.startsWith("")) {
            return url;
        }
        if (url.startsWith(StringDecoder.decode(""))) {
            return url;
        }
        // find the end of a leading scheme-like run of characters
        for (offset = 0; offset < length; ++offset) {
            int c = url.charAt(offset);
            // Characters accepted here are the ASCII letters a-z and A-Z, the digits 0-9 and '.',
            // '+' and '-'.
            if ((c >= 97 && c <= 122) || (c >= 65 && c <= 90) || (c >= 48 && c <= 57) || c == 46 || c == 43 || c == 45) continue;
            break;
        }
        if (offset == length) {
            return url;
        }
        // A run followed by ':' is lowercased and passed to isSafeScheme, so "HTTP:" and "http:"
        // are checked the same.
        if (url.charAt(offset) == ':' && UrlSanitizer.isSafeScheme(url.substring(0, offset).toLowerCase())) {
            return url;
        }
        return StringDecoder.decode("") + url;
    }

    private static boolean isSafeScheme(String scheme) {
        // Returns true only when schemePattern does not match the whole scheme.
        return !schemePattern.matcher(scheme).matches();
    }
}
