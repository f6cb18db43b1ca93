/*
 * Stand-in for the hidden-string class strings.StringDecoder: the product's own string decoder is not
 * part of this source. Each method returns its argument unchanged and decodes nothing.
 */
package strings;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String s) {
        return s;
    }
}
