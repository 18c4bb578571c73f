package com.sollevel.util;

import com.sollevel.data.Config;

public class NaiString
{
    /**Creation of STRING based on a provider specified format
     * ex1:  format = "%a/%u@%d", output="a/u@d"
     * ex2:  format = "%a/%u", output="a/u"
     *
     * Character    Meaning
     * ------------------
     *  %p            Provider Prefix followed by (USID if exists or configured || ECC username)
     *  %a            Customer Prefix (Access Id)
     *  %u            User name
     *  %d            Domain name
     *  %s            Provider Suffix (after domain name)
     */

    private static String TAG="OM.NaiString";

    private String mProviderPrefix;   //provider prefix
    private String mUniqueId;         //Unique SID
    private String mCustomerPrefix;   //access ID
    private String mUserName;         //username
    private String mEccUserName;      //ECC username;
    private String mDomain;           //domain
    private String mProviderSuffix;   //provider suffix
    private String mAuthFormat;       //auth format string
    private boolean mNetworkUSIDEnabled = false;

    private static final String DOMAIN_SEPARATOR = "@";
    private boolean mISEELEnabled = true;
    private boolean mDynPasswordAuthEnabled = false;

	 /**
     *  public constructor
     */
    public NaiString()
    {
        mProviderPrefix = "";
        mUniqueId = "";
        mCustomerPrefix = "";
        mUserName = "";
        mEccUserName = "";
        mDomain = "";
        mProviderSuffix = "";
        mAuthFormat = "";

    }       // end of NaiString method

    /**
     * String naiString(Config config)
     * ---------------
     * creates the NAI string
     */
    public String naiString(Config config)
    {
        StringBuffer buf = new StringBuffer();
        // The configured format is wrapped by the provider prefix and the provider suffix.
        String authFormat = "%p" + mAuthFormat + "%s";

        // true when no domain is configured; the domain is then left out
        boolean isDomainRequired = !AccountUtil.isDomainConfigured(config);

        Log.d(TAG, "authFormat: " + authFormat);
        Character f;
        boolean c = false;
        // Each '%' arms c for the next character only; "%%" appends a single '%', and a '%'
        // followed by an unknown letter drops both characters.
        for (int j = 0; j < authFormat.length(); j++)
        {
            // Characters outside a % pair are copied as is, so separators such as "/" and "@" come
            // from the format itself.
            f = authFormat.charAt(j);

            if (f == '%')
            {
                if (c) buf.append(f);
            }
            else if (c)
            {
                if (f == 'p')
                {
                    buf.append(mProviderPrefix);
                    //If ISE Returns ECC Phase1 configuration then connect with ECC username.
                    //Else check if UniqueID is available and network USID is enabled.
                    if(!mDynPasswordAuthEnabled && mISEELEnabled && !StringUtil.isNullOrEmpty(mEccUserName))
                    {
                       buf.append(mEccUserName);
                       buf.append('/');
                    }
                    else if (mNetworkUSIDEnabled && !StringUtil.isNullOrEmpty(mUniqueId))
                    {
                       buf.append(mUniqueId);
                       buf.append('/');
                    }

                }
                else if (f == 'a')
                {
                    buf.append(mCustomerPrefix);
                }
                else if (f == 'u')
                {
                    buf.append(mUserName);
                }
                else if (f == 'd')
                {
                    // When the domain is dropped, a trailing "@" already copied from the format is
                    // removed too, so "a/u@%d" yields "a/u" rather than "a/u@".
                    if (isDomainRequired || StringUtil.isNullOrEmpty(mDomain))
                    {
                        removeDomainSeperator(buf);
                    }
                    else {
                        buf.append(mDomain);
                    }

                }
                else if (f == 's')
                {
                    buf.append(mProviderSuffix);
                }
            } //else
            else
            {
                buf.append(f);
            }

            // After a consumed "%%" pair c resets to false, so "%%%u" yields "%" followed by the
            // user name.
            if ((f=='%') && (!c))
                c = true;
            else
                c = false;
        } // end for

        // The USID is logged only once it is no longer the "##USID##" placeholder.
        if(!StringUtil.isNullOrEmpty(mUniqueId) && !mUniqueId.contains("##USID##"))
        {
            Log.i(TAG, String.format("USID : %s", mUniqueId));
        }

        if(!buf.toString().contains("##USERNAME##"))
        {
            String obfuscatedNAI = Util.obfuscateParam(buf.toString(), mUserName, 2, true);
            Log.i(TAG, String.format("NAI output : %s", obfuscatedNAI));
        }

        return buf.toString();
    }

    /**
     * Removes at most one character, and only when the trimmed buffer ends in "@"; if trailing
     * whitespace follows the "@", the last whitespace character is removed instead.
     */
    private void removeDomainSeperator(StringBuffer buf) {
        try {
            String str = buf.toString();
            if (str.trim().endsWith(DOMAIN_SEPARATOR)) {
                buf.deleteCharAt(buf.length() - 1);
            }
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * setNetworkUSIDEnabled(boolean flag)
     * ---------------
     * @param: Network USID flag
     * @purpose Will enable USID if flag is true.
     */
    public void setNetworkUSIDEnabled(boolean flag){
        mNetworkUSIDEnabled = flag;
    }
    /**
     * boolean isMandatoryPramsSet()
     * ---------------
     * verifies that mandatory config params are set
     * implemented checks: userName, DOMAIN
     */
    public boolean isMandatoryPramsSet()
    {
        boolean val=false;
        // Only user name and domain are checked; the prefixes, suffix and format may be empty.
        if ((mUserName.length()>0) && (mDomain.length()>0))
        {
            val=true;
        }
        return(val);
    }

    public void setProviderPrefix(String s)
    {
        mProviderPrefix = s;
    }

    public void setUniqueSID(String s)
    {
        mUniqueId = s;
    }

    public void setCustomerPrefix(String s)
    {
        mCustomerPrefix = s;
    }

    public void setUserName(String name)
    {
        mUserName = name;
    }

    public void setEccUserName(String name){
        mEccUserName = name;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setDomain(String s)
    {
        mDomain = s;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getCustomerPrefix(){
        return mCustomerPrefix;
    }

    public String getProviderPrefix()
    {
        return mProviderPrefix;
    }

    public void setProviderSuffix(String s)
    {
        mProviderSuffix = s;
    }

    public void setAuthFormat(String f)
    {
        mAuthFormat = f;
    }

    @Override
    public String toString()
    {
        return "authFormat= " + mAuthFormat + " provPrefix=" + mProviderPrefix + " usid=" + mUniqueId + " custPrefix=" + mCustomerPrefix + " user=" + mUserName + " domain=" + mDomain + " provSuffix=" + mProviderSuffix;
    }

    /** determines if ISEEL is enabled; the ECC username is only used when it is
     * @param iSEELEnabled
     */
    public void setiSEELEnabled(boolean iSEELEnabled){
        mISEELEnabled = iSEELEnabled;
    }

    /**
     * If set to true, dynamic password authentication is enabled and
     * the ECC username is not added after the provider prefix.
     * @param enabled
     */
    public void setDynPasswordAuthEnabled(boolean enabled) {
        mDynPasswordAuthEnabled = enabled;
    }

}

/* EOF */
