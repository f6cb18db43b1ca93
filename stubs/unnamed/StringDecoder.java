/*
 * Stand-in for the hidden-string class unnamed.StringDecoder: the product's own string decoder is not
 * part of this source. Each method returns its argument unchanged and decodes nothing.
 */
package unnamed;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String s) {
        return s;
    }

    public static String m(String s) {
        return s;
    }

    public static String j(String s) {
        return s;
    }

    public static String get(String s) {
        return s;
    }
}
