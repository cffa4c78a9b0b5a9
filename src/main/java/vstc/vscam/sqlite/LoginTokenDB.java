package vstc.vscam.sqlite;

import android.content.Context;

/**
 * Remembers the database name of each account. Finished by the Cameras issue; nothing is
 * remembered yet, so getDBNameByLoginUser finds no name.
 */
public class LoginTokenDB {

	public LoginTokenDB(Context context) {
	}

	/** The account's database name, or null when none is stored. */
	public String getDBNameByLoginUser(String account) {
		return null;
	}

	public void saveDBNameByLoginUser(String account, String dbName) {
	}
}
