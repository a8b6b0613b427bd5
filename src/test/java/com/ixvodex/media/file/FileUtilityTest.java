/*
 * Checks convertFileSize: sizes below 1024 print as whole bytes, larger ones divide by 1024 per
 * unit with one decimal, and TB stays the top unit.
 */
package com.ixvodex.media.file;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileUtilityTest {
    @Test
    public void sizesInPowersOf1024() {
        assertEquals("512 B", FileUtility.INSTANCE.convertFileSize(512));
        assertEquals("1.0 KB", FileUtility.INSTANCE.convertFileSize(1024));
        // 3355443 divided by 1048576 is about 3.19999, printed as 3.2.
        assertEquals("3.2 MB", FileUtility.INSTANCE.convertFileSize(3355443));
        assertEquals("1.5 GB", FileUtility.INSTANCE.convertFileSize(1610612736L));
        assertEquals("2048.0 TB", FileUtility.INSTANCE.convertFileSize(2L << 50));
    }
}
