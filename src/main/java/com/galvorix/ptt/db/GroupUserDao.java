/*
 * Keeps the group member list in the groupUserList table, with uid, nickname, latitude in lat,
 * longitude in log, time, and a type that places each user relative to the current user and the
 * group creator. Both uids are read from preferences under uid and createUserId whenever a method
 * needs them. save derives the type when none is given. queryAll builds the member list without
 * the current user and with the creator first, getOtherUids joins the other uids with commas, and
 * queryMapItems turns located users into map overlay items with the current user first.
 */
package com.galvorix.ptt.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;
import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.chat.GroupUser;
import com.galvorix.ptt.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupUserDao {
    private DatabaseManager dbManager = DatabaseManager.getInstance();

    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Reads the row the cursor already points at, without moving it; a null cursor gives null.
     */
    private static GroupUser parseUser(Cursor cursor) {
        GroupUser record = null;
        if (cursor != null) {
            record = new GroupUser();
            record.nickname = (cursor.getString(cursor.getColumnIndex("nickname")));
            record.uid = (cursor.getString(cursor.getColumnIndex("uid")));
            record.latitude = (cursor.getDouble(cursor.getColumnIndex("lat")));
            record.longitude = (cursor.getDouble(cursor.getColumnIndex("log")));
            record.time = (cursor.getLong(cursor.getColumnIndex("time")));
            record.type = (cursor.getInt(cursor.getColumnIndex("type")));
        }
        return record;
    }

    /**
     * Only the first matching row is parsed; no row, a null cursor or an exception all give null.
     */
    public final GroupUser findByUid(String uid) {
        GroupUser result = null;
        Cursor c = null;
        try {
            String sql = "SELECT * FROM groupUserList" + " WHERE uid=" + quote(uid);
            c = dbManager.query(sql);
            if ((c == null) || !c.moveToFirst()) {
                return result;
            }
            result = parseUser(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return result;
    }

    /**
     * Returns a raw list of GroupUser, which is empty when the table is empty or the query fails.
     */
    public final List queryAll() {
        List list = new ArrayList();
        Cursor cursor = null;

        AccountManager.getInstance();
        String myUid = PrefsUtils.getString("uid");
        AccountManager.getInstance();
        String createUid = PrefsUtils.getString("createUserId");
        try {
            cursor = dbManager.query("SELECT * FROM groupUserList");
            if ((cursor != null) && cursor.moveToFirst()) {
                // The loop runs getCount times and moves on at the end of each pass. Example: rows
                // self, C, creator give [creator, C], since self is dropped, C is appended and the
                // creator is inserted at index 0.
                for (int i = 0; i < cursor.getCount(); i++) {
                    GroupUser record = parseUser(cursor);

                    // the current user is left out, the creator goes first
                    if ((myUid == null) || (myUid.length() <= 0) || (record.uid == null) || !record.uid.equals(myUid)) {
                        // When no creator uid is stored, each kept row is appended in table order;
                        // a blank own uid leaves nobody out.
                        if ((createUid != null) && (createUid.length() > 0)
                                && (record.uid != null) && (record.uid.equals(createUid))) {
                            list.add(0, record);
                        } else {
                            list.add(record);
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    public final boolean save(GroupUser record) {
        boolean ret;
        synchronized (GroupUserDao.class) {
            ContentValues values = new ContentValues();
            values.put("uid", record.uid);
            values.put("nickname", record.nickname);
            values.put("lat", record.latitude);
            values.put("log", record.longitude);

            values.put("time", record.time);
            // The type is derived only when the caller gives none. A positive type is written as
            // given.
            if (record.type <= 0) {
                String uid = record.uid;

                AccountManager.getInstance();
                String myUid = PrefsUtils.getString("uid");
                AccountManager.getInstance();
                String createUid = PrefsUtils.getString("createUserId");
                // 1: own group, 2: self in another's group, 3: group creator, 4: other member
                int type = 4;
                // Worked cases: with own uid u1 and creator u1, u1 gets 1 and everyone else 4;
                // with own u1 and creator u9, u1 gets 2, u9 gets 3 and the rest 4.
                if ((myUid != null) && (createUid != null)
                        && (myUid.length() != 0) && (createUid.length() != 0)) {
                    if (myUid.equals(createUid)) {
                        if (uid.equals(myUid))
                            type = 1;
                    } else if (uid.equals(myUid)) {
                        type = 2;
                    } else if (uid.equals(createUid)) {
                        type = 3;
                    }
                } else {
                    // Without both uids in preferences no type can be derived, so nothing is
                    // written and false is returned.
                    type = 0;
                }
                if (type <= 0) {
                    return false;
                } else {
                    values.put("type", type);
                }
            } else {
                values.put("type", record.type);
            }
            // Matching on uid makes a later save of the same user update its row.
            ret = dbManager.insertOrUpdate("groupUserList", values, "uid=" + quote(record.uid));
        }
        return ret;
    }

    public final boolean updateNickname(String uid, String nickname) {
        boolean ret = false;
        try {
            ContentValues values = new ContentValues();
            values.put("nickname", nickname);
            // Exceptions are caught and reported as false. A uid with no row changes nothing.
            ret = dbManager.update("groupUserList", values, 
                    new StringBuilder().append("uid=").append(quote(uid)).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    return ret;
    }

    /**
     * Joins the uids of all rows except the current user's with commas, e.g. u2,u3; the result is
     * null when the query yields no row, and an empty string when rows exist but none qualify.
     */
    public final String getOtherUids() {
        String uids = null;
        Cursor cursor = null;
        try {
            cursor = dbManager.query("SELECT * FROM groupUserList");
            if ((cursor != null) && cursor.moveToFirst()) {
                uids = new String();
                do {
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    if ((uid != null) && (uid.length() > 0)) {
                        AccountManager.getInstance();
                        // The own uid is reread for each row; if it is null, equals(null) is false
                        // and nobody is excluded.
                        String myUid = PrefsUtils.getString("uid");
                        if (!uid.equals(myUid)) {
                            if (uids.length() == 0) {
                                uids = uid;
                            } else
                                uids = new StringBuilder().append(uids).append(",").append(uid).toString();
                        }
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return uids;
    }

    public final boolean deleteByUid(String uid) {
        boolean ret = false;
        try {
            String where = new StringBuilder().append("uid=").append(quote(uid)).toString();
            ret = dbManager.delete("groupUserList", where);
        } catch (Exception e) {
            e.printStackTrace();
        }
    return ret;
    }

    /**
     * Returns null when the query yields no row or anything throws; if rows exist but none has a
     * position, the list is empty.
     */
    public final List queryMapItems() {
        Cursor cursor = null;
        List list = null;
        try {
            cursor = dbManager.query("SELECT * FROM groupUserList ORDER BY type ASC ");
            if ((cursor != null) && cursor.moveToFirst()) {
                AppLog.error("ptt", new StringBuilder().append("UserListSize:").append(cursor.getCount()).toString());
                list = new ArrayList();
                do {
                    GroupUser record = parseUser(cursor);
                    // A latitude or longitude of exactly 0.0 counts as no position, and continue
                    // in a do-while still reaches moveToNext.
                    if ((record.latitude == 0.0D) || (record.longitude == 0.0D)) {
                        continue;
                    }
                    if ((record.type != 1) && (record.type != 2)) {
                        // Degrees are scaled to integer microdegrees, truncated toward zero, so
                        // 39.9042 becomes 39904200; the item title is the type as text and the
                        // snippet is the nickname.
                        GeoPoint point = new GeoPoint((int)(record.latitude * 1000000.0D), (int) (record.longitude * 1000000.0D));
                        OverlayItem item = new OverlayItem(point, new StringBuilder().append(record.type).toString(), record.nickname);
                        list.add(item);
                    } else {
                        // Types 1 and 2 are the current user, whose item gets the localized self
                        // label and goes to index 0, ahead of the others in type order.
                        record.nickname = MyApplication.context.getString(R.string.self_pos);
                        GeoPoint point = new GeoPoint((int) (record.latitude * 1000000.0D), (int) (record.longitude * 1000000.0D));
                        OverlayItem item = new OverlayItem(point, new StringBuilder().append(record.type).toString(), record.nickname);
                        list.add(0, item);
                    }

                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return list;
    }

    public final boolean clearAll() {
        boolean ret = false;
        synchronized (GroupUserDao.class) {
            // Locks on the class like save and passes null as the where clause.
            ret = dbManager.delete("groupUserList", null);
        }
        return ret;
    }

}
