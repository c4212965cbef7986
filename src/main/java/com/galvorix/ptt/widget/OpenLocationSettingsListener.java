/*
 * Confirm handler for the GPS prompt: it closes the controller's gpsDialog, then opens the system
 * location-source settings screen through the owning activity.
 */
package com.galvorix.ptt.widget;

import android.content.Intent;
import android.view.View;

final class OpenLocationSettingsListener implements View.OnClickListener {
    final MapLocationController owner;

    OpenLocationSettingsListener(MapLocationController mapLocationController) {
        this.owner = mapLocationController;
    }

    @Override
    public final void onClick(View view) {
        this.owner.gpsDialog.dismiss();
        this.owner.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
