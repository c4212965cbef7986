/*
 * Receives a saved recording's path and duration from RecManager.
 */
package com.tortaro.vas.audiolib.jar.manager;

public abstract interface RecordCallback {
    public abstract void onRecorded(String path, long duration);
}
