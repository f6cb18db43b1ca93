/*
 * Stand-in for the hidden-string class unnamed.IdentityEndecd: the product's own string decoder is not
 * part of this source. Each method returns its argument unchanged and decodes nothing.
 */
package unnamed;

public final class IdentityEndecd {
    private IdentityEndecd() {
    }

    public static String decode(String s) {
        return s;
    }
}
