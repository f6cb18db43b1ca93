package com.velronia.dom;

/**
 * Interface <code>AaClosure2</code> defines method <code>accept(byte[],
 * int[])</code> to receive a byte buffer along with integer values.
 */

interface AaClosure2 {

    /**
     * Accept a byte buffer along with integer values.
     *
     * @param buf    the byte buffer
     * @param params the integer values
     */

    void accept(byte[] buf, int[] params);

}
