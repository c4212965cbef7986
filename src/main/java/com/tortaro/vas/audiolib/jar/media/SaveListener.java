/*
 * Reports a saved recording's file path and its duration in milliseconds.
 */
package com.tortaro.vas.audiolib.jar.media;

public abstract interface SaveListener {
    public abstract void onSaved(String filePath, long duration);
}
