/*
 * Stand-in for the hidden-string class unnamed.I18n: the product's own string decoder is not
 * part of this source. Each method returns its argument unchanged and decodes nothing.
 */
package unnamed;

public final class I18n {
    private I18n() {
    }

    public static String get(String s) {
        return s;
    }
}
