package com.sollevel.cert;

import android.database.sqlite.SQLiteStatement;

/**
 * This class defines the protocol for all classed defining a
 * database structure for each version
 *  
 * All get methods must be overridden
 *  
 *
 */
public abstract class CertDbBaseVersion {
	
	/**
	 * Static, so it holds the version of the most recently constructed instance, shared by every
	 * subclass object rather than kept per object.
	 */
	private static CertDbFactory.CM_DB_VERSION mVersion = CertDbFactory.CM_DB_VERSION.VERSION_INVALID;
	
	CertDbBaseVersion (CertDbFactory.CM_DB_VERSION v) {
		mVersion = v;
	}
	
	/**
	 * Bind fields to database.
	 * 
	 * @param s - SQL compiled statement of an INSERT
	 */
	public abstract void bind(SQLiteStatement s);
	
	/**
	 * 
	 * @return Issued by field
	 */
	public abstract String getIssuedBy();
	
	/**
	 * 
	 * @return Issued to field
	 */
	public abstract String getIssuedTo();
	
	/**
	 * 
	 * @return Uname field of Cert
	 */
	public abstract String getUname();
	
	/**
	 * 
	 * @return Cert contents
	 */
	public abstract byte[] getCert();
	
	/**
	 * 
	 * @return Row key
	 */
	public abstract long getRow();
}
