/*
 * Stand-in for the hidden-string class unnamed.AesCryptoSingleton: the product's own string decoder is not
 * part of this source. Each method returns its argument unchanged and decodes nothing.
 */
package unnamed;

public final class AesCryptoSingleton {
    private AesCryptoSingleton() {
    }

    public static String m(String s) {
        return s;
    }
}
