/*
 * Holds the logged-in account in preferences: login registers through TeamApi and saves the
 * returned uid and nickname, hasTeam checks that uid, nickname, group id and creator id are all
 * stored, and logout wipes the database, group info and notifications before closing screens or
 * broadcasting a close request.
 */
package com.galvorix.ptt.app;

import android.content.Intent;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.ActivityStack;
import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.activity.WelcomeActivity;
import com.galvorix.ptt.api.ApiResult;
import com.galvorix.ptt.api.TeamApi;
import com.galvorix.ptt.db.DatabaseManager;
import com.galvorix.ptt.notification.NotificationHelper;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.xmpp.XMPPService;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountManager {

	private static AccountManager instance;

	private AccountManager() {
	}

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/**
	 * When the stored uid is missing or differs from the new one, the local database is wiped
	 * before the new uid and nickname are saved, so the previous user's data is not kept; if the
	 * wipe throws, the account is logged out and a RuntimeException propagates, otherwise it
	 * returns true.
	 */
	private boolean saveSession(String uid, String nickName) {
		String lastUId = PrefsUtils.getString("uid");
		if (lastUId == null || !lastUId.equals(uid)) {
			AppLog.error("ptt", "another user login");
			try {
				DatabaseManager.getInstance();
				DatabaseManager.clearAll();
			} catch (Exception e) {
				logout(false);
				throw new RuntimeException();
			}
		}
		PrefsUtils.putString("uid", uid);
		PrefsUtils.putString("nickname", nickName);

		return true;
	}

	public static void clearGroupInfo() {
		PrefsUtils.removeKey("groupId");
		PrefsUtils.removeKey("createUserId");
	}

	/**
	 * Every key is checked without stopping early; any one that is null or empty makes the result
	 * false.
	 */
	public static boolean hasTeam() {
		boolean hasTeam = true;
		String uid = PrefsUtils.getString("uid");
		if (uid == null || uid.length() == 0) {
			hasTeam = false;
		}
		String nickname = PrefsUtils.getString("nickname");
		if (nickname == null || nickname.length() == 0) {
			hasTeam = false;
		}
		String groupId = PrefsUtils.getString("groupId");
		if (groupId == null || groupId.length() == 0) {
			hasTeam = false;
		}
		String creatorUid = PrefsUtils.getString("createUserId");
		if (creatorUid == null || creatorUid.length() == 0) {
			hasTeam = false;
		}
		return hasTeam;
	}

	/**
	 * A return of true means the user was in no team: the database was cleared and
	 * WelcomeActivity was opened. Team members are synced first, in either case.
	 */
	public static boolean restartIfNoTeam() {
		// 同步队组成员信息
		TeamApi.syncTeamMembers();
		AccountManager.getInstance();
		if (!hasTeam()) {
			DatabaseManager.clearAll();
			Intent intent = new Intent();
			intent.setClass(MyApplication.context, WelcomeActivity.class);
			// The flag is needed because the activity is started from the application context
			// rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.context.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * get create account data and save.
	 */
	public final synchronized ApiResult login(String nickname, String latitude, String longitude,
			String imei) {
		ApiResult apiResult = TeamApi.registerUser(nickname, latitude, longitude, imei);
		// The response data must be a JSON string such as {"uid":"7","nickname":"x"}; the session
		// is saved only when both keys exist and are non-empty, so {"uid":"","nickname":"x"} saves
		// nothing. A JSONException is printed and swallowed, and apiResult is returned either way.
		if (apiResult != null && apiResult.success && apiResult.data != null) {
			try {
				String[] arr = new String[2];
				JSONObject uidNickName = new JSONObject((String) apiResult.data);
				if (uidNickName.has("nickname") && uidNickName.has("uid")) {
					arr[0] = uidNickName.getString("uid");
					arr[1] = uidNickName.getString("nickname");

					if (arr[0].length() > 0 && arr[1].length() > 0) {
						// 保存账号用户标识码和账号昵称
						saveSession(arr[0], arr[1]);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return apiResult;
	}

	/**
	 * If isExit is true and an activity is live, only the "com.galvorix.ptt.close" broadcast is sent.
	 * Otherwise all activities are finished and WelcomeActivity starts in a new task. A failed
	 * database wipe throws before group info and notifications are cleared.
	 */
	public final synchronized void logout(boolean isExit) {
		// 注销前清数据库
		try {
			DatabaseManager.getInstance();
			DatabaseManager.clearAll();
			if (XMPPService.notificationIds != null) {
				XMPPService.notificationIds.clear();
			}
		} catch (Exception e) {
			throw new RuntimeException();
		}
		// 清除群组信息
		AccountManager.clearGroupInfo();
		// 清通知
		NotificationHelper.getInstance(MyApplication.context).cancelAll();
		if (isExit && ActivityStack.currentActivity() != null) {
			MyApplication.context.sendBroadcast(new Intent("com.galvorix.ptt.close"));
		} else {
			// Activities are finished before WelcomeActivity starts, so the new screen is not
			// removed by finishAll.
			ActivityStack.finishAll();
			Intent intent = new Intent();
			intent.setClass(MyApplication.context, WelcomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.context.startActivity(intent);
		}
	}
}
