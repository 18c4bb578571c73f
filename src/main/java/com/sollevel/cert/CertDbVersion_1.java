/*
 * Holds one row of certificate data for schema version 1: row id, issuer, subject, uname and
 * certificate bytes, set once by the package-private constructor that CertDbFactory.getDb calls
 * for VERSION_1. The getters return the stored values, and bind writes them into a compiled INSERT
 * in the column order issued_by, issued_to, uname, cert.
 */
package com.sollevel.cert;

import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.sollevel.util.StringUtil;

/**
 * Version 1 data object
 *  
 *
 */
public class CertDbVersion_1 extends CertDbBaseVersion {
	
	private static final String TAG = "OM.CertDbVersion_1";
	/**
	 * Hides the base class's static of the same name, so toString always reports VERSION_1.
	 */
	private static final CertDbFactory.CM_DB_VERSION mVersion = CertDbFactory.CM_DB_VERSION.VERSION_1;
	private String mIssuedBy = null;
	private String mIssuedTo = null;
	private String mUname    = null;
	private byte[] mCert     = null;
	private long mId         = -1;
	
	/**
	 * 
	 * @param v - Database version
	 * @param i - Table row
	 * @param ib - Issued by field
	 * @param it - Issued to field
	 * @param u - Uname field
	 * @param c - Cert contents
	 */
	CertDbVersion_1 (CertDbFactory.CM_DB_VERSION v, long i, String ib, String it, String u, byte[] c) {
		super(v);
		Log.d(TAG, "CertDbVersion_1()");
		mId       = i;
		mIssuedBy = ib;
		mIssuedTo = it;
		mUname    = u;
		mCert     = c;		
	}
	
	public String toString() {
		String str = "Row: " + mId + " Issued By: " + mIssuedBy + " Issued To: " + mIssuedTo + " Uname: " + mUname + " Version: " + mVersion;
		return str;
	};
	
	@Override
	public void bind(SQLiteStatement s) { 
		Log.d(TAG, "bind()");
		// Placeholders 1 to 3 are the three text columns, and each string goes through
		// StringUtil.null2Empty before binding.
		s.bindString(1, StringUtil.null2Empty(getIssuedBy()));
		s.bindString(2, StringUtil.null2Empty(getIssuedTo()));
		s.bindString(3, StringUtil.null2Empty(getUname()));
		// The cert bytes are bound directly, so getCert must return non-null here, because
		// SQLiteStatement.bindBlob rejects null.
		s.bindBlob(4, getCert());
	};
	
	@Override
	public String getIssuedBy() {
		Log.d(TAG, "getIssuedBy()");
		return mIssuedBy;
	};
	
	@Override
	public String getIssuedTo() {		
		Log.d(TAG, "getIssuedTo()");
		return mIssuedTo;
	};
	
	@Override
	public String getUname() {
		Log.d(TAG, "getUname()");
		return mUname;
	};
	
	@Override
	public byte[] getCert() {
		Log.d(TAG, "getCert()");
		return mCert;
	};
	
	@Override
	public long getRow() {
		Log.d(TAG, "getRow()");
		return mId;
	};
}
