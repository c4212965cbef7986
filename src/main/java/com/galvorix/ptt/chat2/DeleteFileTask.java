package com.galvorix.ptt.chat2;

import com.galvorix.ptt.api.TeamApi;

import java.io.File;

/**
 * Runs on the executor and hands the file at path to sendVoiceMessage with key and false.
 */
final class DeleteFileTask implements Runnable {
	final ChatAdapter adapter;
	final String key;
	final String path;

	DeleteFileTask(ChatAdapter adapter, String path, String key) {
		this.adapter = adapter;
		this.path = path;
		this.key = key;
	}

	@Override
	public final void run() {
		TeamApi.sendVoiceMessage(new File(path), key, false);
	}
}
