package com.brivono.ocrlib.impl;

/**
 * Set by the library's caller before it starts a scan screen.
 */
public class ScanConfig {

    /**
     * The ID card side that is returned: 1 front, 2 back.
     */
    public static int mode = 1;

    /**
     * JPEG quality of the returned images.
     */
    public static int jpegQuality = 90;
}
