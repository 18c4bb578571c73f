package com.sollevel.auth.gis.util;

import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Class/methods used in parsing GIS message related information during the login process
 */
public class GisUtil {
	private static final String CG_PRELOGIN_STATUS_REPLY_START_TAG = "<PreLoginStatusReply>";
	private static final String CG_PRELOGIN_START_TAG = "<PreLogin>";
	/**
	 * Log tag; the constructor always replaces this default with the caller's tag.
	 */
	private String TAG = "OM.GisUtil";

	public GisUtil(String TAG) {
		this.TAG = TAG;
	}

	public String getMetaRefreshUrl(String responseBody) {
		if (responseBody != null) {
			// find all the "<meta" elements in the page
			ArrayList<String> elements = getMetaElements(responseBody);
			// check if the elements contain metarefresh action
			for (String element : elements) {
				String url = getUrl(element);
				if (url != null) return url;
			}
		}
		return null;
	}

	ArrayList<String> getMetaElements(String responseBody) {
		// search case-insensitively, but return the elements with their original case
		String lowerBody = responseBody.toLowerCase();
		int start = 0;
		int end = 0;
		ArrayList<String> elements = new ArrayList<String>();
		while (true) {
			// Searching the lowercased copy keeps the indexes the same as in the original body, so
			// the substrings below keep their original case.
			start = lowerBody.indexOf("<meta", start);
			if (start == -1) break;
			end = lowerBody.indexOf(">", start);
			if (end != -1) {
				elements.add(responseBody.substring(start, end + 1));
				Log.i(TAG, "element: " + responseBody.substring(start, end + 1));
			}
			// Restarting one past the match lets an unclosed "<meta" still be searched past, so
			// later elements are found.
			start++;
		}
		return elements;
	}

	public String getUrl(String element){
		// search case-insensitively, but return the URL with its original case
		String lowerElement = element.toLowerCase();
		// check if the meta element has "http-equiv" and "refresh"
		if (!lowerElement.contains("http-equiv") || !lowerElement.contains("refresh") ) return null;
		// check if it also has content
		if (!lowerElement.contains("content")) return null;
		// find URL within the refresh content
		int urlStart = lowerElement.indexOf("url=");
		if (urlStart == -1) return null;
		int urlEnd = lowerElement.indexOf("\"", urlStart);
		if (urlEnd == -1) {
			urlEnd = lowerElement.indexOf(">", urlStart);
		}
		if (urlEnd != -1) {
			// The +4 skips past the four characters of "url=".
			String metaRefreshURL = element.substring(urlStart+4, urlEnd);
			Log.i(TAG, "found meta refresh url:" + metaRefreshURL);
			return metaRefreshURL;
		}
		return null;
	}

	/**
	 * Retrieve redirect URL from the Location header
	 *
	 * @return redirect url
	 */
	public String getLocationRedirectURL(HttpResponse response) {

		String key = "location";
		Map<String, List<String>> headerFields = response.getHeaderFields();
		Iterator<String> iter = headerFields.keySet().iterator();
		while (iter.hasNext()) {
			String headerName = iter.next();
			// Header names can differ in case, so the actual key is looked up case-insensitively
			// before the map is read.
			if (headerName.compareToIgnoreCase("location") == 0) {
				key = headerName;
				break;
			}
		}

		List<String> values = headerFields.get(key);
		if (values == null || values.size() == 0) {
			return null;
		}

		String redirectURL;
		for (String value : values) {
			Log.logDiagInfoEx(TAG, "redirect URL: ", value); // SC_DIAG_LOG
		}

		// Every value is logged, but only the first Location value is used.
		redirectURL = values.get(0);

		if (redirectURL != null) {
			Log.logDiagInfoEx(TAG, "found location redirect URL: ", redirectURL); // SC_DIAG_LOG
		}

		return redirectURL;
	}

	/**
	 * Retrieve meta refresh URL from a response body
	 *
	 * @return meta refresh url
	 */
	public String getMetarefreshURL(String responseBody) {

		String metaRefreshURL = getMetaRefreshUrl(responseBody);
		if (metaRefreshURL != null) {
			Log.logDiagInfoEx(TAG, "found metarefresh URL: ", metaRefreshURL); // SC_DIAG_LOG
		}
		return metaRefreshURL;
	}

	/**
	 * Parse a body of text, and obtain a GISMessage object that represents it.
	 *
	 * @param response:
	 *            A Java string object that represents a GIS Message
	 *
	 * @return A filled out GISMessage object
	 */
	public GISMessage getGISInfo(String response) {
		GISMessageParser gisParser = new GISMessageParser();
		if (gisParser.parse(response))
			return gisParser.getGISMessage();
		else
			return null;

	}

	/**
	 * getCGInfo: Parse a body of text, and obtain a CGMessage object that
	 * represents it.
	 *
	 * @param response:
	 *            A Java string object that represents a CG Message from the CG
	 *
	 * @return A filled out CGMessage object
	 */
	public CGMessage getCGInfo(String response) {
		// The marker check runs only on non-empty input; null or empty input skips it and goes
		// straight to the parser.
		if (!StringUtil.isNullOrEmpty(response)
				&& !response.contains(CG_PRELOGIN_START_TAG)
				&& !response.contains(CG_PRELOGIN_STATUS_REPLY_START_TAG)) {
			return null;
		}

		CGMessageParser cgParser = new CGMessageParser();

		if (cgParser.parse(response))
			return cgParser.GetCGMessage();
		else
			return null;

	}

	/**
	 * getGCInfo: Parse a body of text, and obtain a GCMessage object that
	 * represents it.
	 *
	 * @param response:
	 *            A Java string object that represents a GC Message from the GC
	 *
	 * @return A filled out GCMessage object
	 */
	public GCMessage getGCInfo(String response) {

		GCMessageParser gcParser = new GCMessageParser();
		// A missing captcha is logged only, and parsing still goes ahead.
		if (!gcParser.isCaptchaAvailable(response)) {
			Log.e(TAG, "Captcha reply tags not present!");
		}
		if (gcParser.parse(response))
			return gcParser.getGCMessage();

		return null;
	}

	/**
	 * Retrieve redirect URL from the Location header, falling back to a meta refresh URL
	 *
	 * @return redirect url
	 */
	public String getRedirectURL(HttpResponse response) {

		String redirectURL = getLocationRedirectURL(response);
		// The meta refresh fallback runs only when the Location header gives no usable URL.
		if (StringUtil.isNullOrEmpty(redirectURL)) {
			Log.logDiagInfoEx(TAG, "Location redirect url not found, checking for metarefresh Url"); // SC_DIAG_LOG
			redirectURL = getMetarefreshURL(response.getResponseBody());
		}
		if (StringUtil.isNullOrEmpty(redirectURL)) {
			Log.logDiagInfoEx(TAG, "Metarefresh Url not found"); // SC_DIAG_LOG
		}
		return redirectURL;
	}

	/**
	 *
	 * Extract only the WISPr tags required by the Captive Gateway
	 *
	 * @param goStatusResponse - accepts the full response body of a Captive Gateway
	 * reply or could be part of GIS
	 * reply
	 * @return - string containing only the WISPr tags required by the Captive Gateway filtered
	 *              out from the rest of the response body
	 */
	public String extractWISPrTags(String goStatusResponse) {
		if(StringUtil.isNullOrEmpty(goStatusResponse))
			return "";

		return  (new GISMessageParser()).extractWISPrTags(goStatusResponse);
	}
}
