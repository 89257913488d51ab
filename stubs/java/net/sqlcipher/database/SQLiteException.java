// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException: unchecked, as SQLCipher's is.
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {
    public SQLiteException() {
    }

    public SQLiteException(String error) {
        super(error);
    }
}
