/*
 * Parses one page of history entries into a PageResult of GroupInfo rows. A row is flagged as
 * added when its creator or uid already exists among the locally stored members, and each row
 * marked as history is saved as an OnceTeamMember. parseResponse opens a cursor over all stored
 * members and lets the base class turn the bytes into an ApiResult. It then walks the JSON array
 * held in that result's data string. containsUser scans the shared cursor, and the finally block
 * closes it.
 */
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

public final class HistoryRequest extends ApiResponseHandler {

    /**
     * Opened at the start of each parseResponse and closed at its end. containsUser needs it open
     * and returns false while it is null.
     */
    private Cursor cursor = null;
    private OnceTeamMemberDao memberDao = new OnceTeamMemberDao();

    public HistoryRequest(HttpRequestData dataSource) {
        super.setRequest(dataSource);
    }

    /**
     * Scans from the first row on every call, comparing against createUserId for group rows and
     * uid otherwise. Null or empty column values never match. A page of n rows against m stored
     * members can read up to n times m rows.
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
        // Taken before parsing so containsUser can use it. The finally block closes it on every
        // path, including the early null returns inside the try.
        this.cursor = memberDao.getAll();
        PageResult pageResult = null;

        try {
            Object object = super.parseResponse(bytes);
            if (object == null) {
                return null;
            }
            ApiResult apiResult = (ApiResult) object;

            if (!apiResult.success)
                return null;

            pageResult = new PageResult();

            Vector<GroupInfo> records = new Vector<GroupInfo>();
            pageResult.items = records;


            // The payload is cast to String, so a payload of any other type throws, and the catch
            // turns the whole page into null.
            String data = apiResult.data != null ? (String) apiResult.data :
                    null;

            if (data != null && data.length() > 0) {
                JSONArray jsonArray = null;
                JSONObject jsonObject = null;
                jsonArray = new JSONArray(data);
                // A full page is taken to be 20 entries. For example, 7 entries mark the last
                // page, while 20 entries mean more may follow.
                pageResult.isLastPage = jsonArray.length() < 20;
                for (int i = 0; i <= jsonArray.length() - 1; i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    GroupInfo row = new GroupInfo();

                    row.groupId = optString(jsonObject, "id");
                    row.createUserName = optString(jsonObject, "createUserName");
                    row.createUserId = optString(jsonObject, "createUserId");

                    row.status = optString(jsonObject, "status");

                    row.dateCreated = optLong(jsonObject, "dateCreated");
                    row.dateUpdated = optLong(jsonObject, "dateUpdated");

                    row.lat = optDouble(jsonObject, "lat");
                    row.lon = optDouble(jsonObject, "lon");

                    String memberNames = optString(jsonObject, "memberName");
                    // The whole string is trimmed once and then split on commas. For example, "a,
                    // b" yields "a" and " b", with the space kept.
                    if (memberNames != null && memberNames.length() > 0)
                        row.members = memberNames.trim().split(",");

                    row.uid = optString(jsonObject, "uid");
                    row.uname = optString(jsonObject, "uname");

                    String isHistory = optString(jsonObject, "isHistory");
                    // Only the exact value "Y" marks an entry as history; a missing key is not.
                    row.isHistory = "Y".equals(isHistory) ? true : false;

                    // createUserId takes precedence. uid is checked only when createUserId is null
                    // or empty, so a row that has both is matched against stored creators alone.
                    if (row.createUserId != null && row.createUserId.length() > 0) {
                        if (containsUser(row.createUserId, true)) {
                            row.isAdded = true;
                        }
                    } else if (row.uid != null && row.uid.length() > 0) {
                        if (containsUser(row.uid, false)) {
                            row.isAdded = true;
                        }
                    }
                    // saveMember is called for a history row each time a page containing it is
                    // parsed. The log shows saveMember's return value.
                    if (row.isHistory) {
                        AppLog.error("ptt", "add history data:" + memberDao.saveMember(getHistoryUser(row)));
                    }

                    //last
                    if (i == jsonArray.length() - 1)
                        row.isFinished = pageResult.isLastPage;

                    // Rows keep the JSON array order, and only the last row gets isFinished,
                    // copied from isLastPage.
                    records.add(row);
                }
            } else {
                // A missing or empty data string yields an empty page that is not marked last.
                pageResult.isLastPage = false;
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or cast failure drops the rows collected so far and returns null.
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
    private OnceTeamMember getHistoryUser(GroupInfo row) {
        OnceTeamMember member = new OnceTeamMember();
        member.groupId = row.groupId;
        member.createUserName = row.createUserName;
        member.createUserId = row.createUserId;
        member.dateCreated = row.dateCreated;
        member.dateUpdated = row.dateUpdated;
        member.isHistory = row.isHistory;
        member.uid = row.uid;
        member.uname=row.uname;

        return member;
    }

}
