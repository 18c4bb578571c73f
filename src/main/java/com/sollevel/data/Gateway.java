package com.sollevel.data;

import com.sollevel.util.StringUtil;

/**
 * This class is used to model gateway data.
 *
 */
public class Gateway 
{
    private String mHostName;
    private String mISOCountryCode;
    private boolean mIsDefault;
    private ResourceData mResource;
    private String mDisplayText;
    

    /**
     * This is the class used for a gateway
     * @param hostName String - hostname of this gateway
     * @param isoCountryCode String - ISO country code used to identify this gateway.
     * @param isDefault boolean - whether this is the default gateway
     */
    public Gateway(String hostName, String isoCountryCode, boolean isDefault)
    {
        mHostName = hostName;
        mISOCountryCode = isoCountryCode;
        mIsDefault = isDefault;
        mResource = new ResourceData();
    }
    
    /**
     * @return true for the default gateway, false otherwise.
     */
    public boolean isDefault()
    {
        return mIsDefault;
    }
    
    /**
     * 
     * @return The hostname of this server.
     */
    public String getHostName()
    {
        return mHostName;
    }
    
    /**
     * 
     * @return ISO country code String
     */
    public String getIsoCountryCodeString()
    {
        return mISOCountryCode;
    }
    
    /**
     * set the resource data on this gateway.
     * @param id String - id for this resource
     * @param fileName String - filename in respack for this resource 
     * @param useDefault boolean - if true, ignore resource and use default text only 
     */
    public void setResource(String id, String fileName, boolean useDefault)
    {
        mResource.setResourceId(id);
        mResource.setResourceFileName(fileName);
        mResource.setUseDefault(useDefault);
    }

    public void setDefaultDisplayText(String defaultText)
    {
    	mResource.setDefaultValue(defaultText);
    }
    
    ResourceData getResource()
    {
        return mResource;
    }
    
    public void setDisplayText(String s)
    {
    	mDisplayText = s;
    }
    
    
    /**
     * The default text wins when useDefault is set or no display text was given; otherwise the
     * explicit display text is returned.
     */
    public String getDisplayText()
    {
    	String text = mResource.getDefaultValue();
    	
    	// fall back to the default display value
    	if (mResource.useDefault() || StringUtil.isNullOrEmpty(mDisplayText))
    		return text;
    	
    	// This is always true at this point, because the empty case has already returned above.
    	if (!StringUtil.isNullOrEmpty(mDisplayText))
    	{
			return mDisplayText;
    	}
    	return text;
    }
}
