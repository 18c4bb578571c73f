/*
 * Stores chat messages and name/value properties in a local SQLite database through
 * SQLiteOpenHelper. Static methods take an explicit SQLiteDatabase, and instance wrappers pass the
 * adapter's own handle and application id. open must run first: it builds DatabaseHelper, whose
 * onCreate or onUpgrade runs on that first writable open, and every instance query then uses the
 * shared mDb. Messages move between rows and ChatMessage objects through saveMessage and
 * loadMessage, which rely on small null-aware helpers for ContentValues and Cursor columns. On
 * upgrade, every row is read into memory, both tables are dropped and recreated, and the rows are
 * written back with fresh row ids.
 */
package com.cysato.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;

import java.util.LinkedList;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Database access helper for chat messages and key/value properties.
 */
public class DbAdapter {
	static final private String TAG = "com.wanderplayer.android.controller.DbAdapter";

	/**
	 * Column names shared by both tables; the message and property tables each use KEY_ROWID and
	 * KEY_CREATED.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TYPE = "_type";
	public static final String KEY_SUBTYPE = "_subtype";
	public static final String KEY_REMOTE_ID = "_rid";
	public static final String KEY_CONTEXT = "_context";
	public static final String KEY_SENDER = "_sender";
	public static final String KEY_FROM = "_from";
	public static final String KEY_TO = "_to";
	public static final String KEY_BODY = "_body";
	public static final String KEY_SESSION = "_session";
	public static final String KEY_USER = "_user";
	public static final String KEY_CREATED = "_created";
	public static final String KEY_UPDATED = "_modified";
	public static final String KEY_NAME = "_name";
	public static final String KEY_VALUE = "_value";
	public static final String KEY_QUEUED = "_queued";
	public static final String KEY_ATTRIBUTES = "_attributes";
	public static final String KEY_DISPLAYED = "_displayed";
	public static final String KEY_APP = "_app";

	public static final String DATABASE_TABLE_MESSAGES = "msgs";
	public static final String DATABASE_TABLE_PROPS = "props";

	private static final String DATABASE_NAME = "cysato";
	/**
	 * Application id this adapter stamps on and filters messages by; the instance queries and
	 * flush methods bind it as the _app value.
	 */
	private String appid;
	/**
	 * Raising this number makes the next open run onUpgrade, which copies all rows through memory
	 * into freshly created tables.
	 */
	private static final int DATABASE_VERSION = 7; 

	/**
	 * _created is NOT NULL, so saveMessage fills it with the current time when the message has
	 * none.
	 */
	private static final String CREATE_DATABASE_TABLE_MESSAGES = "create table " + DATABASE_TABLE_MESSAGES + " ("
		+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_TYPE + " TEXT," + KEY_SUBTYPE + " TEXT,"
		+ KEY_CONTEXT + " TEXT," + KEY_REMOTE_ID + " TEXT," + KEY_SENDER + " TEXT," + KEY_FROM + " TEXT,"
		+ KEY_BODY + " TEXT," + KEY_ATTRIBUTES + " TEXT," + KEY_CREATED + " NUMERIC NOT NULL,"
		+ KEY_QUEUED + " NUMERIC," + KEY_TO + " TEXT," + KEY_DISPLAYED + " NUMERIC," + KEY_APP + " TEXT," + KEY_SESSION +
		" TEXT," + KEY_USER + " TEXT)";

	private static final String DROP_DATABASE_TABLE_MESSAGES = "DROP TABLE IF EXISTS "+DATABASE_TABLE_MESSAGES;

	/**
	 * _created is NOT NULL here too; both saveProperty overloads supply it.
	 */
	private static final String CREATE_DATABASE_TABLE_PROPS = "create table " + DATABASE_TABLE_PROPS + " ("
		+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
		+ KEY_NAME + " TEXT," + KEY_VALUE + " TEXT," + KEY_CREATED + " NUMERIC NOT NULL," + KEY_UPDATED + " NUMERIC)";

