/*
 * Runs one authenticated HTTP request per instance against a fixed backend base URL and reports
 * the outcome to a CallBackListener. A constructor stores the path, body and method, points the
 * shared preferences at the context, ensures a persistent device ID, and fills a header map from
 * stored tokens and the Parse installation. execute() then runs the request through
 * executeAsyncTask, showing progress before the request and hiding it after. The blocking helpers
 * getData, postData, putData and deleteData turn failures into ServerError codes. On a ServerError
 * with code 412, the task posts device info to devices/status, stores the returned tokens,
 * rebuilds the headers and retries the request once.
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
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.Buffer

import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance holds the state for one request; callers build it with one of the secondary
 * constructors, set a listener, then call execute(). The no-arg primary constructor leaves apiUrl
 * empty, so execute() on such an instance finishes with a null result.
 */
class NetworkTaskOpenAPI() : ViewModel(){

    val TAG = javaClass.name
    /**
     * Copied from the Parse installation's deviceToken by getShareGHeaders; it is null until a
     * push token has been stored there.
     */
    private var Device_token: String? = null
    private var jwtToken: String? = ""
    private var parse_auth_token: String? = null
    private var parse_auth_phone: String? = null
    /**
     * Set by getShareGHeaders; when true, execute() refreshes the Firebase token before sending
     * the request.
     */
    private var no_firebase_token: Boolean = false
    private var apiUrl = ""
    val client = ShareGApplication.client
    private var context: Context? = null
    /**
     * Matched against GET, POST, PUT and DELETE (1 to 4); the default -1 matches none, so
     * execute() would finish with Unit.
     */
    var requestMethod: Int = -1
    private var mShowProgress = false
    private var mRequestBody: RequestBody? = null
    /**
     * Stays null when a constructor returns early on a null context, and is filled by
     * getShareGHeaders afterwards.
     */
    private var headers: MutableMap<String, String?>? = null

