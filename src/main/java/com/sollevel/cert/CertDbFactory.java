package com.sollevel.cert;

import android.util.Log;

/**
 * Provides database data object for each version
 *  
 *
 */
public class CertDbFactory {
	
	private static final String TAG = "CertDbFactory";
	
	/**
	 * Used to instantiate a database of a particular version
	 */
	public static enum CM_DB_VERSION { 
		VERSION_INVALID,
		VERSION_1
	};
	
	/**
	 * Returns null for any version without a case here, VERSION_INVALID included, so callers must
	 * check the result before use.
	 */
	public static CertDbBaseVersion getDb (CM_DB_VERSION v, long id, String ib, String it, String un, byte[] c) {
		CertDbBaseVersion db = null;
		switch (v) {
		case VERSION_1:
			Log.d(TAG, "getDb(): Instantiating version: " + v);
			db = new CertDbVersion_1 (v, id, ib, it, un, c);
			break;
		default:
			Log.d(TAG, "getDb(): Unable to instantiate version: " + v);
			break;
		}
		return db;
	};
}
