/*
 * Sends the nickname rename request for the settings screen and posts the outcome as message 2,
 * with a Boolean obj, to the activity's handler. On success it stores the new nickname, and also
 * the creator name when this uid is the team creator. Both are stored before posting, so
 * updateViews in handleMessage reads the new values.
 */
package com.galvorix.ptt.activity;

import android.os.Message;

import com.galvorix.ptt.api.TeamApi;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.util.PrefsUtils;

final class UpdateNicknameTask implements Runnable {

    final SettingActivity activity;
    private String uid;
    private String nickname;
    private String devid;
    private String serialNum;

    public UpdateNicknameTask(SettingActivity settingActivity, String uid,String nickname,String devid,String serialNumber) {
        this.activity = settingActivity;
        this.uid = uid;
        this.nickname = nickname;
        this.devid = devid;
        this.serialNum = serialNumber;
    }

    @Override
    public final void run() {
        Message msg = new Message();
        msg.what = 2;
        boolean ret = false;
        ret = TeamApi.renameUser(uid, nickname,devid,serialNum);
        if (ret) {
            AccountManager.getInstance();
            PrefsUtils.putString("nickname", nickname);
            // A null or empty createUserId never counts as the creator, so the creator name is
            // left alone.
            if (uid != null && activity.createUserId != null && activity.createUserId.length() > 0 && uid.equals(activity.createUserId)) {
                AccountManager.getInstance();
                PrefsUtils.putString("createUserName", nickname);
            }
        }
        msg.obj = ret;
        // Going through the handler delivers the result to SettingActivity.handleMessage on the
        // thread that created the handler.
        activity.handler.sendMessage(msg);
    }
}
