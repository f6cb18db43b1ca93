/*
 * Stand-in for the hidden-string class unnamed.Crypticator: the product's own string decoder is not
 * part of this source. Each method returns its argument unchanged and decodes nothing.
 */
package unnamed;

public final class Crypticator {
    private Crypticator() {
    }

    public static String decrypt(String s) {
        return s;
    }
}
