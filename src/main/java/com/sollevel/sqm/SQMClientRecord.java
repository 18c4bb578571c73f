/*
 * Builds the client description record that the data collector writes to a private SQM directory,
 * as one XML fragment assembled from string attributes held in the inherited hashtable. Callers
 * set attributes under the public key constants, then getFormattedRecord wraps each value in its
 * element and joins the results inside clientList and client tags. companyId, networkDirectories
 * and hostDevice are dropped when empty; the other elements are emitted even when their values are
 * empty. appendFile returns false, so each write replaces the file, and the log file name equals
 * the record file name.
 */
package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.util.StringUtil;

import java.io.File;

class SQMClientRecord extends SQMHashtable implements SQMRecord
{
	/*
	 * here's the XML format:
	 * 	<sqmList>
	 * 		<clientList>
	 * 			<!-- one OR more client items -->
	 * 			<client>
	 * 				<clientId>...</clientId>
	 * 				<companyId>...</companyId> <!-- optional -->
	 * 				<environment>
	 * 					<locale>en-US</locale>
	 * 					<os>Windows</os>
	 * 					<osVersion>XP SP3</osVersion>
	 * 				</environment>
	 * 				@install@
	 * 				<products>
	 * 					@products@
	 * 				</products>
	 * 				<profiles>
	 * 					@profiles@
	 * 				</profiles>
	 * 				<networkDirectories>
	 * 					@networkDirectories@
	 * 				</networkDirectories>
	 * 				<hostDevice>
	 * 					@host@
	 * 				</hostDevice>
	 * 			</client>
	 * 		</clientList>
	 * 	</sqmList>
	 */

	// ==========================================
	// Constants
	// ==========================================

	private static final String SQMFILE="sqm_client.xml";
	/**
	 * Same directory name that SQMDataCollector creates in its constructor, so the record file
	 * lands in that directory.
	 */
	private static final String SQMDIR="SQM";

	// AGENTREC fields
	public static final String INSTALL_ID="installid";
	public static final String PROFILE_ID="profileid";
	public static final String COMPANY_ID="companyId";
	public static final String CLIENT_ID="clientId";
	public static final String HOST_LOCALE="locale";
	public static final String HOST_OS="os";
	public static final String HOST_OS_VERSION="osVersion";
	public static final String HOST_DEVICE_TYPE="hostDevice";
	public static final String PRODUCT_INFO="product";
	public static final String PRODUCT_COMPONENTS="productcomponents";
	public static final String PROFILES_LIST="profiles";
	public static final String BINARIES_LIST="binarieslist";
	public static final String NETWORK_DIRECTORY_LIST="networkDirectories";
	/**
	 * Emitted as the timestamp attribute of the clientId element rather than as a child element.
	 */
	public static final String CLIENT_ID_TIME_STAMP = "timestamp";
	public static final String CLIENT_RECORD_TYPE = "client";

	/**
	 * Only stored here and read back through getRecType and getSubRecType, which SQMDataCollector
	 * logs when filtering turns recording off.
	 */
	private String	mRecType;
	private String	mRecSubType;

	// ==========================================
	// Constructors
	// ==========================================

	@Override
    public synchronized boolean equals(Object obj) {
	    // Compares the string forms of both objects, so any object whose toString output matches
	    // counts as equal, whatever its class.
	    return obj != null && toString().equals(obj.toString());
    }
	
	SQMClientRecord() {
	}

	// ==========================================
	// Getter & Setter
	// ==========================================

	// implement SQMRecord interface

	public String getFileName(Context context) {
		// getDir with MODE_PRIVATE gives the app-private SQM directory, so the record always
		// resolves to one fixed file inside it.
		return new File(context.getDir(SQMDIR, Context.MODE_PRIVATE), SQMFILE).toString();
	}

	public String getFormattedRecord(Context context) {
		String tmp;

		// NOTE: companyId, networkDirectories and hostDevice are optional. all other fields are required

		// handle the clientId field
		String clientId = String.format("<clientId timestamp=\"%s\">%s</clientId>", getAttribute(CLIENT_ID_TIME_STAMP), getAttribute(CLIENT_ID));

		// handle the companyId field
		tmp = getAttribute(COMPANY_ID);
		// An absent or empty company id yields an empty string, which leaves only an extra space
		// in the joined output.
		String companyId = !StringUtil.isNullOrEmpty(tmp) ? String.format("<companyId>%s</companyId>", tmp) : "";

		String environment = String.format("<environment>%s</environment>", getEnvironmentString());

		String installId = String.format("<installId>%s</installId>",getAttribute(INSTALL_ID));

		// Both raw values are placed in a single product element, separated by one space.
		String products = String.format("<products><product>%s %s</product></products>", getRawAttribute(PRODUCT_INFO), getRawAttribute(PRODUCT_COMPONENTS));

		String profiles = String.format("<profiles>%s</profiles>", getRawAttribute(PROFILES_LIST));

		tmp = getRawAttribute(NETWORK_DIRECTORY_LIST);
		String networkDirectories = !StringUtil.isNullOrEmpty(tmp) ? String.format("<networkDirectories>%s</networkDirectories>", tmp) : "";

		tmp = getRawAttribute(HOST_DEVICE_TYPE);
		String hostDevice = !StringUtil.isNullOrEmpty(tmp) ? String.format("<hostDevice>%s</hostDevice>", tmp) : "";

		// The eight fragments are joined with single spaces, and empty optional ones still keep
		// their separator; for example, no companyId gives "</clientId>  <environment>".
		return String.format("<clientList><client>%s %s %s %s %s %s %s %s</client></clientList>", clientId, companyId, environment,
				installId, products, profiles, networkDirectories, hostDevice);
	}

	/**
	 * Emits the key as the element name, followed by a newline, only for non-empty values; for
	 * example, locale en-US yields <locale>en-US</locale>.
	 */
	protected void addAttribute(StringBuffer record, String key) {
		String value = getAttribute(key);
		if (null!=value && value.length()>0) {
			record.append(String.format("<%s>%s</%s>\n", key, value, key));
		}
	}

	/**
	 * Children appear in the fixed order locale, os, osVersion, each omitted if empty, so the
	 * environment element can end up empty.
	 */
	private String getEnvironmentString() {
		StringBuffer str = new StringBuffer(256);
		addAttribute(str, HOST_LOCALE);
		addAttribute(str, HOST_OS);
		addAttribute(str, HOST_OS_VERSION);
		return str.toString();
	}

	//client doesnot append any records
	public boolean appendFile() {
		// False makes SQMDataCollector open the file in overwrite mode, so the file holds only the
		// latest client record.
		return false;
	}

	public boolean containsAttribute(String key) {
		return this.containsKey(key);
	}

	public String getAtrributeValue(String key) {
		return this.get(key);
	}

	public String getRecType() {
		return mRecType;
	}

	public String getSQMLogFileName(Context aContext) {
		// The debug log uses this same path; SQMDataCollector appends ".txt" to it.
		return getFileName(aContext);
	}

	public String getSubRecType() {
		return mRecSubType;
	}

	public void setRecType(String recType) {
		mRecType = recType;
	}

	public void setSubRecType(String subType) {
		mRecSubType = subType;
	}
}
