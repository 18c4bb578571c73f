package com.sollevel.auth.gis;

import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

/**
 * Encapsulates the GIS login information.
 */
public class GisLoginInfo extends BaseLoginInfo
{
    /**
     * Final fields are fixed at construction; only the two captcha APIs can change afterwards.
     */
    private final String mConfigResponse;

    private final String mNai;
    private final String mPassword;
    
    /**
     * Captcha APIs stay null unless set, so callers must check before use.
     */
    private AuthService.Api mCaptchaRequestApi;
    private AuthService.Api mCaptchaValidateApi;
    private final String mNetworkName;

    /**
     * @param networkName network name to which it is currently connected
     * @param baseResponse the base response data inherited from BaseLoginInfo
     * @param configResponse the GIS config response
     * @param nai the NAI
     * @param password the password
     * @param additionalAmIOnUrls additional AmIOn urls
     */
    public GisLoginInfo(String networkName,
            HttpResponse baseResponse,
            String      configResponse,
            String      nai,
            String      password,
            ArrayList<AmIOnEntry> additionalAmIOnUrls)
    {
        // Base response and additional AmIOn URLs are kept by BaseLoginInfo; this class adds only
        // the GIS-specific fields.
        super(baseResponse, additionalAmIOnUrls);
        mNetworkName = networkName;
        mConfigResponse = configResponse;
        mNai = nai;
        mPassword = password;
    }
    
    /**
     * @return the GIS config response string
     */
    public String getConfigResponse()
    {
        return mConfigResponse;
    }
    /**
     * @return the GIS NAI string
     */
    public String getNaiString()
    {
        return mNai;
    }
    
    /**
     * @return the password
     */
    public String getPassword()
    {
        return mPassword;
    }

    public AuthService.Api getCaptchaValidateApi()
    {
        return mCaptchaValidateApi;
    }

    public void setCaptchaValidateApi(AuthService.Api api)
    {
        this.mCaptchaValidateApi = api;
    }

    public AuthService.Api getCaptchaRequestApi()
    {
        return mCaptchaRequestApi;
    }

    public void setCaptchaRequestApi(AuthService.Api api)
    {
        this.mCaptchaRequestApi = api;
    }

    public String getNetworkName()
    {
        return mNetworkName;
    }
}
