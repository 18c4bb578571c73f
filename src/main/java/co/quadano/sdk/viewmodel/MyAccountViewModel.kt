/*
 * Sends an email-change request to the account API and publishes its loading, success, error or
 * session-expired states through one LiveData that a screen observes. updateEmail builds a JSON
 * body and runs the call on an IO coroutine tied to a fresh Job. It switches to the main thread
 * for every LiveData write. clearJobs cancels that Job, so call it when the screen goes away.
 */
package co.quadano.sdk.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.HttpException

class MyAccountViewModel  : ViewModel(){


    /**
     * This is replaced on every updateEmail call, so clearJobs only reaches the most recent
     * request.
     */
    private var emailUpdateJob: Job? = null
    val updateEmail = MutableLiveData<Result<String>>()


    fun updateEmail(emailId: String, isProgress:Boolean) {
        val jsonObject = JSONObject()
        jsonObject.put("email", emailId)
        // The body is {"email": emailId}, serialized as UTF-8 JSON.
        val body: RequestBody = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        emailUpdateJob = Job()
        emailUpdateJob?.let { job ->
            CoroutineScope(Dispatchers.IO + job).launch {
                try {
                    if(isProgress) {
                        // Setting LiveData.value must happen on the main thread, so each write
                        // switches there from IO.
                        withContext(Dispatchers.Main) {
                            updateEmail.value = Result.showLoading()
                        }
                    }
                    val data = MyRetrofitBuilder.apiService.updateEmailId(body, ShareGApplication.shareGAuthorizedHeaders)
                    withContext(Dispatchers.Main) {
                        if(isProgress) {
                            updateEmail.value = Result.dismissLoading()
                        }
                        // A null server message becomes an empty string, so observers never
                        // receive null text.
                        if (data.status) updateEmail.value = Result.success(
                            data.message ?: ""
                        )
                        else {
                            updateEmail.value = Result.error(data.message ?: "")
                        }
                        // Cancelling here ends the scope created for this single request once its
                        // result is delivered.
                        job.cancel()

                    }

                } catch (e: Throwable) {
                    withContext(Dispatchers.Main) {

                        if(isProgress)
                            updateEmail.value = Result.dismissLoading()
                        try {
                            // HttpException means the server answered with an error code; any
                            // other throwable, such as a network failure, is reported as no
                            // internet.
                            if (e is HttpException) {
                                // Both 401 and 402 count as an expired session; other codes pass
                                // on the exception message.
                                if (e.code() == 401 || e.code() == 402) {
                                    updateEmail.value = Result.sessionExpired()
                                } else
                                    updateEmail.value =
                                        Result.error(
                                            e.message ?: ""
                                        )

                            } else
                                updateEmail.value =
                                    Result.error(Constants.NO_INTERNET)
                        } catch (ex: Exception) {
                            updateEmail.value = Result.error(ex.message ?: "")
                        }
                    }
                }
            }
        }

    }


    fun clearJobs(){
        try {
            if (emailUpdateJob != null)
                if (emailUpdateJob!!.isActive) emailUpdateJob!!.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
