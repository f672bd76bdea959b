/*
 * Subclasses supply a database's table-creation SQL and its version-change handling.
 * SQLiteDBHelper calls registerDBCreateStatement when the database is first created, reads the
 * collected statements through getRegisters and runs them. It also forwards upgrade and downgrade
 * calls here.
 */
package com.zenlerel.core.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

/**
 * 要使用数据库 继承这个类 实现registerDBCreateStatement方法，注册数据库建表语句
 * onUpgrade 数据库更新回调
 * 
 *
 */
public abstract class BaseDBController {
    private List<String> registers = new ArrayList<String>();

    /**注册创建数据库建表语句*/
    public abstract void registerDBCreateStatement();

    /**创建数据库注册事件*/
    protected void register(String createDBTableStatement) {
        // Exact duplicates are skipped, so registering the same statement twice runs it once.
        if (!registers.contains(createDBTableStatement)) {
            registers.add(createDBTableStatement);
        }
    }

    List<String> getRegisters() {
        return registers;
    }

    /**数据库更新*/
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// Going from version 3 to 2, for example, fails with "Can't downgrade database from
		// version 3 to 2".
		throw new SQLiteException("Can't downgrade database from version "
                + oldVersion + " to " + newVersion);
	}
}