	private static final String DROP_DATABASE_TABLE_PROPS = "DROP TABLE IF EXISTS "+DATABASE_TABLE_PROPS;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private Context context;

	/**
	 * Only stores its arguments; nothing touches the database until open.
	 */
	public DbAdapter(Context ctx, String app) {
		this.context = ctx;
		this.appid = app;
	}

	/**
	 * Creates the tables and indices, and rebuilds them on upgrade while keeping the stored data
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private Context context;
		private String appid;

		DatabaseHelper(Context context, String app) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
			this.appid = app;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// create the table
			db.execSQL(CREATE_DATABASE_TABLE_MESSAGES);
			db.execSQL(CREATE_DATABASE_TABLE_PROPS);
			// create the indices
			db.execSQL("CREATE INDEX " + DATABASE_TABLE_MESSAGES + "_" + KEY_CREATED + " ON "+DATABASE_TABLE_MESSAGES+"(" + KEY_CREATED + ")");
			db.execSQL("CREATE INDEX " + DATABASE_TABLE_MESSAGES + "_" + KEY_SENDER + " ON "+DATABASE_TABLE_MESSAGES+"(" + KEY_SENDER + ")"); 
			db.execSQL("CREATE INDEX " + DATABASE_TABLE_MESSAGES + "_" + KEY_TYPE + "_" + KEY_SENDER + " ON "+DATABASE_TABLE_MESSAGES+"(" + KEY_TYPE + "," + KEY_SENDER + ")");
			db.execSQL("CREATE INDEX " + DATABASE_TABLE_MESSAGES + "_" + KEY_TYPE + "_" + KEY_TO + " ON "+DATABASE_TABLE_MESSAGES+"(" + KEY_TYPE + "," + KEY_TO + ")");
			db.execSQL("CREATE INDEX " + DATABASE_TABLE_PROPS + "_" + KEY_NAME + " ON "+DATABASE_TABLE_PROPS+"(" + KEY_NAME + ")"); 
			db.execSQL("CREATE INDEX " + DATABASE_TABLE_MESSAGES + "_" + KEY_QUEUED + "_" + KEY_CREATED + " ON "+DATABASE_TABLE_MESSAGES+"(" + KEY_QUEUED + "," + KEY_CREATED + ")");
			db.execSQL("CREATE INDEX " + DATABASE_TABLE_MESSAGES + "_" + KEY_CONTEXT + "_" + KEY_CREATED + " ON "+DATABASE_TABLE_MESSAGES+"(" + KEY_CONTEXT + "," + KEY_CREATED + ")");
			db.execSQL("CREATE INDEX " + DATABASE_TABLE_MESSAGES + "_" + KEY_SENDER + "_" + KEY_DISPLAYED+ " ON "+DATABASE_TABLE_MESSAGES+"(" + KEY_SENDER + "," + KEY_DISPLAYED+ ")");
			db.execSQL("CREATE INDEX " + DATABASE_TABLE_MESSAGES + "_" + KEY_TYPE + "_" + KEY_TO + "_" + KEY_SENDER+ " ON "+DATABASE_TABLE_MESSAGES+"(" + KEY_TYPE + "," + KEY_TO + "," + KEY_SENDER +")");
			db.execSQL("CREATE INDEX " + DATABASE_TABLE_MESSAGES + "_" + KEY_TYPE + "_" + KEY_TO + "_" + KEY_SENDER + "_" + KEY_REMOTE_ID+ " ON "+DATABASE_TABLE_MESSAGES+"(" + KEY_TYPE + "," + KEY_TO + "," + KEY_SENDER +","+KEY_REMOTE_ID+")");
			db.execSQL("CREATE INDEX " + DATABASE_TABLE_MESSAGES + "_" + KEY_SESSION + " ON "+DATABASE_TABLE_MESSAGES+"(" + KEY_SESSION + ")");
			db.execSQL("CREATE INDEX " + DATABASE_TABLE_MESSAGES + "_" + KEY_SESSION + "_" + KEY_CREATED + " ON " +DATABASE_TABLE_MESSAGES+"(" + KEY_SESSION + "," + KEY_CREATED +")");
		}

		/**
		 * Empty override: when the stored version is newer than DATABASE_VERSION, the existing
		 * schema opens unchanged instead of the SQLiteOpenHelper default, which throws.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// load any messages
			LinkedList<ChatMessage> msgs = null;
			// The count check guards the do/while below, which reads the first row without testing
			// moveToFirst's result.
			if(getNumberOfMessages(db) > 0) {
				msgs = new LinkedList<ChatMessage>();
				Cursor c = fetchAllMessages(db, null);
				c.moveToFirst();
				do {
					// Rows from version 3 or below get a missing _displayed set to now; columns
					// absent from the old schema read as null through the helpers' -1 index check.
					msgs.add(loadMessage(c,oldVersion < 4));
				}while(c.moveToNext());
				c.close();
			}	
			// now reload properties
			LinkedList<Property> props = null;
			if(getPropertyCount(db) > 0) {
				props = new LinkedList<Property>();
				Cursor c = fetchAllProperties(db, null);
				c.moveToFirst();
				do {
					props.add(loadProperty(c));
				}while(c.moveToNext());
				c.close();
			}
			// drop both tables
			db.execSQL(DROP_DATABASE_TABLE_MESSAGES);
			db.execSQL(DROP_DATABASE_TABLE_PROPS);
			// now rebuild both tables
			onCreate(db);
			// now reload the messages
			if(msgs != null) {
				for(ChatMessage msg : msgs) {
					// Clearing the id makes saveMessage insert instead of update, so each row gets
					// a new AUTOINCREMENT id in the rebuilt table.
					msg.id = null;
					if(oldVersion < 5) {
						// Rows from before version 5 carry no application, so they are stamped
						// with the adapter's appid.
						msg.app = appid;
					}
					saveMessage(db,msg);
				}
			}
			// and properties
			if(props != null) {
				for(Property prop : props) {
					prop.id = null;
					saveProperty(db,prop);
				}
			}
		}
	}

	/**
	 * Open the database, creating or upgrading it if necessary.
	 * 
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public void open() throws SQLException {
		// getWritableDatabase triggers onCreate or onUpgrade here; every instance method below
		// uses mDb and needs open to have been called first.
		mDbHelper = new DatabaseHelper(context, appid);
		mDb = mDbHelper.getWritableDatabase();
	}

	/**
	 * close return type: void
	 */
	public void close() {
		// Closing the helper closes mDb as well, so the adapter must be reopened before further
		// use.
		mDbHelper.close();
	}

