package com.galvorix.ptt.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.chat.ChatMessage2;
import com.galvorix.ptt.util.PrefsUtils;

public final class GroupInfoDao {
	private DatabaseManager dbManager;
	private String myUid;
	/**
	 * myUid is read once here, so a later change of the stored uid is not seen by this instance.
	 */
	public GroupInfoDao() {
		dbManager = DatabaseManager.getInstance();
		AccountManager.getInstance();
		myUid = PrefsUtils.getString2("uid");
	}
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

	/**
	 * The row is keyed by createUserId, and otherwise by uid. Records whose key equals myUid are
	 * skipped but still return true, and a record with neither key returns false. memberName is
	 * never written.
	 */
	public boolean saveGroup(ChatMessage2 chatMessage2) {

		// Skipping the own record still counts as success
		boolean result = true;
		ContentValues values = new ContentValues();

		values.put("groupId", chatMessage2.groupId);
		values.put("createUserName", chatMessage2.createUserName);
		values.put("createUserId", chatMessage2.createUserId);
		values.put("status", chatMessage2.status);
		values.put("dateCreated", chatMessage2.dateCreated);
		values.put("dateUpdated", chatMessage2.dateUpdated);
		values.put("lat", chatMessage2.lat);
		values.put("lon", chatMessage2.lon);
		values.put("isAdded", chatMessage2.isAdded ? 1 : 0);
		values.put("isHistory", chatMessage2.isHistory ? 1 : 0);
		values.put("isFinished", chatMessage2.isFinished ? 1 : 0);

		if (chatMessage2.members != null && chatMessage2.members.length > 0) {
			StringBuilder names = new StringBuilder();
			for (int i=0; i<chatMessage2.members.length; i++) {
				names.append(chatMessage2.members[i]);
			}
		}

		values.put("uid", chatMessage2.uid);
		values.put("uname", chatMessage2.uname);

		if (chatMessage2.createUserId != null && chatMessage2.createUserId.length() > 0) {
			
			if(myUid != null && myUid.length() > 0 && myUid.equals(chatMessage2.createUserId)) {
				AppLog.error("ptt", "add--->myself");
			}else {

				result = dbManager.insertOrUpdate("GroupInfo", values,
						"createUserId=" + DatabaseUtils.sqlEscapeString(chatMessage2.createUserId));
			}
		} else if (chatMessage2.uid != null && chatMessage2.uid.length() > 0) {
			
			
			if(myUid != null && myUid.length() > 0 && myUid.equals(chatMessage2.uid)) {
				AppLog.error("ptt",  "add--->myself");
			}else {

				result = dbManager.insertOrUpdate("GroupInfo", values, "uid=" + DatabaseUtils.sqlEscapeString(chatMessage2.uid));
			}
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns false if the table was already empty, because delete reports only rows it removed.
	 */
	public boolean deleteAll() {
		return dbManager.delete("GroupInfo", null);
	}
}
