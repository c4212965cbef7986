package com.galvorix.ptt.xmpp;

import com.galvorix.ptt.chat.ChatMessage;
import com.galvorix.ptt.voice.VoiceFiles;

final class VoicePlayTask implements Runnable {
	final XMPPService service;
	final ChatMessage task;

	VoicePlayTask(XMPPService service, ChatMessage task) {
		this.service = service;
		this.task = task;
	}

	public final void run() {
		VoiceFiles.getVoiceFile(task.voiceFilePath);
	}
}
