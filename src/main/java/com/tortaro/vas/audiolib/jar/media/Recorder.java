package com.tortaro.vas.audiolib.jar.media;

/**
 * RecManager calls prepare, then setSaveListener, then start. stop ends capture.
 */
public abstract interface Recorder {
    public abstract void start();
    public abstract void prepare(int mode);
    public abstract void setSaveListener(SaveListener saveListener);
    public abstract void stop();
}
