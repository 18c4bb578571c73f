package com.sollevel.themis.dns;

import android.content.Context;

import com.cytaren.themis.dns.JniHelper;
import com.sollevel.data.Config;
import com.sollevel.themis.Crypto;
import com.sollevel.themis.DNSUtil;
import com.sollevel.util.Log;

import org.json.JSONObject;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

/**
 * Class to dns-wrap key exchange packet to Kronos, extract the response, and store the
 * returned values into class fields.
 */

public class DnsKeyExchanger
{
	private static String TAG = "OM.ThemisDns.KeyExchanger";
	private boolean mSuccess = false;
	private String mResponseData = "";
	private String mCallerId;
	private String mClientId;
	private String mPublicKeyX;
	private String mPublicKeyY;
	private long mTtml;

		
    /**
     * Set to true only after the whole response has been parsed; a failure at any step leaves it
     * false.
     */
    public boolean isSuccessful()
    {
    	return mSuccess;
    }
    
    public String getCallerId()
    {
    	return mCallerId;
    }
    
    public String getClientId()
    {
    	return mClientId;	
    }
    
    public String getPublicKeyX()
    {
    	return mPublicKeyX;
    }
    
    public String getPublicKeyY()
    {
    	return mPublicKeyY;
    }
    
    public String getResponseData()
    {
    	return mResponseData;
    }
    
    // Sends the client public key to Kronos in a dns-wrapped key exchange packet
	// and stores the caller id, client id, server public key and ttml from the response.
	public void performKeyExchange(Context context, ECPublicKeyParameters theClientPublicKey)
	{
		try
		{
			// padTo66Bytes pads the x and y coordinates to 66 bytes before hex encoding
			
	        Log.d(TAG, new Object[] { "clientX len:", String.valueOf(theClientPublicKey.getQ().getX().toBigInteger().toByteArray().length), " clientY len:",String.valueOf(theClientPublicKey.getQ().getY().toBigInteger().toByteArray().length)});
	        
	        // Each coordinate is padded to 66 bytes before hex encoding, so the native packet
	        // builder sees a fixed-width value however many bytes toByteArray returned.
	        String clientX = Crypto.toHex(Crypto.padTo66Bytes( theClientPublicKey.getQ().getX().toBigInteger().toByteArray()));
	        String clientY = Crypto.toHex(Crypto.padTo66Bytes(theClientPublicKey.getQ().getY().toBigInteger().toByteArray()));
		
		 	JniHelper jniHelper = new JniHelper (context);
            JniHelper.ThemisMessageHeader header = new JniHelper.ThemisMessageHeader();
	        String dnsAddress = Config.getInstance(context).getKronosDnsHostNameSuffix();
	        
            JniHelper.PreparedQuery preparedDnsQuery = new JniHelper.PreparedQuery();
            
            // The same header object is passed to the response decoder below, so it must not be
            // recreated between building the request and processing its reply.
            int retValKeyExchPacket = jniHelper.JniCreateThemisMsgKeyExchange(header, 
                    					"0000000000000", clientX, clientY, dnsAddress, preparedDnsQuery);
            
            // A nonzero return means no query was built; the method returns with mSuccess still
            // false.
            if (retValKeyExchPacket != JniHelper.THEMIS_API_RET_SUCCESS)
            {
                Log.e ("Could not create key exchange packet... error = ", retValKeyExchPacket);
                return;
            }
            
            
            DNSUtil dnsUtil = new DNSUtil();
        	StringBuilder raw_response = new StringBuilder();
        	// The DNS lookup is given at most 30000 ms (30 seconds).
        	int nLimitSearchMillisecs =  30000; // 30 seconds
        	
        	boolean bRes = dnsUtil.sendDNSRequest(preparedDnsQuery.query, nLimitSearchMillisecs, raw_response);
        	if(bRes && raw_response.length() > 0)
        	{
        		JniHelper.ThemisResponseMsgAction action = new JniHelper.ThemisResponseMsgAction();
        		jniHelper.JniProcessThemisMsgKeyExchangeResponse(header,raw_response.toString(),action);
        		// Fields are filled only when the decoded action is THEMIS_SUCCESS; any other
        		// action leaves the earlier values in place.
        		if(processResponseMsgAction(action))
        		{
        		    // A missing key or wrong type throws JSONException, which lands in the catch
        		    // below; fields set before that point keep their new values while mSuccess
        		    // stays false.
        		    JSONObject responseObj = new JSONObject(mResponseData);
        		    mCallerId = responseObj.getString("id");
        		    mClientId = responseObj.getString("cid");
                    mPublicKeyX = responseObj.getString("kx");
                    mPublicKeyY = responseObj.getString("ky");

                    mTtml = responseObj.getInt("ttml");
                    // Minutes to seconds, for example ttml 15 gives 900.
                    mTtml *= 60; // ttml is received in minutes and stored in seconds.

                    mSuccess = true;
        		}
        	}
        	else
        	{
        		Log.e(TAG, "No response from server, no Themis key available" );
        	}
		}
		catch (Exception e) 
		{
			// Every failure is only logged; callers must check isSuccessful rather than expect an
			// exception.
			Log.e(TAG, e.getMessage());
		}
	}
	
    /**
     * Stores the decoded payload in mResponseData and returns true only for THEMIS_SUCCESS.
     */
    private boolean processResponseMsgAction (JniHelper.ThemisResponseMsgAction action)
    {
        boolean bRet = false;
         
        switch(action.getAction())
        {
        case THEMIS_SUCCESS:
            // handle success.
        	mResponseData = action.mResponseData;
            bRet = true;
            break;
        default:
            break;
        }
        
        return bRet;
    }
    
    /**
     * Time to live in seconds. This is the duration of which Themis ClientId is valid and can be used thereon.
     * 
     * @return the time to live in seconds
     */
    public long getTtml()
    {
        return mTtml;
    }
}
