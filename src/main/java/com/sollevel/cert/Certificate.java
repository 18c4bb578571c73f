package com.sollevel.cert;

import com.sollevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Scanner;

/**
 * Certificate, in X509 format. Validity checks of the certificate
 * are provided.
 *
 */
public class Certificate {

	private final static String TAG = "OM.Certificate";
	private X509Certificate mX509Cert = null;
	private byte[] mCertBytes = null;
	private String mUname = null;
	private String mPrefix = null;
	/**
	 * The attribute names that setPrefix looks for in the issuer DN, in order of preference.
	 */
	private final String CN  = "CN";
	private final String O   = "O";
	private final String OU  = "OU";
	public final static String CER = ".cer";
	public final static String CRT = ".crt";
	/**
	 * Prefixes longer than this are cut; see setPrefix for the exact length kept.
	 */
	private final int PREFIX_MAX = 64; 
	private File mFile = null;
	
	private static enum CertValidity {
		CERT_EXPIRED,
		CERT_VALID, 
		CERT_NOT_YET_VALID
	}
	
	/**
	 * Instantiates and sets up a new certificate
	 * 
	 * @param f - certificate file
	 */
	Certificate (File f) {		
		Entry("Certificate(): ");	
		
		// Rejects null, missing, unreadable or non-file paths and names not ending in .cer or .crt
		// before any stream is opened.
		if (check(f) == false) {
			Error("Certificate(): ", "File is invalid");
			throw new RuntimeException("TAG: " + "File is invalid");
		}
		
		mFile = f;
		
		InputStream i               = null;
		FileInputStream is          = null;
		String fileReadFailed       = "File read failed: ";
		String getInstanceFailed    = "getInstance()/generateCertificate() failed: ";
		String fileNotFound         = "File not found: ";

		try {			
			// Two independent streams over the same file: one is consumed by the certificate
			// parser and the other supplies the raw bytes, so neither read disturbs the other.
			i = new FileInputStream (f);
			is = new FileInputStream (f);
			// The cast truncates the file length to an int, which limits the buffer to files under
			// 2 GB.
			int size = (int) f.length();
			mX509Cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(i);
			mCertBytes = new byte [size];
			// A single read call; the count it returns is only logged, not checked against the
			// buffer size.
			Debug("Certificate(): ", "Read: " + is.read(mCertBytes) + " bytes");
			setPrefix();
		} catch (FileNotFoundException e) {
			String s = fileNotFound + f.getName(); 
			Error("Certificate(): ", s);
			Error("Certificate(): ", e.getMessage());
			e.printStackTrace();
			throw new RuntimeException("TAG: " + s);
		} catch (CertificateException e) {
			String s = getInstanceFailed + f.getName();
			Error("Certificate(): ", s);
			Error("Certificate(): ", e.getMessage());
			e.printStackTrace();
			throw new RuntimeException("TAG: " + s);
		} catch (IOException e) {
			String s = fileReadFailed + f.getName();
			Error("Certificate(): ", s);
			Error("Certificate(): ", e.getMessage());
			e.printStackTrace();
			throw new RuntimeException("TAG: " + s);
		} finally {
			// Runs on success and failure alike; close tolerates a null stream when an open
			// failed.
			close(i);
			close(is);
			Exit("Certificate(): ");
		}
	}; 
	
