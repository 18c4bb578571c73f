/*
 * Wraps one authenticated HTTP call to the backend in a ViewModel and reports the outcome to a
 * CallBackListener. A constructor saves the URL suffix, method, optional body and progress flag,
 * loads SharedPreferences into the shared companion field, ensures a persistent unique ID, and
 * fills the header map from stored tokens. execute() picks getData, postData, putData or
 * deleteData from requestMethod. On a ServerError with code 412 it posts device info to get a new
 * token, stores it, and retries the same request once. The listener receives either the response
 * text or a ServerError.
 */
package co.quadano.sdk.network

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.pojo.DeviceResponse
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface

import com.google.firebase.iid.FirebaseInstanceId
import com.parse.ParseInstallation
import com.squareup.okhttp.HttpUrl
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.HashMap
import java.util.UUID

import okio.Buffer

import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance serves a single request, because the URL, body, method and headers are fixed when
 * it is constructed.
 */
class NetworkTaskAuthAPI : ViewModel {
    val TAG: String = javaClass.name
    /**
     * Filled from the "jwt_api_token" preference and sent as the verify_token header; the 412
     * recovery in execute() writes that same preference.
     */
    private var jwtToken: String? = ""
    private var Device_token: String? = null
    private var parse_auth_token: String? = null
    private var parse_auth_phone: String? = null
    private var mobile_auth_token: String? = null
    private var desktop_id: String? = null
    /**
     * Set by shareGHeaders when the Parse installation has no device token; execute() then calls
     * refreshFirebaseToken() before sending the request.
     */
    private var no_firebase_token = false
    private var apiUrl: String = ""
    val client: OkHttpClient = ShareGApplication.getClient()

    private var mCallbackListener: CallBackListener? = null
    /**
     * The setter gets a different JVM name because its default name, setCallbackListener, would
     * collide with the explicit setCallbackListener function below.
     */
    var callbackListener: CallBackListener?
        get() = mCallbackListener
        @JvmName("putCallbackListener") set(value) { mCallbackListener = value }
    /**
     * Must be one of the companion constants GET (1), POST (2), PUT (3) or DELETE (4). The default
     * of -1 matches none of them, so an instance built with the no-argument constructor sends
     * nothing.
     */
    var requestMethod = -1
    private var context: Context? = null
    constructor()
    /**
     * Makes a GET request with no body. If context is null the constructor returns at once, so
     * apiUrl stays empty and execute() never sends a request.
     */
    constructor(apiUrl: String, context: Context?) {
        if (context == null) return
        this.apiUrl = apiUrl
        this.context = context
        this.mShowProgress = false
        mRequestBody = null
        requestMethod = NetworkTaskAuthAPI.GET
        // prefs has to be set first, because uniqueID dereferences it with !! and would throw if
        // it were still null.
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The getter is read only for its side effect: it loads or creates the ID and stores it in
        // storedUniqueID, which shareGHeaders then sends as device_id.
        uniqueID
        // The map must exist before shareGHeaders runs, because that getter writes into it with
        // !!.
        headers = HashMap()
        // Read only for its side effect, which fills headers from the stored preference values.
        shareGHeaders
    }

    constructor(apiUrl: String, context: Context?, requestMethod: Int) {
        if (context == null) return
        this.context = context
        this.apiUrl = apiUrl
        mShowProgress = false
        mRequestBody = null
        this.requestMethod = requestMethod

        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        uniqueID
        headers = HashMap()
        shareGHeaders
    }