	/**
	 * Delete the message with the given rowId
	 * 
	 * @param rowId id of message to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteMessage(long rowId) {

		// delete returns the number of removed rows; rowId is bound as text and compared against
		// the integer key.
		return mDb.delete(DATABASE_TABLE_MESSAGES, KEY_ROWID + "= ?", new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * Delete the property with the given name
	 * 
	 * @param name name of property to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteProperty(String name) {

		// Names are not unique, so this removes every row with that name; true if at least one was
		// removed.
		return mDb.delete(DATABASE_TABLE_PROPS, KEY_NAME + "= ?", new String[] { name }) > 0;
	}

	/**
	 * fetchPendingMessages return type: Cursor
	 */
	static public Cursor fetchPendingMessages(SQLiteDatabase db) {
		// Messages whose _context is the literal "pending", oldest first.
		return db.rawQuery("SELECT a.* FROM "+DATABASE_TABLE_MESSAGES+" a WHERE a."+KEY_CONTEXT +" = ? ORDER BY a." + KEY_CREATED + " ASC",new String[]{"pending"});
	}

	/**
	 * fetchPendingMessages return type: Cursor
	 */
	public Cursor fetchPendingMessages() {
		return fetchPendingMessages(mDb);
	}

	/**
	 * fetchQueuedMessages return type: Cursor
	 */
	static public Cursor fetchQueuedMessages(SQLiteDatabase db) {
		// Messages whose _queued matches ChatMessage.QUEUED, bound as its string form, oldest
		// first.
		return db.rawQuery("SELECT a.* FROM "+DATABASE_TABLE_MESSAGES+" a WHERE a."+KEY_QUEUED +" = ? ORDER BY a." + KEY_CREATED + " ASC",new String[]{ChatMessage.QUEUED.toString()});
	}

