/*
 * SQLiteOpenHelper whose file name, version and schema come from static settings, set through
 * initDataBase or the single setters. getSQLiteDBHelper builds a new helper from the current
 * settings each time it is called, so later changes affect only helpers built afterwards. When
 * Android first creates the file it calls onCreate, which asks the BaseDBController to register
 * its statements and then runs each non-empty one. Upgrades and downgrades are passed to the
 * controller. With no controller set, none of these callbacks run any SQL.
 */
package com.zenlerel.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.List;

/**
 * 使用SQLiteDBHelper之前需要调用initDataBase方法初始化数据库参数
 * 调用 getSQLiteDBHelper 会创建一个SQLiteDBHelper
 * 没有初始化数据库 或者数据库参数 会使用 默认参数 dbName = zenlerel.sqlite dbversion=1
 *
 */
public class SQLiteDBHelper extends SQLiteOpenHelper{

	private static final String DEFAULT_DB_NAME = "zenlerel.sqlite";
	private static final int DEFAULT_DB_VERSION = 1;
	private static String mDBName;
	private static int mDBVersion;
	/**
	 * Static, so one controller serves every helper instance.
	 */
	private static BaseDBController mDBController;

	SQLiteDBHelper(Context context, String name, int version) {
		// A null cursor factory makes queries return the platform's default cursors.
		super(context, name, null, version);
	}

	static SQLiteDBHelper getSQLiteDBHelper(Context context){
		// An empty name falls back to "zenlerel.sqlite". A version of 1 or less falls back to 1, e.g.
		// 0 gives 1 and 3 stays 3.
		return new SQLiteDBHelper(context, TextUtils.isEmpty(mDBName) ? DEFAULT_DB_NAME : mDBName,
				mDBVersion > 1 ? mDBVersion : DEFAULT_DB_VERSION);
	}

	/** 初始化数据库 */
	public static void initDataBase(String dbName, int dbVersion, BaseDBController dbController){
		setDbName(dbName);
		setDBVersion(dbVersion);
		setDBController(dbController);
	}

	/** 设置数据库名 */
	public static void setDbName(String dbName){
		mDBName = dbName;
	}

	/** 设置数据库版本号 */
	public static void setDBVersion(int dbVersion){
		mDBVersion = dbVersion;
	}

	/**设置数据库控制单元*/
	public static void setDBController(BaseDBController dbController){
		mDBController = dbController;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (mDBController == null) {
			return;
		}
		// Statements are gathered at creation time, just before use; register's duplicate check
		// makes repeated calls harmless.
		mDBController.registerDBCreateStatement();
		List<String> registers = mDBController.getRegisters();
		if (registers != null && registers.size() > 0) {
			for (String string : registers) {
				// Empty or null entries are skipped instead of being passed to execSQL.
				if (!TextUtils.isEmpty(string)) {
					db.execSQL(string);
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (mDBController != null) {
			mDBController.onUpgrade(db, oldVersion, newVersion);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (mDBController != null) {
			mDBController.onDowngrade(db, oldVersion, newVersion);
		}
	}
}
