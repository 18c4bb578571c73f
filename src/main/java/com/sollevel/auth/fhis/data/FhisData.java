package com.sollevel.auth.fhis.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Class for storing FHISDB information
 * 
 *
 */
public final class FhisData extends BaseFHISData implements Serializable
{

	private static final long serialVersionUID = 8455559387967920208L;
	
	private HashMap<String, String> mRegexMap;
	private HashMap<String, FhisAction> mActionMap;
	private String mRawData;

	/**
	 * Constructs an new FhisData Object
	 */
    public FhisData()
    {
        super();

        mRegexMap = new HashMap<String, String>();
        mActionMap = new HashMap<String, FhisAction>();
    }

    /**
     * Adds the regex data to the RegexHashMap
     * @param regex
     * @param actionId
     */
    public void addRegexData(String regex, String actionId)
    {
    	// A null regex is dropped; a null actionId is stored.
    	if(regex != null && !mRegexMap.containsKey(regex))
    	{
    		mRegexMap.put(regex, actionId);
    	}
    }
    /**
     * Adds the actionId and FhisAction data to the ActionHashMap
     * @param actionId
     * @param action
     */
    public void addActionData(String actionId, FhisAction action)
    {
    	// A null action may be stored under a non-null id.
    	if(actionId != null && !mActionMap.containsKey(actionId))
    	{
    		mActionMap.put(actionId, action);
    	}
    }
    
    /**
     * Returns the actionID associated with the regex
     * @param regex
     * @return actionID
     */
    public String getActionId(String regex)
    {
    	return ((regex != null)? mRegexMap.get(regex): null);
    }
    
    /**
     * Returns the FhisAction associated with the actionId
     * @param actionId
     * @return FhisAction
     */
    public FhisAction getFhisAction(String actionId)
    {
    	return ((actionId != null)? mActionMap.get(actionId): null);
    }

    /**
     * Gets the raw FHISData blob
     * @return mRawData
     */
    public String getRawData()
    {
        return mRawData;
    }

    /**
     * Sets the raw FHISData blob
     * @param rawData
     */
    public void setRawData(String rawData)
    {
        this.mRawData = rawData;
    }

    /**
     * Returns the RegexMap Set
     * @return Set
     */
    public Set<String> getRegexList()
    {
        return mRegexMap.keySet();
    }
    
	@Override
	public String toString() {
		return "FhisData [mRegexMap=" + MapToString(mRegexMap) + ", mActionMap=" + MapToString(mActionMap) + "]";
	}

	
	@SuppressWarnings("rawtypes")
    private String MapToString(HashMap map)
	{
		StringBuilder returnString=new StringBuilder();
		
		// Get a set of the entries
		Set mapSet = map.entrySet();
		
		// Get an iterator
		Iterator mapIt = mapSet.iterator();

		while(mapIt.hasNext())
		{
			Map.Entry me = (Map.Entry)mapIt.next();
			returnString.append("(" + (String)me.getKey());
			returnString.append(",");
			returnString.append(me.getValue().toString() + ")");
		}
		
		return returnString.toString();
	}
}
