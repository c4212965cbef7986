/*
 * Cancel-button handler for the GPS prompt: it closes the controller's gpsDialog, read when
 * clicked, and does nothing more.
 */
package com.galvorix.ptt.widget;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    final MapLocationController owner;

    DismissDialogListener(MapLocationController mapLocationController) {
        this.owner = mapLocationController;
    }

    @Override
    public final void onClick(View view) {
        this.owner.gpsDialog.dismiss();
    }
}
