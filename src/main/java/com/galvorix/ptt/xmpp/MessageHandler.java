/*
 * Receives the phone's incoming XMPP messages on an Android Handler and routes each one by its
 * what code to a static XMPPService method, casting obj to a Smack Message. The disbanded flag on
 * the shared service links the cases: code 2 sets it and silences VoicePlayer, code 3 clears it,
 * and code 8 voice is dropped while it is set. Voice that arrives before the welcome step is done
 * is not handled yet but re-posted every second.
 */
package com.galvorix.ptt.xmpp;

import android.os.Handler;
import android.os.Message;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.audio.VoicePlayer;
import com.galvorix.ptt.util.AppConstants;
import com.galvorix.ptt.util.PrefsUtils;

//一个hanlder对象，主要作用是处理手机端所有消息
final class MessageHandler extends Handler {
	final XMPPService service;

	MessageHandler(XMPPService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message message){
		// 主要处理收到服务器端的消息
		// 根据不同消息正对不同处理
		if (message.obj != null)
			switch (message.what) { 
			case 10:  //接收位置
				AppLog.error("ptt", "handle LRS msg:receive position ...");
				XMPPService.handleLocationUpdate(service, (org.jivesoftware.smack.packet.Message) message.obj);
				break;
			case 9://上报位置
				AppLog.error("ptt", "handle LRE msg: send position ...");
				XMPPService.replyLocation((org.jivesoftware.smack.packet.Message) message.obj);
				break;
			case 8:  //PTT语音,最主要处理的消息
				if (!service.disbanded) {
					// Either the in-memory flag or the stored welcome preference lets voice
					// through.
					if (service.welcomeDone || PrefsUtils.getBoolean(AppConstants.welcomeKey)) {
						XMPPService.markWelcomeDone(service);
						AppLog.error("ptt", "handle VOC msg:voice ...");
						XMPPService.handleVoiceMessage(service, (org.jivesoftware.smack.packet.Message) message.obj);
					} else {
						AppLog.error("ptt", "handle VOC msg:voice delay...");
						// A fresh copy is posted because the message being handled is still in use
						// by the Looper and cannot be sent again; if neither flag is set after
						// 1000 ms the copy is delayed once more, and if the group was disbanded
						// meanwhile it is dropped.
						Message newMsg = new Message();
						newMsg.copyFrom(message);
						service.handler.sendMessageDelayed(newMsg, 1000);
					}
				}
				break;
			case 3: //加入群组消息
				AppLog.error("ptt", "handle LVG msg:join group ...");
				service.disbanded = false;
				XMPPService.handleJoinGroup(service, (org.jivesoftware.smack.packet.Message) message.obj);
				break;
			case 1: //退出群组消息
				AppLog.error("ptt", "handle LVG msg:leave group ...");
				XMPPService.handleLeaveGroup(service, (org.jivesoftware.smack.packet.Message) message.obj);
				break;
			case 2: //删除群组消息
				AppLog.error("ptt", "handle DBG msg: dissmis group ...");

				service.disbanded = true;
				// Playback is stopped and disabled before the disband handler runs; later voice
				// messages are then skipped by the disbanded check.
				VoicePlayer.getInstance().stop();
				VoicePlayer.getInstance().setEnabled(false);
				XMPPService.handleDisbandGroup(service, (org.jivesoftware.smack.packet.Message) message.obj);
				break;
			case 11:
				AppLog.error("ptt", "handle CMN msg:rename ...");
				XMPPService.handleNameChange(service, (org.jivesoftware.smack.packet.Message) message.obj);
				break;
			case 4:  // 邀请加入群组
				AppLog.error("ptt", "handle ING msg:invite U ...");
				XMPPService.handleInvite(service, (org.jivesoftware.smack.packet.Message) message.obj);
				break;
			case 7:  // 拒绝加入群组
				AppLog.error("ptt", "handle RIG msg:refuse invite ...");
				XMPPService.handleRefuseInvite(service, (org.jivesoftware.smack.packet.Message) message.obj);
				break;
			case 5:  // 申请加入群组
				AppLog.error("ptt", "handle APG msg:apply ...");
				XMPPService.handleApply(service, (org.jivesoftware.smack.packet.Message) message.obj);
				break;
			case 6:  // 拒绝加入群组
				AppLog.error("ptt", "handle RaG msg:refuse apply...");
				XMPPService.handleRefuseApply(service, (org.jivesoftware.smack.packet.Message) message.obj);
				break;
			default:
				break;
			}
	}

}
