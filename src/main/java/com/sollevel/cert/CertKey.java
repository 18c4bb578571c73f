/*
 * Pairs an issuer string with a subject string to form a lookup key for a certificate, and
 * converts the pair to and from one canonical string joined by mDelim. Both constructors throw
 * RuntimeException on bad input, so a newly built key has two non-null parts, and equals and
 * hashCode compare that pair.
 */
package com.sollevel.cert;

import android.util.Log;

import java.util.Scanner;

public class CertKey {
	
	public String mIssuedBy = null;
	public String mIssuedTo = null;
	private final static String TAG = "OM.CertKey";
	private final static String mDelim = "<__iPass_Cert_Key_Delimiter__>";
	private final static String mInvalidArgs = "CertKey(): Invalid args";
	
	/*
	 * Constructors
	 */
	
	/**
	 * Instantiates a CertKey from its canonical string
	 * 
	 * @param canonical - Input string is of the format <Issued by>mDelim<Issued to> 
	 */
	public CertKey(String canonical) {
		Scanner s = null;
		
		if (canonical == null) {
			Log.d(TAG, "CertKey(canonical): String is null");
			throw new RuntimeException(mInvalidArgs);			
		}
		
		Log.d(TAG, "CertKey(canonical): Input: " + canonical);
		// useDelimiter takes a regex, and this delimiter has no regex metacharacters, so it
		// matches only its literal text.
		s = new Scanner(canonical).useDelimiter(mDelim);
		
		if (s.hasNext() == true) {
			mIssuedBy = s.next();
		} else {
			Log.d(TAG, "CertKey(canonical): No Issued by");
			throw new RuntimeException(mInvalidArgs);
		}
		
		if (s.hasNext() == true) {
			mIssuedTo = s.next();
		} else {
			Log.d(TAG, "CertKey(canonical): No Issued to");
			throw new RuntimeException(mInvalidArgs);
		}
		
		// Exactly two parts are accepted: "a" + mDelim + "b" gives issued by "a" and issued to
		// "b", while a missing or third part throws.
		if (s.hasNext() == true) {
			Log.d(TAG, "CertKey(canonical): Extra arguments");
			throw new RuntimeException(mInvalidArgs);
		}
	};
	
	/**
	 * 
	 * @param by - Issued by
	 * @param to - Issued to
	 */
	CertKey(String by, String to) {
		if ((by == null) || (to == null)) {
			Log.d(TAG, "CertKey(by, to): Issued by/Issued to is null");
			throw new RuntimeException(mInvalidArgs);
		}
		mIssuedBy = by;
		mIssuedTo = to;
	};

	/**
	 * 
	 * @return mIssuedBy + mDelim + mIssuedTo
	 */
	public String toCanonicalString() {
		return mIssuedBy + mDelim + mIssuedTo;
	};
	
	@Override
	public String toString() {
		String s = "Issued By: " + mIssuedBy + "Issued To: " + mIssuedTo;
		return s;
	};

	@Override
	public int hashCode() {
		// Equal keys give equal concatenations, so this agrees with equals, though ("ab","c") and
		// ("a","bc") share a hash without being equal.
		String s = mIssuedBy + mIssuedTo;
		return s.hashCode();
	};
	
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (this == o)
			return true;
		// Classes must match exactly, so a subclass instance never equals a plain CertKey.
		if (o.getClass() != this.getClass())
			return false;
		return equals((CertKey) o);
	};
	
	public boolean equals(CertKey c) {
		if (c == null)
			return false;
		if (mIssuedBy.equals(c.mIssuedBy) && mIssuedTo.equals(c.mIssuedTo))
			return true;
		else
			return false;
	};
}