	/**
	 * fetchQueuedMessages return type: Cursor
	 */
	public Cursor fetchQueuedMessages() {
		return fetchQueuedMessages(mDb);
	}

	/**
	 * fetchAllMessages return type: Cursor
	 */
	static public Cursor fetchAllMessages(SQLiteDatabase db, String order) {
		// order is pasted into the SQL as an ORDER BY fragment such as "_created DESC"; null falls
		// back to ascending creation time. Every order parameter in this class follows this rule.
		return db.rawQuery("SELECT a.* FROM "+DATABASE_TABLE_MESSAGES+" a ORDER BY "+(order == null ? KEY_CREATED+" ASC" : order), null);
	}

	/**
	 * fetchPeerMessages return type: Cursor
	 */
	static public Cursor fetchPeerMessages(SQLiteDatabase db, String from, String app, String order) {
		// Only rows of type "msg" in the given app where the peer is either recipient or sender,
		// so one call returns both directions of a conversation.
		return db.rawQuery("SELECT a.* FROM "+DATABASE_TABLE_MESSAGES+" a WHERE a."+KEY_TYPE+" = 'msg' AND (a." + KEY_TO + " = ? OR a." + KEY_SENDER + " = ?) AND a."+KEY_APP+" = ? "+" ORDER BY "+(order == null ? KEY_CREATED+" ASC" : order),new String[]{from,from,app});
	}

	/**
	 * fetchPeerMessages return type: Cursor
	 */
	public Cursor fetchPeerMessages(String from, String order) {
		return fetchPeerMessages(mDb,from,appid,order);
	}

	/**
	 * fetchSupportMessages return type: Cursor
	 */
	static public Cursor fetchSupportMessages(SQLiteDatabase db, String user, String app, String order) {
		return db.rawQuery("SELECT a.* FROM "+DATABASE_TABLE_MESSAGES+" a WHERE a."+KEY_TYPE+" = 'msg' AND (a." + KEY_SENDER + " = ? OR (a." + KEY_TO + " IS NULL AND a."+KEY_REMOTE_ID+" = '_')) AND a."+KEY_APP+" = ?"+" ORDER BY "+(order == null ? KEY_CREATED+" ASC" : order),new String[]{app,app});
	}

	/**
	 * fetchSupportMessages return type: Cursor
	 */
	public Cursor fetchSupportMessages(String order) {
		return fetchSupportMessages(mDb, getProperty("com.cysato.android.KEY_DEVICEID"),appid,order);
	}

	/**
	 * fetchAllProperties return type: Cursor
	 */
	static public Cursor fetchAllProperties(SQLiteDatabase db, String order) {
		// Same ordering rule as the message queries: null means ascending _created.
		return db.rawQuery("SELECT a.* FROM "+DATABASE_TABLE_PROPS+" a ORDER BY "+(order == null ? KEY_CREATED+" ASC" : order),null);
	}

	/**
	 * return a message instance based on a Cursor
	 */
	static public ChatMessage loadMessage(Cursor cur) {
		// Leaves _displayed as stored; only onUpgrade passes true.
		return loadMessage(cur, false);
	}

