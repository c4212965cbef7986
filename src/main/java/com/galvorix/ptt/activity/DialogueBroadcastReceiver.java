/*
 * Routes broadcasts received for the dialogue screen to its refresh methods. Voice messages
 * refresh the message list, with true for the first message and false for later ones. Location
 * messages refresh the controller. The close action reopens the team search widget.
 */
package com.galvorix.ptt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvorix.ptt.AppLog;

final class DialogueBroadcastReceiver extends BroadcastReceiver {
    final DialogueActivity activity;

    DialogueBroadcastReceiver(DialogueActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast with no action returns here, because the branches below call action.equals
        // and would fail on null.
        if(action==null)return;
        if (action.equals("com.tortaro.ppt.xmpp.ReceiveVoiceMsg")) {
            AppLog.error("ptt", "com.tortaro.ppt.xmpp.ReceiveVoiceMsg");
            activity.refreshMessages(true);
        } else if (action.equals("com.tortaro.ppt.xmpp.ReceiveLocationMsg")) {
            AppLog.error("ptt", "com.tortaro.ppt.xmpp.ReceiveLocationMsg");
            activity.refreshController();
        } else if(action.equals("com.tortaro.ppt.xmpp.ReceiveVoiceMsgNotFirst")){
            AppLog.error("ptt", "com.tortaro.ppt.xmpp.ReceiveVoiceMsgNotFirst");
            activity.refreshMessages(false);
        } else if("com.galvorix.ptt.close".equals(intent.getAction())){
           activity.doorWidget.setVisible(true);
            activity.doorWidget.openAndSearchTeam();
        }
    }
}
