// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (encrypted SQLite). It hands each
// call on to android.database.sqlite.SQLiteDatabase; the key is not used, so the file is plain
// SQLite. Only the members the app calls.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.Cursor;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    android.database.sqlite.SQLiteDatabase getDelegate() {
        return db;
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, SQLiteDatabaseHook hook) {
        // Here any password, including a wrong one, opens the file; SQLCipher would fail to read
        // an existing database that was keyed with another password.
        SQLiteDatabase database = new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory));
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    /** Runs a statement and ignores any rows it gives, as SQLCipher's rawExecSQL does. */
    public void rawExecSQL(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }
}
