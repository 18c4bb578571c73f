package com.sollevel.auth.fhis.util;

import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.HttpParams;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class FHISUtil {
	
	private static final String TAG = "OM.FHISUtil";
	private static final String ACTION = "action";
	private static final String METHOD = "method";
	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";
	private static final String POST = "post";
	private static final String GET = "get";
	private static final String FORM = "form";
	private static final String FORMINDEX = "formIndex";
	private static final String BUTTON = "button";
	private static final String NAME = "name";
	private static final String INPUT = "input";
	private static final String VALUE = "value";

	// Lookup timeout for FHIS attempt 
	public static final int MAX_LOOKUP_TIMEOUT = 300;
	
	/**
	 * Find the first matched regex which carries the action id
	 * 
	 * @param data - FHIS data object.
	 * @param responseString - The captive page response.
	 * @return The first matched regex action pair if any matched,
	 * otherwise null.
	 */
	public RegexActionPair getRegexActionMatch(FhisData data, String responseString) {
		if (data != null) {
			Set<String> regexSet = data.getRegexList();
	        if (regexSet != null) {
	            Iterator<String> itr = regexSet.iterator();
	            while (itr.hasNext()) {
	            	String regex = itr.next();
	            	// Empty patterns are skipped because an empty regex would match every page.
	            	// When several patterns match, the set's iteration order decides which one
	            	// wins.
	            	if (!regex.isEmpty() && foundRegexMatch(responseString, regex)) {
	            	    String actionId = data.getActionId(regex);
	            	    return new RegexActionPair(regex, actionId);
	            	}
	            }
			}
		}
		return null;
	}
	
	// Check the response string to see if it contains the regex
	public boolean foundRegexMatch(String responseString, String regex) {
	    // The pattern is compiled on every call. A malformed regex throws PatternSyntaxException
	    // out to the caller rather than counting as no match.
	    Pattern pattern =
	            Pattern.compile(regex);
	    Matcher matcher = pattern.matcher(responseString);
	    // find() accepts a match anywhere in the response, so the regex does not need to cover the
	    // whole page.
	    return matcher.find();
    }

	/**
	 * Searches the Jsoup document using the given css selector string, and
	 * extracts the last element once found.
	 * 
	 * @param document - The Jsoup document.
	 * @param selectString - The css selector string.
	 * @return The Jsoup element once parsed and found successfully, otherwise
	 * null.
	 */
	public Element extractLoginContent(Document document, String selectString) {
		Element contentElement = null;
		if (document != null) {
			Elements elements = document.select(selectString);
			if (elements != null) {
				// The loop only keeps the last selected element, so a later match in document
				// order replaces earlier ones. An empty selection leaves null.
				for (Iterator<Element> iterator = elements.iterator(); 
						iterator.hasNext();) {
					contentElement = iterator.next();
				}
			} 
		} else {
			Log.i(TAG, "Jsoup document object is null");
		}
		return contentElement;
	}
	
	/**
	 * Find css tag and id. This is used in conjunction with Jsoup document
	 * element to extract the corresponding element with expected name and
	 * id. For example to retrieve element with form tag and 'submit'
	 * form id, the following code should be used:
	 * 
	 *   String selectString = findSeletTag("form", "submit");
	 *   Element loginContentElement = 
   	 *       Util.extractLoginContent(jsoup doc, selectString);
	 * 
	 * @param name - The name as "form" or "button".
	 * @param id - The unique id defined inside the expected element.
	 * @return The css selector string generated for searching.
	 */
	public String findSeletTag(String name, String id) {
        // Results by name: null gives "form"; "form" or "button" give the tag, plus "#id" when id
        // is set; "formIndex" gives "formIndex" or "formIndex#id"; any other name gives null.
        String selectString = FORMINDEX;
        if (name != null) {
        	if (name.equalsIgnoreCase(FORM)) {
                if (!StringUtil.isNullOrEmpty(id)) return FORM + "#" + id;
                return FORM;
            } else if (name.equalsIgnoreCase(BUTTON)) {
                if (StringUtil.isNullOrEmpty(id)) selectString = BUTTON;
                else    selectString = BUTTON + "#" + id;
                return selectString;
            } else if (name.equalsIgnoreCase(FORMINDEX)) {
                if (StringUtil.isNullOrEmpty(id)) return selectString;
                return selectString + "#" + id;
            } 
            return null;
        }
        return FORM;
	}
	
	/**
	 * Parse the lookup URL using Jsoup.
	 * 
	 * @param lookUpURL The url for parsing.
	 * @return The Jsoup document once found successfully otherwise null.
	 */
	public Document getJsoupObjectFromUrl(String lookUpURL) {
		if (lookUpURL != null) {
		    try {
		        return Jsoup.connect(lookUpURL).get();
		    } catch (Exception e) {
		    	Log.e(TAG, "Exception :" , e.getMessage());
		    }   
		} else {
			Log.e(TAG, "lookUpURL is null");
		}
		return null;
	}
	
	/**
	 * Parse the found login url using Jsoup.
	 * 
	 * @param captivePageSource - The source of the captive page.
	 * @return The Jsoup document once found successfully otherwise null.
	 */
	public Document getJsoupObjectFromSource(String captivePageSource) {
		if (captivePageSource != null) {
			try {
		        return Jsoup.parse(captivePageSource);
		    } catch (Exception e) {
		    	Log.e(TAG, "Exception :" , e.getMessage());
		    }   
		} else {
			Log.e(TAG, "captivePageSource is null");
		}
		return null;
	}
	
	/**
	 * Convert the Jsoup document to a string format.
	 * 
	 * @param document - The Jsoup document.
	 * @return The Jsoup document in string format.
	 */
	public String toString(Document document) {
	    try {
	        final StringWriter sw = new StringWriter();
	        final Transformer transformer = TransformerFactory.newInstance()
	                .newTransformer();
	        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
	                "no");
	        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	        // Any failure during the transform is rethrown unchecked instead of returning null
	        // like the parsing helpers do.
	        transformer.transform(new DOMSource(new W3CDom().fromJsoup(document)), 
	                new StreamResult(sw));
	        return sw.toString();
	    } catch (Exception ex) {
	        throw new RuntimeException("Error converting to String", ex);
	    }
	}
	
	/**
	 * Find the URL from Jsoup document.
	 * 
	 * @param loginDocument - The Jsoup document.
	 * @param lookUpURL - The captive page url.
	 * @return The base URL of the document if found successfully otherwise
	 * null.
	 */
	public URL findBaseUrl(Document loginDocument, String lookUpURL) {       
	    URL baseURL = null;
	    try {
	        // An empty or relative base URI throws MalformedURLException, which is an IOException,
	        // so it is logged here and null is returned.
	        baseURL = new URL(loginDocument.baseUri());
	    } catch (IOException e) {
	        //no base uri 
	        Log.e(TAG, e.getMessage());
	    }
	    return baseURL;
    }
	
	/**
	 * This function gets the action URL parameters from the Jsoup document.
	 * 
	 * @param loginDocument - The Jsoup document.
	 * @return The parameters provided in the action URL if found otherwise null.
	 */
	public HttpParams getActionUrlParams(Document loginDocument) {
		HttpParams actionUrlParams = null;
        Elements elements = loginDocument.getElementsByTag(INPUT);
		Map<String, String> urlParams = new HashMap<String, String>();
		// Inputs that share a name overwrite each other, so the last one in document order
		// supplies the value.
		for (Element element : elements) {
        	if(element.attr(NAME) != null || element.attr(VALUE) != null){
        		urlParams.put(element.attr(NAME), element.attr(VALUE));
        	}
        }
		try {
			// If HttpParams rejects the map, the error is logged and null is returned.
			actionUrlParams = new HttpParams(urlParams);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return actionUrlParams;
	}
	
	/**
	 * This function gets the form action URL from the element passed int he parameter.
	 * 
	 * @param element - The Jsoup element from where the form action URL should be retrieved.
	 * @param baseUrl - The captive page url.
	 * @return The action URL if found successfully otherwise null.
	 */
	public URL getActionUrl(Element element, URL baseUrl) {
	    URL actionUrl = null;
        String action = element.attr(ACTION);
        if(action != null){
            try {
                // This first parse only succeeds for absolute actions. A relative action fails
                // here, is logged, and is resolved against the base below.
                actionUrl = new URL(action);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            if(actionUrl != null){
                return actionUrl;
            }else{
               try {
                actionUrl = new URL(baseUrl, action);
            } catch (MalformedURLException e) {
                Log.e(TAG, e.getMessage());
                // A failed resolution returns null.
                actionUrl = null;
            }
            }
            
        }else 
        	Log.i(TAG, "Action not found in captive page");
        return actionUrl;
	}
	
	/**
	 * This function gets the form action method from the element passed int he parameter.
	 * 
	 * @param element - The Jsoup element from where the form action method should be retrieved.
	 * @return The action method either GET or POST otherwise default GET method.
	 */
	public String getActionMethod(Element element) {
	    //default action method is GET
	    String actionMethod = GET;
	    String method = element.attr(METHOD);
	    // A POST or GET method is returned in the page's own case, for example "POST". A missing,
	    // empty or unknown method falls back to "get".
	    if (!method.equalsIgnoreCase(GET) && 
                !method.equalsIgnoreCase(POST)) {
                actionMethod = GET;
	    } else {
	        actionMethod = method;
	    }
	    return actionMethod;
	}
	
	/**
	 * This function gets the location redirect url from the http response passed as parameter,
	 * falling back to the meta refresh url of the response body.
	 * 
	 * @param httpResponse - The http response from where the url should be retrieved.
	 * @return The location redirect or meta refresh url if found, otherwise null or empty.
	 */
	public String getHeaderORMetaRefreshURL(HttpResponse httpResponse) {
        String strHeaderURL = getLocationRedirectURL(httpResponse);
        // The Location header takes precedence. The response body is only scanned for a meta
        // refresh when no header value is present.
        if (StringUtil.isNullOrEmpty(strHeaderURL)) {
            Log.logDiagInfoEx(TAG, "Location redirect url not found, checking for metarefresh Url");
            strHeaderURL = getMetarefreshURL(httpResponse.getResponseBody());
        }
        if (StringUtil.isNullOrEmpty(strHeaderURL)) {
            Log.logDiagInfoEx(TAG, "Metarefresh Url not found");
        }
        return strHeaderURL;
    }
	
	/**
	 * This function gets the location redirect url from the http response passed as parameter.
	 * 
	 * @param httpResponse - The http response from where the location redirect url should be retrieved.
	 * @return The location redirect url if found successfully otherwise null.
	 */
	public String getLocationRedirectURL(HttpResponse httpResponse) {
        Map<String, List<String>> HeaderFields = httpResponse.getHeaderFields();

        // Look up the location header name case-insensitively, defaulting to "location"
        String headerName = "location";
        // Header names can arrive in any case, so the first key that equals "location" ignoring
        // case is used. If none matches, the lookup still tries the literal "location".
        for (String k : HeaderFields.keySet()) {
            if (k.compareToIgnoreCase("location") == 0) {
                headerName = k;
                break;
            }
        }
        // A missing or empty list means there is no redirect. Only the first value is returned,
        // although all of them are logged.
        List<String> headerFieldsList = HeaderFields.get(headerName);
        if (headerFieldsList == null || headerFieldsList.size() == 0) {
            return null;
        }

        for (String k : headerFieldsList) {
            Log.logDiagInfoEx(TAG, "redirect URL: ", k);
        }

        // now get the first url
        String strHeaderURL = headerFieldsList.get(0);

        if (strHeaderURL != null) {
        	Log.logDiagInfoEx(TAG, "found location redirect URL: ", strHeaderURL);
        }
        return strHeaderURL;
    }
	
	/**
	 * This function gets the meta refresh from the content passed as parameter.
	 * 
	 * @param content - The content from which the meta refresh url should be retrieved.
	 * @return The meta refresh url if found successfully otherwise null.
	 */
	public String getMetarefreshURL(String content) {
		String strmetaURL = getMetaRefreshUrl(content);
		if(strmetaURL!=null){
			Log.logDiagInfoEx(TAG, "found metarefresh URL: ", strmetaURL);
		}
		return strmetaURL;   
	}
	
	/**
	 * This function gets the meta refresh from the content passed as parameter.
	 * 
	 * @param content - The content of the captive page.
	 * @return The meta refresh url if found successfully otherwise null.
	 */
	public String getMetaRefreshUrl(String content) {
        if (content != null) {
            ArrayList<String> elementList = getMetaElements(content);
            
            // Meta elements are tried in document order, and the first one that yields a refresh
            // URL wins.
            for (String element : elementList) {
                String url = getUrl(element);
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }
	
	/**
	 * Get all the meta elements by parsing the content passed in parameter
	 * 
	 * @param content The content from where the meta elements should be retrieved 
	 * @return An array list of all the meta elements found in the content
	 */
	ArrayList<String> getMetaElements(String content) {
	    ArrayList<String> elements = new ArrayList<String>();
        int len = 0;
        
        // The search runs on a lowercase copy so that "<META" also matches, while the substring is
        // cut from the original content to keep the URL's case.
        String lc = content.toLowerCase();
        len = lc.length();
        int pos = 0;
        while (pos < len) {
            pos = lc.indexOf("<meta", pos);
            if (pos == -1) {
                break;
            }

            // A "<meta" with no closing ">" after it is skipped rather than taken to the end of
            // the content.
            int pos2 = lc.indexOf(">", pos);
            if (pos2 != -1) {
                String element = content.substring(pos, pos2 + 1);
                Log.i(TAG, "element: " + element);
                elements.add(element);
            }
            // Moving one character past the current "<meta" makes the next indexOf find the
            // following tag instead of the same one.
            pos++;
        }

        return elements;
	}
	
	/**
	 * Parse the passed element to retrieve the refresh url.
	 * 
	 * @param element The meta element from where the refresh url should be retrieved
	 * @return The refresh url if found successfully otherwise null
	 */
	public String getUrl(String element) {
	    String url = null;
	    
	    String lc = element.toLowerCase();
	     
        // All three words must appear somewhere in the element, in any order, before a URL is
        // looked for.
        if (!lc.contains("http-equiv") || !lc.contains("refresh") || !lc.contains("content")) {
            return url;
        }
        
        int idx = lc.indexOf("url=");
        if (idx == -1) {
            return url;
        }
        
        int pos22 = lc.indexOf("\"", idx);
        if (pos22 == -1) {
            pos22 = lc.indexOf(">", idx);
        }
        
        if (pos22 != -1) {
            // The 4 skips the four characters of "url=".
            url = element.substring(idx + 4, pos22);
            Log.i(TAG, "found meta refresh url:" + url);
        } else {
        	return null;
        }
        return url;
	}
	
	/**
	 * Structure to hold the pair of regex and action id.
	 *
	 */
	public class RegexActionPair {
	    private String regex;
	    private String actionId;
	    
	    public RegexActionPair(String regex, String actionId) {
	        this.regex = regex;
	        this.actionId = actionId;
	    }
	    
	    public String getRegex() {
	        return regex;
	    }
	    
	    public String getActionId() {
	        return actionId;
	    }
	}
}
