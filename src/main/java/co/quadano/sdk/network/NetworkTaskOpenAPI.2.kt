package co.quadano.sdk.network

import com.squareup.okhttp.RequestBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.Buffer

fun requestBodyToString(requestBody: RequestBody): String? {
    val buffer = Buffer()
    // Writing drains the body into a local buffer, so a one-shot body cannot be reused afterwards.
    requestBody.writeTo(buffer)
    return buffer.readUtf8()
}

/**
 * Runs onPreExecute and onPostExecute on the scope's dispatcher and only the background block on
 * Dispatchers.IO; cancelling the returned Job skips onPostExecute.
 */
fun <R> CoroutineScope.executeAsyncTask(
    onPreExecute: () -> Unit,
    doInBackground: () -> R,
    onPostExecute: (R) -> Unit
) = launch {
    onPreExecute()
    val result = withContext(Dispatchers.IO) {
        doInBackground()
    }
    onPostExecute(result)
}
