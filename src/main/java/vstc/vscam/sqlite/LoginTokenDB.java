/*
 * Keeps one row per account in the logintoken table of logintoken.db, created at schema version 1;
 * saveDBNameByLoginUser writes the row and getDBNameByLoginUser reads it back by the account key.
 */
package vstc.vscam.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Remembers the database name of each account (its cameras' database, see DatabaseUtil.setDbName). */
public class LoginTokenDB extends SQLiteOpenHelper {

	private static final String TABLE = "logintoken";

	public LoginTokenDB(Context context) {
		super(context, "logintoken.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (account TEXT PRIMARY KEY, dbname TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The account's database name, or null when none is stored. */
	public String getDBNameByLoginUser(String account) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "dbname" }, "account=?",
				new String[] { account }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// Closing in finally releases the cursor on both the found and the not-found path.
			cursor.close();
		}
	}

	public void saveDBNameByLoginUser(String account, String dbName) {
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("dbname", dbName);
		// CONFLICT_REPLACE makes a second save for the same account, the primary key, overwrite
		// the earlier name instead of failing.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
