/*
 * Static limits shared across the process; both stay 0 until recorded.
 */
package com.PririNor.Offline;

/**
 * The largest bitmap the hardware canvas takes, as MaxTextureSizeView records it; 0 until then.
 */
public class TextureLimits {
    public static int maxWidth;
    public static int maxHeight;
}
