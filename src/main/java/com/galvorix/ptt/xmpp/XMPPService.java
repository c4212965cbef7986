/*
 * Receives XMPP headline messages, turns each known subject code into a numbered
 * android.os.Message and hands it to a Handler on a private daemon looper thread, so the work runs
 * there rather than in processPacket's caller. The static handle methods each process one kind of
 * message: most decode a Base64 body into UTF-8 JSON and check its ids against the uid and groupId
 * kept in PrefsUtils. They then update the GroupUserDao and GroupMessageDao stores, show or cancel
 * notifications, send broadcasts or start activities. onCreate builds the stores and the thread
 * and logs in; onDestroy logs out and quits the looper.
 */
package com.galvorix.ptt.xmpp;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galvorix.ptt.ActivityStack;
import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.activity.DialogueActivity;
import com.galvorix.ptt.activity.MyTeamMemberActivity;
import com.galvorix.ptt.activity.SearchTeamActivity;
import com.galvorix.ptt.activity.WelcomeActivity;
import com.galvorix.ptt.audio.VoicePlayer;
import com.galvorix.ptt.db.GroupMessageDao;
import com.galvorix.ptt.db.GroupUserDao;
import com.galvorix.ptt.location.LocationCache;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.chat.ChatMessage;
import com.galvorix.ptt.chat.GroupUser;
import com.galvorix.ptt.api.ApiRequest;
import com.galvorix.ptt.api.ApiResult;
import com.galvorix.ptt.api.HttpRequestData;
import com.galvorix.ptt.api.TeamApi;
import com.galvorix.ptt.notification.NotificationHelper;
import com.galvorix.ptt.notification.GroupNotification;
import com.galvorix.ptt.notification.WelcomeNotification;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.util.PrefsUtils;
import com.tortaro.vas.login.LoginController;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.Base64;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class XMPPService extends Service implements Handler.Callback, Runnable, PacketListener {
    /**
     * Maps a sender id to the Integer id of that sender's notification; removeNotification casts
     * the values to Integer. Created in onCreate and cleared in onDestroy, so it is null until the
     * service is first created.
     */
    public static HashMap notificationIds = null;
    /**
     * When false, handleVoiceMessage still stores a voice message and broadcasts it, but shows no
     * notification.
     */
    public static boolean notifyOnVoice = true;
    /**
     * Written by run() on the worker thread and read by processPacket on its caller's thread;
     * volatile makes the new handler visible there. It stays null until run() has created it, so
     * packets can only be forwarded once the thread has started.
     */
    volatile Handler handler;
    private Thread thread;
    GroupUserDao userStore;
    GroupMessageDao chatStore;
    /**
     * Set only by markWelcomeDone.
     */
    boolean welcomeDone = false;
    
    public boolean disbanded = false;
    
    private LoginController loginController;
    

    // A member left the group
    static void handleLeaveGroup(XMPPService service, Message message) {
        // Acts only when the account has a team. The leave message is shown whenever the JSON
        // parses, replacing notification 1001. If the leaver is this user, the account is logged
        // out. Otherwise the member list is synced, ReceiveLocationMsg is broadcast, and
        // MyTeamMemberActivity is started again when it is the top activity.
        AccountManager.getInstance();
        if (AccountManager.hasTeam()) {
            String body = message.getBody();
            if (body != null) {
                try {
                    byte[] decoded = Base64.decode(body);
                    String json = new String(decoded, "UTF-8");
                    AppLog.error("ptt", "json:" + json.toString());
                    JSONObject object = new JSONObject(json);
                    // org.json's getString throws when a key is missing, so a body without leaveId
                    // or leaveMsg ends in the catch below and shows nothing.
                    String leaveId = object.getString("leaveId");
                    String leaveMsg = object.getString("leaveMsg");
                    WelcomeNotification notice = new WelcomeNotification(leaveMsg);
                    NotificationHelper.getInstance(service.getApplicationContext()).cancelNotification(1001);
                    NotificationHelper.getInstance(service.getApplicationContext()).showNotification(notice);
                    if (leaveId != null && leaveId.length() > 0) {
                        AccountManager.getInstance();
                        if (leaveId.equals(PrefsUtils.getString("uid"))) {
                            AccountManager.getInstance().logout(true);
                        } else {
                            TeamApi.syncTeamMembers();
                            service.sendBroadcast(new Intent("com.tortaro.ppt.xmpp.ReceiveLocationMsg"));
                            Activity current = ActivityStack.currentActivity();
                            if (current != null && current.getClass().equals(MyTeamMemberActivity.class)) {
                                AppUtils.startActivity(current, MyTeamMemberActivity.class, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels the notification recorded for senderId and removes its entry. Once the first pass
     * removes the key, containsKey is false, so later passes do nothing. A null map, or a null or
     * empty senderId, cancels nothing.
     */
    final void removeNotification(String senderId) {
        if (notificationIds != null) {
            for (int i = 0; i < notificationIds.size(); i++) {
                if (senderId != null && senderId.length() > 0) {
                    if (notificationIds.containsKey(senderId)) {
                        Integer id = (Integer) notificationIds.get(senderId);
                        NotificationHelper.getInstance(getApplicationContext()).cancelNotification(id.intValue());
                        notificationIds.remove(senderId);
                    }
                }
            }
        }
    }

    // Sends the own current location to the member who asked for it
    static void replyLocation(Message message) {
        // Answers a location request. The requester's id is the sender address up to '@', so
        // "42@host/res" gives "42". The cached coordinates are posted to the url_apply_position
        // endpoint as "lat,lng", with this user's uid and the requester as tids. Nothing is sent
        // when either coordinate is exactly 0.0, when uid or the requester id is empty, or when
        // the address has no '@'.
        try {
            if (message.getFrom() != null) {
                AppLog.error("ptt", "json:from:" + message.getFrom());
                int atIndex = message.getFrom().indexOf("@");
                if (atIndex != -1) {
                    String requesterId = message.getFrom().substring(0, atIndex);
                    AccountManager.getInstance();
                    String uid = PrefsUtils.getString("uid");
                    boolean sent;
                    if (uid != null && uid.length() != 0 && requesterId != null && requesterId.length() != 0) {
                        LocationCache location = LBSManager.getInstance().getLocationCache();
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        if (latitude != 0.0 && longitude != 0.0) {
                            Map params = new HashMap<>();
                            params.put("uid", uid);
                            params.put("tids", requesterId);
                            params.put("msg", String.valueOf(latitude) + "," + String.valueOf(longitude));
                            HttpRequestData request = new HttpRequestData(0, MyApplication.context.getString(R.string.url_apply_position), params, null);
                            Object result = new ApiRequest(0, request, MyApplication.context).execute();
                            // A null result, or one whose success flag is false, counts as a
                            // failed send; either way the outcome is only logged.
                            sent = result != null ? ((ApiResult) result).success : false;
                        } else {
                            sent = false;
                        }
                    } else {
                        sent = false;
                    }
                    if (sent) {
                        AppLog.error("ptt", "send location ok ");
                    } else {
                        AppLog.error("ptt", "send location fail");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The group was disbanded
    static void handleDisbandGroup(XMPPService service, Message message) {
        // Only a disband of this user's own group counts. Every field, plus the stored uid and
        // groupId, must be non-empty, and groupId must equal the stored one. The dismiss.group
        // broadcast goes out before logout. The notice is shown only when someone else disbanded
        // the group, so the disbander gets none.
        String body = message.getBody();
        if (body != null) {
            try {
                byte[] decoded = Base64.decode(body);
                String json = new String(decoded, "UTF-8");
                AppLog.error("ptt", "json:" + json.toString());
                JSONObject object = new JSONObject(json);
                String disbandId = object.getString("disbandId");
                String groupId = object.getString("groupId");
                String disbandMsg = object.getString("disbandMsg");
                AccountManager.getInstance();
                String uid = PrefsUtils.getString("uid");
                AccountManager.getInstance();
                String myGroupId = PrefsUtils.getString("groupId");
                if (disbandId != null && disbandId.length() > 0 && groupId != null && groupId.length() > 0
                        && disbandMsg != null && disbandMsg.length() > 0 && uid != null && uid.length() > 0
                        && myGroupId != null && myGroupId.length() > 0 && groupId.equals(myGroupId)) {
                    service.sendBroadcast(new Intent("com.tortaro.ppt.xmpp.dismiss.group"));
                    AccountManager.getInstance().logout(true);
                    if (!disbandId.equals(uid)) {
                        WelcomeNotification notice = new WelcomeNotification(disbandMsg);
                        NotificationHelper.getInstance(service.getApplicationContext()).cancelNotification(1001);
                        NotificationHelper.getInstance(service.getApplicationContext()).showNotification(notice);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // A member joined a group
    static void handleJoinGroup(XMPPService service, Message message) {
        // The join notice is shown and the member list synced as soon as the JSON parses, before
        // any of the id checks below.
        String body = message.getBody();
        if (body != null) {
            try {
                byte[] decoded = Base64.decode(body);
                String json = new String(decoded, "UTF-8");
                AppLog.error("ptt", "json:" + json.toString());
                JSONObject object = new JSONObject(json);
                String joinId = object.getString("joinId");
                String groupId = object.getString("groupId");
                String joinMsg = object.getString("joinMsg");
                WelcomeNotification notice = new WelcomeNotification(joinMsg);
                NotificationHelper.getInstance(service.getApplicationContext()).cancelNotification(1001);
                NotificationHelper.getInstance(service.getApplicationContext()).showNotification(notice);
                TeamApi.syncTeamMembers();
                if (joinMsg != null && joinMsg.length() > 0 && joinId != null && joinId.length() > 0
                        && groupId != null && groupId.length() > 0) {
                    AccountManager.getInstance();
                    String uid = PrefsUtils.getString("uid");
                    AccountManager.getInstance();
                    String myGroupId = PrefsUtils.getString("groupId");
                    // Navigation happens when this user has no group, when the join is for another
                    // group, or when this user is the one who joined. For example, with stored
                    // groupId "7", someone else joining group "7" starts nothing. If
                    // SearchTeamActivity is on top with its side menu visible and the account now
                    // has a team, DialogueActivity opens with openDoor set and the search screen
                    // finishes without a transition. Otherwise WelcomeActivity is started from the
                    // current activity.
                    if (myGroupId == null || myGroupId.length() <= 0 || !myGroupId.equals(groupId) || joinId.equals(uid)) {
                        Activity current = ActivityStack.currentActivity();
                        if (current != null && current instanceof SearchTeamActivity
                                && ((SearchTeamActivity) current).sideMenu.isVisible()) {
                            AccountManager.getInstance();
                            if (AccountManager.hasTeam()) {
                                Bundle extras = new Bundle();
                                extras.putBoolean("openDoor", true);
                                AppUtils.startActivity(current, DialogueActivity.class, extras);
                                current.overridePendingTransition(0, 0);
                                current.finish();
                                return;
                            }
                        }
                        AppUtils.startActivity(current, WelcomeActivity.class, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns true after setting welcomeDone.
     */
    static boolean markWelcomeDone(XMPPService service) {
        service.welcomeDone = true;
        return true;
    }

    // Invitation to join a group
    static void handleInvite(XMPPService service, Message message) {
        // Shows an invite only when it is addressed to this user (tid equals the stored uid) and
        // every field is non-empty. Any notification that notificationIds holds for the inviter is
        // cancelled first, then a MessgeInvite GroupNotification carrying srcId and the message is
        // shown.
        String body = message.getBody();
        if (body != null) {
            try {
                byte[] decoded = Base64.decode(body);
                String json = new String(decoded, "UTF-8");
                AppLog.error("ptt", "json:" + json.toString());
                JSONObject object = new JSONObject(json);
                String srcId = object.getString("srcId");
                String tid = object.getString("tid");
                String groupId = object.getString("groupId");
                String inviteMsg = object.getString("inviteMsg");
                AccountManager.getInstance();
                String uid = PrefsUtils.getString("uid");
                AppLog.error("ptt", "uid:" + uid);
                if (srcId != null && srcId.length() > 0 && tid != null && tid.length() > 0 && groupId != null
                        && groupId.length() > 0 && inviteMsg != null && inviteMsg.length() > 0 && uid != null
                        && uid.length() > 0 && tid.equals(uid)) {
                    service.removeNotification(srcId);
                    GroupNotification notice = new GroupNotification("MessgeInvite", srcId, inviteMsg);
                    NotificationHelper.getInstance(service.getApplicationContext()).showNotification(notice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Request of another user to join the own group
    static void handleApply(XMPPService service, Message message) {
        // Unlike the other handlers, each key is read only when present, so a missing key leaves
        // null and fails the check below instead of throwing. The request is shown only when it
        // targets this user (tid equals uid) and this user's current group. It replaces any
        // notification recorded for the applicant.
        String applyMsg = null;
        String body = message.getBody();
        if (body != null) {
            try {
                byte[] decoded = Base64.decode(body);
                String json = new String(decoded, "UTF-8");
                AppLog.error("ptt", "json:" + json.toString());
                JSONObject object = new JSONObject(json);
                String srcId;
                if (object.has("srcId")) {
                    srcId = object.getString("srcId");
                } else {
                    srcId = null;
                }
                String tid;
                if (object.has("tid")) {
                    tid = object.getString("tid");
                } else {
                    tid = null;
                }
                String groupId;
                if (object.has("groupId")) {
                    groupId = object.getString("groupId");
                } else {
                    groupId = null;
                }
                if (object.has("applyMsg")) {
                    applyMsg = object.getString("applyMsg");
                }
                AccountManager.getInstance();
                String uid = PrefsUtils.getString("uid");
                AccountManager.getInstance();
                String myGroupId = PrefsUtils.getString("groupId");
                if (srcId != null && srcId.length() > 0 && tid != null && tid.length() > 0 && groupId != null
                        && groupId.length() > 0 && applyMsg != null && applyMsg.length() > 0 && uid != null
                        && uid.length() > 0 && myGroupId != null && myGroupId.length() > 0 && uid.equals(tid)
                        && myGroupId.equals(groupId)) {
                    service.removeNotification(srcId);
                    GroupNotification notice = new GroupNotification("MessgeApply", srcId, applyMsg);
                    NotificationHelper.getInstance(service.getApplicationContext()).showNotification(notice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // A join request was refused
    static void handleRefuseApply(XMPPService service, Message message) {
        // Shows the refusal text in place of notification 1001. A body that fails to decode, or
        // one without refuseMsg, is caught and shows nothing.
        String body = message.getBody();
        if (body != null) {
            try {
                byte[] decoded = Base64.decode(body);
                String json = new String(decoded, "UTF-8");
                AppLog.error("ptt", "json:" + json.toString());
                String refuseMsg = new JSONObject(json).getString("refuseMsg");
                WelcomeNotification notice = new WelcomeNotification(refuseMsg);
                NotificationHelper.getInstance(service.getApplicationContext()).cancelNotification(1001);
                NotificationHelper.getInstance(service.getApplicationContext()).showNotification(notice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // An invitation was refused
    static void handleRefuseInvite(XMPPService service, Message message) {
        // Follows the same steps as handleRefuseApply, for a refused invitation.
        String body = message.getBody();
        if (body != null) {
            try {
                byte[] decoded = Base64.decode(body);
                String json = new String(decoded, "UTF-8");
                AppLog.error("ptt", "json:" + json.toString());
                String refuseMsg = new JSONObject(json).getString("refuseMsg");
                WelcomeNotification notice = new WelcomeNotification(refuseMsg);
                NotificationHelper.getInstance(service.getApplicationContext()).cancelNotification(1001);
                NotificationHelper.getInstance(service.getApplicationContext()).showNotification(notice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Incoming voice message: store it, notify and play or download it
    static void handleVoiceMessage(XMPPService service, Message message) {
        // sendId names both the sender and the chat session; chatMsg is stored as the voice file
        // path and timeLength as the length. A time field becomes the timestamp, and without one
        // the current time is used. A non-numeric time makes Long.valueOf throw, and the message
        // is dropped in the catch.
        String time = null;
        String body = message.getBody();
        try {
            if (body != null) {
                byte[] decoded = Base64.decode(body);
                String json = new String(decoded, "UTF-8");
                AppLog.error("ptt", "json:" + json.toString());
                JSONObject object = new JSONObject(json);
                String sendId = object.getString("sendId");
                String chatMsg = object.getString("chatMsg");
                String timeLength = object.getString("timeLength");
                if (object.has("time")) {
                    time = object.getString("time");
                }
                ChatMessage record = new ChatMessage();
                record.uid = sendId;
                record.sessionId = sendId;
                record.voiceFilePath = chatMsg;
                if (time != null && time.length() > 0) {
                    record.time = Long.valueOf(time);
                } else {
                    record.time = System.currentTimeMillis();
                }
                record.voiceLength = timeLength == null ? "0" : timeLength;
                // The nickname comes from the sender's stored group-user record, so a sender
                // without a non-empty stored nickname never gets the message saved or announced.
                record.nickname = service.userStore.findByUid(sendId).nickname;
                if (record.sessionId != null && record.sessionId.length() > 0 && record.voiceFilePath != null
                        && record.voiceFilePath.length() > 0 && record.nickname != null
                        && record.nickname.length() > 0) {
                    service.chatStore.save(record);
                    if (notifyOnVoice) {
                        WelcomeNotification notice = new WelcomeNotification(null);
                        NotificationHelper.getInstance(service.getApplicationContext()).cancelNotification(1001);
                        NotificationHelper.getInstance(service.getApplicationContext()).showNotification(notice);
                    }
                    // ReceiveVoiceMsg tells listeners that the stored messages changed. It is sent
                    // whether or not a notification was shown.
                    service.sendBroadcast(new Intent("com.tortaro.ppt.xmpp.ReceiveVoiceMsg"));
                    // With the paly_voice preference on, the file is queued on VoicePlayer to play
                    // automatically. Otherwise a VoicePrefetchTask for the record runs on
                    // TaskExecutor.
                    if (PrefsUtils.getBoolean("paly_voice")) {
                        AppLog.error("ptt", "down for auto paly");
                        VoicePlayer.getInstance().enqueue(record.voiceFilePath, record.voiceLength);
                    } else {
                        TaskExecutor.getInstance().execute(new VoicePrefetchTask(service, record));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Location of another member, body is "latitude,longitude"
    static void handleLocationUpdate(XMPPService service, Message message) {
        // This body is plain text, not Base64. "31.2,121.5" splits into latitude 31.2 and
        // longitude 121.5 for the member whose id comes before '@' in the sender address. A body
        // without a comma, or with a non-number, throws inside the try and is dropped.
        String body = message.getBody();
        if (body != null) {
            try {
                AppLog.error("ptt", "json:" + body);
                if (message.getFrom() != null) {
                    AppLog.error("ptt", "json:from:" + message.getFrom());
                    int atIndex = message.getFrom().indexOf("@");
                    String[] parts = body.split(",");
                    if (atIndex != -1 && parts[0] != null && parts[1] != null) {
                        GroupUser record = new GroupUser();
                        record.uid = message.getFrom().substring(0, atIndex);
                        record.nickname = service.userStore.findByUid(record.uid).nickname;
                        record.latitude = Double.valueOf(parts[0]);
                        record.longitude = Double.valueOf(parts[1]);
                        // The broadcast goes out only when the store accepts the record; a
                        // rejected save is only logged.
                        if (service.userStore.save(record)) {
                            AppLog.error("ptt", "get " + record.uid + " location lat:" + record.latitude + " log:" + record.longitude);
                            service.sendBroadcast(new Intent("com.tortaro.ppt.xmpp.ReceiveLocationMsg"));
                        } else {
                            AppLog.error("ptt", "get location but not instore");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // A member changed the name
    static void handleNameChange(XMPPService service, Message message) {
        // Handles a name change by a member other than this user. The message record's nickname
        // holds the whole change message and its voiceLength is "-1".
        String body = message.getBody();
        try {
            if (body != null) {
                byte[] decoded = Base64.decode(body);
                String json = new String(decoded, "UTF-8");
                AppLog.error("ptt", "json:" + json.toString());
                AccountManager.getInstance();
                String uid = PrefsUtils.getString("uid");
                AccountManager.getInstance();
                String creatorId = PrefsUtils.getString("createUserId");
                JSONObject object = new JSONObject(json);
                String changeUid = object.getString("changeUid");
                String time = object.getString("time");
                String groupId = object.getString("groupId");
                String changeNameMsg = object.getString("changeNameMsg");
                ChatMessage record = new ChatMessage();
                record.uid = changeUid;
                record.sessionId = groupId;
                if (time != null && time.length() > 0) {
                    record.time = Long.valueOf(time);
                } else {
                    record.time = System.currentTimeMillis();
                }
                record.uid = changeUid;
                record.sessionId = groupId;
                record.nickname = changeNameMsg;
                // changeUid followed by the timestamp fills the path: with changeUid "42" and time
                // 1000 it becomes "421000".
                record.voiceFilePath = changeUid + record.time;
                record.voiceLength = "-1";
                if (changeUid != null && changeUid.length() > 0 && groupId != null && groupId.length() > 0
                        && !changeUid.equals(uid) && changeNameMsg != null && changeNameMsg.length() > 0) {
                    String newName = null;
                    // The new name is the text starting five characters past the start of the last
                    // occurrence of the app_change_name string. An index of 0 or no match leaves
                    // newName null, and nothing is saved. When the changer is the stored group
                    // creator, createUserName is updated as well.
                    int markerIndex = changeNameMsg.lastIndexOf(service.getResources().getString(R.string.app_change_name));
                    if (creatorId != null && creatorId.length() > 0 && creatorId.equals(changeUid)) {
                        if (markerIndex > 0) {
                            newName = changeNameMsg.substring(markerIndex + 5);
                            AccountManager.getInstance();
                            PrefsUtils.putString("createUserName", newName);
                        }
                    } else if (markerIndex > 0) {
                        newName = changeNameMsg.substring(markerIndex + 5);
                    }
                    // Saving the record, renaming the member and broadcasting ReceiveVoiceMsg
                    // happen only once a new name has been found.
                    if (newName != null) {
                        service.chatStore.save(record);
                        service.userStore.updateNickname(record.uid, newName);
                        service.sendBroadcast(new Intent("com.tortaro.ppt.xmpp.ReceiveVoiceMsg"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning null means clients cannot bind, so the service is used only by being started.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The worker thread starts before the uid check, so even a service stopped for lack of a uid
     * runs its looper until onDestroy quits it. With a stored uid, LoginController.login receives
     * the uid and this service, and its string result is only logged. notificationIds is created
     * last.
     */
    public void onCreate() {
        super.onCreate();
        AppLog.error("ptt", "XMPPServices.onCreate");
        this.loginController = new LoginController();
        this.thread = new Thread(this);
        this.userStore = new GroupUserDao();
        this.chatStore = new GroupMessageDao();
        // A daemon thread does not keep the process alive on its own.
        this.thread.setDaemon(true);
        this.thread.start();
        AccountManager.getInstance();
        String uid = PrefsUtils.getString("uid");
        if (uid == null) {
            stopSelf();
        } else {
            
        	String result = loginController.login(uid, this);
        	AppLog.error("ptt", result == null ? "null" : result);
        }
        
        
        notificationIds = new HashMap();
    }

    /**
     * Logs out through LoginController, empties notificationIds and quits the worker's looper,
     * which lets run() return. The null checks cover a destroy that comes before run() has created
     * the handler.
     */
    public void onDestroy() {
        if (this.loginController != null) {
            AccountManager.getInstance();
            PrefsUtils.getString("uid");
            loginController.logout();
        }
        if (notificationIds != null) {
            notificationIds.clear();
        }
        if (!(this.handler == null || this.handler.getLooper() == null)) {
            this.handler.getLooper().quit();
        }
        super.onDestroy();
    }

    /**
     * Always returns false, so this callback handles no messages itself.
     */
    public boolean handleMessage(android.os.Message msg) {
        return false;
    }

    /**
     * Only headline messages with a known subject are forwarded. The subjects LVG, DBG, JNG, ING,
     * APG, RAG, RIG, VOC, LOCBEG, LOCCUR and CMN map in that order to what codes 1 to 11, and the
     * XMPP Message travels in obj. An unknown subject returns before sendToTarget, so the obtained
     * message is never sent.
     */
    public void processPacket(Packet packet) {
    	AppLog.error("ptt", "receive xmpp packet");
        if (packet != null) {
        	AppLog.error("ptt", "xmpp packet:"+packet.toXML());
            Message message = (Message) packet;
            String subject = message.getSubject();
            String type = message.getType().toString();
            if (subject != null) {
            	AppLog.error("ptt", "subject:"+subject);
            	AppLog.error("ptt", "strType:"+type);
            	if (type.equals("headline")) {
                    android.os.Message msg = this.handler.obtainMessage();
                    msg.obj = message;
                    if (subject.equals("LVG")) {
                        msg.what = 1;
                    } else if (subject.equals("DBG")) {
                        msg.what = 2;
                    } else if (subject.equals("JNG")) {
                        msg.what = 3;
                    } else if (subject.equals("ING")) {
                        msg.what = 4;
                    } else if (subject.equals("APG")) {
                        msg.what = 5;
                    } else if (subject.equals("RAG")) {
                        msg.what = 6;
                    } else if (subject.equals("RIG")) {
                        msg.what = 7;
                    } else if (subject.equals("VOC")) {
                        msg.what = 8;
                    } else if (subject.equals("LOCBEG")) {
                        msg.what = 9;
                    } else if (subject.equals("LOCCUR")) {
                        msg.what = 10;
                    } else if (subject.equals("CMN")) {
                        msg.what = 11;
                    } else {
                        return;
                    }
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Runs on the daemon thread. The handler is created after Looper.prepare so that it binds to
     * this thread's looper; every message that processPacket sends is then processed here until
     * onDestroy quits the loop.
     */
    public void run() {
        Looper.prepare();
        synchronized (this) {
            this.handler = new MessageHandler(this);
        }
        Looper.loop();
    }
}
