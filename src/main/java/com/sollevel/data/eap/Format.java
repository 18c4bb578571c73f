/*
 * Base for EAP identity formats. Subclasses store in mValue a template whose tokens have been
 * rewritten to NAI placeholders. getNaiString passes that template, plus whichever identity parts
 * are supplied, to NaiString, and naiString(config) builds the final string. Several spellings of
 * the username, customer prefix and domain tokens collapse to a single placeholder each.
 */
package com.sollevel.data.eap;

import com.sollevel.data.Config;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.NaiString;

import java.io.Serializable;

/**
* Format base class holding an EAP identity format normalized to NAI form.
*/ 
public class Format implements Serializable
{
    protected String mValue;
    private static String EAP_USERNAME_FORMAT = "Username|username";
    private static String EAP_CUSTOMER_PREFIX_FORMAT = "<Prefix>|<prefix>";
    private static String EAP_PROVIDER_PREFIX_FORMAT = "%p";
    private static String EAP_DOMAIN_FORMAT = "Domain|domain";
    private String TAG = "Format";
    
    public String getValue()
    {
    	return mValue;
    }
	
	/**
	 * Returns an empty string, with an error log, for null input. replaceAll treats each pattern
	 * as a regex, so "|" means either spelling. For example, "<Prefix>/username@Domain" becomes
	 * "%a/%u@%d".
	 */
	protected String normalizeToNaiFormat(String eapFormat)
	{
		if(eapFormat == null)
        {
			Log.e(TAG,"format is null");
            return "";
        }

		String naiFormat = eapFormat;
		naiFormat = naiFormat.replaceAll(EAP_USERNAME_FORMAT, "%u");
		naiFormat = naiFormat.replaceAll(EAP_CUSTOMER_PREFIX_FORMAT, "%a");
		naiFormat = naiFormat.replaceAll(EAP_PROVIDER_PREFIX_FORMAT, "%p");
		naiFormat = naiFormat.replaceAll(EAP_DOMAIN_FORMAT, "%d");
		return naiFormat;
	}
	
	/**
	 * Null string parts are skipped, so NaiString keeps its own defaults for them. The USID, iSEEL
	 * and dynamic-password flags are always set from the arguments.
	 */
	public String getNaiString(Config config, boolean iSEEL, boolean authEnabled, String sid, String customerPrefix, String userName, String domain,
							   String eccUserName, String providerPrefix, String providerSuffix, boolean usidEnabled)
    {
		NaiString naiString = new NaiString();
		
		naiString.setAuthFormat(this.mValue);
		
        if(customerPrefix != null)
            naiString.setCustomerPrefix(customerPrefix);

        if(userName != null)
            naiString.setUserName(userName);

        if(domain != null)
            naiString.setDomain(domain);

        if(providerPrefix != null)
            naiString.setProviderPrefix(providerPrefix);

        if(providerSuffix != null)
            naiString.setProviderSuffix(providerSuffix);

        if(eccUserName != null)
        	naiString.setEccUserName(eccUserName);
        
        naiString.setNetworkUSIDEnabled(usidEnabled);
        if (sid != null)
        	naiString.setUniqueSID(sid);
        
        if (customerPrefix != null)
        	naiString.setCustomerPrefix(customerPrefix);
        naiString.setiSEELEnabled(iSEEL);
        // for DYN-Password Auth
        naiString.setDynPasswordAuthEnabled(authEnabled);
        
		return naiString.naiString(config);
    }
}
