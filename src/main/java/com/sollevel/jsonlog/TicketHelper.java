/*
 * Builds a JSON ticket request from collected log details, posts it to a ticket server and turns
 * the reply into a TicketResponse. getTicket serializes a JsonLogInfo through
 * generateTicketRequest, which adds a logDump block and an issue block whose content depends on
 * the flow string. An inner OMHttpClientHelper sets up an OMHttpClient with an API key header and
 * JSON content type and sends a POST. It then routes on the status code: bodies for 200, 201, 400,
 * 401 and 404 go to readTicketResponse, and any other code gets a status-only response.
 * LogMetaInfo and ActivationMetaDataInfo convert metadata to and from JSON, while JsonLogInfo and
 * TicketResponse carry the data and print it as key : value lists.
 */
package com.sollevel.jsonlog;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.util.Constants;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketHelper 
{
    /**
     * Log tag shared by the outer class and by OMHttpClientHelper.
     */
    private static final String TAG = "SMC.TicketHelper";
	/**
	 * Header value sent under TICKET_SERVER_API_KEY_FIELD on every ticket request that getTicket
	 * makes.
	 */
	private static final String TICKET_SERVER_API_KEY = "YOUR_TICKET_SERVER_API_KEY";
	private static final String TICKET_SERVER_API_KEY_FIELD = "x-api-key";
    /**
     * Read only by connectionFlow, which needs it for Util.getAppId.
     */
    private Context mContext;

    TicketHelper(Context context)
    {
        mContext = context;
    }

    /**
     * Synchronized, so calls on one TicketHelper run one at a time; each call still builds its own
     * helper and HTTP client. The result comes from OMHttpClientHelper.sendHttpRequest. It is null
     * when readTicketResponse throws a JSONException, for example when a 201 body lacks
     * "ticketId".
     */
    synchronized TicketResponse getTicket(JsonLogInfo info, String url)
    {
        JSONObject data = null;
		// JSON build failures are only logged here; the request is still sent below.
		try 
		{
			data = generateTicketRequest(info);
            Log.i(TAG, "Send data to get ticket id");
        } 
		catch (JSONException e) 
		{
            Log.e(TAG, e.getMessage());
        }

        // A new helper and client for each call, so the headers and flags set below apply to this
        // request only.
        OMHttpClientHelper helper = new OMHttpClientHelper(Constants.USER_AGENT);
		helper.getHttpClient().setHeader(TICKET_SERVER_API_KEY_FIELD, TICKET_SERVER_API_KEY);
		helper.getHttpClient().setContentType("application/json");
		// Stops the client from logging the body, which carries the email and nai fields, and the
		// reply.
		helper.getHttpClient().setLogPostData(false);
		helper.getHttpClient().setLogResponseData(false);
        // readResp true makes the reply be read and parsed.
        return helper.sendHttpRequest(url, UserRequest.HTTP_POST, data.toString(), true);
    }

    /**
     * Parses the reply body into one of three shapes chosen by statusCode. Null data returns null
     * without looking at the code. Any missing key throws JSONException up to sendHttpRequest,
     * which logs it and returns null.
     */
    private TicketResponse readTicketResponse(String data, int statusCode) throws JSONException
    {
        TicketResponse response = null;
        if (data != null)
        {
            // 201 carries the ticket. Upload details sit under fileUpload, the method under
            // fileUpload.config, and the content type under fileUpload.config.headers as
            // "content-type".
            if(statusCode == 201)
            {
                response = new TicketResponse();
                JSONObject tresponseObj = new JSONObject(data);
                String ticketId = tresponseObj.getString("ticketId");
                String createdAt = tresponseObj.getString("createdAt");
                response.ticketId = ticketId;
                response.timestamp = createdAt;

                JSONObject fUploadObj = tresponseObj.getJSONObject("fileUpload");
                String scheme = fUploadObj.getString("scheme");
                String url = fUploadObj.getString("url");
                long maxFileSize = fUploadObj.getLong("maxFileSize");
                long expires = fUploadObj.getLong("expires");

                response.status = statusCode;
                response.scheme = scheme;
                response.logCollectorUrl = url;
                response.fileSize = maxFileSize;
                response.expires = expires;

                JSONObject fconfigObj = fUploadObj.getJSONObject("config");
                String method = fconfigObj.getString("method");

                JSONObject fheadersObj = fconfigObj.getJSONObject("headers");
                String contentType = fheadersObj.getString("content-type");

                response.contentType = contentType;
                response.method = method;
            }
            else if (statusCode == 200) {
                response = new TicketResponse();
                JSONObject tresponseObj = new JSONObject(data);
                long dncs = tresponseObj.getLong("dncs");
                response.dncsValue = dncs;
                response.status = statusCode;
            }
            else
            {
                // The remaining codes (400, 401, 404 from the caller) are read as an error body.
                // The body's own "status" string replaces the HTTP code, so "404" becomes 404.
                response = new TicketResponse();
                JSONObject error = new JSONObject(data);
                String errorCode = error.getString("errorCode");
                String message = error.getString("message");
                String timestamp = error.getString("timestamp");
                String status = error.getString("status");
                response.errorCode = errorCode;
                response.message = message;
                response.timestamp = timestamp;
                response.status = Integer.parseInt(status);
            }
        }
        return response;
    }

    /**
     * Used for status codes that have no parsed body. A 500, for example, yields a response with
     * status 500 and every other field at its default.
     */
    private TicketResponse readErrorResponse(int errorCode)
    {
        TicketResponse response = new TicketResponse();
        response.status = errorCode;
        return response;
    }


    /**
     * Builds the top-level request object. With org.json, put with a null value leaves that key
     * out, so unset JsonLogInfo strings are simply absent. appName is sent as "productName" and
     * logVersion as "version".
     */
    private JSONObject generateTicketRequest(JsonLogInfo info) throws JSONException
    {
        JSONObject ticketRequest = new JSONObject();
        ticketRequest.put("installId", info.installid);
        ticketRequest.put("platform", info.platform);
        ticketRequest.put("clientVersion" ,info.clientVersion);
        ticketRequest.put("productName", info.appName);
        ticketRequest.put("version", info.logVersion);
        ticketRequest.put("companyId", info.companyid);
        ticketRequest.put("profileId", info.profileid);
        ticketRequest.put("dialerId", info.dialerId);
        ticketRequest.put("osVersion", info.osversion);
        ticketRequest.put("timezone", info.timezone);
        ticketRequest.put("nai", info.nai);
        ticketRequest.put("email", info.email);

        // Nested logDump object; its "version" is logDumpVersion, unlike the top-level "version".
        JSONObject logDump = new JSONObject();
        logDump.put("size", info.logSize);
        logDump.put("version", info.logDumpVersion);

        ticketRequest.put("logDump", logDump);
        ticketRequest.put("issue", getIssue(info));
        return ticketRequest;
    }

    /**
     * "flow" is always written. Only "connection" or "activation", matched ignoring case, add a
     * sub-object under the key of the same name. A null, empty or other flow yields an issue with
     * flow alone.
     */
    private JSONObject getIssue(JsonLogInfo info) throws JSONException
    {
        JSONObject issueObj = new JSONObject();
        issueObj.put("flow", info.flow);
        if (!StringUtil.isNullOrEmpty(info.flow))
        {
            if (info.flow.equalsIgnoreCase("connection"))
                issueObj.put("connection", connectionFlow(info));
            else if (info.flow.equalsIgnoreCase("activation"))
                issueObj.put("activation", activationFlow(info.activationMetaInfo));
        }
        return issueObj;
    }
    /**
     * Writes appId from the context plus the transaction and network fields. The metaInfo fields
     * use the same key names as LogMetaInfo.toJson. A connectionStatusCode of 0 counts as unset
     * and is left out, while each per-attempt code is written even when 0. "auth" is added only
     * when at least one attempt exists.
     */
    private JSONObject connectionFlow(JsonLogInfo info) throws JSONException
    {
        JSONObject connectionObj = new JSONObject();
        connectionObj.put("appId", Util.getAppId(mContext));
        connectionObj.put("transactionId", info.transactionid);
        connectionObj.put("ssid", info.ssid);
        connectionObj.put("bssid", info.bssid);
        connectionObj.put("timestamp", info.timestamp);
        if (info.metaInfo != null)
        {
            connectionObj.put("type", info.metaInfo.metaInfoType);
            connectionObj.put("Sessionid", info.metaInfo.baseSessionId);
            if(info.metaInfo.connectionStatusCode != 0)
                connectionObj.put("connectionStatusCode", info.metaInfo.connectionStatusCode);
            connectionObj.put("method", info.metaInfo.authMethod);
            if (info.metaInfo.authInfoList.size() > 0 )
            {
                JSONArray authInfoArr = new JSONArray();
                for(LogMetaInfo.AuthInfo authInfo : info.metaInfo.authInfoList)
                {
                    JSONObject authObj = new JSONObject();
                    authObj.put("method", authInfo.authMethod);
                    authObj.put("connectionStatusCode", authInfo.connectionStatusCode);
                    authObj.put("sessionId", authInfo.sessionId);
                    authInfoArr.put(authObj);
                }
                JSONObject authTypeObj = new JSONObject();
                authTypeObj.put("types", authInfoArr);
                connectionObj.put("auth", authTypeObj);
            }
        }
        return connectionObj;
    }

    /**
     * Re-parses the Gson string into a JSONObject so it can be nested. A null info gives an empty
     * object, so the "activation" key is still present as {}.
     */
    private JSONObject activationFlow(ActivationMetaDataInfo info) throws JSONException
    {
        JSONObject activationObj = new JSONObject();
        if(info != null)
            activationObj = new JSONObject(info.toJsonString());
        return activationObj;
    }


    /**
     * JSON form of connection metadata. toJson and parseJson use the same keys ("type",
     * "Sessionid", "connectionStatusCode", "method", "auth.types"), so
     * parseJson(toJson().toString()) gives back the same field values.
     */
    public static class LogMetaInfo
    {
        private static final String TAG="JsonMetaInfo";

         String metaInfoType;
         String baseSessionId;
         public int connectionStatusCode;
         String authMethod;
         /**
          * Starts as an empty list, so connectionFlow can call size() without a null check.
          */
         List<AuthInfo> authInfoList = new ArrayList<AuthInfo>();

        /**
         * A single authentication attempt: its method, status code and session id.
         */
        static class AuthInfo
        {
            public String authMethod;
            public int connectionStatusCode;
            public String sessionId;
        }

        /**
         * JSON errors are logged and the partly filled object is returned, so the result is never
         * null.
         */
        JSONObject toJson()
        {
            JSONObject metaInfoObject = new JSONObject();
            try {
                metaInfoObject.put("type", metaInfoType);
                metaInfoObject.put("Sessionid", baseSessionId);
                // 0 is treated as not set, which matches connectionFlow's rule.
                if(connectionStatusCode != 0)
                    metaInfoObject.put("connectionStatusCode", connectionStatusCode);
                metaInfoObject.put("method", authMethod);
                JSONObject authInfoObj = new JSONObject();
                JSONArray authInfoArray = new JSONArray();
                for(AuthInfo authInfo: authInfoList) {
                    JSONObject auth = new JSONObject();
                    auth.put("method", authInfo.authMethod);
                    auth.put("connectionStatusCode", authInfo.connectionStatusCode);
                    auth.put("sessionId", authInfo.sessionId);
                    authInfoArray.put(auth);
                }
                // An empty list leaves out both "types" and "auth". authInfoObj holds nothing
                // else, so the second check follows the first.
                if(authInfoArray.length() > 0)
                    authInfoObj.put("types", authInfoArray);
                if(authInfoObj.length() > 0)
                    metaInfoObject.put("auth",authInfoObj);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            return metaInfoObject;
        }

        /**
         * Always returns a LogMetaInfo. On a JSONException, fields read before the failure keep
         * their values and the rest stay at their defaults, because the catch ends the whole loop.
         */
        public static LogMetaInfo parseJson(String json)
        {
            LogMetaInfo logMetaInfo = new LogMetaInfo();
            try
            {
                JSONObject metaInfoObject = new JSONObject(json);
                Iterator<String> keys = metaInfoObject.keys();
                while (keys.hasNext())
                {
                    String key = keys.next();
                    int type;
                    // First maps each key to a number, then assigns by that number. Unknown keys
                    // map to -1, which no case handles, so they are ignored.
                    switch(key) {
                        case "type":
                            type = 0;
                            break;
                        case "Sessionid":
                            type = 1;
                            break;
                        case "connectionStatusCode":
                            type = 2;
                            break;
                        case "method":
                            type = 3;
                            break;
                        case "auth":
                            type = 4;
                            break;
                        default:
                            type = -1;
                            break;
                    }

                    switch(type)
                    {
                        case 0:
                            logMetaInfo.metaInfoType = metaInfoObject.getString(key);
                            break;
                        case 1:
                            logMetaInfo.baseSessionId = metaInfoObject.getString(key);
                            break;
                        case 2:
                            logMetaInfo.connectionStatusCode = metaInfoObject.getInt(key);
                            break;
                        case 3:
                            logMetaInfo.authMethod = metaInfoObject.getString(key);
                            break;
                        case 4: // Per-attempt auth entries under "types"
                            JSONObject jsonObject = metaInfoObject.getJSONObject(key);
                            Iterator<String> iterator = jsonObject.keys();
                            // Only the "types" entry inside "auth" is read; other keys there are
                            // skipped.
                            while(iterator.hasNext()) {
                                String jsonKey = iterator.next();
                                if (!jsonKey.equals("types")) {
                                    continue;
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("types");
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    // Each element needs method, connectionStatusCode and
                                    // sessionId. A missing one throws JSONException, which stops
                                    // parsing of every later key.
                                    JSONObject types = (JSONObject) jsonArray.get(index);
                                    AuthInfo authInfo = new AuthInfo();
                                    authInfo.authMethod = types.getString("method");
                                    authInfo.connectionStatusCode = types.getInt("connectionStatusCode");
                                    authInfo.sessionId = types.getString("sessionId");
                                    logMetaInfo.authInfoList.add(authInfo);
                                }
                            }

                            break;
                    }
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG, e.getMessage());
            }
            return logMetaInfo;
        }

    }

    /**
     * Gson-mapped activation metadata. The SerializedName annotations fix the JSON key names
     * independently of the field names. With Gson's defaults, null fields are left out of
     * toJsonString output.
     */
    public static class ActivationMetaDataInfo implements NonObfuscateable
    {
        @SerializedName("transactionId")
        private String transactionId;
        @SerializedName("timestamp")
        private String timestamp;
        @SerializedName("appId")
        private String appId;
        @SerializedName("activationRequestType")
        private String activationRequestType;
        @SerializedName("jsessionId")
        private String jsessionId;
        @SerializedName("reason")
        private String reason;

        /**
         * Plain value holder: the fields are only set here or by Gson in parseJson.
         */
        ActivationMetaDataInfo(String transactionId, String timestamp, String appId, String activationRequestType ,String jsessionId, String reason)
        {
            this.transactionId = transactionId;
            this.timestamp = timestamp;
            this.appId = appId;
            this.activationRequestType = activationRequestType;
            this.jsessionId = jsessionId;
            this.reason = reason;
        }

        /**
         * A null input returns null; otherwise Gson fills the fields from keys matching the
         * SerializedName values.
         */
        public static ActivationMetaDataInfo parseJson(String json)
        {
            if (json == null)
                return null;
            Gson gs = new Gson();
            ActivationMetaDataInfo activationMetaDataInfo = gs.fromJson(json, ActivationMetaDataInfo.class);
            return activationMetaDataInfo;
        }

        /**
         * Called by activationFlow, which wraps the string back into a JSONObject.
         */
        public String toJsonString()
        {
            Gson gs = new Gson();
            String json = gs.toJson(this);
            return json;
        }
    }



    /**
     * Non-static inner class, so it can call the outer readTicketResponse and readErrorResponse.
     * It registers itself as the client's callback, but the reply is read right after
     * sendHttpRequest returns, not in the callback.
     */
    private class OMHttpClientHelper implements HttpCallBack{

        OMHttpClient mHttpClient = null;
        /**
         * Passed to OMHttpClient.sendHttpRequest as its timeout argument.
         */
        static final int HTTP_TIMEOUT = 20;

        public OMHttpClientHelper(String userAgent)
        {
            mHttpClient = new OMHttpClient(this, userAgent);
        }

        public OMHttpClient getHttpClient()
        {
            return mHttpClient;
        }

        @Override
        public void httpInterfaceCallback(UserRequest userRequest) {
            // Not used.
        }

        /**
         * With readResp false this returns null without reading the status. The client's boolean
         * result is only logged; the status code alone decides what is returned.
         */
        public TicketResponse sendHttpRequest(String url, int method, String postData, boolean readResp) {
            TicketResponse reponse = null;

            boolean result = mHttpClient.sendHttpRequest(url, method,
                    postData, readResp,HTTP_TIMEOUT);

            if(result)
                Log.i("sendHttpRequest return value=", result);

            if(readResp) {

                int statusCode = mHttpClient.getStatusCode();
                // These codes are expected to have a JSON body to parse. Any other code, for
                // example 503, gets a response holding just that status.
                if (statusCode == 200 ||
                        statusCode == 201 ||
                        statusCode == 400 ||
                        statusCode == 401 ||
                        statusCode == 404) {
                    String responseData = mHttpClient.getResponseData();
                    try {
                        reponse = readTicketResponse(responseData,statusCode);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                else
                {
                    reponse = readErrorResponse(statusCode);
                }
            }
            return reponse;
        }
    }

    /**
     * Record for one log upload. It fills the ticket request and tracks upload attempts; the
     * ticket request uses only some of its fields.
     */
    public static class JsonLogInfo implements Comparable<JsonLogInfo>{

        public String transactionid;
        public String issue;
        public String companyid;
        public String profileid;
        public String platform;
        public String installid;
        public String osversion;
        public String appName, clientVersion;
        public String dialerId;
        public String zipfilename;
        public long logSize;
        public String logDumpVersion;
        public String logVersion;
        public String timezone;
        public String nai;
        public String email;
        public String ticketId;
        public String ssid;
        public String bssid;
        public String timestamp;
        public String flow;
        public String connection;
        public String activation;
        /**
         * Upload attempt count, starting at 0; printed as uploadAttempts.
         */
        public int attempts = 0;
        public long uploadTimestamp;
        public String status;
        public int errorType;
        public LogMetaInfo metaInfo;
        public ActivationMetaDataInfo activationMetaInfo;
        /**
         * Used only in toString, when the nai value is passed to the Util helper.
         */
        private Context mContext;

        public JsonLogInfo(Context context)
        {
            mContext = context;
        }

        /**
         * Orders log infos by their timestamp.
         *
         * @param another the object to compare this instance with.
         * @return an integer < 0 if this instance is less than {@code another};
         * a value greater than 0 if this instance is greater than
         * {@code another}; 0 if this instance has the same order as
         * {@code another}.
         */
        @Override
        public int compareTo(JsonLogInfo another) {
            // Compares timestamp strings character by character, so the order follows time only
            // when all timestamps share one fixed-width format.
            return this.timestamp.compareTo(another.timestamp);
        }

        /**
         * Prints flow, then bracketed key : value pairs; null strings show as empty. nai and email
         * go through Util helpers before they are printed. authInfoList shows metaInfo as JSON, or
         * ", " when metaInfo is null.
         */
        @Override
        public String toString() {
            StringBuilder writer = new StringBuilder();
            writer.append(flow).append("[")
                    .append(getPrintableString("transactionId",transactionid)).append(", ")
                    .append(getPrintableString("zipFileName",zipfilename)).append(", ")
                    .append(getPrintableString("ticketId",ticketId)).append(", ")
                    .append(getPrintableString("ssid", ssid)).append(", ")
                    .append(getPrintableString("bssid",bssid)).append(", ")
                    .append(getPrintableString("createdAt",timestamp)).append(", ")
                    .append(getPrintableString("timeZone",timezone)).append(", ")
                    .append(getPrintableString("uploadAttempts",String.valueOf(attempts))).append(", ")
                    .append(getPrintableString("lastUploadAttempt",String.valueOf(uploadTimestamp))).append(", ")
                    .append(getPrintableString("nai",Util.obfuscateUsername(nai,2,false,mContext))).append(", ")
                    .append(getPrintableString("email",Util.getLogFilteredString(email,2))).append(", ")
                    .append(getPrintableString("errorType",String.valueOf(errorType))).append(", ")
                    .append(getPrintableString("authInfoList", metaInfo != null ? metaInfo.toJson().toString() : ", "))
                    .append("]");
            return writer.toString();
        }

        private String getPrintableString(String key, String value)
        {
            // Gives, for example, "ssid : " for a null ssid.
            return String.format("%s : %s", key, StringUtil.null2Empty(value));
        }

    }

    /**
     * Filled by readTicketResponse or readErrorResponse. Which fields are set depends on the
     * status branch; unset numbers stay 0 and unset strings null.
     */
    static class TicketResponse
    {
        public String ticketId;
        public String timestamp;
        public int status;
        public String errorCode;
        public String message;
        /**
         * Set only from a 201 reply, like scheme, fileSize and expires below.
         */
        String logCollectorUrl;
        String scheme;
        long fileSize;
        long expires;
        public String method;
        public String contentType;
        /**
         * Set only from a 200 reply.
         */
        long dncsValue;

        /**
         * Prints every field in a fixed order, with nulls as empty strings and numbers through
         * String.valueOf.
         */
        @Override
        public String toString() {
            StringBuilder writer = new StringBuilder();
            writer.append("Response[")
                    .append(getPrintableString("status",String.valueOf(status))).append(", ")
                    .append(getPrintableString("ticketId",StringUtil.null2Empty(ticketId))).append(", ")
                    .append(getPrintableString("logCollectorUrl",StringUtil.null2Empty(logCollectorUrl))).append(", ")
                    .append(getPrintableString("fileSize",String.valueOf(fileSize))).append(", ")
                    .append(getPrintableString("scheme",StringUtil.null2Empty(scheme))).append(", ")
                    .append(getPrintableString("expires",String.valueOf(expires))).append(", ")
                    .append(getPrintableString("contentType",StringUtil.null2Empty(contentType))).append(", ")
                    .append(getPrintableString("method",StringUtil.null2Empty(method))).append(", ")
                    .append(getPrintableString("timeStamp",StringUtil.null2Empty(timestamp))).append(", ")
                    .append(getPrintableString("errorCode",StringUtil.null2Empty(errorCode))).append(", ")
                    .append(getPrintableString("message",StringUtil.null2Empty(message))).append(", ")
                    .append(getPrintableString("dncs",String.valueOf(dncsValue))).append("]");
            return writer.toString();
        }

        private String getPrintableString(String key, String value)
        {
            return String.format("%s : %s", key, StringUtil.null2Empty(value));
        }
    }
}