	/**
	 * return a message instance based on a Cursor (and set its displayed time if necessary)
	 */
	static public ChatMessage loadMessage(Cursor cur, boolean setdisplayed) {
		ChatMessage msg = new ChatMessage(null);
		msg.id = getLong(cur,KEY_ROWID);
		msg.type = getString(cur,KEY_TYPE);
		// A missing subtype defaults by type: a "url" message gets "url", anything else "text".
		msg.subtype = getString(cur,KEY_SUBTYPE,("url".equals(msg.type) ? "url" : "text"));
		msg.context = getString(cur,KEY_CONTEXT);
		msg.remoteId = getString(cur,KEY_REMOTE_ID);
		msg.sender = getString(cur,KEY_SENDER);
		msg.from = getString(cur,KEY_FROM);
		msg.body = getString(cur,KEY_BODY);
		msg.created = getLong(cur,KEY_CREATED);
		msg.app = getString(cur,KEY_APP);
		msg.session = getString(cur,KEY_SESSION);
		msg.user = getString(cur,KEY_USER);
		// getLong yields null for an absent or NULL column, leaving msg.updated at its initial
		// value.
		Long updated = getLong(cur,KEY_UPDATED);
		if(updated != null) {
			msg.updated = updated.longValue();
		}
		String att = getString(cur,KEY_ATTRIBUTES);
		// Any failure, such as a null or non-JSON column or a value that is not an object, is
		// swallowed and leaves attributes as the constructor set it.
		try {
			msg.attributes = (JSONObject) new JSONTokener(att).nextValue();
		}catch(Exception e) {}
		msg.queued = getInteger(cur,KEY_QUEUED);
		msg.to = getString(cur,KEY_TO);
		msg.displayed = getLong(cur,KEY_DISPLAYED);
		// With setdisplayed, only rows that have no display time are stamped with the current
		// time.
		if(setdisplayed && msg.displayed == null) {
			// conversion to the new format
			msg.displayed = System.currentTimeMillis();
		}
		return msg;
	}

	/**
	 * return a property instance based on a Cursor
	 */
	static public Property loadProperty(Cursor cur) {
		Property prop = new Property();
		prop.id = getLong(cur,KEY_ROWID);
		prop.name = getString(cur,KEY_NAME);
		prop.value = getString(cur,KEY_VALUE);
		// Time.set(long) takes epoch milliseconds, matching how saveProperty writes _created.
		prop.created = new Time(); prop.created.set(getLong(cur,KEY_CREATED));
		Long updated = getLong(cur,KEY_UPDATED);
		if(updated != null) {
			prop.updated = new Time(); prop.updated.set(updated.longValue());
		}
		return prop;
	}

	/**
	 * delete all messages
	 */
	public int flushAllMessages() {
		// A null where clause deletes every row; the return value is the number removed.
		return mDb.delete(DATABASE_TABLE_MESSAGES, null, null);
	}

	/**
	 * delete all messages for the current application
	 */
	public int flushAppMessages() {
		return mDb.delete(DATABASE_TABLE_MESSAGES, KEY_APP+" = ?", new String[]{appid});
	}

	/**
	 * delete the support messages for the current application and device
	 */
	public int flushSupportMessages(String device) {
		// Arguments line up with the placeholders: the app, the two accepted types "msg" and
		// "queue", the app again as sender, the "_" remote id for unaddressed rows, and the device
		// as _user.
		String[] args = { appid,"msg","queue",appid,"_",device};
		return mDb.delete(DATABASE_TABLE_MESSAGES, KEY_APP+" = ? AND ("+KEY_TYPE+" = ? OR "+KEY_TYPE+" = ?) AND ("+KEY_SENDER+" = ? OR ("+KEY_TO+" IS NULL AND " + KEY_REMOTE_ID+" = ?)) AND "+KEY_USER+"= ?", args);
	}

