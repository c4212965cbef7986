/*
 * Reads and writes GroupInfo rows through DatabaseManager. The constructor reads the own uid from
 * preferences once. saveGroup maps a GroupInfo onto columns and upserts it, keyed by createUserId
 * or, when that is empty, by uid. A record whose key equals the own uid is skipped and still
 * reported as success.
 */
package com.galvorix.ptt.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.chat.GroupInfo;
import com.galvorix.ptt.util.PrefsUtils;

public final class GroupInfoDao {
	private DatabaseManager dbManager;
	private String myUid;
	public GroupInfoDao() {
		dbManager = DatabaseManager.getInstance();
		AccountManager.getInstance();
		// Captured once, so this instance does not see a later change to the stored uid.
		myUid = PrefsUtils.getString("uid");
	}
	/**
	 * Returns a cursor over every row, which the caller must close, or null while tables are being
	 * recreated.
	 */
	public Cursor getAll() {
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM GroupInfo";
			cursor = dbManager.query(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public boolean saveGroup(GroupInfo groupInfo) {

		// Skipping the own record still counts as success
		boolean result = true;
		ContentValues values = new ContentValues();

		values.put("groupId", groupInfo.groupId);
		values.put("createUserName", groupInfo.createUserName);
		values.put("createUserId", groupInfo.createUserId);
		values.put("status", groupInfo.status);
		values.put("dateCreated", groupInfo.dateCreated);
		values.put("dateUpdated", groupInfo.dateUpdated);
		values.put("lat", groupInfo.lat);
		values.put("lon", groupInfo.lon);
		values.put("isAdded", groupInfo.isAdded ? 1 : 0);
		values.put("isHistory", groupInfo.isHistory ? 1 : 0);
		values.put("isFinished", groupInfo.isFinished ? 1 : 0);

		if (groupInfo.members != null && groupInfo.members.length > 0) {
			StringBuilder names = new StringBuilder();
			for (int i=0; i<groupInfo.members.length; i++) {
				names.append(groupInfo.members[i]);
			}
		}

		values.put("uid", groupInfo.uid);
		values.put("uname", groupInfo.uname);

		// createUserId wins as the key. With createUserId "u1" and uid "u2", the upsert uses
		// createUserId='u1' and uid is only stored.
		if (groupInfo.createUserId != null && groupInfo.createUserId.length() > 0) {
			
			if(myUid != null && myUid.length() > 0 && myUid.equals(groupInfo.createUserId)) {
				AppLog.error("ptt", "add--->myself");
			}else {

				// sqlEscapeString quotes the value, so a quote inside the id cannot end the string
				// literal.
				result = dbManager.insertOrUpdate("GroupInfo", values,
						"createUserId=" + DatabaseUtils.sqlEscapeString(groupInfo.createUserId));
			}
		} else if (groupInfo.uid != null && groupInfo.uid.length() > 0) {
			
			
			if(myUid != null && myUid.length() > 0 && myUid.equals(groupInfo.uid)) {
				AppLog.error("ptt",  "add--->myself");
			}else {

				result = dbManager.insertOrUpdate("GroupInfo", values, "uid=" + DatabaseUtils.sqlEscapeString(groupInfo.uid));
			}
		} else {
			// With neither key present nothing is written.
			result = false;
		}
		return result;
	}
	
	/**
	 * A null where deletes every row; the result is false when the table was already empty.
	 */
	public boolean deleteAll() {
		return dbManager.delete("GroupInfo", null);
	}
}
