/*
 * Holds one request's URL, context, body, method and progress flag, and builds NetworkTaskAuthAPI
 * from them. It does so either through ViewModelProvider's create or directly through newTask. Its
 * own constructor takes requestMethod before showProgress, while the task receives showProgress
 * first.
 */
package co.quadano.sdk.network

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.squareup.okhttp.RequestBody

internal class NetWorkTaskAuthAPIViewModelFactory(
    private val apiUrl: String,
    private val context: Context?,
    private val mRequestBody: RequestBody?,
    private val requestMethod: Int,
    private val showProgress: Boolean = false
) : ViewModelProvider.NewInstanceFactory() {

    fun newTask(): NetworkTaskAuthAPI =
        NetworkTaskAuthAPI(apiUrl, context, mRequestBody, showProgress, requestMethod)
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not consulted; each call creates a fresh NetworkTaskAuthAPI and casts it
        // to T.
        return NetworkTaskAuthAPI(apiUrl, context, mRequestBody, showProgress, requestMethod) as T
    }
}
