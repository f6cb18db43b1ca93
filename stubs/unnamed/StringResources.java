/*
 * Stand-in for the hidden-string class unnamed.StringResources: the product's own string decoder is not
 * part of this source. Each method returns its argument unchanged and decodes nothing.
 */
package unnamed;

public final class StringResources {
    private StringResources() {
    }

    public static String getString(String s) {
        return s;
    }
}
