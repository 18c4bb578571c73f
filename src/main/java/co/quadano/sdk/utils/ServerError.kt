/*
 * Wraps a failed request's response code and a user-facing message as a throwable. The
 * two-argument constructor takes the message from the body's JSON "message" field. Otherwise
 * getResponseMessage maps the code to fixed text on first read and caches it in
 * responseErrorMessage, which the responseMessage property also reads.
 */
package co.quadano.sdk.utils

import org.json.JSONException
import org.json.JSONObject

class ServerError : Throwable {
    /**
     * The JvmName renames keep the generated accessors from clashing on the JVM with the explicit
     * getResponseCode and getResponseMessage functions.
     */
    @get:JvmName("responseCodeValue") @set:JvmName("responseCodeValue")
    var responseCode = 0

    /** Callers read the code and the message both as properties and through their getters. */
    fun getResponseCode(): Int = responseCode
    val responseMessage: String?
        @JvmName("responseMessageValue") get() = getResponseMessage()
    var responseErrorMessage: String? = null

    constructor(errorCode: Int) {
        responseCode = errorCode
    }

    constructor(errorCode: Int, responseMessage: String) {
        responseCode = errorCode
        try {
            // A body that is not JSON, or that has no "message", leaves responseErrorMessage null,
            // so 404 with body "oops" later reads "Sorry, No data found".
            val jsonObject = JSONObject(responseMessage)
            if (jsonObject.has("message")) responseErrorMessage = jsonObject.getString("message")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getResponseMessage(): String? {
        if (responseErrorMessage != null) return responseErrorMessage
        responseErrorMessage = ""
        responseErrorMessage = when (responseCode) {
            0 -> "Sorry, no Internet connectivity"
            1 -> "Sorry, Request timed out"
            301 -> "Sorry, data you requested has been moved somewhere else"
            304 -> "Sorry, request not completed."
            400 -> "Sorry, Bad request."
            401 -> "Sorry, that was unauthorized"
            204 -> "Sorry, No data found"
            404 -> "Sorry, No data found"
            405 -> "Sorry, Not allowed"
            500 -> "Sorry, Internal server error"
            501 -> "Sorry, could not process that request"
            503 -> "Sorry, service unavailable"
            else -> "Some error occurred."
        }
        return responseErrorMessage
    }
}
