package com.sollevel.util;

/*
 * Utility class to maintain a common value for jsessionId across the app.
 * It currently strips the jsession string value from the cookie string every time 
 * GET is invoked hence it maintains a single setter method.
 * This isnt a singleton instance and needs to be considered if round robin is 
 * required across the app/application messages.
 */
public class JsessionIdUtil {

	private static final String TAG = "OM.JsessionIdUtil";
	private static String mCookieString  = "";

	public static void setCookieString(String cookieStr){
		if(cookieStr != null){
			mCookieString = cookieStr;	
		}
	}

	public static String getJsessionId(){

		String jsessionId = mCookieString;
		if(mCookieString != ""){
			// parse the jsessionid value from the stored cookie string, which is kept as set
			jsessionId = parseSessionId(mCookieString);
		}

		return jsessionId;
	}

	private static String parseSessionId(String cookieString){
		int startIndex =0,endIndex=0;
		try {
			for (String token : cookieString.split(";")) {
				// cookie names are matched case-insensitively
				if( token.toLowerCase().contains("jsessionid=") ){
					startIndex = token.toLowerCase().indexOf("jsessionid=") + 11;//11 is the strlen of 'jsessionid='
					endIndex = token.length();
					token = token.substring(startIndex,endIndex);
					return token;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return "";
	}

}
