/*
 * Stores OnceTeamMember rows through DatabaseManager.insertOrUpdate and returns the whole table as
 * a cursor. Unlike GroupInfoDao, it does not skip the current user's own record.
 */
package com.galvorix.ptt.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galvorix.ptt.chat.OnceTeamMember;

public final class OnceTeamMemberDao {
	private DatabaseManager dbManager;
	
	public OnceTeamMemberDao() {
		dbManager = DatabaseManager.getInstance();
	}
	/**
	 * The caller must close the returned cursor, which is null while tables are being recreated or
	 * after an exception.
	 */
	public Cursor getAll() {
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM OnceTeamMember";
			cursor = dbManager.query(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * The row is keyed by createUserId, otherwise by uid. With neither present nothing is written
	 * and false is returned.
	 */
	public boolean saveMember(OnceTeamMember user) {

		boolean result = false;
		ContentValues values = new ContentValues();

		values.put("groupId", user.groupId);
		values.put("createUserName", user.createUserName);
		values.put("createUserId", user.createUserId);
		values.put("dateCreated", user.dateCreated);
		values.put("dateUpdated", user.dateUpdated);
		values.put("isHistory", user.isHistory ? 1 : 0);
		values.put("uid", user.uid);
		values.put("uname", user.uname);

		if (user.createUserId != null && user.createUserId.length() > 0) {
			// With createUserId "c7", an existing row with createUserId='c7' is updated in place,
			// including its uid and uname; with no such row a new one is inserted.
			result = dbManager.insertOrUpdate("OnceTeamMember", values, "createUserId=" + DatabaseUtils.sqlEscapeString(user.createUserId));
		} else if (user.uid != null && user.uid.length() > 0) {
			result = dbManager.insertOrUpdate("OnceTeamMember", values, "uid=" + DatabaseUtils.sqlEscapeString(user.uid));
		} 
		return result;
	}
}
