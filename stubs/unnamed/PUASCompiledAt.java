/*
 * Stand-in for the hidden-string class unnamed.PUASCompiledAt: the product's own string decoder is not
 * part of this source. Each method returns its argument unchanged and decodes nothing.
 */
package unnamed;

public final class PUASCompiledAt {
    private PUASCompiledAt() {
    }

    public static String j(String s) {
        return s;
    }
}
