package object.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: cameras, local pictures and recordings, sensor-alarm pictures, the
 * alarm log, pending firmware upgrades and the cameras' sensors. Each account has its own database file;
 * setDbName chooses it for every DatabaseUtil of the process. Use open() ... close() around
 * each call; the database stays open while any thread's open() is not closed yet.
 */
public class DatabaseUtil {

	private static final int DB_VERSION = 1;
	/** Database used until an account's name is set. */
	private static final String DEFAULT_DB_NAME = "p2pipcam.db";
	private static String dbName = DEFAULT_DB_NAME;

	public static final String TABLE_CAMERA = "camera";
	public static final String TABLE_PICVIDEO = "picvideo";
	public static final String TABLE_SENSORPIC = "sensorpic";
	public static final String TABLE_ALARMLOG = "alarmlog";
	public static final String TABLE_UPGRADE = "upgrade";
	public static final String TABLE_SENSOR = "sensor";

	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_DID = "did";
	public static final String KEY_USER = "user";
	public static final String KEY_PWD = "pwd";
	public static final String KEY_LINKTYPE = "linktype";
	public static final String KEY_STATUS = "status";
	public static final String KEY_PUSH1 = "push1";
	public static final String KEY_PUSH2 = "push2";
	public static final String KEY_DOORPUSH = "doorpush";
	public static final String KEY_CHECK = "checked";
	public static final String KEY_FILEPATH = "filepath";
	public static final String KEY_TYPE = "type";
	public static final String KEY_CREATETIME = "createtime";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_SENSORID = "sensorid";
	public static final String KEY_DESC = "description";

	public static final String TYPE_PICTURE = "picture";
	public static final String TYPE_VIDEO = "video";

	/** Callers read the cameras by index: 1 name, 2 did, 3 user, 4 pwd, 5 linktype, 6 status. */
	private static final String[] CAMERA_COLUMNS = { KEY_ID, KEY_NAME, KEY_DID, KEY_USER,
			KEY_PWD, KEY_LINKTYPE, KEY_STATUS, KEY_PUSH1, KEY_PUSH2, KEY_DOORPUSH, KEY_CHECK };

