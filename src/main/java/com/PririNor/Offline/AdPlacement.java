/*
 * Names the banner positions a screen can use; CONTENT is the only one.
 */
package com.PririNor.Offline;

/**
 * Where an ad banner stands on a screen.
 */
public class AdPlacement {
    public enum Position {
        CONTENT
    }
}
