/*
 * Called when a recording passes its 60-second limit.
 */
package com.tortaro.vas.audiolib.jar.media;

public abstract interface LengthListener {
    public abstract void onMaxLength();
}
