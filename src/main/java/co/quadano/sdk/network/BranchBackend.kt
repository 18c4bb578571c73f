package co.quadano.sdk.network

import io.branch.referral.BranchError
import io.branch.referral.network.BranchRemoteInterface
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

/**
 * Branch's requests sent to the backend's host (melreren.backend.url): Branch's own connection takes
 * only https, and a custom API URL only over https.
 */
internal class BranchBackend : BranchRemoteInterface() {
    private val client = OkHttpClient()

    companion object {
        /** The Branch key the backend stand-in serves. */
        const val KEY = "key_live_melrerenstandin"
    }

    override fun doRestfulGet(url: String): BranchResponse = send(Request.Builder().url(backendUrl(url)).build())

    override fun doRestfulPost(url: String, payload: JSONObject): BranchResponse = send(
        Request.Builder().url(backendUrl(url))
            .post(payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())).build()
    )

    private fun send(request: Request): BranchResponse = try {
        client.newCall(request).execute().use { BranchResponse(it.body?.string(), it.code) }
    } catch (e: IOException) {
        throw BranchRemoteException(BranchError.ERR_BRANCH_NO_CONNECTIVITY)
    }
}
