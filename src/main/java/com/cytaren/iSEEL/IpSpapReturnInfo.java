/*
 * Holds the result of a native SPAP call: a return code plus the ECC string, decoded password,
 * point and encrypted point. All five values are filled in one step by setReturnInfo and read
 * through getters. The code constants are turned into text by spapRetCodeToString.
 */
package com.cytaren.iSEEL;

import com.cytaren.proguard.NonObfuscateable;

public class IpSpapReturnInfo implements NonObfuscateable {
	private int retCode;
	private String eccString;
	private String decodedPassword;
	private String point;
	private String encryptedPoint;

	/**
	 * No other method writes these fields, so an instance that was never filled keeps retCode 0
	 * (SPAP_SUCCESS) and null strings, as when spapEncrypt runs without the library loaded.
	 */
	public void setReturnInfo(int retcode, String eccstring, String decodedpwd,
			String pnt, String encpnt) {
		retCode = retcode;
		eccString = eccstring;
		decodedPassword = decodedpwd;
		point = pnt;
		encryptedPoint = encpnt;
	}

	/**
	 * Writes every field, decodedPassword included, to standard output.
	 */
	public void displayInfo() {
		System.out.println("IpSpapReturnInfo contents:");
		System.out.println("\t retCode = " + retCode);
		System.out.println("\t eccString = " + eccString);
		System.out.println("\t decodedPassword = " + decodedPassword);
		System.out.println("\t point = " + point);
		System.out.println("\t encryptedPoint = " + encryptedPoint);
	}

	public int getRetCode() {
		return retCode;
	}

	public String getEccString() {
		return eccString;
	}

	public String getDecodedPassword() {
		return decodedPassword;
	}

	public String getPoint() {
		return point;
	}

	public String getEncryptedPoint() {
		return encryptedPoint;
	}

	public static final int SPAP_SUCCESS = 0;
	public static final int SPAP_INVALID_ALGORITHM = 1;
	public static final int SPAP_SYSTEM_ERROR = 2;
	public static final int SPAP_INVALID_INPUT = 3;
	public static final int SPAP_INVALID_CHECKSUM = 4;

	/**
	 * Each SPAP_* constant maps to a fixed message; any other value, such as 7, gives "Unknown
	 * return code 7".
	 */
	public static String spapRetCodeToString(int retcode) {
		String strMessage = new String();

		switch (retcode) {
		case SPAP_SUCCESS:
			strMessage = new String("Success");
			break;
		case SPAP_INVALID_ALGORITHM:
			strMessage = new String("Invalid Algorithm");
			break;
		case SPAP_SYSTEM_ERROR:
			strMessage = new String("General System Error");
			break;
		case SPAP_INVALID_INPUT:
			strMessage = new String("Invalid Input Parameter");
			break;
		case SPAP_INVALID_CHECKSUM:
			strMessage = new String("Checksums Do Not Match");
			break;
		default:
			strMessage = new String("Unknown return code " + retcode);
		}

		return strMessage;
	}
}
