/*
 * A single-method callback that a client implements to be told through onRefresh.
 */
package com.galvorix.ptt.widget;

public interface OnRefreshCallback {
    void onRefresh();
}
