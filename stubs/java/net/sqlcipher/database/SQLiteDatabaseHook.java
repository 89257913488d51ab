// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook (callbacks around keying a
// database). The stand-in database takes no key; openOrCreateDatabase still calls both in order.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