	private static final String CREATE_CAMERA = "CREATE TABLE " + TABLE_CAMERA + " (" + KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NAME + " TEXT, " + KEY_DID
			+ " TEXT NOT NULL, " + KEY_USER + " TEXT, " + KEY_PWD + " TEXT, " + KEY_LINKTYPE
			+ " TEXT, " + KEY_STATUS + " TEXT, " + KEY_PUSH1 + " TEXT, " + KEY_PUSH2 + " TEXT, "
			+ KEY_DOORPUSH + " TEXT, " + KEY_CHECK + " INTEGER DEFAULT 0)";
	private static final String CREATE_PICVIDEO = "CREATE TABLE " + TABLE_PICVIDEO + " ("
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_DID + " TEXT NOT NULL, "
			+ KEY_FILEPATH + " TEXT NOT NULL, " + KEY_TYPE + " TEXT NOT NULL, " + KEY_CREATETIME
			+ " TEXT)";
	private static final String CREATE_SENSORPIC = "CREATE TABLE " + TABLE_SENSORPIC + " ("
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_DID + " TEXT NOT NULL, "
			+ KEY_FILEPATH + " TEXT NOT NULL, " + KEY_TYPE + " TEXT NOT NULL, " + KEY_CREATETIME
			+ " TEXT)";
	private static final String CREATE_ALARMLOG = "CREATE TABLE " + TABLE_ALARMLOG + " ("
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_DID + " TEXT NOT NULL, "
			+ KEY_CONTENT + " TEXT, " + KEY_CREATETIME + " TEXT)";
	private static final String CREATE_UPGRADE = "CREATE TABLE " + TABLE_UPGRADE + " ("
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, checkid INTEGER, did TEXT, "
			+ "localver TEXT, serverver TEXT, downserver TEXT, filePath TEXT, name TEXT, "
			+ "user TEXT, pwd TEXT)";
	private static final String CREATE_SENSOR = "CREATE TABLE " + TABLE_SENSOR + " (" + KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_DID + " TEXT NOT NULL, " + KEY_SENSORID
			+ " INTEGER, " + KEY_TYPE + " INTEGER, " + KEY_NAME + " TEXT, " + KEY_DESC + " TEXT DEFAULT '')";

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context, String name) {
			super(context, name, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_CAMERA);
			db.execSQL(CREATE_PICVIDEO);
			db.execSQL(CREATE_SENSORPIC);
			db.execSQL(CREATE_ALARMLOG);
			db.execSQL(CREATE_UPGRADE);
			db.execSQL(CREATE_SENSOR);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final Context context;
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	/** open() calls not yet closed: threads share one DatabaseUtil, and the last close() closes it. */
	private int opened;

	public DatabaseUtil(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Selects the account's database for all DatabaseUtil objects from the next open() on. */
	public void setDbName(String name) {
		dbName = name;
	}

	public synchronized DatabaseUtil open() {
		String name = dbName;
		if (helper == null || !name.equals(helper.getDatabaseName())) {
			if (helper != null) {
				helper.close();
			}
			helper = new DatabaseHelper(context, name);
		}
		db = helper.getWritableDatabase();
		opened++;
		return this;
	}

	public synchronized void close() {
		if (helper != null && --opened <= 0) {
			opened = 0;
			helper.close();
		}
	}

	// ---- cameras

	public long createCamera(String name, String did, String user, String pwd, String linktype,
			String push1, String push2, String doorPush, int check) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_DID, did);
		values.put(KEY_USER, user);
		values.put(KEY_PWD, pwd);
		values.put(KEY_LINKTYPE, linktype);
		values.put(KEY_PUSH1, push1);
		values.put(KEY_PUSH2, push2);
		values.put(KEY_DOORPUSH, doorPush);
		values.put(KEY_CHECK, check);
		return db.insert(TABLE_CAMERA, null, values);
	}

	/** Changes the camera stored under oldDid; true if a row was changed. */
	public boolean updateCamera(String oldDid, String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_DID, did);
		values.put(KEY_USER, user);
		values.put(KEY_PWD, pwd);
		return updateCameraRow(oldDid, values);
	}

	public boolean deleteCameraFromDb(String did) {
		return db.delete(TABLE_CAMERA, KEY_DID + "=?", new String[] { did }) > 0;
	}

	public Cursor fetchAllCameras() {
		return db.query(TABLE_CAMERA, CAMERA_COLUMNS, null, null, null, null, KEY_ID);
	}

	/** Column 0 did, column 1 pwd. */
	public Cursor getPwdCamera() {
		return db.query(TABLE_CAMERA, new String[] { KEY_DID, KEY_PWD }, null, null, null, null,
				KEY_ID);
	}

	public boolean updateCameraStatus(String did, String status) {
		return updateCameraColumn(did, KEY_STATUS, status);
	}

	public boolean updateCameraLink(String did, String linktype) {
		return updateCameraColumn(did, KEY_LINKTYPE, linktype);
	}

	public boolean updateCameraPush1(String did, String push1) {
		return updateCameraColumn(did, KEY_PUSH1, push1);
	}

	public boolean updateCameraDoorPush(String did, String doorPush) {
		return updateCameraColumn(did, KEY_DOORPUSH, doorPush);
	}

	public String fetchAllCamerasPush(String did) {
		return queryCameraColumn(did, KEY_PUSH2);
	}

	public String fetchAllCamerasPush1(String did) {
		return queryCameraColumn(did, KEY_PUSH1);
	}

	/** The flag set by updataCheck: 0 while the camera's factory parameters are not fetched, -1 for an unknown did. */
	public int checkSuporrtInfo(String did) {
		Cursor cursor = db.query(TABLE_CAMERA, new String[] { KEY_CHECK }, KEY_DID + "=?",
				new String[] { did }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	public boolean updataCheck(String did, int check) {
		ContentValues values = new ContentValues();
		values.put(KEY_CHECK, check);
		return updateCameraRow(did, values);
	}

	private boolean updateCameraColumn(String did, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		return updateCameraRow(did, values);
	}

	private boolean updateCameraRow(String did, ContentValues values) {
		return db.update(TABLE_CAMERA, values, KEY_DID + "=?", new String[] { did }) > 0;
	}

	private String queryCameraColumn(String did, String column) {
		Cursor cursor = db.query(TABLE_CAMERA, new String[] { column }, KEY_DID + "=?",
				new String[] { did }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	// ---- local pictures ("picture") and recordings ("video")

	public long createVideoOrPic(String did, String path, String type, String date) {
		return insertFile(TABLE_PICVIDEO, did, path, type, date);
	}

	public Cursor queryVideoOrPictureByDate(String did, String date, String type) {
		return queryFiles(TABLE_PICVIDEO, did, date, type);
	}

	public Cursor queryAllPicture(String did) {
		return queryFiles(TABLE_PICVIDEO, did, null, TYPE_PICTURE);
	}

	public Cursor queryAllVideo(String did) {
		return queryFiles(TABLE_PICVIDEO, did, null, TYPE_VIDEO);
	}

	/** Removes the row of the camera's picture or recording at that path; true if there was one. */
	public boolean deleteVideoOrPic(String did, String path) {
		return db.delete(TABLE_PICVIDEO, KEY_DID + "=? AND " + KEY_FILEPATH + "=?", new String[] { did, path }) > 0;
	}

	// ---- pictures taken on a sensor alarm or a door-bell ring

	public long createSensorPic(String did, String path, String type, String date) {
		return insertFile(TABLE_SENSORPIC, did, path, type, date);
	}

	public Cursor querySensorPictureByDate(String did, String date, String type) {
		return queryFiles(TABLE_SENSORPIC, did, date, type);
	}

	private long insertFile(String table, String did, String path, String type, String date) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_FILEPATH, path);
		values.put(KEY_TYPE, type);
		values.put(KEY_CREATETIME, date);
		return db.insert(table, null, values);
	}

	/** Rows of did and type, of one date when date is not null; columns _id, did, filepath, type, createtime. */
	private Cursor queryFiles(String table, String did, String date, String type) {
		String[] columns = { KEY_ID, KEY_DID, KEY_FILEPATH, KEY_TYPE, KEY_CREATETIME };
		if (date == null) {
			return db.query(table, columns, KEY_DID + "=? AND " + KEY_TYPE + "=?",
					new String[] { did, type }, null, null, KEY_ID);
		}
		return db.query(table, columns, KEY_DID + "=? AND " + KEY_TYPE + "=? AND "
				+ KEY_CREATETIME + "=?", new String[] { did, type, date }, null, null, KEY_ID);
	}

	// ---- alarm log

	public long insertAlarmLogToDB(String did, String content, String date) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_CONTENT, content);
		values.put(KEY_CREATETIME, date);
		return db.insert(TABLE_ALARMLOG, null, values);
	}

	/** The camera's alarms, the newest first; columns content, createtime. */
	public Cursor queryAlarmLog(String did) {
		return db.query(TABLE_ALARMLOG, new String[] { KEY_CONTENT, KEY_CREATETIME }, KEY_DID + "=?",
				new String[] { did }, null, null, KEY_ID + " DESC");
	}

	// ---- firmware upgrades found by the check with id checkid (its time in ms)

	/** values: checkid, did, localver, serverver, downserver, filePath, name, user, pwd. */
	public long insertNeedUpgrade(ContentValues values) {
		return db.insert(TABLE_UPGRADE, null, values);
	}

	public Cursor queryNeedUpgrade(long checkid) {
		return db.query(TABLE_UPGRADE, null, "checkid=?", new String[] { String.valueOf(checkid) },
				null, null, KEY_ID);
	}

	public int delUpgrade(long checkid) {
		return db.delete(TABLE_UPGRADE, "checkid=?", new String[] { String.valueOf(checkid) });
	}

	public int delUpgrade(long checkid, String did) {
		return db.delete(TABLE_UPGRADE, "checkid=? AND did=?",
				new String[] { String.valueOf(checkid), did });
	}

	// ---- the cameras' sensors, as the cameras list them, with the phone's own description of each

	/** Adds the camera's sensor, or changes its type and name; its description stays. */
	public void saveSensor(String did, int sensorid, int type, String name) {
		ContentValues values = new ContentValues();
		values.put(KEY_TYPE, type);
		values.put(KEY_NAME, name);
		String[] key = { did, String.valueOf(sensorid) };
		if (db.update(TABLE_SENSOR, values, KEY_DID + "=? AND " + KEY_SENSORID + "=?", key) == 0) {
			values.put(KEY_DID, did);
			values.put(KEY_SENSORID, sensorid);
			db.insert(TABLE_SENSOR, null, values);
		}
	}

	public boolean updateSensorDesc(String did, int sensorid, String desc) {
		ContentValues values = new ContentValues();
		values.put(KEY_DESC, desc);
		return db.update(TABLE_SENSOR, values, KEY_DID + "=? AND " + KEY_SENSORID + "=?",
				new String[] { did, String.valueOf(sensorid) }) > 0;
	}

	public boolean deleteSensor(String did, int sensorid) {
		return db.delete(TABLE_SENSOR, KEY_DID + "=? AND " + KEY_SENSORID + "=?",
				new String[] { did, String.valueOf(sensorid) }) > 0;
	}

	/** Columns did, sensorid, type, name, description, in the order they were added. */
	public Cursor fetchAllSensors() {
		return db.query(TABLE_SENSOR, new String[] { KEY_DID, KEY_SENSORID, KEY_TYPE, KEY_NAME, KEY_DESC },
				null, null, null, null, KEY_ID);
	}
}
