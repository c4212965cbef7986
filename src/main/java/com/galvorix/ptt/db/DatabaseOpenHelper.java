/*
 * Lets the Android SQLiteOpenHelper create or migrate the database named by
 * DatabaseManager.databaseName at schema version 7. The framework calls onCreate and onUpgrade on
 * the first getWritableDatabase call made through DatabaseManager. onCreate builds the five
 * tables; onUpgrade ignores both version numbers and drops and rebuilds every table, so any
 * upgrade discards all stored rows.
 */
package com.galvorix.ptt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvorix.ptt.AppLog;

final class DatabaseOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes the next open on an existing install run onUpgrade and wipe every table.
	 */
	private static final int DATABASE_VERSION = 7;

	DatabaseOpenHelper(Context context) {
		super(context, DatabaseManager.databaseName, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {

		// Each column list here must match the one in DatabaseManager.recreateTables or
		// createOtherTables, so that fresh and upgraded installs end up with the same schema.
		String sql = "CREATE TABLE IF NOT EXISTS groupUserList (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "uid TEXT NOT NULL, "
				+ "nickname TEXT NOT NULL, "
				+ "lat DOUBLE DEFAULT 0, "
				+ "time LONG DEFAULT 0, "
				+ "type INTEGER NOT NULL, " 
				+ "log DOUBLE DEFAULT 0 )";

		db.execSQL(sql);

		// 注意这个表中包含了两个人的信息,createUserId和uid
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

		db.execSQL("CREATE TABLE IF NOT EXISTS groupMessage (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "messageId TEXT , " 
				+ "uid TEXT NOT NULL, "
				+ "nickname TEXT NOT NULL, "
				+ "voiceFilePath TEXT NOT NULL, " 
				+ "voiceLength TEXT , " 
				+ "isReaded INTEGER DEFAULT 0 NOT NULL,"
				+ "isSended INTEGER DEFAULT 0 NOT NULL,"
				+ "isPlaying INTEGER DEFAULT 0 NOT NULL,"
				+ "isNewday INTEGER DEFAULT 0 NOT NULL,"
				+ "time LONG NOT NULL )");

		db.execSQL("CREATE TABLE IF NOT EXISTS SearchKeyword (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "searchWord TEXT NOT NULL, "
				+ "insertTime LONG DEFAULT 0 ) ");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS OnceTeamMember (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "dateCreated LONG,"
				+ "dateUpdated LONG DEFAULT 0 NOT NULL,"
				+ "createUserName TEXT,"
				+ "createUserId TEXT,"
				+ "groupId TEXT," 
				+ "uid TEXT," 
				+ "uname TEXT," 
				+ "isHistory INTEGER DEFAULT 0 NOT NULL  )");
		

		AppLog.info(" DB onCreate ");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// recreateTables handles the three chat tables with upgrading set, and createOtherTables
		// then rebuilds SearchKeyword and OnceTeamMember; together they cover all five tables that
		// onCreate makes.
		DatabaseManager.recreateTables(db);
		DatabaseManager.createOtherTables(db);
		AppLog.info(" DB onUpgrade ");
	}
}
