/*
 * Robolectric tests of the SQLite helpers. SQLiteDBHelper.initDataBase sets the file, version and
 * controller, and each BaseDBHelper, made as an empty anonymous subclass, works on that database.
 * One test runs insert, update, delete and raw SQL; the other raises and then lowers the version
 * to see what reaches the controller.
 */
package com.zenlerel.core.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    static class BookController extends BaseDBController {
        /**
         * Old and new version from the last onUpgrade; null if it was never called.
         */
        int[] mUpgrade;

        @Override
        public void registerDBCreateStatement() {
            register("CREATE TABLE book (id INTEGER PRIMARY KEY, title TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            mUpgrade = new int[]{oldVersion, newVersion};
        }
    }

    private static ContentValues title(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        return values;
    }

    /**
     * Titles in id order joined by spaces, with the trailing space trimmed; the cursor is closed
     * before returning.
     */
    private static String titles(BaseDBHelper helper) {
        Cursor cursor = helper.runQuery("SELECT title FROM book ORDER BY id", null);
        StringBuilder sb = new StringBuilder();
        while (cursor.moveToNext()) {
            sb.append(cursor.getString(0)).append(' ');
        }
        cursor.close();
        return sb.toString().trim();
    }

    @Test
    public void helperInsertsQueriesUpdatesAndDeletes() {
        SQLiteDBHelper.initDataBase("books.db", 1, new BookController());
        BaseDBHelper helper = new BaseDBHelper() {};
        // execInsert returns the new row id, 1 and then 2, since id is the INTEGER PRIMARY KEY.
        assertEquals(1, helper.execInsert("book", null, title("a")));
        assertEquals(2, helper.execInsert("book", null, title("b")));
        assertEquals("a b", titles(helper));

        // Update and delete each return the number of rows touched: row 1 becomes c and the row
        // titled b goes, so after the raw insert of d the titles read c d.
        assertEquals(1, helper.execUpdate("book", title("c"), "id = ?", new String[]{"1"}));
        assertEquals(1, helper.execDelete("book", "title = ?", new String[]{"b"}));
        helper.execSQL("INSERT INTO book (title) VALUES ('d')");
        assertEquals("c d", titles(helper));
        helper.close();
    }

    @Test
    public void versionChangesReachTheController() {
        BookController controller = new BookController();
        SQLiteDBHelper.initDataBase("versions.db", 1, controller);
        new BaseDBHelper() {}.execInsert("book", null, title("a"));

        // Raising the version and opening a new helper must call onUpgrade with 1 and 3 and keep
        // the row.
        SQLiteDBHelper.setDBVersion(3);
        BaseDBHelper upgraded = new BaseDBHelper() {};
        assertEquals("a", titles(upgraded));
        assertArrayEquals(new int[]{1, 3}, controller.mUpgrade);
        upgraded.close();

        // Lowering the version to 2 must make the open throw SQLiteException instead of opening
        // the database.
        SQLiteDBHelper.setDBVersion(2);
        try {
            titles(new BaseDBHelper() {});
            fail("downgrade opened");
        } catch (SQLiteException expected) {
        }
    }
}
