/*
 * Keeps a history of search words, one row per distinct word. searchKeywords returns the stored
 * words that contain the input, and saveKeyword upserts a word together with its insertTime.
 */
package com.galvorix.ptt.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galvorix.ptt.chat.SearchKeyword;

import java.util.ArrayList;
import java.util.List;

public final class SearchKeywordDao {
	private DatabaseManager dbManager;

	public SearchKeywordDao() {
		dbManager = DatabaseManager.getInstance();
	}

	/**
	 * Returns a list of matching words in cursor order, or null when nothing matches, when the
	 * query yields no cursor, or when an exception occurs, so callers must check for null before
	 * iterating.
	 */
	public List searchKeywords(String keyWord) {
		List result = new ArrayList();
		Cursor cursor = null;
		try {
			// The input is wrapped in % for a substring match, so % or _ typed by the user also
			// act as wildcards; SQLite LIKE ignores case for ASCII letters by default.
			String sql = "SELECT * FROM SearchKeyword where searchWord like " + DatabaseUtils.sqlEscapeString("%" + keyWord + "%");
			cursor = dbManager.query(sql);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// Moves the cursor to the first row, then reads one row per pass while
					// stepping forward getCount times.
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						result.add(cursor.getString(cursor.getColumnIndex("searchWord")));
						cursor.moveToNext();
					}
				} else {
					result = null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			// The cursor is closed on every path, including the exception path.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	public boolean saveKeyword(SearchKeyword keyword) {

		// The where clause below matches on searchWord, so a repeat search updates the existing
		// row rather than adding another one.
		ContentValues values = new ContentValues();
		values.put("insertTime", keyword.insertTime);
		values.put("searchWord", keyword.searchWord);
		// One row per distinct searchWord. Saving the same searchWord again refreshes its
		// insertTime.
		return dbManager.insertOrUpdate("SearchKeyword", values, "searchWord=" + DatabaseUtils.sqlEscapeString(String.valueOf(keyword.searchWord)));
	}
}
