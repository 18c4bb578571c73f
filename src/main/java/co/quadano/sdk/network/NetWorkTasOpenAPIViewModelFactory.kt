/*
 * Holds one request's URL, context, body, method and progress flag, and builds NetworkTaskOpenAPI
 * from them. It does so either through ViewModelProvider's create or directly through newTask. Its
 * own constructor takes requestMethod before showProgress, while the task receives showProgress
 * first.
 */
package co.quadano.sdk.network

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.squareup.okhttp.RequestBody

internal class NetWorkTasOpenAPIViewModelFactory(
    private val apiUrl: String,
    private val context: Context?,
    private val mRequestBody: RequestBody?,
    private val requestMethod: Int,
    private val showProgress: Boolean=false
) : ViewModelProvider.NewInstanceFactory() {

    fun newTask(): NetworkTaskOpenAPI = NetworkTaskOpenAPI(apiUrl, context, mRequestBody, showProgress, requestMethod)
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not consulted; every call returns a new NetworkTaskOpenAPI cast to T.
        return NetworkTaskOpenAPI(apiUrl, context, mRequestBody, showProgress, requestMethod) as T
    }
}
