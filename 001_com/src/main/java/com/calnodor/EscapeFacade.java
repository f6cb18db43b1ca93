/*
 * Static entry points for text escaping, each passing its argument unchanged to the matching
 * TextEscaper method, so null input yields null and the output is whatever TextEscaper builds.
 */
package com.calnodor;

public class EscapeFacade {
    public static String escapeUriComponent(String input) {
        return TextEscaper.escapeUriComponent(input);
    }

    public static String escapeHtmlAttribute(String input) {
        return TextEscaper.escapeHtmlAttribute(input);
    }

    /**
     * TextEscaper.escapeUri itself calls escapeUriPath, so this gives the same result as
     * escapeUriPath.
     */
    public static String escapeUri(String input) {
        return TextEscaper.escapeUri(input);
    }

    public static String escapeJavaScript(String input) {
        return TextEscaper.escapeJavaScript(input);
    }

    public static String escapeJson(String input) {
        return TextEscaper.escapeJson(input);
    }

    public static String escapeUriPath(String input) {
        return TextEscaper.escapeUriPath(input);
    }

    public static String escapeRegex(String input) {
        return TextEscaper.escapeRegex(input);
    }
}
