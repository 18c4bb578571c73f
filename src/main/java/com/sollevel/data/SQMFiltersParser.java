/*
 * Builds a list of Record objects from an SQMFilters XML document, handling one pull-parser event
 * per processXml call. Start tags create Record, Rule and Element objects and fill them from
 * attributes. Condition tags attach a typed condition to the latest rule, and the end tags of
 * Value elements set that rule's text. The fields rec, element and rule hold the objects currently
 * being filled, so tags must arrive in nesting order: a Rule needs its enclosing Record or
 * Element, and a condition or Value needs its enclosing Rule. The finished list is read through
 * getFilterRecords.
 */
package com.sollevel.data;

import com.sollevel.sqmfilters.AbstractFilterCondition;
import com.sollevel.sqmfilters.ApplicationCondition;
import com.sollevel.sqmfilters.ConnectionCondition;
import com.sollevel.sqmfilters.Element;
import com.sollevel.sqmfilters.MediaCondition;
import com.sollevel.sqmfilters.ProvisionerCondition;
import com.sollevel.sqmfilters.Record;
import com.sollevel.sqmfilters.Rule;
import com.sollevel.sqmfilters.SqmFilterUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SQMFiltersParser extends XmlConfig
{
	
	/**
	 * Public name and extension pair for the SQMFilters XML file.
	 */
	public static final OMFilename FILENAME = new OMFilename("SQMFilters", "XML");

	// Constants used in processing XML.
	private final String SQMRECORDS = "SQMFilters";
	
	private final String RECORDS = "Records";
	private final String RECORD = "Record";
	
	private final String RULES = "Rules";
	private final String RULE = "Rule";
	/**
	 * This and VISIBILITY, DATASOURCE, EXPATH and CONDITIONVALUE name attributes rather than
	 * elements: type and collect are read on Record and Rule, visibility and dataSource on Rule,
	 * xpath on Element, and value on each condition element.
	 */
	private final String TYPE = "type";
	private final String COLLECT = "collect";
	
	private final String NATIVELEMENTS = "NativeElements";
	private final String ELEMENT = "Element";
	
	private final String CUSTOMELEMENTS = "CustomElements";
	
	private final String VISIBILITY = "visibility";
	private final String VALUE = "Value";
	private final String FILTERTYPE = "FilterType";
	private final String DATASOURCE = "dataSource";

	private final String EXPATH = "xpath";
	
	private final String CONDITIONS = "Conditions";
	private final String CONNECTIONTYPE = "ConnectionType";
	private final String PROVISIONERTYPE = "ProvisionerType";
	private final String MEDIATYPE = "MediaType";
	private final String APPLICATIONTYPE = "ApplicationType";
	private final String CONDITIONVALUE = "value";
	
	// Tag Paths - used with isCurrentPath()
	// These are the paths to match for processing elements
	private final String[] FILTER_RECORD_PATH = { SQMRECORDS, RECORDS, RECORD };
	
	/**
	 * Each path lists element names from the root down. Rule, Value and condition paths appear
	 * twice, once directly under Record and once under NativeElements/Element, so the same
	 * handling serves rules at both levels.
	 */
	private final String[] FILTER_RECORD_RULE = {  SQMRECORDS, RECORDS, RECORD, RULES, RULE };
	
	private final String[] FILTER_RECORD_RULE_VALUE = 	{ SQMRECORDS, RECORDS, RECORD, RULES, RULE, VALUE };
	
	private final String[] FILTER_RECORD_RULE_CONDITIONS_CONNECTIONTYPE = { SQMRECORDS, RECORDS, RECORD, RULES, RULE , CONDITIONS, CONNECTIONTYPE };
	private final String[] FILTER_RECORD_RULE_CONDITIONS_PROVISIONERTYPE = { SQMRECORDS, RECORDS, RECORD, RULES, RULE , CONDITIONS, PROVISIONERTYPE };
	private final String[] FILTER_RECORD_RULE_CONDITIONS_MEDIATYPE = { SQMRECORDS, RECORDS, RECORD, RULES, RULE , CONDITIONS, MEDIATYPE };
	private final String[] FILTER_RECORD_RULE_CONDITIONS_APPLICATIONTYPE = { SQMRECORDS, RECORDS, RECORD, RULES, RULE , CONDITIONS, APPLICATIONTYPE };
	
	private final String[] FILTER_RECORD_ELEMENT = { SQMRECORDS, RECORDS, RECORD, NATIVELEMENTS, ELEMENT };
	private final String[] FILTER_RECORD_ELEMENT_RULE = {  SQMRECORDS, RECORDS, RECORD, NATIVELEMENTS, ELEMENT , RULES, RULE };
	private final String[] FILTER_RECORD_ELEMENT_RULE_VALUE = 	{ SQMRECORDS, RECORDS, RECORD, NATIVELEMENTS, ELEMENT , RULES, RULE, VALUE };
	
	private final String[] FILTER_RECORD_ELEMENT_RULE_CONDITION_CONNECTIONTYPE = { SQMRECORDS, RECORDS, RECORD, NATIVELEMENTS, ELEMENT , RULES, RULE, CONDITIONS, CONNECTIONTYPE };
	private final String[] FILTER_RECORD_ELEMENT_RULE_CONDITION_PROVISIONERTYPE = { SQMRECORDS, RECORDS, RECORD, NATIVELEMENTS, ELEMENT , RULES, RULE, CONDITIONS, PROVISIONERTYPE };
	private final String[] FILTER_RECORD_ELEMENT_RULE_CONDITION_MEDIATYPE = { SQMRECORDS, RECORDS, RECORD, NATIVELEMENTS, ELEMENT , RULES, RULE, CONDITIONS, MEDIATYPE };
	private final String[] FILTER_RECORD_ELEMENT_RULE_CONDITION_APPLICATIONTYPE = { SQMRECORDS, RECORDS, RECORD, NATIVELEMENTS, ELEMENT , RULES, RULE, CONDITIONS, APPLICATIONTYPE };
		
	private final String[] FILTER_RECORD_CUSTELEMENT_RULE = {  SQMRECORDS, RECORDS, RECORD, CUSTOMELEMENTS, ELEMENT , RULES, RULE };
	private final String[] FILTER_RECORD_CUSTELEMENT_RULE_VALUE = 	{ SQMRECORDS, RECORDS, RECORD, CUSTOMELEMENTS, ELEMENT , RULES, RULE, VALUE };
	
	/**
	 * Scratch holder reused for every attribute or text read; no event depends on what an earlier
	 * event left in it.
	 */
	private String tmpValue;
	  
	/**
	 * Gains one Record per Record start tag, in document order; clearFilterRecord sets it to null.
	 */
	private ArrayList <Record> mRecords;
	/**
	 * Rule most recently created by fetchRule; condition tags and Value end tags write into it, so
	 * a Rule start tag must come before them.
	 */
	private Rule rule;
	/**
	 * Element most recently opened under NativeElements; Rule tags nested inside it attach here.
	 */
	private Element element;
	/**
	 * Record most recently opened; top-level rules and native elements attach to it.
	 */
	private Record rec;
	
	public SQMFiltersParser()
	{
		mRecords = new ArrayList<Record>();
	}
	
	/**
	 * Acts only on the current event and returns true for every event type.
	 */
	@Override
	protected boolean processXml(XmlPullParser xpp) throws IOException,
	XmlPullParserException
	{

		
		int eventType = xpp.getEventType();

		switch (eventType)
		{
			case XmlPullParser.START_DOCUMENT:
			{
				break;
			}

			case XmlPullParser.START_TAG:
			{

				if (isCurrentPath(FILTER_RECORD_PATH))
				{	

					// The record goes into the list before its attributes are set, and the list
					// holds the same object, so the later setType and setCollect calls show up in
					// mRecords.
					rec = new Record();
					mRecords.add(rec);
					
					tmpValue = getAttributeValue(xpp, TYPE);
					rec.setType(tmpValue);
					
					tmpValue = getAttributeValue(xpp, COLLECT);
					rec.setCollect(tmpValue);
				}
				else if (isCurrentPath(FILTER_RECORD_RULE))
				{
					// fetchRule replaces the rule field, so later condition and Value tags in this
					// Rule go to the same object that addRule stores here.
					fetchRule(xpp);					
					rec.addRule(rule);	
				}
				else if (isCurrentPath(FILTER_RECORD_RULE_CONDITIONS_CONNECTIONTYPE) || isCurrentPath(FILTER_RECORD_ELEMENT_RULE_CONDITION_CONNECTIONTYPE))
				{
					// The record-level and element-level ConnectionType paths both land here, and
					// the condition goes to whichever rule fetchRule set last. The three branches
					// below follow the same pattern for the other condition types.
					tmpValue = getAttributeValue(xpp, CONDITIONVALUE);
					AbstractFilterCondition conn = new ConnectionCondition();
					conn.setConditionValue(tmpValue);
					rule.addConditions(conn);
				}
				else if (isCurrentPath(FILTER_RECORD_RULE_CONDITIONS_APPLICATIONTYPE) || isCurrentPath(FILTER_RECORD_ELEMENT_RULE_CONDITION_APPLICATIONTYPE))
				{
					tmpValue = getAttributeValue(xpp, CONDITIONVALUE);
					AbstractFilterCondition app = new ApplicationCondition();
					app.setConditionValue(tmpValue);
					rule.addConditions(app);
				}			
				else if (isCurrentPath(FILTER_RECORD_RULE_CONDITIONS_MEDIATYPE) || isCurrentPath(FILTER_RECORD_ELEMENT_RULE_CONDITION_MEDIATYPE))
				{
					tmpValue = getAttributeValue(xpp, CONDITIONVALUE);
					AbstractFilterCondition media = new MediaCondition();
					media.setConditionValue(tmpValue);
					rule.addConditions(media);
				}	
					
				else if (isCurrentPath(FILTER_RECORD_RULE_CONDITIONS_PROVISIONERTYPE) || isCurrentPath(FILTER_RECORD_ELEMENT_RULE_CONDITION_PROVISIONERTYPE))
				{
					tmpValue = getAttributeValue(xpp, CONDITIONVALUE);
					AbstractFilterCondition prov = new ProvisionerCondition();
					prov.setConditionValue(tmpValue);
					rule.addConditions(prov);
				}	
				
				else if (isCurrentPath(FILTER_RECORD_ELEMENT))
				{	
					// The element is attached to the record before its xpath is read. Rule tags
					// nested inside it reach it through the element field.
					element = new Element();
					rec.addNativeElements(element);			
					tmpValue = getAttributeValue(xpp, EXPATH);
					element.setXpath(tmpValue);
				}
				else if (isCurrentPath(FILTER_RECORD_ELEMENT_RULE))
				{
					// Same rule creation as the record-level branch, but the rule is stored on the
					// current native element.
					fetchRule(xpp);				
					element.addRule(rule);
				}
				
				else if (isCurrentPath(FILTER_RECORD_CUSTELEMENT_RULE_VALUE))
				{
					
				}


				break;
			}

			case XmlPullParser.TEXT:
			{
				break;
			}

			case XmlPullParser.END_TAG:
			{
				// Value text is taken at the end tag, when the whole element has been read. The
				// two paths differ, so at most one of these blocks runs, and both write to the
				// rule opened by the nearest enclosing Rule tag.
				if (isCurrentPath(FILTER_RECORD_RULE_VALUE))
				{
					tmpValue = getText();
					rule.setValue(tmpValue);
				}
				if (isCurrentPath(FILTER_RECORD_ELEMENT_RULE_VALUE))
				{
					tmpValue = getText();
					rule.setValue(tmpValue);
				}
				break;
			}
		}

		return true;
	}
	
	/**
	 * Creates a new Rule and fills it from the type, visibility and dataSource attributes. The
	 * caller attaches the rule to a record or an element. A missing visibility or dataSource is
	 * passed on as whatever getAttributeValue returns.
	 */
	private void fetchRule(XmlPullParser xpp){
		rule = new Rule();
		
		tmpValue = getAttributeValue(xpp, TYPE);
		SqmFilterUtil.RuleType t = convertStringToEnum(tmpValue);
		rule.setType(t);
	
		tmpValue = getAttributeValue(xpp, VISIBILITY);
		rule.setVisibility(tmpValue);

		tmpValue = getAttributeValue(xpp, DATASOURCE);
		rule.setDataSource(tmpValue);
	}

	
	/**
	 * Compares the text without regard to case against the names of discard and replace, so
	 * "DISCARD" gives discard and any other text gives null. The input must not be null, because
	 * equalsIgnoreCase is called on it.
	 */
	private SqmFilterUtil.RuleType convertStringToEnum(String tmpValue){
		
		SqmFilterUtil.RuleType ret = null;
		
		if (tmpValue.equalsIgnoreCase(SqmFilterUtil.RuleType.discard.toString())){
			ret = SqmFilterUtil.RuleType.discard;
		}
		else if (tmpValue.equalsIgnoreCase(SqmFilterUtil.RuleType.replace.toString())){
			ret = SqmFilterUtil.RuleType.replace;
		}
		return ret;
	}
	
	/**
	 * A null namespace makes XmlPull match the attribute by name alone, without checking its
	 * namespace.
	 */
	private String getAttributeValue(XmlPullParser xpp, String tag)
	{
		return xpp.getAttributeValue(null, tag);
	}

	/**
	 * mRecords is only created in the constructor, so after this call getFilterRecords returns
	 * null for this parser instance.
	 */
	public void clearFilterRecord()
	{
		mRecords = null;
	}
	
	/**
	 * Returns the same list the parser fills, so changes made by the caller are seen by this
	 * parser.
	 */
	public ArrayList <Record> getFilterRecords()
	{
		return this.mRecords;
	}

}