	/**
	 * delete the messages exchanged with a peer for the current application and device
	 */
	public int flushPeerMessages(String device, String from) {
		// Same shape as flushSupportMessages, except the peer may be either sender or recipient.
		String[] args = { appid,"msg","queue",from,from,device};
		return mDb.delete(DATABASE_TABLE_MESSAGES, KEY_APP+" = ? AND ("+KEY_TYPE+" = ? OR "+KEY_TYPE+" = ?) AND ("+KEY_SENDER+" = ? OR " + KEY_TO+" = ?) AND "+KEY_USER+"= ?", args);
	}

	/**
	 * delete messages for the current device
	 */
	public int flushUserMessages(String device) {
		// Removes every message of this device in the current app, whatever its type or peer.
		String[] args = { appid,device};
		return mDb.delete(DATABASE_TABLE_MESSAGES, KEY_APP+" = ? AND "+KEY_USER+"= ?", args);
	}

	/**
	 * get a message instance by its key
	 */
	public ChatMessage loadMessage(Long rowId) {
		// rowId must be non-null; returns null when no row has that id.
		Cursor a = mDb.rawQuery("SELECT a.* FROM "+DATABASE_TABLE_MESSAGES+" a WHERE a."+KEY_ROWID +"= ?",new String[]{rowId.toString()});
		ChatMessage msg = null;
		if (a != null) {
			if(a.moveToFirst()) {
				msg = loadMessage(a);
			}
			a.close();
		}
		return msg; 
	}

	/**
	 * get a message instance by its remote id
	 */
	public ChatMessage loadMessageUsingRemoteID(String id) {
		// Returns the first row the query yields when several share a remote id, or null when none
		// do.
		Cursor a = mDb.rawQuery("SELECT a.* FROM "+DATABASE_TABLE_MESSAGES+" a WHERE a."+KEY_REMOTE_ID+"= ?",new String[]{id});
		ChatMessage msg = null;
		if (a != null) {
			if(a.moveToFirst()) {
				msg = loadMessage(a);
			}
			a.close();
		}
		return msg; 
	}

	/**
	 * save a message instance to the database
	 */
	static public long saveMessage(SQLiteDatabase db, ChatMessage msg) {
		ContentValues args = new ContentValues();
		setStringOrNull(msg.type,KEY_TYPE,args);
		setStringOrNull(msg.subtype,KEY_SUBTYPE,args);
		setStringOrNull(msg.context,KEY_CONTEXT,args);
		setStringOrNull(msg.remoteId,KEY_REMOTE_ID,args);
		setStringOrNull(msg.sender,KEY_SENDER,args);
		setStringOrNull(msg.from,KEY_FROM,args);
		setStringOrNull(msg.body,KEY_BODY,args);
		setStringOrNull(msg.to,KEY_TO,args);
		// app, session and user are stored as an empty string instead of NULL, so the "= ?"
		// filters used by the flush and fetch methods can match rows saved without them.
		setString(msg.app,KEY_APP,args,"");
		setString(msg.session,KEY_SESSION,args,"");
		setString(msg.user,KEY_USER,args,"");
		// The NOT NULL _created column needs a value, so a message without one is stamped with the
		// current time.
		if(msg.created == null) {
			args.put(KEY_CREATED, System.currentTimeMillis());		
		}else {
			setLongOrNull(msg.created,KEY_CREATED,args);
		}
		if(msg.updated != null) {
			setLongOrNull(msg.updated,KEY_UPDATED,args);
		}
		// Missing attributes are stored as "{}" so that loadMessage can parse the column back into
		// an object.
		setStringOrNull((msg.attributes != null) ? msg.attributes.toString() : "{}",KEY_ATTRIBUTES,args);
		setIntegerOrNull(msg.queued,KEY_QUEUED,args);
		setLongOrNull(msg.displayed,KEY_DISPLAYED,args);
		// A null id inserts and writes the new row id back into msg; SQLiteDatabase.insert returns
		// -1 on failure, which is then stored. Otherwise the row with that id is updated, and the
		// id is returned whether or not a row matched.
		if(msg.id == null) {
			msg.id = db.insert(DATABASE_TABLE_MESSAGES, null, args);
		}else {           
			db.update(DATABASE_TABLE_MESSAGES, args, KEY_ROWID + "= ?", new String[] { msg.id.toString() });
		}  
		return msg.id;
	}

