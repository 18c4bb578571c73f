/*
 * Rebuilds a raw URL so that only its query string and fragment are percent-encoded, and the part
 * before them is kept as given. encodeUrl splits the URL at the first '?' and the last '#'. It
 * passes the query to encodeQueryString, which groups the parts into key/value pairs. Each key,
 * each value and the fragment then go through decodeEncode, which decodes before encoding so that
 * text already encoded is not encoded twice. Failures are logged rather than thrown, giving an
 * empty or shorter result.
 */
package com.sollevel.http;

import com.sollevel.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 
 * IPassURLEncoder class URL encodes the complete URL use this class instead -
 * URLEncoder.encode()
 * 
 */
public class IPassURLEncoder {

	private final String TAG = "IPassURLEncoder";
	/**
	 * One query pair; value is null when the part had no '=' at all, unlike "" for a part such as
	 * "k=".
	 */
	private class QueryData {
		String Key;
		String value;
	}

	/**
	 * Checks if the URL is encoded or not
	 * 
	 * @param url
	 *            Provide a proper full URL which can be parsed as a URI
	 * @return True if the URL is good
	 */
	public boolean isURLEncoded(String url) {
		Boolean status = true;
		try {
			// The check only tests whether java.net.URI accepts the string: "a b" fails on the
			// space, while "a%20b" passes.
			URI i = new URI(url);
		} catch (URISyntaxException e) {
			status = false;
		}
		return status;
	}

	/**
	 * Encodes passed query string
	 * 
	 * @param query
	 *            Strictly only the query string
	 * @return query string containing encoded data
	 */
	private String encodeQueryString(String query) {
		StringBuilder queryString = new StringBuilder();
		String[] queryData = query.split("&");
		// Keyed by position in insertion order; position counts stored pairs, not split parts, so
		// merged parts leave no gaps.
		Map<Integer, QueryData> map = new LinkedHashMap<Integer, QueryData>();
		int position = 0;
		for (int i = 0; i < queryData.length; i++) {
			if (queryData[i].indexOf("=") == -1) {
				// A part without '=' is joined onto the previous value, so "q=a&b&c=d" gives q ->
				// "a&b" and c -> "d", and the inner '&' is later encoded as %26. At the start, or
				// after a key-only entry, it becomes a key-only entry instead.
				if (position > 0 && map.get(position - 1).value != null) {
					// a part without '=' belongs to the previous value
					QueryData previousQueryData = map.get(position - 1);
					previousQueryData.value = previousQueryData.value + "&"
							+ queryData[i];
					map.put(position - 1, previousQueryData);
				} else {
					QueryData queryDataObj = new QueryData();
					queryDataObj.Key = queryData[i];
					queryDataObj.value = null;
					map.put(position, queryDataObj);
					position++;
				}
			} else {
				// The limit of 2 keeps any further '=' in the value: "k=a=b" gives key "k" and
				// value "a=b".
				String value[] = queryData[i].split("=", 2);
				String strValue = value.length > 1 ? value[1] : "";
				QueryData queryDataObj = new QueryData();
				queryDataObj.Key = value[0];
				queryDataObj.value = strValue;
				map.put(position, queryDataObj);
				position++;
			}
		}
		Set<Entry<Integer, QueryData>> set = map.entrySet();
		Iterator<Entry<Integer, QueryData>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, QueryData> mentry = iterator
					.next();
			try {
				String key = decodeEncode(mentry.getValue().Key);
				String value = mentry.getValue().value != null ? decodeEncode(mentry
						.getValue().value) : null;
				if (queryString.length() == 0) {
					queryString.append(key);
				} else {
					queryString.append("&" + key);
				}
				if (value != null) {
					queryString.append("=" + value);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage().toString());
			}
		}
		return queryString.toString();
	}

	/**
	 * This does the decode first and encode. This ensures that if a value is
	 * already encoded, it does not get encoded again
	 * 
	 * @param value
	 * @return The encoded value
	 */
	private String decodeEncode(String value) {
		String text = null;
		try {
			try {
				// Decoding first keeps "%20" as "%20" instead of "%2520". If the decoder rejects
				// the input, such as a stray '%', the raw value is encoded instead, so "%" becomes
				// "%25".
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception ex) {

			}
			text = value;
			text = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException unsEncodeEx) {
			Log.e(TAG, unsEncodeEx.getMessage().toString());
		}
		return text;
	}

	/**
	 * Encodes the complete URL. </br></br>
	 * 
	 * This is the function which should be used instead of URLEncoder.encode().
	 * It automatically selects and encodes the proper portions of the URL.</br></br>
	 * 
	 * NOTE: The following portions of the URL are encoded:</br>
	 * 1.Query String (contains values, usually in the form: [key=value]).
	 * The users should supply their values raw without encoding them. </br>
	 * 
	 * 2.URL fragment</br>
	 * 
	 * Spaces are written as %20.
	 * 
	 * @param url
	 *            The complete raw URL
	 * @return The encoded URL, or an empty string on failure
	 */
	public String encodeUrl(String url) {
		StringBuilder finalUrl = new StringBuilder();
		String encodedUrl = "";
		String urlWithoutQueryFragment = null;
		String query = null;
		String fragment = null;
		try {
			int startOfQueryString = url.indexOf("?");
			// A '?' that appears only after the last '#' is fragment text, so no query is split
			// off. Index 0 counts as absent because the checks use > 0.
			int startOfFragment = url.lastIndexOf("#");
			if (startOfFragment > 0 && startOfQueryString > startOfFragment) {
				startOfQueryString = -1;
			}
			if (startOfQueryString > 0 && startOfFragment > 0) {
				urlWithoutQueryFragment = url.substring(0, startOfQueryString);
				query = url.substring(startOfQueryString + 1, startOfFragment);
				fragment = url.substring(startOfFragment + 1);
			} else {
				if (startOfQueryString > 0) {
					urlWithoutQueryFragment = url.substring(0, startOfQueryString);
					query = url.substring(startOfQueryString + 1);
				} else if (startOfFragment > 0) {
					urlWithoutQueryFragment = url.substring(0, startOfFragment);
					fragment = url.substring(startOfFragment + 1);
				} else {
					urlWithoutQueryFragment = url;
				}
			}

			finalUrl.append(urlWithoutQueryFragment);
			if (query != null) {
				String encodedQuery = encodeQueryString(query);
				// URLEncoder writes spaces as '+', and this turns them into %20. A literal '+' in
				// the input is decoded to a space first, so it also ends as %20.
				finalUrl.append("?" + (encodedQuery != null ? encodedQuery.replaceAll("\\+", "%20") : encodedQuery));
			}
			if (fragment != null) {
				// Unlike in the query, '+' in the encoded fragment is not rewritten.
				finalUrl.append("#" + decodeEncode(fragment));
			}
			encodedUrl = finalUrl.toString();
			// Catches raw spaces left in the part before the query, which is never passed through
			// the encoder.
			encodedUrl = encodedUrl.replaceAll(" ", "%20");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage().toString());
		}
		return encodedUrl;
	}
}
