/*
 * Provides a process-wide logger that sends every message to logcat and also appends a timestamped
 * copy to a private file once createInstance has opened it. The public level methods join their
 * arguments and pass them to the synchronized log method, which drops messages below the set level
 * and then writes to both outputs. Calls made before createInstance still reach logcat, but the
 * file write is replaced by a "File handle is null" note.
 */
package co.quadano.sdk.utils

import android.content.Context
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Log {
    private val TAG = this::class.java.simpleName
    const val MEM_LOG_DIR = "LOG"

    private var mCtx: Context? = null

    private const val LOGFILE = "netclient.txt"

    private val mDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US)
    /**
     * Null until openLogFile succeeds; log checks it on every call.
     */
    private var mPW: PrintWriter? = null
    /**
     * Minimum level that log lets through; at the default 0 every defined level passes, since they
     * run from 2 to 7.
     */
    private var mLogLevel = 0

    /**
     * Skips null arguments and follows each remaining one with a space, so ("a", null, 1) becomes
     * "a 1 " with a trailing space.
     */
    private fun getConcatenatedString(msgs: Array<out Any?>): String {
        val builder = StringBuilder()
        for (msg in msgs) {
            msg?.let {
                builder.append(it).append(" ")
            }
        }
        return builder.toString()
    }

    /**
     * Must run before messages can reach the file; calling it again opens a new writer in place of
     * the held one.
     */
    fun createInstance(ctx: Context) {
        mCtx = ctx
        openLogFile(ctx)
    }

    fun getLogFile(ctx: Context) = File(ctx.getDir(MEM_LOG_DIR, Context.MODE_PRIVATE), LOGFILE)

    fun getLogDir(ctx: Context): File = ctx.getDir(MEM_LOG_DIR, Context.MODE_PRIVATE)

    private fun openLogFile(ctx: Context) {
        val logFile = getLogFile(ctx)
        try {
            // Opens in append mode, so the file keeps growing across launches rather than starting
            // empty; on failure mPW keeps its previous value.
            mPW = PrintWriter(FileWriter(logFile, true))
        } catch (e: IOException) {
            android.util.Log.e(TAG, "Error opening log file " + e.message)
        }
    }

    fun setLogLevel(level: Int) {
        mLogLevel = level
        // Logged at INFO after the change, so it only shows when the new level is INFO (4) or
        // lower.
        i(TAG, "setting log level to $mLogLevel")
    }

    fun a(tag: String, vararg mesgs: Any?) {
        log(ASSERT, tag, getConcatenatedString(mesgs))
    }

    @JvmStatic
    fun e(tag: String, vararg mesgs: Any?) {
        log(ERROR, tag, getConcatenatedString(mesgs))
    }

    fun w(tag: String, vararg mesgs: Any?) {
        log(WARN, tag, getConcatenatedString(mesgs))
    }

    fun i(tag: String, vararg mesgs: Any?) {
        log(INFO, tag, getConcatenatedString(mesgs))
    }

    @JvmStatic
    fun d(tag: String, vararg mesgs: Any?) {
        log(DEBUG, tag, getConcatenatedString(mesgs))
    }

    fun v(tag: String, vararg mesgs: Any?) {
        log(VERBOSE, tag, getConcatenatedString(mesgs))
    }

    private fun isLoggable(level: Int): Boolean {
        return level >= mLogLevel
    }

    /**
     * Indexes the lookup string by level: 3 (DEBUG) gives 'd' and 6 (ERROR) gives 'E'; ASSERT (7)
     * and any value outside 2 to 6 give '?'.
     */
    private fun level2Char(level: Int): Char {
        val mLevelLookup = "__vdiwE"
        return if (level in 2..6) {
            mLevelLookup[level]
        } else {
            '?'
        }
    }

    /**
     * Synchronized on the object so lines from different threads do not interleave in the file.
     */
    @Synchronized
    private fun log(level: Int, tag: String, mesg: String?) {
        try {
            if (!isLoggable(level)) {
                return
            }
            val tMsg = if (mesg != null) mesg else ""
            // The level constants match Android's own priority values, which println expects.
            android.util.Log.println(level, tag, "$tMsg")
            val message: String?
            if (null != mPW) {
                val d = Date()
                // File line format: timestamp, then pid/thread id/level char/tag, then the
                // message.
                message = StringBuilder(
                    mDateFormat.format(d)
                ).append(" ").append(android.os.Process.myPid()).append("/")
                    .append(Thread.currentThread().id).append("/")
                    .append(level2Char(level)).append("/").append(tag)
                    .append(" ").append(tMsg).toString()
                mPW!!.println(message)
                // Flushed after every line so the file stays current if the process dies.
                mPW!!.flush()
            } else {
                android.util.Log.println(level, "netclient", "File handle is null")
            }
        } catch (e: Exception) {
            // Any failure while logging goes to logcat only and never reaches the caller.
            android.util.Log.println(
                level, "netclient", StringBuilder(tag).append("(")
                    .append(Thread.currentThread().id).append(") ")
                    .append("log exception ").append(e.message).toString()
            )
        }
    }

    private fun getDefaultExternalFilesDir(context: Context): String? {
        val files = ContextCompat.getExternalFilesDirs(context, null)
        if (files.isNotEmpty()) {
            return files[0].absolutePath
        }
        e(TAG, "Default storage path is null. SDCARD possibly mounted")
        return null
    }

    const val DEBUG = 3
    const val WARN = 5
    const val ERROR = 6
    const val INFO = 4
    const val VERBOSE = 2
    const val ASSERT = 7
}
