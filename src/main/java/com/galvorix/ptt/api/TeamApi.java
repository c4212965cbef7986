/*
 * Static calls to the team server. Each runs synchronously through ApiRequest and reads back the
 * ApiResult built by the response handler. A request passes either a params map, with 0 as the
 * first HttpRequestData argument, or a multipart entity, with 1. State is shared through
 * PrefsUtils keys: uid identifies the caller, and groupId, createUserId and createUserName
 * describe the team; syncTeamMembers and createGroup write the team keys, and savePosition and
 * sendVoiceMessage read them. Local tables change through the DAO classes, and broadcasts tell
 * screens when chat records change.
 */
package com.galvorix.ptt.api;

import android.content.Intent;
import android.os.Environment;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.chat.ChatMessage;
import com.galvorix.ptt.chat.GroupUser;
import com.galvorix.ptt.db.DatabaseManager;
import com.galvorix.ptt.db.GroupMessageDao;
import com.galvorix.ptt.db.GroupUserDao;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.location.LocationCache;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.voice.VoiceFiles;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TeamApi {
    /**
     * Returns the server's ApiResult as it is, success or not, and null when the request yields
     * nothing or the encoding is refused.
     */
    public static ApiResult registerUser(String nickname, String lat, String lon, String imei) {
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("imei", new StringBody(imei, Charset.forName("UTF-8")));
            entity.addPart("nickname", new StringBody(nickname, Charset.forName("UTF-8")));
            entity.addPart("lat", new StringBody(lat, Charset.forName("UTF-8")));
            entity.addPart("lon", new StringBody(lon, Charset.forName("UTF-8")));
            Object res = new ApiRequest(0, new HttpRequestData(1, MyApplication.context.getString(R.string.register), null, entity), MyApplication.context).execute();
            if (res != null) {
                return (ApiResult) res;
            }
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads the caller's team and stores it locally; it does nothing without a stored uid and
     * returns quietly on any failure.
     */
    public static void syncTeamMembers() {
        AccountManager.getInstance();
        String uid = PrefsUtils.getString("uid");
        if (uid != null && uid.length() != 0) {
            Map<String, String> params = new HashMap();
            params.put("uid", uid);
            Object res = new ApiRequest(0, new HttpRequestData(0, MyApplication.context.getString(R.string.url_download_group), params, null), MyApplication.context).execute();
            if (res != null) {
                ApiResult result = (ApiResult) res;
                // Only a successful result with a non-empty R is parsed.
                if (result.success && result.data != null && ((String) result.data).length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result.data);
                        AccountManager.getInstance();
                        // groupId, createUserId and createUserName must all be present, because
                        // getString throws on a missing key and the catch below ends the sync.
                        // Keys stored before the missing one stay written; for example, a missing
                        // createUserName leaves the new groupId and createUserId saved.
                        PrefsUtils.putString("groupId", jsonObject.getString("groupId"));
                        AccountManager.getInstance();
                        PrefsUtils.putString("createUserId", jsonObject.getString("createUserId"));
                        AccountManager.getInstance();
                        PrefsUtils.putString("createUserName", jsonObject.getString("createUserName"));
                        AccountManager.getInstance();
                        // The member list is stored only while the account has a team.
                        if (AccountManager.hasTeam() && jsonObject.has("groupUserVoList")) {
                            String groupUserVoList = jsonObject.getString("groupUserVoList");
                            if (groupUserVoList != null && groupUserVoList.length() > 0) {
                                // groupUserVoList is itself a JSON array encoded as a string.
                                JSONArray membersArray = new JSONArray(groupUserVoList);
                                GroupUser user = new GroupUser();
                                GroupUserDao dao = new GroupUserDao();
                                // Old member rows are cleared only when the server list has
                                // entries, so an empty array leaves the stored members as they
                                // were.
                                if (membersArray.length() > 0) {
                                    dao.clearAll();
                                }
                                for (int i = 0; i < membersArray.length(); i++) {
                                    JSONObject json = membersArray.getJSONObject(i);
                                    // Entries lacking uid or uname are skipped; each saved entry
                                    // passes the same GroupUser object with its fields
                                    // overwritten.
                                    if (json.has("uid")) {
                                        user.uid = json.getString("uid");
                                        if (json.has("uname")) {
                                            user.nickname = json.getString("uname");
                                            dao.save(user);
                                        }
                                    }
                                }
                                return;
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Uploads a recorded voice file to the current group. Returns true once the server accepts the
     * upload and returns a file address, whatever happens with the rename and markSended after it;
     * returns false for a missing uid or file, a rejected upload or any exception.
     */
    public static boolean sendVoiceMessage(File file, String length, boolean saveRecord) {
        AccountManager.getInstance();
        String uid = PrefsUtils.getString("uid");
        AccountManager.getInstance();
        String groupId = PrefsUtils.getString("groupId");
        // Passes only with a non-empty uid and a file that exists.
        if (!(uid == null || uid.length() == 0 || file == null || (!file.exists() && uid != null))) {
            try {
                GroupMessageDao dao = new GroupMessageDao();
                // The local record is saved before the upload, so it stays in the table even when
                // the upload fails; the broadcast goes out only if the save succeeded.
                if (saveRecord) {
                    ChatMessage message = new ChatMessage();
                    message.uid = uid;
                    message.ownerUid = uid;
                    message.voiceFilePath = file.getAbsolutePath();
                    message.voiceLength = length;
                    AccountManager.getInstance();
                    message.nickname = PrefsUtils.getString("nickname");
                    message.time = System.currentTimeMillis();
                    // The sender's own messages are stored as already read.
                    message.isReaded = true;
                    if (dao.save(message)) {
                        MyApplication.context.sendBroadcast(new Intent("com.tortaro.ppt.xmpp.ReceiveVoiceMsg"));
                    }
                }
                MultipartEntity entity = new MultipartEntity();
                entity.addPart("file", new FileBody(file, "application/octet-stream"));
                entity.addPart("uid", new StringBody(uid, Charset.forName("UTF-8")));
                // groupId comes straight from preferences.
                entity.addPart("groupId", new StringBody(groupId, Charset.forName("UTF-8")));
                entity.addPart("timeLength", new StringBody(length, Charset.forName("UTF-8")));
                Object response = new ApiRequest(0, new HttpRequestData(1, MyApplication.context.getString(R.string.url_send_message), null, entity), MyApplication.context).execute();
                if (response != null) {
                    ApiResult result = (ApiResult) response;
                    // data holds the server's address for the uploaded file.
                    if (result.success && result.data != null && ((String) result.data).length() > 0) {
                        String fileAddr = (String) result.data;
                        // The local file is moved under ptt/voice on external storage, named by
                        // VoiceFiles.getVoiceFileName from the server address.
                        file.renameTo(new File(Environment.getExternalStorageDirectory(), "ptt//voice//" + VoiceFiles.getVoiceFileName(fileAddr)));
                        AppLog.error("ptt", "2-sendMessage:addr:" + fileAddr + ":filepath:" + file.getAbsolutePath() + "::length:" + length);
                        // The second broadcast is sent only when markSended links the address to
                        // the local path.
                        if (!(fileAddr == null || fileAddr.length() <= 0 || !dao.markSended(fileAddr, file.getAbsolutePath()))) {
                            MyApplication.context.sendBroadcast(new Intent("com.tortaro.ppt.xmpp.ReceiveVoiceMsgNotFirst"));
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Creates a new group. On a non-empty groupId, it wipes the local database and group info and
     * records the current user as the group's creator. Returns false otherwise.
     */
    public static boolean createGroup(String uid, String lat, String lon) {
        Map<String, String> params = new HashMap();
        params.put("uid", uid);
        params.put("lat", lat);
        params.put("lon", lon);
        // Sends the caller-given uid and coordinates; the creator recorded later comes from the
        // stored uid instead.
        Object res = new ApiRequest(0, new HttpRequestData(0, MyApplication.context.getString(R.string.creat_group), params, null), MyApplication.context).execute();
        if (res != null) {
            ApiResult result = (ApiResult) res;
            if (result.success && result.data != null) {
                try {
                    // Expects R as a JSON object with a non-empty groupId; anything else falls
                    // through to false.
                    if (((String) result.data).length() > 0) {
                        JSONObject jsonObject = new JSONObject((String) result.data);
                        if (jsonObject.has("groupId")) {
                            String groupId = jsonObject.getString("groupId");
                            if (groupId != null && groupId.length() > 0) {
                                AccountManager accountManager = AccountManager.getInstance();
                                AccountManager.getInstance();
                                // Creator id and name are read from preferences before the
                                // database and group info are cleared.
                                String createUserId = PrefsUtils.getString("uid");
                                AccountManager.getInstance();
                                String createUserName = PrefsUtils.getString("nickname");
                                // A failed database wipe logs the user out and throws an unchecked
                                // exception out of this method instead of returning false.
                                try {
                                    DatabaseManager.getInstance();
                                    DatabaseManager.clearAll();
                                } catch (Exception e) {
                                    accountManager.logout(false);
                                    throw new RuntimeException();
                                }
                                // The group keys are written after the wipe, so the new group's
                                // values are the ones that remain.
                                AccountManager.clearGroupInfo();
                                PrefsUtils.putString("groupId", groupId);
                                PrefsUtils.putString("createUserId", createUserId);
                                PrefsUtils.putString("createUserName", createUserName);
                                return true;
                            }
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Reports the cached location with the caller's leader flag. Returns false without a uid or a
     * usable fix, or when the server reports failure.
     */
    public static boolean savePosition() {
        AccountManager.getInstance();
        String uid = PrefsUtils.getString("uid");
        if (uid == null || uid.length() == 0) {
            return false;
        }
        LocationCache cache = LBSManager.getInstance().getLocationCache();
        boolean saved = false;
        // A coordinate of exactly 0.0 on either axis skips the request. Example: latitude 31.2
        // with longitude 0.0 sends nothing and returns false.
        if (cache.getLatitude() != 0.0d && cache.getLongitude() != 0.0d) {
            Map<String, String> params = new HashMap();
            params.put("uid", uid);
            AccountManager.getInstance();
            // Y only when the stored creator id equals uid: with uid u1 and createUserId u1 the
            // flag is Y, and with no stored creator it is N.
            params.put("isLeader", uid.equals(PrefsUtils.getString("createUserId")) ? "Y" : "N");
            params.put("lat", String.valueOf(cache.getLatitude()));
            params.put("lon", String.valueOf(cache.getLongitude()));
            AppLog.error("savePosition", "lat:" + String.valueOf(cache.getLatitude()) + ":lon:" + String.valueOf(cache.getLongitude()));
            Object res = new ApiRequest(0, new HttpRequestData(0, MyApplication.context.getString(R.string.url_save_position), params, null), MyApplication.context).execute();
            if (res != null) {
                saved = ((ApiResult) res).success;
            }
        }
        return saved;
    }

    /**
     * Sends the new name with the device identifiers as multipart fields; returns true only on
     * server success, and false on no response or an encoding failure.
     */
    public static boolean renameUser(String uid, String newName, String imei, String serialNum) {
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("imei", new StringBody(imei, Charset.forName("UTF-8")));
            entity.addPart("newname", new StringBody(newName, Charset.forName("UTF-8")));
            entity.addPart("uid", new StringBody(uid, Charset.forName("UTF-8")));
            entity.addPart("serialNum", new StringBody(serialNum, Charset.forName("UTF-8")));
            Object res = new ApiRequest(0, new HttpRequestData(1, MyApplication.context.getString(R.string.url_rename), null, entity), MyApplication.context).execute();
            if (res != null) {
                return ((ApiResult) res).success;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }
}
