/*
 * Timer task that calls TeamApi.savePosition on the timer's own thread and logs the boolean result
 * under the owning TimerService's tag.
 */
package com.galvorix.ptt.service;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.api.TeamApi;

import java.util.TimerTask;

final class SavePositionTask extends TimerTask {
	final TimerService service;

	SavePositionTask(TimerService service) {
		super();
		this.service = service;
	}

	public final void run() {
		boolean ret = TeamApi.savePosition();
		AppLog.error(this.service.tag, "savePostion:" + String.valueOf(ret));
	}
}
