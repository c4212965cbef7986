/*
 * Runnable that, on whatever thread executes it, asks VoiceFiles for the message's voice file by
 * its voiceFilePath and keeps nothing from that call.
 */
package com.galvorix.ptt.xmpp;

import com.galvorix.ptt.chat.ChatMessage;
import com.galvorix.ptt.voice.VoiceFiles;

final class VoicePrefetchTask implements Runnable {
	final XMPPService service;
	final ChatMessage message;

	VoicePrefetchTask(XMPPService service, ChatMessage message) {
		this.service = service;
		this.message = message;
	}

	public final void run() {
		VoiceFiles.getVoiceFile(message.voiceFilePath);
	}
}