	/**
	 * Update the property and save any changes
	 */
	public void updateProperty(Long id, String name, String value) {
		updateProperty(mDb, id, name, value);
	}

	/**
	 * Update the property and save any changes
	 */
	static public void updateProperty(SQLiteDatabase db, Long id, String name, String value) {
		// Overwrites name and value (null becomes NULL) and stamps _updated with the current time;
		// _created is left as it was.
		ContentValues args = new ContentValues();
		setStringOrNull(name,KEY_NAME,args);
		setStringOrNull(value,KEY_VALUE,args);
		setLongOrNull(System.currentTimeMillis(),KEY_UPDATED,args);
		db.update(DATABASE_TABLE_PROPS, args, KEY_ROWID + "= ?", new String[] { id.toString() });
	}

	/**
	 * get a property instance as a string by its name 
	 */
	public String getProperty(String name) {
		// With duplicate names this returns the value of whichever matching row the query yields
		// first; null when there is no match or the value is NULL.
		Cursor a = mDb.rawQuery("SELECT a.* FROM "+DATABASE_TABLE_PROPS+" a WHERE a."+KEY_NAME +"= ?", new String[]{name});
		String val = null;
		if (a != null) {
			if(a.moveToFirst()) {
				val = getString(a,KEY_VALUE);
			}
			a.close();
		}
		return val; 
	}

	/**
	 * save a property instance to the database
	 */
	static public long saveProperty(SQLiteDatabase db, Property prop) {
		ContentValues initialValues = new ContentValues();
		setStringOrNull(prop.name,KEY_NAME,initialValues);
		setStringOrNull(prop.value,KEY_VALUE,initialValues);
		if(prop.created == null) {
			initialValues.put(KEY_CREATED, System.currentTimeMillis());
		}else {
			// toMillis(true) converts to epoch milliseconds while ignoring the Time's
			// daylight-saving flag.
			setLongOrNull(prop.created.toMillis(true),KEY_CREATED, initialValues);
		}
		if(prop.updated != null) {
			setLongOrNull(prop.updated.toMillis(true),KEY_UPDATED,initialValues);
		}
		// Same insert-or-update rule as saveMessage: a null id inserts and stores the new row id
		// in prop.
		if(prop.id == null) {
			prop.id = db.insert(DATABASE_TABLE_PROPS, null, initialValues);
		}else {
			db.update(DATABASE_TABLE_PROPS, initialValues, KEY_ROWID + "= ?", new String[] { prop.id.toString() });
		}
		return prop.id;
	}

	/**
	 * save a stringpair to the database
	 */
	static public long saveProperty(SQLiteDatabase db, String name, String value) {
		// Always inserts, even when a row with this name exists; changing a stored value in place
		// needs updateProperty with the row id.
		ContentValues initialValues = new ContentValues();
		setStringOrNull(name,KEY_NAME,initialValues);
		setStringOrNull(value,KEY_VALUE,initialValues);
		initialValues.put(KEY_CREATED, System.currentTimeMillis());
		return db.insert(DATABASE_TABLE_PROPS, null, initialValues);
	}

	/**
	 * save a stringpair to the database
	 */
	public long saveProperty(String name, String value) {
		return saveProperty(mDb, name, value);
	}

