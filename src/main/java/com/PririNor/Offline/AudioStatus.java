/*
 * Audio actions as the service names them; only Paused exists here.
 */
package com.PririNor.Offline;

/**
 * The statuses the audio service reports.
 */
public class AudioStatus {
    public enum AudioAction {
        Paused
    }
}
