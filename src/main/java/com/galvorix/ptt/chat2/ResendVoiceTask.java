/*
 * Retries sending a recorded voice clip from the chat list off the UI thread.
 */
package com.galvorix.ptt.chat2;

import com.galvorix.ptt.api.TeamApi;

import java.io.File;

/**
 * Runs on the executor and hands the file at path to sendVoiceMessage with length and false.
 */
final class ResendVoiceTask implements Runnable {
	final ChatAdapter adapter;
	final String length;
	final String path;

	ResendVoiceTask(ChatAdapter adapter, String path, String length) {
		this.adapter = adapter;
		this.path = path;
		this.length = length;
	}

	@Override
	public final void run() {
		// run posts no message and returns nothing, so this task reports no outcome itself. The
		// File is built from path without checking that it exists.
		TeamApi.sendVoiceMessage(new File(path), length, false);
	}
}
