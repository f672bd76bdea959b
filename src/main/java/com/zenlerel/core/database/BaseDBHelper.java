/*
 * Base for data-access classes, whose subclasses run SQL through these protected helpers. Each
 * helper call gets a database from an SQLiteDBHelper built when the subclass instance is
 * constructed. That construction reads SQLiteDBHelper's static name and version, so
 * SQLiteDBHelper.initDataBase must be called before the first instance is made. Each call stores
 * the database it used in mDatabase, and close() closes that one.
 */
package com.zenlerel.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlerel.core.BaseApplication;

public abstract class BaseDBHelper{
    /**
     * Uses BaseApplication's static context, so BaseApplication.onCreate must have run first.
     */
    private SQLiteDBHelper mDBHelper = SQLiteDBHelper.getSQLiteDBHelper(BaseApplication.getContext());
    
    private SQLiteDatabase mDatabase;
    
    private SQLiteDatabase getWritableDatabase(){
        if(mDBHelper == null){
        	return null;
        }
        
        return mDBHelper.getWritableDatabase();
    }

    private SQLiteDatabase getReadableDatabase(){
        if(mDBHelper == null){
        	return null;
        }
        
        return mDBHelper.getReadableDatabase();
    }
    
    /**
     * The caller owns the returned Cursor and must close it; the result is null when there is no
     * helper.
     */
    protected Cursor runQuery(String sql, String[] selectionArgs){
    	mDatabase = getReadableDatabase();
    	if (mDatabase == null) {
    		return null;
    	}
    	
    	return mDatabase.rawQuery(sql, selectionArgs);
    }
    
    protected int execUpdate(String table, ContentValues values, String whereClause, String[] whereArgs){
    	mDatabase = getWritableDatabase();
    	if (mDatabase == null) {
    		// -1 marks the no-helper case, which can't be confused with an update that matched 0
    		// rows.
    		return -1;
    	}
    	
    	return mDatabase.update(table, values, whereClause, whereArgs);
    }
    
    protected int execDelete(String table, String whereClause, String[] whereArgs){
    	mDatabase = getWritableDatabase();
    	if (mDatabase == null) {
    		return -1;
    	}
    	
    	return mDatabase.delete(table, whereClause, whereArgs);
    }
    
    protected int execInsert(String table, String nullColumnHack, ContentValues values){
    	mDatabase = getWritableDatabase();
    	if (mDatabase == null) {
    		return -1;
    	}
    	
    	// insert gives a long row id, or -1 on error; here it is narrowed to int.
    	return (int)mDatabase.insert(table, nullColumnHack, values);
    }
    
    protected void execSQL(String sql){
    	mDatabase = getWritableDatabase();
    	if (mDatabase != null) {
    		mDatabase.execSQL(sql);
		}
    }
    
    /**
     * Closes only the database stored by the most recent helper call.
     */
    protected void close(){
    	if (mDatabase != null && mDatabase.isOpen()) {
    		mDatabase.close();
		}
    }
}
