/*
 * Defines numeric credential-check status codes in the nested STATUS_CODE class and three string
 * results a credential check can report.
 */
package com.sollevel.util;

public class CredCheckStatus {

    /**
     * The codes are not contiguous (-1, 0, 1, 50, 100), so they are matched by name, not by range.
     */
    public class STATUS_CODE{
       public static final int CRED_CHECK_UNKNOWN_CODE = -1;
       public static final int CRED_VERIFY_DISABLED = 0;
       public static final int CRED_NOT_VERIFIED = 1;
       public static final int CRED_VERIFIED_WORKING = 50;
       public static final int CRED_VERIFIED_NOT_WORKING = 100;
    }

    // CREDENTIAL CHECK VALUES
    public final static String  CHECK_CREDENTIALS_AUTHENTICATED = "AUTHENTICATED";
    public final static String  CHECK_CREDENTIALS_REJECTED      = "REJECTED";
    public final static String  CHECK_CREDENTIALS_UNRESOLVED    = "UNRESOLVED";
	        
}
