package com.calnodor;

import unnamed.StringDecoder;

public class TextEscaper {
    public static String escapeUriComponent(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder builder = TextEscaper.createBuilder(input.length());
        int index = 0;
        int length = input.length();
        while (index < length) {
            block84: {
                char c;
                c = input.charAt(index);
                switch (c) {
                    case ' ': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\"': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '&': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\'': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '<': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '>': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\\': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '/': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\f': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\n': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\r': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\t': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\u2028': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\u2029': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    default: {
                        builder.append(c);
                    }
                }
            }
            ++index;
        }
        return builder.toString();
    }

    public static String escapeHtmlAttribute(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder builder = TextEscaper.createBuilder(input.length());
        int index = 0;
        int length = input.length();
        while (index < length) {
            block24: {
                char c;
                c = input.charAt(index);
                switch (c) {
                    case '\'': {
                        builder.append(StringDecoder.decode(""));
                        break block24;
                    }
                    case '&': {
                        builder.append(StringDecoder.decode(""));
                        break block24;
                    }
                    case '\"': {
                        builder.append(StringDecoder.decode(""));
                        break block24;
                    }
                    case '<': {
                        builder.append(StringDecoder.decode(""));
                        break block24;
                    }
                    case '>': {
                        builder.append(StringDecoder.decode(""));
                        break block24;
                    }
                    default: {
                        builder.append(c);
                    }
                }
            }
            ++index;
        }
        return builder.toString();
    }

    public static String escapeUri(String input) {
        return TextEscaper.escapeUriPath(input);
    }

    public static String escapeJavaScript(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder builder = TextEscaper.createBuilder(input.length());
        int index = 0;
        int length = input.length();
        while (index < length) {
            block35: {
                char c;
                c = input.charAt(index);
                switch (c) {
                    case '&': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '\'': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '\"': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '<': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '>': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '\\': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '/': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '%': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '\b': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '\f': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '\n': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '\r': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '\t': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '\u000b': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '\u2028': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    case '\u2029': {
                        builder.append(StringDecoder.decode(""));
                        break block35;
                    }
                    default: {
                        builder.append(c);
                    }
                }
            }
            ++index;
        }
        return builder.toString();
    }

    public static String escapeRegex(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder builder = TextEscaper.createBuilder(input.length());
        int index = 0;
        int length = input.length();
        while (index < length) {
            block84: {
                char c;
                c = input.charAt(index);
                switch (c) {
                    case '!': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '$': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '(': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case ')': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '*': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '+': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '-': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '.': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '/': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '?': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '[': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\\': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case ']': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '^': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '{': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '|': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '}': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\f': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\n': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\r': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\t': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\u000b': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\u2028': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    case '\u2029': {
                        builder.append(StringDecoder.decode(""));
                        break block84;
                    }
                    default: {
                        builder.append(c);
                    }
                }
            }
            ++index;
        }
        return builder.toString();
    }

    public static String escapeLike(String input) {
        return TextEscaper.escapeLikeChar(input, '@');
    }

    private static StringBuilder createBuilder(int length) {
        int expectedCapacity = length;
        if (length * 2 > 0) {
            expectedCapacity = length * 2;
        }
        return new StringBuilder(expectedCapacity);
    }

    public static String escapeLikeChar(String input, char escapeChar) {
        if (input == null) {
            return null;
        }
        StringBuilder builder = TextEscaper.createBuilder(input.length());
        int index = 0;
        int length = input.length();
        while (index < length) {
            char c = input.charAt(index);
            if (c == escapeChar || c == '_' || c == '%') {
                builder.append(escapeChar);
            }
            builder.append(c);
            ++index;
        }
        return builder.toString();
    }

    public static String escapeJson(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder builder = TextEscaper.createBuilder(input.length());
        int index = 0;
        int length = input.length();
        while (index < length) {
            block37: {
                char c;
                c = input.charAt(index);
                switch (c) {
                    case '<': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    case '>': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    case '&': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    case '\'': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    case '\"': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    case '\\': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    case '/': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    case '\b': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    case '\f': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    case '\n': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    case '\r': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    case '\t': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    case '\u2028': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    case '\u2029': {
                        builder.append(StringDecoder.decode(""));
                        break block37;
                    }
                    default: {
                        builder.append(c);
                    }
                }
            }
            ++index;
        }
        return builder.toString();
    }

    public static String escapeUriPath(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder builder = TextEscaper.createBuilder(input.length());
        int index = 0;
        int length = input.length();
        while (index < length) {
            block90: {
                char c;
                c = input.charAt(index);
                switch (c) {
                    case '!': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '$': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '&': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '\'': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '(': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case ')': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '*': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '+': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case ',': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '.': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '/': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case ':': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case ';': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '=': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '@': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '\"': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '#': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '%': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '<': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '>': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '?': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '[': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case ']': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case ' ': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '\f': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '\n': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '\r': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    case '\t': {
                        builder.append(StringDecoder.decode(""));
                        break block90;
                    }
                    default: {
                        builder.append(c);
                    }
                }
            }
            ++index;
        }
        return builder.toString();
    }
}