	/**
	 * get the number of properties total
	 */
	static public int getPropertyCount(SQLiteDatabase db) throws SQLException {
		// COUNT yields a single row, so moveToFirst normally succeeds; 0 is the fallback for a
		// null cursor.
		Cursor a = db.rawQuery("SELECT COUNT(a."+KEY_ROWID+") FROM "+DATABASE_TABLE_PROPS+" a", null);
		int count = 0;
		if (a != null) {
			if(a.moveToFirst()) {
				count = a.getInt(0);
			}
			a.close();
		}
		return count; 
	}

	/**
	 * get the number of messages total
	 */
	static public int getNumberOfMessages(SQLiteDatabase db) throws SQLException {
		// Same single-row COUNT pattern as getPropertyCount, applied to the message table.
		Cursor a = db.rawQuery("SELECT COUNT(a."+KEY_ROWID+") FROM "+DATABASE_TABLE_MESSAGES+" a", null);
		int count = 0;
		if (a != null) {
			if(a.moveToFirst()) {
				count = a.getInt(0);
			}
			a.close();
		}
		return count; 
	}

	/**
	 * get the number of messages total
	 */
	public int getNumberOfMessages() throws SQLException {
		return getNumberOfMessages(mDb);
	}

	/**
	 * Writes def for a null value; saveMessage passes "" so those columns are never NULL.
	 */
	static public void setString(String v, String k, ContentValues a, String def) {
		if(v != null) {
			a.put(k, v);
		}else {
			a.put(k, def);
		}
	}	

	/**
	 * An explicit putNull makes an update clear the column instead of leaving its old value.
	 */
	static public void setStringOrNull(String v, String k, ContentValues a) {
		if(v != null) {
			a.put(k, v);
		}else {
			a.putNull(k);
		}
	}	

	/**
	 * Same null rule as setStringOrNull; the Long and Double variants below follow it too.
	 */
	static public void setIntegerOrNull(Integer v, String k, ContentValues a) {
		if(v != null) {
			a.put(k, v);
		}else {
			a.putNull(k);
		}
	}	

	static public void setLongOrNull(Long v, String k, ContentValues a) {
		if(v != null) {
			a.put(k, v);
		}else {
			a.putNull(k);
		}
	}	

	static public void setDoubleOrNull(Double v, String k, ContentValues a) {
		if(v != null) {
			a.put(k, v);
		}else {
			a.putNull(k);
		}
	}	

	static public String getString(Cursor cur, String k) {
		return getString(cur,k,null);
	}	

	/**
	 * getColumnIndex returns -1 when the cursor has no such column, so absent and NULL columns
	 * both give def; this lets loadMessage read cursors from older schemas.
	 */
	static public String getString(Cursor cur, String k, String def) {
		int index = cur.getColumnIndex(k);
		if(index == -1 || cur.isNull(index)) {
			return def;
		}
		return cur.getString(index);
	}	

	/**
	 * The boxed return lets callers tell a NULL or absent column from 0; getLong and getDouble
	 * below follow the same rule.
	 */
	static public Integer getInteger(Cursor cur, String k) {
		int index = cur.getColumnIndex(k);
		if(index == -1 || cur.isNull(index)) {
			return null;
		}
		return cur.getInt(index);
	}	

	static public Long getLong(Cursor cur, String k) {
		int index = cur.getColumnIndex(k);
		if(index == -1 || cur.isNull(index)) {
			return null;
		}
		return cur.getLong(index);
	}	

	static public Double getDouble(Cursor cur, String k) {
		int index = cur.getColumnIndex(k);
		if(index == -1 || cur.isNull(index)) {
			return null;
		}
		return cur.getDouble(index);
	}

	/**
	 * Saves through mDb, so open must have run; the insert path writes the new id back into msg.
	 */
	public long saveMessage(ChatMessage msg) {
		return saveMessage(mDb,msg);
	}

	/**
	 * Needs open first, since mDb is assigned only there; returns false after close.
	 */
	public boolean isOpen() {
		return mDb.isOpen();
	}

}
