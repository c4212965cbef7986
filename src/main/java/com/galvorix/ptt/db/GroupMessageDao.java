/*
 * Stores group voice messages in the groupMessage table through the shared DatabaseManager, and
 * reads them back as cursors or as ChatMessage objects. Every write matches rows by voiceFilePath,
 * so saving an existing path updates that row, and markSended later swaps a local path for the
 * uploaded url. save flags the first message of each day through checkNewDay, which caches the
 * last day seen in lastDayTime. Writes lock on the class object, so instances do not interleave
 * them; reads take no lock.
 */
package com.galvorix.ptt.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galvorix.ptt.chat.ChatMessage;
import com.galvorix.ptt.util.DateUtils;

public class GroupMessageDao {

	/**
	 * Day-start millis of the newest day seen by save, where 0 means unknown; each new instance
	 * therefore reloads it from the table on its first save.
	 */
	private long lastDayTime = 0;
	private DatabaseManager dbManager = DatabaseManager.getInstance();

	/**
	 * Wraps the value in single quotes and doubles any inner quote; a null value becomes the text
	 * null through String.valueOf.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Reads the row the cursor already points at; a flag counts as true only when its integer is
	 * exactly 1, and a null cursor gives null.
	 */
	public static ChatMessage parseMessage(Cursor c) {
		ChatMessage result = null;
		if (c != null) {
			result = new ChatMessage();
			result.messageId = c.getString(c
					.getColumnIndex("messageId"));
			result.uid = c.getString(c.getColumnIndex("uid"));
			result.nickname = c.getString(c.getColumnIndex("nickname"));
			result.voiceFilePath = c.getString(c
					.getColumnIndex("voiceFilePath"));
			result.voiceLength = c.getString(c
					.getColumnIndex("voiceLength"));

			result.time = c.getLong(c.getColumnIndex("time"));

			result.id = c.getInt(c.getColumnIndex("_id"));
			result.isReaded = c.getInt(c
					.getColumnIndex("isReaded")) == 1;
			result.isSended = c.getInt(c
					.getColumnIndex("isSended")) == 1;
			result.isPlaying = c.getInt(c
					.getColumnIndex("isPlaying")) == 1;
			result.isNewday = c.getInt(c
					.getColumnIndex("isNewday")) == 1;
		}
		return result;
	}

	// Returns true when the day start t differs from the day of the last stored message.
	private boolean checkNewDay(long t) {
		Cursor c = null;
		
		// With no cache, the day comes from the last row of queryAll: if that row falls on day D
		// and t is D, false is returned; if t is D+1, the cache becomes t and true is returned.
		if (lastDayTime == 0) {
			try {
				c = queryAll();
				if ((c == null) || (c.getCount() <= 0)) {
					lastDayTime = t;
					return true;
				} else {
					if (!c.moveToLast()) {
						return false;
					}
					lastDayTime = DateUtils.getDayStartMillis(c.getLong(c.getColumnIndex("time")));
					if (lastDayTime == t) {
						return false;
					}
					if (lastDayTime == 0) {
						return false;
					}
					// The new day is now the last day, so the next message of it is not flagged.
					lastDayTime = t;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed query reports no new day and leaves the cache at 0, so the next call
				// queries again.
				return false;
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}
		} else {
			// Once the day is cached no query is made, and each different day replaces the cached
			// one.
			if (lastDayTime == t) {
				lastDayTime = t;
				return false;
			} else {
				lastDayTime = t;
			}
		}

		return true;
	}

	private ChatMessage findByVoicePath(String url) {
		Cursor c = null;
		ChatMessage result = null;
		try {
			String sql = "SELECT * FROM groupMessage" + " WHERE voiceFilePath= " + quote(url);

			c = dbManager.query(sql);

			if ((c != null) && c.moveToFirst()) {
				result = parseMessage(c);
			}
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

	public final Cursor queryAll() {
		Cursor cursor = null;
		try {
			cursor = dbManager.query("SELECT * FROM groupMessage");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public final Cursor queryPage(long pageNum, long pageSize) {
		Cursor cursor = null;
		try {
			// SQLite reads LIMIT a, b as offset a and count b, so pageNum is a row offset:
			// queryPage(20, 10) returns rows 21 to 30.
			String sql = "SELECT * FROM groupMessage " + "LIMIT " + pageNum + ", " + pageSize;
			cursor = dbManager.query(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	public final Cursor queryUnreadFrom(String url) {
		Cursor cursor = null;

		// If no row has this path, fromMessage is null, reading its id inside the try throws, and
		// null is returned; otherwise the result is the unread rows from that _id on, including
		// that message.
		ChatMessage fromMessage = findByVoicePath(url);
		
		try {
			String sql = "SELECT * FROM groupMessage WHERE isReaded=0 AND _id >= " + fromMessage.id;
			cursor = dbManager.query(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public final boolean save(ChatMessage message) {
		boolean ret;
		synchronized (GroupMessageDao.class) {
			long t = DateUtils.getDayStartMillis(message.time);
			ContentValues values = new ContentValues();
			values.put("messageId", message.messageId);
			values.put("uid", message.uid);
			values.put("nickname", message.nickname);
			values.put("voiceFilePath", message.voiceFilePath);
			values.put("voiceLength", message.voiceLength);

			values.put("time", message.time);
			values.put("isReaded", message.isReaded ? 1 : 0);
			values.put("isSended", message.isSended ? 1 : 0);
			values.put("isPlaying", message.isPlaying ? 1 : 0);

			// A day start of 0 or less skips the day check and stores isNewday as 0.
			if ((t > 0) && checkNewDay(t)) {
				values.put("isNewday", 1);
			} else {
				values.put("isNewday", 0);
			}
			ret = dbManager.insertOrUpdate("groupMessage", values, 
					"voiceFilePath= " + quote(message.voiceFilePath));
		}
		return ret;
	}

	public final boolean markSended(String realUrl, String localUrl) {
		boolean ret;
		synchronized (GroupMessageDao.class) {
			ContentValues values = new ContentValues();
			values.put("isSended", 1);
			values.put("voiceFilePath", realUrl);
			// Only unsent rows at the local path match, and their path becomes realUrl, so later
			// lookups by path must use the uploaded url.
			ret = dbManager.update("groupMessage", values,
					"voiceFilePath= " + quote(localUrl) + " and isSended=0");
		}
		return ret;
	}

	public final boolean setPlaying(String url, boolean playing) {

		boolean ret;
		synchronized (GroupMessageDao.class) {
			ContentValues values = new ContentValues();
			values.put("isPlaying", 0);
			// Clearing every playing flag first leaves at most one row playing after this method;
			// with playing false the result is true, whatever the clear returned.
			dbManager.update("groupMessage", values, "isPlaying=1");

			ret = true;
			if (playing) {
				values.put("isPlaying", 1);
				ret = dbManager.update("groupMessage", values, 
						"voiceFilePath= " + quote(url));
			}
		}
		return ret;
	}

	public final boolean markReaded(String url) {
		boolean ret;
		synchronized (GroupMessageDao.class) {
			ContentValues values = new ContentValues();
			values.put("isReaded", 1);
			ret = dbManager.update("groupMessage", values,
					"voiceFilePath= " + quote(url) + " and isReaded=0");
		}
		return ret;
	}

}
