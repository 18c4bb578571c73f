/*
 * Builds an activation confirmation XML document from string attributes held in the inherited
 * hashtable and sends it to the activation confirmation URL from Config. getFormattedRecord reads
 * each value through the overridden getAttribute, so every field is XML-escaped before it is
 * placed in its element. sendActivationConfirmRecord formats the record while holding this
 * object's lock, then hands the body to an OMHttpClient wrapped by the inner helper, whose
 * callback only logs success or failure. makePostRequest is a separate route that sends a
 * form-encoded body through the Apache HttpClient and logs the response.
 */
package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.data.Config;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.util.Constants;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** 
 * This class is used to send the activation confirmation record to the activation confirmation server
 * 
 */
public class ActivationConfirmRecord extends SQMHashtable
{
    private static final long serialVersionUID = -8360785657602530695L;
    private static final String TAG = "OM.ActivationRecord";
    // from bundle request
    public static final String BUNDLE_CLASS = "bundleClass";
    /**
     * Each key here is also the element name that getFormattedRecord writes for its value; for
     * example, the value stored under nai ends up in a nai element inside principal and user.
     */
    public static final String NAME         = "name";
    public static final String PLATFORM     = "platform";
    public static final String VERSION      = "version";
    // confirmation request
    public static final String COMMENTS     = "comments";
    public static final String COMPANYID    = "companyId";
    public static final String GUID         = "guid";
    public static final String PIN          = "pin";
    // principal
    public static final String EMAIL        = "email";
    public static final String NAI          = "nai";
    // confirmation request
    public static final String PROFILEID    = "profileId";
    public static final String PROFILEVERSION = "profileVersion";
    public static final String STATUS       = "status";
    
    public static final String LATITUDE     = "lat";
    public static final String LONGITUDE    = "lng";
    
    /**
     * Ways an activation can be carried out; a caller passes one of these to
     * sendActivationConfirmRecord.
     */
    public enum ActivationMethod
    {
        Generic,
        Code,
        Wizard,
        Accuris,
        API
    }

    public ActivationConfirmRecord()
    {
    }
    
    /**
     * Element order is fixed: a bundleRequest block with four fields, then the confirmation fields
     * and a principal block holding email and user/nai. All of these sit as siblings under one
     * activationConfirmation root.
     */
    private String getFormattedRecord()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<bundleRequest>")
                .append(String.format("<bundleClass>%s</bundleClass>", getAttribute(BUNDLE_CLASS)))
                .append(String.format("<name>%s</name>", getAttribute(NAME)))
                .append(String.format("<platform>%s</platform>", getAttribute(PLATFORM)))
                .append(String.format("<version>%s</version>", getAttribute(VERSION)))
                .append("</bundleRequest>");

        sb.append(String.format("<comments>%s</comments>", getAttribute(COMMENTS)))
            .append(String.format("<companyId>%s</companyId>", getAttribute(COMPANYID)))
            .append(String.format("<guid>%s</guid>", getAttribute(GUID)))
            .append(String.format("<pin>%s</pin>", getAttribute(PIN)))
            .append("<principal>")
            .append(String.format("<email>%s</email>", getAttribute(EMAIL)))
            .append("<user>")
            .append(String.format("<nai>%s</nai>", getAttribute(NAI)))
            .append("</user>")
            .append("</principal>")
            .append(String.format("<profileId>%s</profileId>", getAttribute(PROFILEID)))
            .append(String.format("<profileVersion>%s</profileVersion>", getAttribute(PROFILEVERSION)))
            .append(String.format("<status>%s</status>", getAttribute(STATUS)));

        String res = String.format("<activationConfirmation>%s</activationConfirmation>", sb.toString());
        return res;
    }

    /**
     * Sends the body as the single form field activatelog, that is, the text activatelog= followed
     * by post with no further encoding here. Every exception is caught and logged, so the caller
     * learns nothing about success.
     */
    private static void makePostRequest(String url, String post)
    {
        try 
        { 
            // Create a new HttpClient and Post Header
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
            
            // Add your data            
            String p = "activatelog=" + post;
            StringEntity se = new StringEntity(p);
            
            httppost.setEntity(se);
            Log.i(TAG, "post http request");
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            String data = null;
            // With no response entity, data stays null and the log reads received: null.
            if (entity != null) 
                data = EntityUtils.toString(entity);            
            Log.i(TAG, "received: " + data);
        }
        catch (UnsupportedEncodingException e)
        {
            Log.i(TAG, "UnsupportedEncodingException:" + e.getMessage());
        }
        catch (ClientProtocolException e) 
        {
            Log.i(TAG, "ClientProtocolException:" + e.getMessage());
        } 
        catch (IOException e) 
        {
            Log.i(TAG, "IOException:" + e.getMessage());
        }
        catch (Exception e)
        {
            Log.i(TAG, "Exception:" + e.getMessage());
        }        
    }
    
    /**
     * Overriding this makes every value read for the XML pass through StringUtil.XmlEscape, so the
     * raw stored value is escaped before it reaches the markup.
     */
    @Override
    public String getAttribute(String key)
    {
        return StringUtil.XmlEscape(getRawAttribute(key));
    }
    
    /**
     * Passes itself to the OMHttpClient it creates as the HttpCallBack, so httpInterfaceCallback
     * can read that same client's status code when the client reports back.
     */
    private class OMHttpClientHelper implements HttpCallBack
    {
        OMHttpClient mHttpClient = null;
        
        public OMHttpClientHelper(String userAgent)
        {
            mHttpClient = new OMHttpClient(this, userAgent);
        }
        
        public OMHttpClient getHttpClient()
        {
            return mHttpClient;
        }
        
        public void sendHttpRequest(String url, int httpMethod, String postData)
        {
            mHttpClient.sendHttpRequest(url, httpMethod, postData);
        }
        
        public void httpInterfaceCallback(UserRequest request)
        {
            // Only status 200 counts as sent; any other code, including other 2xx codes, is logged
            // as a failure with no retry.
            if (mHttpClient.getStatusCode() == HttpURLConnection.HTTP_OK)
            {                
                Log.i(TAG, "Successfully sent the activation confirm record");
            }
            else
            {                
                Log.e(TAG, "Failed to send activation confirm record");
            }
        }
    }

    public void sendActivationConfirmRecord(Context context, ActivationMethod method)
    {        
        // Formatting and sending run under this object's lock, so two calls on one record do not
        // interleave while reading its attributes.
        synchronized (this)
        {
            Log.i(TAG, "sendHttpRequest with ActivationConfirmRecord");
            // Formatting with %s returns the record string unchanged.
            String postData = String.format("%s", getFormattedRecord());
            
            Config cfg = Config.getInstance(context);
            String url = cfg.getActivationConfirmURL();

            OMHttpClientHelper omHttpClient = new OMHttpClientHelper(Constants.USER_AGENT);
            // The body is raw XML, so the content type is set to text/xml rather than a form
            // encoding.
            omHttpClient.getHttpClient().setContentType("text/xml");
            // 1 selects an HTTP POST
            omHttpClient.sendHttpRequest(url, 1, postData);
        }
    }
}
