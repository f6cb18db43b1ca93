/*
 * Stand-in for the hidden-string class unnamed.L: the product's own string decoder is not
 * part of this source. Each method returns its argument unchanged and decodes nothing.
 */
package unnamed;

public final class L {
    private L() {
    }

    public static String m(String s) {
        return s;
    }
}
