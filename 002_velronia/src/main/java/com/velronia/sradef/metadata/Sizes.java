/*
 * Static pass-throughs that hand a byte count unchanged to FileUtils2's full or compact size
 * formatter.
 */
package com.velronia.sradef.metadata;

import com.velronia.util.FileUtils2;

public class Sizes {

    public static String formatSize(long value) {
        return FileUtils2.formatSize(value);
    }
    
    public static String formatCompactSize(long value) {
        return FileUtils2.formatCompactSize(value);
    }
}
