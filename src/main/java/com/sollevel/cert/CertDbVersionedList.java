package com.sollevel.cert;

import java.util.ArrayList;

/**
 * Array of database objects with last access time for each retrieval
 *  
 *
 */
public class CertDbVersionedList extends ArrayList<CertDbBaseVersion> {
	private static final long serialVersionUID = 1L;
	/**
	 * Zero until updateAccessTime is first called; holds epoch milliseconds after that.
	 */
	long mLastAccessTime;
	
	public void updateAccessTime() {
		mLastAccessTime = System.currentTimeMillis();
	};
	
	public long getLastAccessTime() {
		return mLastAccessTime;
	};
}
