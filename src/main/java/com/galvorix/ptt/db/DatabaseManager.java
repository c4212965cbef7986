/*
 * Wraps one SQLiteOpenHelper in static methods that run raw queries, inserts, updates, deletes and
 * an insert-or-update over the app's tables. getInstance must run before any other static method,
 * because only the private constructor assigns dbHelper. The upgrading flag is shared state:
 * recreateTables sets it while it drops and rebuilds three tables, and while it is set query
 * returns null and insert, update and insertOrUpdate return false. insertOrUpdate first probes
 * with a SELECT on its where clause, then hands off to update or insert.
 */
package com.galvorix.ptt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.MyApplication;

public final class DatabaseManager {
	public static int stateIdle = 0;
	public static int stateActive = 1;
	// Set while tables are being recreated; queries and writes are skipped meanwhile
	public static boolean upgrading = false;

	public static int version = 3; 
	public static String databaseName = "data.db";
	public static String databasePath = "/data/data/com.galvorix.ptt/databases/" + databaseName;
	private static DatabaseManager instance;
	/**
	 * Static but assigned in the private constructor, so it is set once through getInstance and
	 * then shared by every static method.
	 */
	private static DatabaseOpenHelper dbHelper;

	private DatabaseManager(Context context) {
		dbHelper = new DatabaseOpenHelper(context);
	}

	/**
	 * Returns an open cursor that the caller must close, or null while upgrading is set or no
	 * database is available; getWritableDatabase may run the helper's onCreate or onUpgrade on
	 * first use.
	 */
	public static Cursor query(String sql) {
		Cursor result = null;
		if (!upgrading) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db != null) {
				result = db.rawQuery(sql, null);
			}
		}
		return result;
	}

	/**
	 * Synchronized, so concurrent first calls build a single instance and a single helper.
	 */
	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager(MyApplication.context);
		}
		return instance;
	}

	/**
	 * Drops and recreates groupUserList, groupMessage and GroupInfo, so all their rows are lost;
	 * SearchKeyword and OnceTeamMember are left alone.
	 */
	public static void recreateTables(SQLiteDatabase db) {
		upgrading = true;

		db.execSQL("DROP TABLE IF EXISTS groupUserList");
		db.execSQL("CREATE TABLE IF NOT EXISTS groupUserList (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "uid TEXT NOT NULL, " + "nickname TEXT NOT NULL, " + "lat DOUBLE DEFAULT 0, " + "time LONG DEFAULT 0, "
				+ "type INTEGER NOT NULL, " + "log DOUBLE DEFAULT 0 )");

		db.execSQL("DROP TABLE IF EXISTS groupMessage");
		db.execSQL("CREATE TABLE IF NOT EXISTS groupMessage (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "messageId TEXT , " + "uid TEXT NOT NULL, " + "nickname TEXT NOT NULL, "
				+ "voiceFilePath TEXT NOT NULL, " + "voiceLength TEXT , " + "isReaded INTEGER DEFAULT 0 NOT NULL,"
				+ "isSended INTEGER DEFAULT 0 NOT NULL,"
				+ "isPlaying INTEGER DEFAULT 0 NOT NULL,"
				+ "isNewday INTEGER DEFAULT 0 NOT NULL,"
				+ "time LONG NOT NULL )");

		// 注意这个表中包含了两个人的信息,createUserId和uid
		db.execSQL("DROP TABLE IF EXISTS GroupInfo");
		db.execSQL("CREATE TABLE IF NOT EXISTS GroupInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "dateCreated LONG," + "dateUpdated LONG DEFAULT 0 NOT NULL,"
				+ "createUserName TEXT,"
				+ "createUserId TEXT,"
				+ "memberName TEXT,"
				+ "groupId TEXT," 
				+ "lon DOUBLE DEFAULT 0 NOT NULL," 
				+ "lat DOUBLE DEFAULT 0 NOT NULL," 
				+ "status TEXT," 
				+ "uid TEXT," 
				+ "uname TEXT," 
				+ "isAdded INTEGER DEFAULT 0 NOT NULL, "
				+ "isHistory INTEGER DEFAULT 0 NOT NULL, "
				+ "isFinished INTEGER DEFAULT 0 NOT NULL ) ");

		upgrading = false;
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on failure, so any id above -1 counts as
	 * success.
	 */
	private static boolean insert(String tableName, ContentValues values) {
		boolean result = false;
		if (!upgrading) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db != null) {
				long returnId = db.insert(tableName, null, values);
				if (returnId > -1) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Returns true only when at least one row changed; a null where updates every row, and no
	 * match gives false.
	 */
	public static boolean update(String tableName, ContentValues values, String where) {
		boolean result = false;
		if (!upgrading) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db != null) {
				int count = db.update(tableName, values, where, null);
				if (count > 0) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Does not check upgrading; with a null where it removes all rows, and an already empty table
	 * gives false.
	 */
	public static boolean delete(String tableName, String where) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db != null) {
			int count = db.delete(tableName, where, null);
			if (count > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs recreateTables under the class lock.
	 */
	public static synchronized void clearAll() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db != null) {
			recreateTables(db);
			AppLog.error("ptt", " DB clear All ");
		}

	}

	/**
	 * Drops and rebuilds SearchKeyword and OnceTeamMember without setting upgrading.
	 */
	public static void createOtherTables(SQLiteDatabase db) {

		db.execSQL("DROP TABLE IF EXISTS SearchKeyword");
		db.execSQL("CREATE TABLE IF NOT EXISTS SearchKeyword (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "searchWord TEXT NOT NULL, "
				+ "insertTime LONG DEFAULT 0 ) ");

		db.execSQL("DROP TABLE IF EXISTS OnceTeamMember");
		db.execSQL("CREATE TABLE IF NOT EXISTS OnceTeamMember (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "dateCreated LONG,"
				+ "dateUpdated LONG DEFAULT 0 NOT NULL,"
				+ "createUserName TEXT,"
				+ "createUserId TEXT,"
				+ "groupId TEXT," 
				+ "uid TEXT," 
				+ "uname TEXT," 
				+ "isHistory INTEGER DEFAULT 0 NOT NULL  )");
	}

	/**
	 * With a null where this is a plain insert. Otherwise, for where "uid='a'", one or more
	 * matching rows lead to an update of every matching row, and none lead to an insert.
	 */
	public static boolean insertOrUpdate(String tableName, ContentValues values, String where) {
		boolean result = false;
		if (!upgrading) {
			if (where == null) {
				result = insert(tableName, values);
			} else {
				Cursor cursor = null;
				try {
					String sql = "SELECT _id FROM " + tableName + " WHERE " + where;
					cursor = query(sql);
					// A null cursor means upgrading was set or no database was available, so
					// result stays false.
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							result = update(tableName, values, where);
						} else {
							result = insert(tableName, values);
						}
					}
				} catch (Exception e) {
					// Any exception from the probe or the write leaves result false.
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
			}
		}
		return result;
	}
}
