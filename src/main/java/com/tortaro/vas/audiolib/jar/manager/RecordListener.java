/*
 * Empty interface, used only as the type of RecManager's listener field.
 */
package com.tortaro.vas.audiolib.jar.manager;

public abstract interface RecordListener {
}
