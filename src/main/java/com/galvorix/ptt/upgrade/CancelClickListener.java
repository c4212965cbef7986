/*
 * Dialog cancel button handler: it dismisses the MessageDialog held in DownloadService.dialog,
 * which showUpgradeDialog sets before wiring this listener.
 */
package com.galvorix.ptt.upgrade;

import android.view.View;

// Dialog button click listeners.

final class CancelClickListener implements View.OnClickListener {
	final DownloadService service;

	CancelClickListener(DownloadService service) {
		this.service = service;
	}

	public final void onClick(View v) {
		this.service.dialog.dismiss();
	}
}
