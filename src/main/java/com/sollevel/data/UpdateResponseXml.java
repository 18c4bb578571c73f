/*
 * Builds a list of downloadable resources from an UpdateResponse XML document, taken either from a
 * URL fetched at construction or from a string passed in. Parsing runs inside the constructor.
 * processXml records each Resource's Name and Compressed attributes at its start tag, then adds
 * one ResourceXml per nested URL element, using its text, when that URL ends. isValid reports
 * whether parsing completed, and the has methods search the resulting list by name.
 */
package com.sollevel.data;

import com.sollevel.net.http.HttpClientUtil;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateResponseXml extends XmlConfig {
    
	private static final String TAG = "OM.UpdateResponseXml";
	
	private static final String UPDATERESPONSE = "UpdateResponse";
	
	private static final String JOB = "Job";
	
	private static final String RESOURCE = "Resource";
	
	private static final String URL = "URL";

	private static final String COMPRESSED = "Compressed";
	
	private static final String NAME = "Name";

	private static final String RESOURCE_PATH[] = {UPDATERESPONSE, JOB, RESOURCE};
	
	private static final String URL_PATH[] = {UPDATERESPONSE, JOB, RESOURCE, URL};
    
    private String mName;
    
    private boolean mCompressed;
    
    /**
     * Filled during construction, in document order.
     */
    private ArrayList<ResourceXml> mResourceList = new ArrayList<ResourceXml>();
    
    private boolean mValid;
    
	/**
	 * A non-empty url takes precedence, and its response replaces content.
	 */
	public UpdateResponseXml(String url, String content) {
        super();

        try {
            if (!StringUtil.isNullOrEmpty(url)) {
            	// when a url is given, the content is fetched from it instead
            	content = HttpClientUtil.HttpGet(url);
            }
            // With null content nothing is parsed and mValid stays false.
            if (content != null) {
            	// Content is encoded as UTF-8 bytes and parsed by readXML; mValid is set only if
            	// readXML returns without throwing.
            	ByteArrayInputStream response = new ByteArrayInputStream(content.getBytes("UTF-8"));
            	readXML(response);
                mValid = true;
            }

            
        } catch (Exception e) {
            // Any exception from fetching or parsing is logged and swallowed, leaving mValid false
            // and mResourceList holding whatever was added before the failure.
            Log.e(TAG, e.getMessage());
        } finally {
            close(null);
        }
    }

    
    @Override
    public boolean isValid() {
        return mValid;
    }
    
	@Override
	protected boolean processXml (XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean bRet = true;
		switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (isCurrentPath(RESOURCE_PATH)) {
					mName = parser.getAttributeValue(null, NAME);
					// equalsIgnoreCase returns false for null, so a missing Compressed attribute
					// means uncompressed, while "TRUE" counts as compressed.
					mCompressed = "true".equalsIgnoreCase(parser.getAttributeValue(null, COMPRESSED));
				}
	            break;
	        case XmlPullParser.END_TAG:
				// Each URL under a Resource yields its own entry carrying that Resource's name and
				// flag, so a Resource with two URLs adds two entries.
				if (isCurrentPath(URL_PATH)) {
					mResourceList.add(new ResourceXml(mName, mCompressed, getText()));
				}
	            break;
		}
		return bRet;
	}
	
    public ArrayList<ResourceXml> getResourceList() {
    	return mResourceList;
    }
    
    /**
     * Names are compared case-sensitively; each of these three scans returns true at the first
     * match and false for an empty list.
     */
    public boolean hasDirectory() {
    	for (ResourceXml rx : mResourceList) {
    		if (rx.getName().equals("Directory")) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public boolean hasProfile() {
    	for (ResourceXml rx : mResourceList) {
    		if (rx.getName().equals("Profile")) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public boolean hasPolicy() {
    	for (ResourceXml rx : mResourceList) {
    		if (rx.getName().equals("Policy")) {
    			return true;
    		}
    	}
    	return false;
    }
    
	private void close(InputStream in) {
        try {
            if (in != null)
                in.close();
        } catch (IOException e) {
            Log.e(TAG, "IOException: ", e.getMessage());
        }
    }	
}
