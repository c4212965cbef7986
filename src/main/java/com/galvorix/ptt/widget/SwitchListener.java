/*
 * Callback that SlipButton invokes after a tap, with the state now shown.
 */
package com.galvorix.ptt.widget;

public interface SwitchListener {
    void onCheckedChanged(boolean isChecked);
}