    /**
     * Blocking GET, so it is only run inside doInBackground on the IO dispatcher. Returns the body
     * on HTTP 200; any other outcome throws a ServerError.
     */
    private fun getData(url: String): String {
        val httpBuilder = HttpUrl.parse(backendUrl(url)).newBuilder()
        val url1: String = httpBuilder.build().toString()
        val requestBuilder = Request.Builder().url(url1)
        if (headers != null) {
            for ((key, value) in headers!!) {
                // OkHttp's addHeader rejects null values, so a missing token is sent as an empty
                // string instead.
                requestBuilder.addHeader(key, value ?: "")
            }
        }
        val request: Request = requestBuilder.build()
        try {
            val response = client.newCall(request).execute()
            if (response.code() == 200) {
                val res = response.body().string()
                response.body().close()
                return res
            } else
                return response.body().string().also {
                    // The error body is read first so that the thrown ServerError carries both the
                    // status code and the server's message.
                    throw ServerError(response.code(), it)
                }
        } catch (e: UnknownHostException) {
            e.printStackTrace()
            // Network failures map to small codes: 0 means the host could not be resolved, 1 a
            // socket timeout, and -1 any other exception.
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
     * Same flow as getData but sends formBody with POST; it is also used directly by the 412
     * recovery to reach devices/status.
     */
    private fun postData(url: String, formBody: RequestBody?): String {
        val requestBuilder = Request.Builder().url(backendUrl(url))
        try {
            if (headers != null) {
                for ((key, value) in headers!!) {
                    requestBuilder.addHeader(key, value ?: "")
                }
            }
            requestBuilder.post(formBody)
            val request: Request = requestBuilder.build()
            val response = client.newCall(request).execute()
            if (response.code() == 200) {
                val res = response.body().string()
                response.body().close()
                return res
            } else
                return response.body().string().also {
                    throw ServerError(response.code(), it)
                }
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
     * DELETE variant; unlike getData and postData it dereferences headers with !!, so it needs an
     * instance whose constructor got a non-null context.
     */
    private fun deleteData(url: String, formBody: RequestBody?): String {
        val requestBuilder = Request.Builder().url(backendUrl(url))
        for ((key, value) in headers!!) {
            requestBuilder.addHeader(key, value ?: "")
        }
        requestBuilder.delete(formBody)
        val request: Request = requestBuilder.build()
        try {
            val response = client.newCall(request).execute()
            if (response.code() == 200) {
                val res = response.body().string()
                response.body().close()
                return res
            } else
                return response.body().string().also {
                    throw ServerError(response.code(), it)
                }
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
     * PUT variant with the same header precondition and error mapping as deleteData.
     */
    private fun putData(url: String, formBody: RequestBody?): String {
        val requestBuilder = Request.Builder().url(backendUrl(url))
        for ((key, value) in headers!!) {
            requestBuilder.addHeader(key, value ?: "")
        }
        requestBuilder.put(formBody)
        val request: Request = requestBuilder.build()
        try {
            val response = client.newCall(request).execute()
            if (response.code() == 200) {
                val res = response.body().string()
                response.body().close()
                return res
            } else
                return response.body().string().also {
                    throw ServerError(response.code(), it)
                }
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
     * Every constructor that gets a non-null context follows the same order: prefs must be set
     * before getUniqueID reads it, and headers must exist before getShareGHeaders ends with
     * headers!!.put.
     */
    constructor(apiUrl: String, context: Context?, mShowProgress: Boolean, requestMethod: Int) : this() {
        // With a null context nothing is stored, so apiUrl stays empty and execute() later
        // delivers no callback.
        if (context == null)
            return
        this.apiUrl = apiUrl
        this.context = context
        this.mShowProgress = mShowProgress
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        this.requestMethod = requestMethod
        getUniqueID()
        try {
            headers = HashMap()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        getShareGHeaders()
    }

    /**
     * For POST or PUT requests that need both a body and the progress dialog.
     */
    constructor(apiUrl: String, context: Context?, mRequestBody: RequestBody?, mShowProgress: Boolean, requestMethod: Int) : this() {
        if (context == null)
            return
        this.apiUrl = apiUrl
        this.context = context
        this.mRequestBody = mRequestBody
        this.mShowProgress = mShowProgress
        this.requestMethod = requestMethod
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        getUniqueID()
        headers = HashMap()
        getShareGHeaders()
    }

    /**
     * Shortcut for a plain GET with no body and no progress dialog.
     */
    constructor(apiUrl: String, context: Context?) : this() {
        if (context == null)
            return
        this.apiUrl = apiUrl
        this.context = context
        this.mShowProgress = false
        this.mRequestBody = null
        this.requestMethod = GET
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        getUniqueID()
        headers = HashMap()
        getShareGHeaders()
    }

    /**
     * Method-only variant; mRequestBody stays null, so a POST or PUT built this way sends no body.
     */
    constructor(apiUrl: String, context: Context?, requestMethod: Int) : this() {
        if (context == null)
            return
        this.context = context
        this.apiUrl = apiUrl
        this.mShowProgress = false
        this.mRequestBody = null
        this.requestMethod = requestMethod
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        getUniqueID()
        headers = HashMap()
        getShareGHeaders()
    }

    constructor(apiUrl: String, context: Context?, mRequestBody: RequestBody?, requestMethod: Int) : this() {
        // Unlike the other constructors, any exception during setup is swallowed here and leaves a
        // partly initialised task.
        try {
            if (context == null)
                return
            this.apiUrl = apiUrl
            this.context = context
            this.mRequestBody = mRequestBody
            this.mShowProgress = false
            this.requestMethod = requestMethod
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
            getUniqueID()
            headers = HashMap()
            getShareGHeaders()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * JVM-visible setter; the property callbackListener below writes the same field.
     */
    fun setCallbackListener(mCallbackListener: CallBackListener?) {
        this.mCallbackListener = mCallbackListener
    }

    /**
     * Builds the JSON body for devices/status. A JSONException leaves the keys put so far in the
     * body, while any other failure, such as a null context, makes the method return null.
     */
    private fun getDeviceInfo(context: Context?): RequestBody? {
        return try {
            val manager = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val carrierName = manager.networkOperatorName
            val body = JSONObject()
            try {
                body.put("carrier", carrierName)
                body.put("model", Build.MODEL)
                body.put("manufacturer", Build.MANUFACTURER)
                body.put("version", Build.VERSION.RELEASE)
                body.put("currentAppVersionUsed", ShareGApplication.appVersion)
                body.put("os", "Android")
                body.put("installationId", ParseInstallation.getCurrentInstallation().installationId)
                body.put("isInAppPurchase", true)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Reads the current Firebase token, persists it in preferences under Device_token, copies it
     * onto the Parse installation, and then rebuilds the headers so the request that follows
     * carries it.
     */
    fun refreshFirebaseToken() {
        try {
            val token = FirebaseInstanceId.getInstance().token
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putString("Device_token", token)
            editor.commit()
            val installation = ParseInstallation.getCurrentInstallation()
            installation.deviceToken = token
            installation.saveInBackground()
            // Also recomputes no_firebase_token; it stays true if Firebase returned no token yet.
            getShareGHeaders()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Reads tokens from preferences and the Parse installation into the header map; calling it
     * again overwrites earlier values, so the 412 recovery uses it to pick up fresh tokens.
     */
    fun getShareGHeaders(): Unit? {
        if (context == null)
            Log.d("CONTEXT", "null")
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        parse_auth_phone = prefs?.getString(Constants.PARSE_AUTH_PHONE, "")
        jwtToken = prefs?.getString("jwt_api_token", "")
        ShareGApplication.userPhNo = parse_auth_phone
        parse_auth_token = prefs?.getString(Constants.PARSE_AUTH_TOKEN, "")
        Device_token = ParseInstallation.getCurrentInstallation().deviceToken
        // A missing push token is only flagged here; the refresh itself happens at the start of
        // the background work.
        no_firebase_token = (Device_token == null)
        headers?.put("device_id", uniqueID)
        headers?.put("x-verify-phonenumber", parse_auth_phone)
        headers?.put("X-Parse-Session-Token", parse_auth_token)
        headers?.put("Device_token", Device_token)
        // Uses !! unlike the lines above, so this call throws if headers was never created.
        headers!!.put("verify_token", jwtToken)
        // Only header names are logged; the values carry session tokens
        Log.d("HeaderValues", headers?.keys.toString())
        return Unit
    }

    /**
     * Must be called after the listener is set, because the result is read from mCallbackListener
     * when the request finishes.
     */
    fun execute() {
        // viewModelScope runs onPreExecute and onPostExecute on the main thread, while
        // doInBackground runs on the IO dispatcher.
        viewModelScope.executeAsyncTask(onPreExecute = {
            if (mShowProgress && context != null) {
                if (Constants.isChines)
                    UserInterface.showProgress("加载...", context)
                else
                    UserInterface.showProgress("Loading...", context)
            }
        },
            doInBackground = {
                if (no_firebase_token) {
                    refreshFirebaseToken()
                }
                println("Background...")
                if (apiUrl.isNotEmpty()) {
                    // doInBackground returns one of four kinds of result: a response String, a
                    // ServerError, Unit when requestMethod matches no constant, or null when
                    // apiUrl is empty.
                    try {
                        if (requestMethod == GET) {
                            return@executeAsyncTask getData("https://api.backend.example/" + apiUrl)
                        }
                        if (requestMethod == POST) {
                            return@executeAsyncTask  postData("https://api.backend.example/" + apiUrl, mRequestBody)
                        }
                        if (requestMethod == PUT) {
                            return@executeAsyncTask putData("https://api.backend.example/" + apiUrl, mRequestBody)
                        }
                        if (requestMethod == DELETE) {
                            return@executeAsyncTask deleteData("https://api.backend.example/" + apiUrl, mRequestBody)
                        }
                    } catch (e: ServerError) {
                        e.printStackTrace()
                        try {
                            // Only code 412 triggers recovery; any other code is returned
                            // unchanged as the result.
                            when (e.responseCode) {
                                // Recovery asks devices/status for new tokens, saves them,
                                // rebuilds the headers and replays the same method once. A
                                // ServerError from the replay becomes the result, while any other
                                // failure falls through to return the original 412 error.
                                412 -> //     DO TOKEN RETRIVAL INSIDE ANDROID
                                {
                                    try {
                                        if (mShowProgress && context != null) {
                                            if (Constants.isChines)
                                                UserInterface.showProgress("加载...", context)
                                            else
                                                UserInterface.showProgress("Reconnecting...", context)
                                        }
                                        val response: String = postData("https://api.backend.example/devices/status", getDeviceInfo(context))
                                        try {
                                            // A parse failure here is swallowed, so the retry
                                            // still runs with whatever tokens the preferences
                                            // already held.
                                            val responseDevice = GsonUtils.getInstance().fromJson(response.toString(), DeviceResponse::class.java)
                                            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            val parseAuthToken = responseDevice.authToken
                                            val phone = responseDevice.registeredNumber
                                            val jwtTokenResponse = responseDevice.jwtToken

                                            editor.putString("phone", phone)
                                            // jwt_api_token is the key getShareGHeaders reads back
                                            // into the verify_token header.
                                            editor.putString("jwt_api_token", jwtTokenResponse)
                                            editor.putString("jwt_auth_token", parseAuthToken)
                                            editor.commit()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        getShareGHeaders()
                                        if (mShowProgress && context != null) {
                                            if (Constants.isChines)
                                                UserInterface.showProgress("加载...", context)
                                            else
                                                UserInterface.showProgress("Loading...", context)
                                        }
                                        if (requestMethod == NetworkTaskOpenAPI.GET) {
                                            return@executeAsyncTask getData("https://api.backend.example/" + apiUrl)
                                        }
                                        if (requestMethod == NetworkTaskOpenAPI.POST) {
                                            return@executeAsyncTask postData("https://api.backend.example/" + apiUrl, mRequestBody)
                                        }
                                        if (requestMethod == NetworkTaskOpenAPI.PUT) {
                                            return@executeAsyncTask putData("https://api.backend.example/" + apiUrl, mRequestBody)
                                        }
                                        if (requestMethod == NetworkTaskOpenAPI.DELETE) {
                                            return@executeAsyncTask deleteData("https://api.backend.example/" + apiUrl, mRequestBody)
                                        }
                                    } catch (e: ServerError) {
                                        e.printStackTrace()
                                        // Ends recovery with the second error, so the listener
                                        // sees the replay's status code, not 412.
                                        return@executeAsyncTask e
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                else ->return@executeAsyncTask e
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Reached when recovery hit a non-ServerError exception or when
                        // requestMethod matched no constant during the retry.
                        return@executeAsyncTask e
                    }
                    // Reached when requestMethod is not 1 to 4; onPostExecute then passes
                    // "kotlin.Unit" as the response string.
                    return@executeAsyncTask Unit
                }
                null
            },
            onPostExecute = { result ->
                if (mShowProgress)
                    UserInterface.hideProgress(context)
                if (context != null) {
                    // Errors and successes use the two callback slots exclusively: callback(null,
                    // error) or callback(text, null). A null result, for example, arrives as
                    // callback(null, null).
                    if (result is ServerError) {
                        if (mCallbackListener != null) {
                            mCallbackListener!!.callback(null, result)
                        }
                    } else {
                        if (mCallbackListener != null) {
                            mCallbackListener!!.callback(result?.toString(), null)
                        }
                    }
                }
            })

    }

    /**
     * State here is shared by every instance, so each constructor replaces prefs for all tasks.
     */
    companion object {
        /**
         * Cached device ID that getUniqueID reloads from preferences on each call.
         */
        private var uniqueID: String? = null
        private var prefs: SharedPreferences? = null

        /**
         * Synchronized so that two tasks built at the same time cannot both see no stored ID and
         * write different UUIDs.
         */
        @Synchronized
        fun getUniqueID(): String? {
            // Throws if no constructor has set prefs yet.
            uniqueID = prefs!!.getString("unique_id", null)
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString()
                val editor: SharedPreferences.Editor = prefs!!.edit()
                editor.putString("unique_id", uniqueID)
                // commit() writes synchronously, so the ID is on disk before it is sent in any
                // header.
                editor.commit()
                // Runs only the first time, when a fresh UUID is created; later calls find the
                // stored ID and skip it.
                addUniqueIDtoParseIntallation()
            }
            // Mirrors the ID to the application object on every call, whether it was loaded or
            // newly created.
            ShareGApplication.uniqueID = uniqueID
            return uniqueID
        }

        /**
         * Requires uniqueID to be non-null and saves the installation asynchronously.
         */
        private fun addUniqueIDtoParseIntallation() {
            val installation: ParseInstallation = ParseInstallation.getCurrentInstallation()
            installation.put("UUID", uniqueID!!)
            installation.saveInBackground()
        }

        /**
         * requestMethod codes checked in order by execute().
         */
        const val GET = 1
        const val POST = 2
        const val PUT = 3
        const val DELETE = 4

    }

    private var mCallbackListener: CallBackListener? = null
    /**
     * The setter gets the JVM name putCallbackListener because setCallbackListener already exists
     * with the same signature.
     */
    var callbackListener: CallBackListener?
        get() = mCallbackListener
        @JvmName("putCallbackListener") set(value) { mCallbackListener = value }

}

/**
 * Copies the body into an okio Buffer and decodes it as UTF-8, whatever charset its media type
 * names.
 */
fun requestBodyToString(requestBody: RequestBody): String? {
    val buffer = Buffer()
    requestBody.writeTo(buffer)
    return buffer.readUtf8()
}

/**
 * Coroutine version of the AsyncTask pattern; it returns the launched Job.
 */
fun <R> CoroutineScope.executeAsyncTask(
    onPreExecute: () -> Unit,
    doInBackground: () -> R,
    onPostExecute: (R) -> Unit
) = launch {
    onPreExecute()
    // Switches to the IO dispatcher so that blocking OkHttp calls stay off the caller's thread.
    val result = withContext(Dispatchers.IO) {
        doInBackground()
    }
    // Runs back on the scope's dispatcher; if the scope is cancelled while doInBackground runs,
    // withContext throws on return and this step is skipped.
    onPostExecute(result)
}