    /**
     * Sets the same fields as the other constructors but catches any exception, so a failure
     * part-way leaves the rest of the fields at their defaults.
     */
    constructor(apiUrl: String, context: Context?, mRequestBody: RequestBody?, requestMethod: Int) {
        if (context == null) return
        try {
            this.apiUrl = apiUrl
            this.context = context
            this.mRequestBody = mRequestBody
            mShowProgress = false
            this.requestMethod = requestMethod
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
            uniqueID
            headers = HashMap()
            shareGHeaders
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the other constructors, this one never sets mRequestBody, so a POST or PUT made
     * through it sends the body's default value, null.
     */
    constructor(apiUrl: String, context: Context?, mShowProgress: Boolean, requestMethod: Int) {
        if (context == null) return
        this.context = context
        this.apiUrl = apiUrl
        this.mShowProgress = mShowProgress

        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        this@NetworkTaskAuthAPI.requestMethod = requestMethod
        uniqueID
        try {
            headers = HashMap()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        shareGHeaders
    }

    constructor(apiUrl: String, context: Context?, mRequestBody: RequestBody?, mShowProgress: Boolean, requestMethod: Int) {
        if (context == null) return
        this.apiUrl = apiUrl
        this.context = context
        this.mRequestBody = mRequestBody
        this.mShowProgress = mShowProgress
        this.requestMethod = requestMethod
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        uniqueID
        headers = HashMap()
        shareGHeaders
    }

    private var mShowProgress = false
    private var mRequestBody: RequestBody? = null
    /**
     * Maps header names to values; a null value is sent as an empty string by the request helpers.
     */
    private var headers: MutableMap<String, String?>? = null

    fun setCallbackListener(mCallbackListener: CallBackListener?) {
        this.mCallbackListener = mCallbackListener
    }

    /**
     * All four request helpers follow the same contract. A non-200 status is turned into a
     * ServerError carrying the status code and body text. Network failures map to ServerError
     * codes: 0 for an unknown host, 1 for a timeout, -1 for any other exception.
     */
    @Throws(ServerError::class)
    private fun getData(url: String): String? {
        // The URL is parsed and then rebuilt into a string before it is passed to the builder.
        val httpUrl = HttpUrl.parse(backendUrl(url))
        val request: Request
        val builder = Request.Builder()
            .url(httpUrl.newBuilder().build().toString())
        if (headers != null) {
            for ((key, value1) in headers!!) {
                var value = value1
                // A null value, for example a missing session token, is replaced by "" so every
                // key in the map is still sent.
                if (value == null) value = ""
                builder.addHeader(key, value)
            }
        }
        request = builder.build()
        try {
            val response = client.newCall(request).execute()
            // Only status 200 counts as success. A 201 or 204 response is also treated as an
            // error.
            if (response.code() != 200) {
                throw ServerError(response.code(), (response.body().string()).toString())
            }
            val result = response.body().string()
            response.body().close()
            return result
        } catch (e: UnknownHostException) {
            e.printStackTrace()
            throw ServerError(0)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            throw ServerError(1)
        } catch (e: Exception) {
            e.printStackTrace()
            throw ServerError(-1)
        }
    }

    @Throws(ServerError::class)
    private fun postData(url: String, formBody: RequestBody?): String? {
        val request: Request
        val builder = Request.Builder()
            .url(backendUrl(url))
        try {
            if (headers != null) {
                for ((key, value1) in headers!!) {
                    var value = value1
                    if (value == null) value = ""
                    builder.addHeader(key, value)
                }
            }
            builder.post(formBody)
            request = builder.build()
            val response = client.newCall(request).execute()
            if (response.code() != 200) {
                throw ServerError(response.code(), (response.body().string()).toString())
            }
            val result = response.body().string()
            response.body().close()
            return result
        } catch (e: UnknownHostException) {
            e.printStackTrace()
            throw ServerError(0)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            throw ServerError(1)
        } catch (e: Exception) {
            e.printStackTrace()
            throw ServerError(-1)
        }
    }

    /**
     * Unlike postData, the header loop and the builder steps run outside the try, so anything they
     * throw reaches the caller without being mapped to a ServerError.
     */
    @Throws(ServerError::class)
    private fun deleteData(url: String, formBody: RequestBody?): String? {
        val request: Request
        val builder = Request.Builder()
            .url(backendUrl(url))
        for ((key, value1) in headers!!) {
            var value = value1
            if (value == null) value = ""
            builder.addHeader(key, value)
        }
        builder.delete(formBody)
        request = builder.build()
        try {
            val response = client.newCall(request).execute()
            if (response.code() != 200) {
                throw ServerError(response.code(), (response.body().string()).toString())
            }
            val result = response.body().string()
            response.body().close()
            return result
        } catch (e: UnknownHostException) {
            e.printStackTrace()
            throw ServerError(0)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            throw ServerError(1)
        } catch (e: Exception) {
            e.printStackTrace()
            throw ServerError(-1)
        }
    }

    @Throws(ServerError::class)
    private fun putData(url: String, formBody: RequestBody?): String? {
        val request: Request
        val builder = Request.Builder()
            .url(backendUrl(url))
        for ((key, value1) in headers!!) {
            var value = value1
            if (value == null) value = ""
            builder.addHeader(key, value)
        }
        builder.put(formBody)
        request = builder.build()
        try {
            val response = client.newCall(request).execute()
            if (response.code() != 200) {
                throw ServerError(response.code(), (response.body().string()).toString())
            }
            val result = response.body().string()
            response.body().close()
            return result
        } catch (e: UnknownHostException) {
            e.printStackTrace()
            throw ServerError(0)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            throw ServerError(1)
        } catch (e: Exception) {
            e.printStackTrace()
            throw ServerError(-1)
        }
    }

    /**
     * Builds a JSON body describing the device for the token refresh call in execute(). If the
     * outer step fails, for example on a null context, the result is null rather than a partial
     * body.
     */
    private fun getDeviceInfo(context: Context?): RequestBody? {
        var body: RequestBody? = null
        try {
            val manager = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val carrierName = manager.networkOperatorName

            val jsonObject = JSONObject()
            // A JSONException here is swallowed, so the body still contains any fields that were
            // added before the failure.
            try {
                jsonObject.put("carrier", carrierName)
                jsonObject.put("model", Build.MODEL)
                jsonObject.put("manufacturer", Build.MANUFACTURER)
                jsonObject.put("version", Build.VERSION.RELEASE)
                jsonObject.put("currentAppVersionUsed", ShareGApplication.getAppVersion())
                jsonObject.put("os", "Android")
                jsonObject.put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId())
                jsonObject.put("isInAppPurchase", true)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Sent with the JSON UTF-8 media type, so the server receives it as JSON.
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            body = null
        }
        return body
    }

    /**
     * Reads the current Firebase token, saves it under "Device_token" in preferences and on the
     * Parse installation, and then calls getShareGAuthorizedHeaders. Every failure is logged and
     * swallowed, so the request in execute() still goes ahead.
     */
    fun refreshFirebaseToken() {
        try {
            val token = FirebaseInstanceId.getInstance().token
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putString("Device_token", token)
            // commit() writes synchronously, so the token is on disk before the following calls
            // run.
            editor.commit()
            val currentInstallation = ParseInstallation.getCurrentInstallation()
            currentInstallation.setDeviceToken(token)
            currentInstallation.saveInBackground()
            ShareGApplication.getShareGAuthorizedHeaders()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A property typed Unit that acts as a refresh routine. Each read reloads the tokens and the
     * phone number from preferences, updates the application's phone number, and overwrites the
     * matching header entries.
     */
    val shareGHeaders: Unit
        get() {
            if (context == null) {
                Log.d("CONTEXT", "null")
            }
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
            parse_auth_phone = if (prefs != null) prefs!!.getString(Constants.PARSE_AUTH_PHONE, "") else null
            // If prefs is null this yields null. Requests then send it as an empty verify_token
            // header.
            jwtToken = if (NetworkTaskAuthAPI.prefs != null) NetworkTaskAuthAPI.prefs!!.getString("jwt_api_token", "") else null
            val mobile_auth_token = if (NetworkTaskAuthAPI.prefs != null) NetworkTaskAuthAPI.prefs!!.getString("jwt_auth_token", "") else null
            ShareGApplication.setUserPhNo(parse_auth_phone)
            parse_auth_token = if (NetworkTaskAuthAPI.prefs != null) NetworkTaskAuthAPI.prefs!!.getString(Constants.PARSE_AUTH_TOKEN, "") else null
            Device_token = ParseInstallation.getCurrentInstallation().getDeviceToken()
            // The token comes from the Parse installation, not from preferences. A null value
            // marks this request to refresh the Firebase token first.
            if (Device_token == null) {
                no_firebase_token = true
            } else {
                no_firebase_token = false
            }
            // The first four headers are written only when the map exists, but the last two
            // dereference it with !!. A null map therefore throws at verify_token.
            if (headers != null) {
                headers!!.put("device_id", storedUniqueID)
                headers!!.put("x-verify-phonenumber", parse_auth_phone)
                headers!!.put("X-Parse-Session-Token", parse_auth_token)
                headers!!.put("Device_token", Device_token)
            }
            headers!!.put("verify_token", jwtToken)
            headers!!.put("Authorization", "Bearer " + mobile_auth_token)

            // only the header names are logged, the values hold tokens
            Log.d("HeaderValues", headers?.keys.toString())
        }

    private fun logHeaders() {
        if (headers != null) {
            for ((key, value) in headers!!) {
            }
        }
    }

    /**
     * Runs three blocks through executeAsyncTask. The first optionally shows a progress dialog.
     * The second performs the request and the 412 recovery, and its outcome is a response string
     * or a ServerError. The third hides progress and notifies the listener.
     */
    fun execute() {
        viewModelScope.executeAsyncTask({
            // When Constants.isChines is set the message text is localized; otherwise the English
            // text is shown.
            if (mShowProgress) {
                if (context != null) {
                    if (Constants.isChines) {
                        UserInterface.Companion.showProgress("加载...", context)
                    } else {
                        UserInterface.Companion.showProgress("Loading...", context)
                    }
                }
            }
        },{
            // The refresh updates the stored token and the Parse installation, but this instance's
            // headers map is not rebuilt here.
            if (no_firebase_token) {
                refreshFirebaseToken()
            }
            println("Background...")
            // An empty apiUrl, which is left by any constructor given a null context, skips every
            // request branch.
            if (apiUrl.length > 0) {
                try {
                    // Each branch joins a fixed base prefix with apiUrl. For example,
                    // requestMethod 2 (POST) with apiUrl "users" calls postData on that prefix
                    // followed by "users", sending mRequestBody.
                    if (requestMethod == GET) {
                        return@executeAsyncTask getData("https://api.service.example/"+apiUrl)
                    } else if (requestMethod == POST) {
                        return@executeAsyncTask postData("https://api.service.example/"+apiUrl, mRequestBody)
                    } else if (requestMethod == PUT) {
                        return@executeAsyncTask putData("https://api.service.example/"+apiUrl, mRequestBody)
                    } else if (requestMethod == DELETE) {
                        return@executeAsyncTask deleteData("https://api.service.example/"+apiUrl, mRequestBody)
                    }
                } catch (server_error: ServerError) {
                    server_error.printStackTrace()
                    try {
                        // Only status 412 triggers the token refresh. Any other ServerError falls
                        // through and is returned unchanged.
                        if (server_error.responseCode == 412) {
                            try { // refresh the token, then retry the request
                                if (mShowProgress) {
                                    if (context != null) {
                                        if (Constants.isChines) {
                                            UserInterface.Companion.showProgress("加载...", context)
                                        } else {
                                            UserInterface.Companion.showProgress("Reconnecting...", context)
                                        }
                                    }
                                }

                                // Posts the device description to the devices/status endpoint. If
                                // getDeviceInfo returned null, the post carries no body.
                                val Populate_Stock_Chart = postData("https://api.service.example/devices/status",
                                    getDeviceInfo(context))
                                if (Populate_Stock_Chart != null) {
                                    try {
                                        // Parses the reply as a DeviceResponse. A parse or storage
                                        // failure is logged, and the retry still runs with
                                        // whatever token is already stored.
                                        val getToken = GsonUtils.getInstance().fromJson(Populate_Stock_Chart.toString(), DeviceResponse::class.java)
                                        val Authorization_token = getToken.authToken
                                        val editor = PreferenceManager.getDefaultSharedPreferences(
                                            context
                                        ).edit()
                                        // This key is the one shareGHeaders reads into the
                                        // verify_token header, so later header builds pick up the
                                        // new token.
                                        editor.putString("jwt_api_token", Authorization_token)
                                        editor.commit()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                    try { //update new headers after getting a new token
                                        ShareGApplication.getShareGAuthorizedHeaders()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                    if (mShowProgress) {
                                        if (context != null) {
                                            if (Constants.isChines) {
                                                UserInterface.Companion.showProgress("加载...", context)
                                            } else {
                                                UserInterface.Companion.showProgress("Loading...", context)
                                            }
                                        }
                                    }
                                    // The request is retried once, with the same method, URL and
                                    // body as the first attempt. No further 412 handling follows
                                    // this retry.
                                    if (requestMethod == GET) {
                                        return@executeAsyncTask getData("https://api.service.example/"+apiUrl)
                                    } else if (requestMethod == POST) {
                                        return@executeAsyncTask postData("https://api.service.example/"+apiUrl, mRequestBody)
                                    } else if (requestMethod == PUT) {
                                        return@executeAsyncTask putData("https://api.service.example/"+apiUrl, mRequestBody)
                                    } else if (requestMethod == DELETE) {
                                        return@executeAsyncTask deleteData("https://api.service.example/"+apiUrl, mRequestBody)
                                    }
                                }
                            } catch (server_error1: ServerError) {
                                // When the refresh call or the retry fails, that newer error is
                                // returned in place of the original 412 error.
                                server_error1.printStackTrace()
                                return@executeAsyncTask server_error1
                            }
                        }
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                    // Reached for any error other than 412, or when the 412 recovery ended without
                    // returning, for example when the refresh reply was null.
                    return@executeAsyncTask server_error
                }
            } }, fun(result) {
                Log.d(TAG, "execute: "+result)
                if (mShowProgress) {
                    UserInterface.Companion.hideProgress(context)
                }
                println("Done...")
                // When context is null the listener is never called, even if the request has
                // finished.
                if (context != null) {
                    if (result is ServerError) {
                        // On error the listener receives a null response and the ServerError.
                        if (mCallbackListener != null) mCallbackListener!!.callback(null, result as ServerError?)
                    } else {
                        // On success the listener receives the result's text and no error. A null
                        // result is passed as null.
                        if (mCallbackListener != null) mCallbackListener!!.callback(result?.toString(), null)
                    }
                }
            })
    }

    /**
     * Writes the body into an in-memory okio Buffer and reads it back as UTF-8 text. A body that
     * can be written only once cannot be sent after this call.
     */
    @Throws(IOException::class)
    fun requestBodyToString(requestBody: RequestBody): String {
        val buffer = Buffer()
        requestBody.writeTo(buffer)
        return buffer.readUtf8()
    }

    companion object {
        /**
         * These four values are the only ones the request dispatch in execute() recognises.
         */
        const val GET = 1
        const val POST = 2
        const val PUT = 3
        const val DELETE = 4
        /**
         * Shared by every instance, so the most recently constructed instance decides which
         * preferences are used. Any other instance's constructor must assign it before uniqueID is
         * read.
         */
        private var prefs: SharedPreferences? = null
        private var storedUniqueID: String? = null
        /**
         * Synchronized, so two concurrent first reads cannot each create a different ID.
         */
        @get:Synchronized
        val uniqueID: String?
            get() {
                // Throws if prefs has not been set yet. This is why each constructor assigns prefs
                // before reading uniqueID.
                storedUniqueID = NetworkTaskAuthAPI.prefs!!.getString("unique_id", null)
                if (storedUniqueID == null) {
                    // Created only when no ID is stored. After commit() it persists, so later
                    // instances and later app runs read back the same value.
                    storedUniqueID = UUID.randomUUID().toString()
                    val editor = NetworkTaskAuthAPI.prefs!!.edit()
                    editor.putString("unique_id", storedUniqueID)
                    editor.commit()
                    // The new ID is also copied to the Parse installation, but only at the moment
                    // it is first created.
                    addUniqueIDtoParseIntallation()
                }
                // Runs on every read, so the application always holds the same ID that is stored
                // in preferences.
                ShareGApplication.setUniqueID(storedUniqueID)
                return storedUniqueID
            }

        /**
         * Requires storedUniqueID to be set already. The save runs in the background, so it can
         * finish after uniqueID has returned.
         */
        private fun addUniqueIDtoParseIntallation() {
            val installation = ParseInstallation.getCurrentInstallation()
            installation.put("UUID", storedUniqueID!!)
            installation.saveInBackground()
        }

    }
}
