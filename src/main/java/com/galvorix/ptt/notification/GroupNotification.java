/*
 * Builds the notification for a group apply or invite message, which NotificationHelper shows
 * through the NotificationItem methods. Each instance takes its own id from the shared counter, so
 * several pending requests appear side by side instead of replacing each other. A click opens
 * HandleMsgActivity with the type, target id and target name as extras. Building the click intent
 * also records the target's notification id in XMPPService, so it can be found by target later.
 */
package com.galvorix.ptt.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.activity.HandleMsgActivity;
import com.galvorix.ptt.xmpp.XMPPService;

/**
 * 申请与群邀请通知
 *
 */
public final class GroupNotification extends NotificationItem {

    /**
     * Selects the intent built in getContentIntent; only "MessgeApply" and "MessgeInvite" produce
     * one.
     */
    private String type;
    private String targetId;
    private String targetName;
    private int number;
    private int notificationId;

    public GroupNotification(String type, String targetId, String targetName) {
        this.number = 0;
        this.type = type;
        this.targetId = targetId;
        this.targetName = targetName;
        // Post-increment hands out the current counter value and then advances it: the first
        // instance gets 1002 and the next gets 1003.
        this.notificationId = NotificationIds.nextId++;
    }

    @Override
    public int getId() {
        return this.notificationId;
    }

    @Override
    public String getTitle() {
        // Falls back to the generic new-notification text when the name is null or empty, so
        // showNotification never skips this item for a blank title.
        return (null != this.targetName && this.targetName.length() > 0) ? this.targetName : MyApplication.context.getString(R.string.new_notification);
    }

    @Override
    public String getContentText() {
        return MyApplication.context.getString(R.string.click_to_view);
    }

    @Override
    public int getNumber() {
        return this.number;
    }

    @Override
    public PendingIntent getContentIntent() {

        if (null != type) {
            if (type.equals("MessgeApply")) {
                // put replaces any earlier id for the same targetId, so the map keeps only the
                // latest notification per target.
                XMPPService.notificationIds.put(targetId, notificationId);
                Intent intent = new Intent();
                intent.setClass(MyApplication.context, HandleMsgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("MessgeType", type);
                bundle.putString("MessgeApplyTId", targetId);
                bundle.putString("MessgeApplyTName", targetName);
                intent.putExtras(bundle);
                // Using notificationId as the request code keeps each PendingIntent distinct;
                // FLAG_UPDATE_CURRENT refreshes the extras if a matching one already exists.
                return PendingIntent.getActivity(MyApplication.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (type.equals("MessgeInvite")) {

                XMPPService.notificationIds.put(targetId, notificationId);
                Intent intent = new Intent();
                intent.setClass(MyApplication.context, HandleMsgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("MessgeType", type);
                bundle.putString("MessgeInviteGroupId", targetId);
                bundle.putString("MessgeInviteGroupName", targetName);
                intent.putExtras(bundle);
                return PendingIntent.getActivity(MyApplication.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        // Any other type, or a null type, gives the notification no click action.
        return null;
    }

    @Override
    public String getTickerText() {
        return (null != this.targetName && this.targetName.length() > 0) ? this.targetName : MyApplication.context.getString(R.string.new_notification);
    }

}
