/*
 * Sends an email address to one of two API calls, verify or update, and reports each outcome
 * through its own LiveData of Result. Each call builds a JSON body, creates a fresh Job and runs
 * the request on the IO dispatcher with the app's authorized headers. It then switches to the main
 * thread to post loading, success, error or session-expired states. The verify path also notifies
 * an EmailVerifyListener and sets an app-wide flag when the server reports a false status.
 * clearJobs cancels whichever stored job is still active.
 */
package co.quadano.sdk.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.EmailVerifyListener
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

class MoreSettingViewModel : ViewModel(){

    /**
     * These hold the most recent job for each operation; each call replaces the field, so
     * clearJobs reaches only the latest request of each kind.
     */
    private var emailVerifyJob: Job ?= null
    private var emailUpdateJob: Job ?= null

    //Verify Email Id
    val verifyEmailId = MutableLiveData<Result<String>>()
    /**
     * Observers see showLoading and dismissLoading only when isProgressDialogRequired is true, and
     * then one outcome state: success, error or sessionExpired.
     */
    fun verifyEmailId(emailId: String, isProgressDialogRequired: Boolean, callBackListener: EmailVerifyListener){
        val jsonBody = JSONObject()
        jsonBody.put("email", emailId)
        // The body is the JSON text {"email":"<emailId>"}, and JSONObject escapes any quotes
        // inside the address.
        val requestBody: RequestBody = jsonBody.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        emailVerifyJob = Job()
        emailVerifyJob?.let { theJob ->
            CoroutineScope(Dispatchers.IO + theJob).launch {

                try {
                    // LiveData.value may only be set on the main thread, so every post here
                    // switches out of the IO dispatcher first.
                    if (isProgressDialogRequired) withContext(Dispatchers.Main){ verifyEmailId.value = Result.showLoading()}

                    val baseResponse = MyRetrofitBuilder.apiService.verifyEmailId(requestBody, ShareGApplication.shareGAuthorizedHeaders)

                    withContext(Dispatchers.Main){
                        if (isProgressDialogRequired) verifyEmailId.value = Result.dismissLoading()

                        // On a false status, isEmailVerified is set and the listener loads the
                        // email banner before the server message is posted as an error; a null
                        // message becomes an empty string.
                        if (baseResponse.status){
                            verifyEmailId.value = Result.success(baseResponse.message ?: "")
                        }else{
                            ShareGApplication.isEmailVerified = true
                            callBackListener.onLoadEmailBanner()
                            verifyEmailId.value = Result.error(baseResponse.message ?: "")
                        }
                        // Cancelling the finished job leaves it inactive, so a later clearJobs
                        // call skips it.
                        theJob.cancel()
                    }

                }catch (t: Throwable){

                    withContext(Dispatchers.Main){
                        if (isProgressDialogRequired) verifyEmailId.value = Result.dismissLoading()

                        try {
                            if (t is HttpException) {
                                // A 401 or 402 response yields sessionExpired, while a 500 yields
                                // an error carrying the exception message. Any throwable that is
                                // not an HttpException, such as a network failure, is reported as
                                // Constants.NO_INTERNET.
                                if (t.code() == 401 || t.code() == 402) // session expired
                                    verifyEmailId.value = Result.sessionExpired()
                                else
                                    verifyEmailId.value = Result.error(t.message ?: "")
                            }
                            else
                                verifyEmailId.value = Result.error(Constants.NO_INTERNET)
                        }catch (e: Exception){
                            // This is the fallback if building the state from the caught throwable
                            // itself throws.
                            verifyEmailId.value = Result.error(e.message ?: "")
                        }
                    }
                }

            }
        }
    }

    //Update Email Id
    val updateEmail = MutableLiveData<Result<String>>()
    /**
     * This follows the same flow as verifyEmailId but takes no listener and changes no app-wide
     * flag on a false status.
     */
    fun updateEmail(emailId: String, isProgressDialogRequired: Boolean){
        val jsonBody = JSONObject()
        jsonBody.put("email", emailId)
        val requestBody: RequestBody = jsonBody.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        emailUpdateJob = Job()
        emailUpdateJob?.let { theJob ->
            CoroutineScope(Dispatchers.IO + theJob).launch {

                try {
                    if (isProgressDialogRequired) withContext(Dispatchers.Main){ updateEmail.value = Result.showLoading()}

                    val baseResponse = MyRetrofitBuilder.apiService.updateEmailId(requestBody, ShareGApplication.shareGAuthorizedHeaders)

                    withContext(Dispatchers.Main){
                        if (isProgressDialogRequired) updateEmail.value = Result.dismissLoading()

                        if (baseResponse.status)
                            updateEmail.value = Result.success(baseResponse.message ?: "")
                        else
                            updateEmail.value = Result.error(baseResponse.message ?: "")
                        // As in the verify path, the job is cancelled once its result is posted.
                        theJob.cancel()
                    }

                }catch (t: Throwable){

                    withContext(Dispatchers.Main){
                        if (isProgressDialogRequired) updateEmail.value = Result.dismissLoading()

                        try {
                            if (t is HttpException) {
                                if (t.code() == 401 || t.code() == 402) // session expired
                                    updateEmail.value = Result.sessionExpired()
                                else
                                    updateEmail.value = Result.error(t.message ?: "")
                            }
                            else
                                updateEmail.value = Result.error(Constants.NO_INTERNET)
                        }catch (e: Exception){
                            updateEmail.value = Result.error(e.message ?: "")
                        }
                    }
                }

            }
        }
    }

    /**
     * Only jobs still active are cancelled, since finished jobs were already cancelled by their
     * own coroutine. If neither request has started, both fields are null and nothing happens.
     */
    public fun clearJobs(){
        try {
            if (emailVerifyJob != null && emailVerifyJob?.isActive == true)
                emailVerifyJob?.cancel()

            if (emailUpdateJob != null && emailUpdateJob?.isActive == true)
                emailUpdateJob?.cancel()

        }catch (e: Exception){
            // Failures while cancelling are printed and not rethrown.
            e.printStackTrace()
        }

    }
}
