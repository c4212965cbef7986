package com.galvorix.ptt.api;

import android.database.Cursor;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.chat.GroupInfo;
import com.galvorix.ptt.chat.OnceTeamMember;
import com.galvorix.ptt.chat2.PageResult;
import com.galvorix.ptt.db.OnceTeamMemberDao;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses one page of message records. It flags those whose user is in the local member table and
 * saves history entries to that table.
 */
public final class HistoryRequest extends ApiResponseHandler {

    private Cursor cursor = null;
    private OnceTeamMemberDao dbHelper = new OnceTeamMemberDao();

    public HistoryRequest(HttpRequestData dataSource) {
        super.setRequest(dataSource);
    }

    /**
     * Scans the whole cursor from the first row on each call, so cost grows with table size per
     * record. Group lookups match createUserId and others match uid. Empty column values never
     * match.
     */
    private boolean containsUser(String userId, boolean isGroup) {

        boolean found = false;
        if (cursor == null) {
            return false;
        }
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {

                if (isGroup) {
                    String createUserId = cursor.getString(cursor
                            .getColumnIndex("createUserId"));
                    if (createUserId != null && createUserId.length() > 0 && userId.equals(createUserId)) {
                        found = true;
                        break;
                    }

                } else {
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    if (uid != null && uid.length() > 0 && userId.equals(uid)) {
                        found = true;
                        break;
                    }
                }

                cursor.moveToNext();
            }
        }


        return found;
    }

    @Override
    public final Object parseResponse(byte[] bytes) {
        // Loaded once per parse and closed in the finally block, so containsUser only works inside
        // this method.
        this.cursor = dbHelper.getAll();
        PageResult pageResult = null;

        try {
            Object object = super.parseResponse(bytes);
            if (object == null) {
                return null;
            }
            ApiResult apiResult = (ApiResult) object;

            // An unsuccessful result returns null, which ApiRequest treats as a failed attempt.
            if (!apiResult.success)
                return null;

            pageResult = new PageResult();

            Vector<GroupInfo> records = new Vector<GroupInfo>();
            pageResult.items = records;


            // data must be a String. Any other type throws, is caught below and yields null.
            String s = apiResult.data != null ? (String) apiResult.data :
                    null;

            if (s != null && s.length() > 0) {
                JSONArray local_jsonArray = null;
                JSONObject jsonObject = null;
                local_jsonArray = new JSONArray(s);
                pageResult.isLastPage = local_jsonArray.length() < 20;
                for (int i = 0; i <= local_jsonArray.length() - 1; i++) {
                    jsonObject = local_jsonArray.getJSONObject(i);
                    GroupInfo local_chatInfo = new GroupInfo();

                    local_chatInfo.groupId = optString(jsonObject, "id");
                    local_chatInfo.createUserName = optString(jsonObject, "createUserName");
                    local_chatInfo.createUserId = optString(jsonObject, "createUserId");

                    local_chatInfo.status = optString(jsonObject, "status");

                    local_chatInfo.dateCreated = optLong(jsonObject, "dateCreated");
                    local_chatInfo.dateUpdated = optLong(jsonObject, "dateUpdated");

                    local_chatInfo.lat = optDouble(jsonObject, "lat");
                    local_chatInfo.lon = optDouble(jsonObject, "lon");

                    String mtmp = optString(jsonObject, "memberName");
                    // Only the outer whitespace is trimmed. For example, "a, b" splits into "a"
                    // and " b".
                    if (mtmp != null && mtmp.length() > 0)
                        local_chatInfo.members = mtmp.trim().split(",");

                    local_chatInfo.uid = optString(jsonObject, "uid");
                    local_chatInfo.uname = optString(jsonObject, "uname");

                    String tmp = optString(jsonObject, "isHistory");
                    // Only the exact value "Y" marks an entry as history; a missing key is not.
                    local_chatInfo.isHistory = "Y".equals(tmp) ? true : false;

                    // createUserId takes precedence. uid is checked only when createUserId is
                    // empty.
                    if (local_chatInfo.createUserId != null && local_chatInfo.createUserId.length() > 0) {
                        if (containsUser(local_chatInfo.createUserId, true)) {
                            local_chatInfo.isAdded = true;
                        }
                    } else if (local_chatInfo.uid != null && local_chatInfo.uid.length() > 0) {
                        if (containsUser(local_chatInfo.uid, false)) {
                            local_chatInfo.isAdded = true;
                        }
                    }
                    if (local_chatInfo.isHistory) {
                        // Every history entry is written to the member table during parsing, and
                        // saveMember's result is only logged.
                        AppLog.error("ptt", "add history data:" + dbHelper.saveMember(getHistoryUser(local_chatInfo)));
                    }

                    //last
                    if (i == local_jsonArray.length() - 1)
                        local_chatInfo.isFinished = pageResult.isLastPage;

                    records.add(local_chatInfo);
                }
            } else {
                pageResult.isLastPage = false;
            }


        } catch (Exception e) {
            // Any JSON or cast error discards the whole page.
            e.printStackTrace();
            pageResult = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return pageResult;
    }

    /**
     * Builds the OnceTeamMember row stored for a history entry, copying each field to its
     * namesake.
     */
    private OnceTeamMember getHistoryUser(GroupInfo local_chatInfo) {
        OnceTeamMember member = new OnceTeamMember();
        member.groupId = local_chatInfo.groupId;
        member.createUserName = local_chatInfo.createUserName;
        member.createUserId = local_chatInfo.createUserId;
        member.dateCreated = local_chatInfo.dateCreated;
        member.dateUpdated = local_chatInfo.dateUpdated;
        member.isHistory = local_chatInfo.isHistory;
        member.uid = local_chatInfo.uid;
        member.uname=local_chatInfo.uname;

        return member;
    }

}
