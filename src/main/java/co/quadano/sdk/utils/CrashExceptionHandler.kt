/*
 * Records uncaught exceptions in a text file under the app's primary external files directory,
 * then passes the crash on to the handler given at construction. uncaughtException gets the
 * directory from getDefaultExternalFilesDir and makes an iPass folder in it. It then appends one
 * block to stacktrace_1.txt: the date, the app version, the process and thread ids, the Build
 * description and the stack trace. Once that file passes 50000 bytes it is renamed to
 * stacktrace_2.txt. A failure while writing is logged and caught, so the default handler still
 * runs.
 */
package co.quadano.sdk.utils

import android.content.Context
import androidx.core.content.ContextCompat
import co.quadano.sdk.ShareGApplication
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date
import kotlin.text.trimIndent

/**
 * mDefaultExceptionHandler receives the crash after logging, so the usual crash handling still
 * follows this one.
 */
class CrashExceptionHandler(private val mContext: Context, private val mDefaultExceptionHandler: Thread.UncaughtExceptionHandler) :
    Thread.UncaughtExceptionHandler {

    companion object {
        private val TAG = CrashExceptionHandler::class.java.simpleName
        private const val STACK_TRACE_FILE_1 = "stacktrace_1.txt"
        private const val STACK_TRACE_FILE_2 = "stacktrace_2.txt"

        /**
         * Prints the full stack trace, with causes, into a StringWriter and returns it as a
         * String.
         */
        private fun getStackTrace(throwable: Throwable): String {
            val result = StringWriter()
            val printWriter = PrintWriter(result)
            throwable.printStackTrace(printWriter)
            val stacktrace = result.toString()
            printWriter.close()
            return stacktrace
        }

        /**
         * Returns the first entry of getExternalFilesDirs, the primary volume's path, or null when
         * the array is empty or the lookup throws.
         */
        private fun getDefaultExternalFilesDir(context: Context): String? {
            try {

                val dirs = ContextCompat.getExternalFilesDirs(context, null)
                if (!(dirs.size > 0)) {
                    Log.e(TAG, "Default storage path is null. SDCARD possibly mounted")
                    return null
                }

                return dirs[0].absolutePath

            } catch (e: Exception) {
                Log.e(TAG, e.message)
            }

            Log.e(TAG, "Default storage path is null. SDCARD possibly mounted")
            return null
        }

        /**
         * Device fields from android.os.Build joined by colons, in the order BOARD:BRAND:DEVICE
         * and so on through USER.
         */
        private val description: String
            get() = String.format(
                "%s:%s:%s:%s:%s:%s:%s:%s:%s:%s:%s",
                android.os.Build.BOARD,
                android.os.Build.BRAND,
                android.os.Build.DEVICE,
                android.os.Build.DISPLAY,
                android.os.Build.HOST,
                android.os.Build.ID,
                android.os.Build.MODEL,
                android.os.Build.PRODUCT,
                android.os.Build.TAGS,
                android.os.Build.TYPE,
                android.os.Build.USER
            )
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            val defaultObbDir = getDefaultExternalFilesDir(mContext)
            // With no usable directory nothing is written, and the crash goes straight to the
            // default handler.
            if (defaultObbDir == null || defaultObbDir.isEmpty()) {
                mDefaultExceptionHandler.uncaughtException(t, e)
                t.threadGroup.destroy()
                return
            }
            val stacktrace = getStackTrace(e)

            val logDir = defaultObbDir + File.separator + "iPass"
            val logDirPath = File(logDir)
            if (!logDirPath.exists()) {
                logDirPath.mkdirs()
            }

            val stackTraceFile = File(logDirPath.absolutePath + File.separator + STACK_TRACE_FILE_1)
            val fileWriter = FileWriter(stackTraceFile, true)
            fileWriter.write(
                """
                    
                    ${Date()}
                    
                    """.trimIndent()
            )
            // The thread id comes from Thread.currentThread(), the thread running this handler,
            // not from t.
            fileWriter.write(
                String.format(
                    "version=%s pid=%d thread=%d\n",
                    ShareGApplication.appVersion,
                    android.os.Process.myPid(),
                    Thread.currentThread().id
                )
            )
            fileWriter.write(
                """
                    
                    $description
                    
                    """.trimIndent()
            )
            fileWriter.write(stacktrace)
            fileWriter.close()
            // Rotate the log once it grows past ~50 KB
            if (stackTraceFile.length() > 50000) {
                // After the rename no stacktrace_1.txt exists, so the next crash's FileWriter
                // starts a new file.
                stackTraceFile.renameTo(File(logDirPath.absolutePath + File.separator + STACK_TRACE_FILE_2))
            }

        } catch (exception: Exception) {
            android.util.Log.e(TAG, exception.message!!)
        }

        // Reached both after a successful write and after a logged failure.
        mDefaultExceptionHandler.uncaughtException(t, e)
        t.threadGroup.destroy()
    }
}