	Certificate(byte [] buffer) {
		String getInstanceFailed    = "getInstance()/generateCertificate() failed";
		ByteArrayInputStream is = null;		
		
		Entry("Certificate(byte []): ");
		
		try {
			is = new ByteArrayInputStream(buffer);
			mX509Cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is);
			mCertBytes = buffer;
		}catch (CertificateException e) {
			Error("Certificate(byte []): ", getInstanceFailed);
			Error("Certificate(byte []): ", e.getMessage());
			e.printStackTrace();
			throw new RuntimeException("TAG: " + getInstanceFailed);
		} finally {
			close(is);
			// Runs even after a parse failure, when mX509Cert is still null.
			setPrefix();
			Exit("Certificate(byte []): ");
		}		
	}; 
	
	/**
	 * 
	 * @param s - Function Name - ": "
	 */
	private static void Entry(String s) {
		Log.i(TAG, s + "Entry");
	};
	
	/**
	 * 
	 * @param s1 - Function name - ": "
	 * @param s2 - String to add to Entry()
	 */
	private static void Entry(String s1, String s2) {
		Log.i(TAG, s1 + "Entry: " + s2);
	};
	
	/**
	 * 
	 * @param s - Function Name - ": "
	 */
	private static void Exit(String s) {
		Log.i(TAG, s + "Exit");
	};
	
	/**
	 * 
	 * @param s1 - Function name - ": "
	 * @param s2 - String to add to Exit()
	 */
	private static void Exit(String s1, String s2) {
		Log.i(TAG, s1 + "Exit: " + s2);
	};
	
	/**
	 * 
	 * @param s1 - Function name - ": "
	 * @param s2 - String to add to Error()
	 */
	private static void Error(String s1, String s2) {
		Log.e(TAG, s1 + s2);
	};
	
	/**
	 * 
	 * @param s1 - Function name - ": "
	 * @param s2 - String to add to Debug()
	 */
	private static void Debug(String s1, String s2) {
		Log.d(TAG, s1 + s2);
	};
	
	/**
	 * 
	 * @param f - The certificate file for which the validity of the file is
	 * to be tested
	 * @return true - File is valid
	 */
	public static boolean check(File f) {
		Entry("check(): ");
		boolean val = false;		
		
		if (f == null) {
			Exit("check(): ", "File is null");
			val = false;
		} else if (f.exists() == false) {
			Exit("check(): ", "File doesn't exist");
			val = false;	
		} else if (f.isFile() == false) {
			Exit("check(): ", "Not a file");
			val = false;
		} else if (f.canRead() == false) {
			Exit("check(): ", "File is not readable");
			val = false;
		} else if ((f.getName().endsWith(CER) == false) && (f.getName().endsWith(CRT) == false)) {
			Exit("check(): ", "File doesn't contain .cer/.crt extensions");
			val = false;
		} else {
			Exit("check(): ", "File is OK");
			val = true;
		}
		
		return val;
	};
	
	/**
	 * Cleanup helper method for Certificate()
	 */
	private void close(InputStream i) {
		String unableToClose = "Unable to close InputStream";		
		
		if (i == null) {
			Exit("close(): ", "Input stream is null");			
		} else {
			try {
				i.close();
			} catch (IOException e) {
				Error("close(): ", unableToClose);
				Error("close(): ", e.getMessage());
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Gets the original file at time of instantiation
	 * 
	 * @return The original certificate file
	 */
	public File getFile() {
		return mFile;
	};
	
	/**
	 * Get the raw bytes of the X509 file 
	 * 
	 * @return Byte array of X509 contents - can either be from a file or
	 * can be used to instantiate this Certificate class again.
	 */	
	public byte[] getBytes() {
		Debug("getBytes(): ", "Getting " + mCertBytes.length + " bytes");
		return mCertBytes;
	};
		
	/**
	 * @return Certificate in human readable form
	 */
	@Override
	public String toString() {
		return mX509Cert.toString() + (mUname != null ? "\nUname: " + mUname + "\n" : "");
	};	
	
	/**
	 * @return Returns a string representation of the issuer field
	 */
	private String getIssuerDn() {
		return mX509Cert.getIssuerDN().getName();
	};
	
	/**
	 * @return Returns a string representation of the subject field
	 */
	private String getSubjectDn() {
		return mX509Cert.getSubjectDN().getName();
	};
		
	/**
	 * 
	 * @return Returns a certificates serial number which is of a
	 * typically large dimension
	 */
	private BigInteger getSerialNumber() {
		return mX509Cert.getSerialNumber();
	};
	
	/**
	 * Tests object for an equality with the input certificate
	 * 
	 * @param certificate - Test object
	 * @return - Returns true if there's an equality - false otherwise.
	 */
	public boolean equals (Certificate certificate) {
		boolean result = false;
		
		if (certificate == null) {
			return false;
		}
		
		boolean serialsEqual = false;
		// Two certificates are treated as equal when the serial number and the issuer DN both
		// match; subject and validity dates are not compared.
		if (getSerialNumber().compareTo(certificate.getSerialNumber()) == 0) {
			serialsEqual = true;
		}
		boolean issuerDnEqual = getIssuerDn().equals(certificate.getIssuerDn());
		Log.i(TAG, "Comparing certificate serial nums, certificate#1 serial num: " + getSerialNumber().toString(16) + ", certificate#2 serial num: " +
				certificate.getSerialNumber().toString(16) + " res = " + serialsEqual);
		
		if (serialsEqual && issuerDnEqual) {
			result = true;
		}

		return result;
	};
	
	/**
	 * 
	 * @param key - Key against which we want to see a match
	 * @return true - The key matches the one supplied
	 */
	public boolean match (CertKey key) {
		if (key == null) {
			return false;
		}
		
		// Builds a key from this certificate's issuer and subject so it can be compared with a
		// stored key by both fields.
		CertKey key2 = new CertKey(getIssuerDn(), getSubjectDn());
		
		return key2.equals(key);
	};
	
	/**
	 * Checks to see if the certificate has expired or not
	 * 
	 * @return Current validity of certificate
	 */
	private CertValidity checkValidity() {
		Entry("checkValidity(): ");
		
		try {
			// Checks against the current time, so the result can change between calls.
			mX509Cert.checkValidity();
		} catch (CertificateExpiredException e) {
			Exit("checkValidity(): ", "Cert expired");
			return CertValidity.CERT_EXPIRED;
		} catch (CertificateNotYetValidException e) {
			Exit("checkValidity(): ", "Cert not valid yet");
			return CertValidity.CERT_NOT_YET_VALID;
		}		
		
		Exit("checkValidity(): ", "Cert valid");
		return CertValidity.CERT_VALID;		
	};
	 
	/**
	 * Checks if certificate is valid
	 * 
	 * @return Returns true if certificate is valid - false otherwise
	 */
	public boolean isValid() {
			return CertValidity.CERT_VALID == checkValidity() ? true : false;		
	};
	 
	/**
	 * Checks if certificate will be valid
	 * 
	 * @return Returns true if certificate will be valid in the future - 
	 * false otherwise
	 */
	public boolean willBeValid() {
		// True only before the notBefore date; an expired certificate returns false.
		return CertValidity.CERT_NOT_YET_VALID == checkValidity() ? true : false;
	};
	 
	/**
	 * Checks if certificate has expired
	 * 
	 * @return Returns true if certificate has expired - false otherwise 
	 */
	public boolean isExpired() {
		return CertValidity.CERT_EXPIRED == checkValidity() ? true : false;
	};
	 
	/**
	 * Retrieves the date the certificate is valid from
	 * 
	 * @return long representation of date valid from
	 */
	public long getValidFromLong() {
		return mX509Cert.getNotBefore().getTime();
	};	
	
	/**
	 * 
	 * @return Returns a key with properties of the certificate
	 */
	public CertKey getCertKey() {
		return new CertKey(getIssuerDn(), getSubjectDn());
	};
	
	/**
	 * 
	 * @return Returns Uname associated with Certificate
	 */
	public String getUname() {
		return mUname;
	};
	
	/**
	 * @return Certificate
	 */
	public X509Certificate getX509Certificate() {
		return mX509Cert;
	};
	
	/**
	 * Used to associate a Uname with this certificate
	 * 
	 * @param u - Uname
	 * @return True - Uname is set
	 * 
	 * NOTE: '.' are replaced with spaces
	 */
	public boolean setUname(String u) {
		// The uname can be set only once; later calls return false and leave it unchanged.
		if (mUname != null) {
			return false;
		}
		
		// Throws on a null argument. Example: "a.b" becomes "a b".
		mUname = u.replace(".", " ");		
		Debug("setUname(): ", "Setting Uname: " + mUname);
		
		return true;
	};
	
	/**
	 * Retrieves a prefix if any is set while instantiating certificate
	 * 
	 * @return Returns prefix if any is set - value is set during instantiation
	 * of this certificate
	 */
	public String getPrefix() {
		return mPrefix;
	};
	
	/**
	 * Checks if two strings are identical in length and contents
	 * 
	 * @param to - String to match against 
	 * @param ti - Candidate for match
	 * @return true - The candidate matches the target
	 */
	private boolean attributeMatch (String to, String ti) {
		// The length check plus the full region match makes this a case-sensitive exact
		// comparison, so "OU" never matches "O".
		if (to.length() != ti.length()) {
			return false;
		}
		if (to.regionMatches(0, ti, 0, to.length()) == true) {
			return true;
		} else {
			return false;
		}
	};
	
	/**
	 * Parses the certificate issuer field and sets the prefix value. The
	 * prefix is formatted from the issuer field's entry for CN, OU or O 
	 * in the X509 file. Overrides previous value for prefix.
	 */
	private void setPrefix() {
		Entry("setPrefix(): ");
		
		// Leaves the method only when the prefix is the empty string; a null or non-empty prefix
		// is computed again from the issuer.
		if ((mPrefix != null) && (mPrefix.length() == 0)) {
			Exit("setPrefix(): ", "Prefix: " + mPrefix);
			return;
		}
		
		String input = new String(getIssuerDn());
		// Splits on every comma, so a value that contains an escaped comma is cut into separate
		// elements.
		Scanner elementScanner = new Scanner(input).useDelimiter(",");
		
		String cn = null;
		String ou = null;
		String o  = null;
		
		while (elementScanner.hasNext() == true) {
			String element = elementScanner.next();
			Debug("setPrefix(): ", "Element: " + element);
			Scanner attributeScanner = new Scanner(element).useDelimiter("=");
			while (attributeScanner.hasNext() == true) {
				// All spaces are removed, so " CN " still matches CN.
				String attribute = attributeScanner.next().replaceAll(" ", "");
				Debug("setPrefix(): ", "Attribute: " + attribute);
				if (attributeScanner.hasNext() == false) {
					break;
				}
				if (attributeMatch(CN, attribute) == true) {
					// A CN ends the attribute loop for this element, but later elements are still
					// scanned; a later CN or OU replaces an earlier one.
					cn = attributeScanner.next();
					Debug("setPrefix(): ", "Found CN= " + cn);
					break;	
				} else if (attributeMatch(OU, attribute) == true) {
					ou = attributeScanner.next();
					Debug("setPrefix(): ", "Found OU= " + ou);
				} else if (attributeMatch(O, attribute) == true) {
					o = attributeScanner.next();
					Debug("setPrefix(): ", "Found O= " + o);
				} else {
					Debug("setPrefix(): ", "Skipping " + attributeScanner.next());
				}
			}
			attributeScanner.close();			
		}
		elementScanner.close();
		
		// Preference order is CN, then OU, then O, and finally the whole issuer DN.
		if (cn != null) {
			// nothing required
		} else if (ou != null) {
			cn = ou;			
		} else if (o != null) {
			cn = o;
		} else {
			cn = getIssuerDn();		
		}
		mPrefix = cn;
		
		if (mPrefix.length() > PREFIX_MAX) {
			Debug("setPrefix(): ", "Abbreviating prefix to " + PREFIX_MAX + " characters");
			// Keeps PREFIX_MAX - 1 characters. Example: a 70-character CN becomes 63 characters,
			// not 64.
			mPrefix = mPrefix.substring(0, PREFIX_MAX - 1); 
		}
		
		Debug("setPrefix(): ", "Prefix: " + mPrefix);
		
		Exit("setPrefix(): ");
	};	
}
