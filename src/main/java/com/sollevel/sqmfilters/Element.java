package com.sollevel.sqmfilters;

import com.sollevel.sqm.SQMRecord;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;

/**
 * Element Class
 * Responsible for defining XPATH to native SQM data and 
 * operations that needs to be performed on data which can be either data replacement or discard the data. 
 */
public class Element {
	
	/**
	 * Order matters: transformNativeData applies only the first rule whose filter succeeds.
	 */
	private ArrayList<Rule> mRules = new ArrayList<Rule>();
	
	private String mXpath = null;
	
	public void addRule(Rule rule){
		mRules.add(rule);
	}
	
	public void setXpath(String xpath){
		mXpath = xpath;
	}
	
	public String getXpath(){
		return mXpath;
	}

	/**
	 * Method to transform the native SQM data 
	 * @param sqmRecord - SQMData Object contains Native data
	 * @param recordType - Type of Record
	 * @param mediaType - sub type of the record
	 */
	public void transformNativeData(SQMRecord sqmRecord, String recordType, String mediaType) {
		// check to see native sqm data exist or not
		if(!StringUtil.isNullOrEmpty(mXpath) && mRules.size() > 0 ){
			// Null when the xpath's root or sub type does not match this record, which leaves the
			// record untouched.
			String attributeName = SqmFilterUtil.getElementNameFromXPath(mXpath, recordType, mediaType);
			if(!StringUtil.isNullOrEmpty(attributeName) && sqmRecord.containsAttribute(attributeName)){
				// use the xpath to get element name from sqm record
				// apply above operation for the native data provided in sqm record.
				for (Rule xRule : mRules) {
					StringBuffer buffer = new StringBuffer();
					//Apply only the first rule whose filter succeeds.
					if(xRule.processFilter(sqmRecord, buffer, recordType, mediaType)){
						// A discard rule writes an empty string here, so the attribute is kept
						// rather than removed.
						sqmRecord.setAttribute(attributeName, buffer.toString());
						break;
					}
				}
			}
		}
	}

}
