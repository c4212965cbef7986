package com.galvorix.ptt.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galvorix.ptt.chat.UserRecord;

public final class OnceTeamMemberDao {
	private DatabaseManager dbManager;
	
	public OnceTeamMemberDao() {
		dbManager = DatabaseManager.getInstance();
	}
	/**
	 * Null while upgrading. The caller must close the cursor.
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
	 * The row is keyed by createUserId, taken from user.name, and otherwise by uid, taken from
	 * user.account. With neither present nothing is written and false is returned.
	 */
	public boolean saveMember(UserRecord user) {

		boolean result = false;
		ContentValues values = new ContentValues();

		values.put("groupId", user.userId);
		values.put("createUserName", user.avatar);
		values.put("createUserId", user.name);
		values.put("dateCreated", user.createTime);
		values.put("dateUpdated", user.updateTime);
		values.put("isHistory", user.deleted ? 1 : 0);
		values.put("uid", user.account);
		values.put("uname", user.remark);

		if (user.name != null && user.name.length() > 0) {
			result = dbManager.insertOrUpdate("OnceTeamMember", values, "createUserId=" + DatabaseUtils.sqlEscapeString(user.name));
		} else if (user.account != null && user.account.length() > 0) {
			result = dbManager.insertOrUpdate("OnceTeamMember", values, "uid=" + DatabaseUtils.sqlEscapeString(user.account));
		} 
		return result;
	}
}
