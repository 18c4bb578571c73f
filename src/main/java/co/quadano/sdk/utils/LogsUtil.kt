/*
 * Gathers diagnostic data and writes it as text reports into a "melreren" folder under the primary
 * external files directory. writeToErrorFile combines device status from the deviceStatus classes,
 * a caller-supplied stack trace and this process's logcat lines into one report. writeToEventFile
 * appends an analytics event and its properties to a separate file. Both resolve the folder
 * through getDefaultExternalFilesDir, return quietly when it is unavailable and catch every
 * exception, logging it through Log.
 */
package co.quadano.sdk.utils

import android.content.Context
import androidx.core.content.ContextCompat
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.deviceStatus.App
import co.quadano.sdk.deviceStatus.Battery
import co.quadano.sdk.deviceStatus.Device
import co.quadano.sdk.deviceStatus.Memory
import co.quadano.sdk.deviceStatus.Network
import com.segment.analytics.Properties
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * Writes diagnostic text files under the app's primary external files directory, in a "melreren"
 * subfolder.
 */
object LogsUtil {

    /**
     * Matched as plain text against each logcat line, so any line containing these digits is kept.
     */
    private val processId = android.os.Process.myPid().toString()
    private const val STACK_TRACE_FILE_1 = "melreren_error.txt"
    private const val STACK_TRACE_FILE_2 = "melreren_system.txt"
    private const val STACK_TRACE_FILE_3 = "melreren_event.txt"

    /**
     * Returns whatever lines were read before an IOException, or an empty builder if logcat could
     * not start. readLine strips line endings and nothing is added back, so kept lines run
     * together.
     */
    fun readLogs(): StringBuilder {
        val builder = StringBuilder()
        try {
            // Dump logcat and keep only the lines of this process
            val cmd = arrayOf("logcat", "-d", "threadtime")
            val process = Runtime.getRuntime().exec(cmd)
            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))

            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                if (line!!.contains(processId)) {
                    builder.append(line)
                }
            }
        } catch (e: IOException) {
        }
        return builder
    }

    /**
     * A null context makes the !! throw; the exception is caught and the method falls through to
     * the same null return as an empty result. The first entry is the primary external storage
     * location.
     */
    fun getDefaultExternalFilesDir(context: Context?): String? {
        try {
            val files = ContextCompat.getExternalFilesDirs(context!!, null)
            if (files.isNotEmpty()) {
                return files[0].absolutePath
            }
        } catch (e: Exception) {
            Log.e("error_log", e.message)
        }
        Log.e("error_log", "Default storage path is null. SDCARD possibly mounted")
        return null
    }

    /**
     * FileWriter without append replaces the file's content on each call, so only the latest
     * report is kept.
     */
    fun writeToErrorFile(currentStacktrace: String, context: Context?) {
        try {
            val isDirPath = getDefaultExternalFilesDir(context)
            if (isDirPath.isNullOrEmpty()) return
            val errorDir = File("$isDirPath${File.separator}melreren")

            if (!errorDir.exists()) {
                errorDir.mkdirs()
            }

            val currentErrorFile = File("${errorDir.absolutePath}${File.separator}$STACK_TRACE_FILE_1")

            // With a null context there is no App, and its section prints as the text "null"; a
            // null toJSON result from any other source prints the same way.
            val application = context?.let { App(it) }
            val battery = Battery(context)
            val device = Device(context)
            val memory = Memory(context)
            val network = Network(context)

            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            val content = "********** ${sdf.format(Date())} **********\n\nSystem Status:\n\n" +
                    "${application?.toJSON()?.let { jsonToReadable("Application Information", it) }}\n\n" +
                    "${battery.toJSON()?.let { jsonToReadable("Battery Information", it) }}\n\n" +
                    "${device.toJSON()?.let { jsonToReadable("Device Information", it) }}\n\n" +
                    "${memory.toJSON()?.let { jsonToReadable("Memory Information", it) }}\n\n" +
                    "${network.toJSON()?.let { jsonToReadable("Network Information", it) }}\n\n" +
                    "Error Log\n\n${currentStacktrace}" +
                    "\n\nConsole_log\n\n${readLogs()}"

            val fw = FileWriter(currentErrorFile)
            fw.append(content)
            fw.flush()
            fw.close()

        } catch (e: Exception) {
            Log.e("ExceptionHandler", e.message)
        }
    }

    /**
     * Puts a title line first, then each key on its own line. For example, {"level":80} titled
     * "Battery Information" gives "----- Battery Information ----", a blank line, then "level -- :
     * 80".
     */
    private fun jsonToReadable(title: String, props: JSONObject): String {
        val keys: Iterator<String> = props.keys()
        var content = "----- $title ----\n"

        while (keys.hasNext()) {
            val key = keys.next()
            try {
                content += "\n$key -- : ${props[key]}"
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return content
    }

    /**
     * Unlike writeToErrorFile this appends, so events build up in the file; the context comes from
     * ShareGApplication rather than from the caller.
     */
    @JvmStatic
    fun writeToEventFile(eventName: String, prop: Properties) {
        try {
            val isDirPath = getDefaultExternalFilesDir(ShareGApplication.context)
            if (isDirPath.isNullOrEmpty()) return
            val errorDir = File("$isDirPath${File.separator}melreren")

            if (!errorDir.exists()) {
                errorDir.mkdirs()
            }

            val currentErrorFile = File("${errorDir.absolutePath}${File.separator}$STACK_TRACE_FILE_3")

            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            val content = "********** ${sdf.format(Date())} **********\n\n" + propertyToReadable(eventName, prop) + "\n\n"
            val fos = FileOutputStream(currentErrorFile, true)
            val ow = OutputStreamWriter(fos)
            ow.append(content)
            // Closing the writer flushes its buffered text into fos before fos itself closes.
            ow.close()
            fos.close()

        } catch (e: Exception) {
            Log.e("ExceptionHandler", e.message)
        }
    }

    /**
     * Returns the event's header line followed by the properties' string form, with the raw
     * string's common indentation removed.
     */
    private fun propertyToReadable(eventName: String, props: Properties): String {
        val content = "----- $eventName ----\n"
        return """
            $content
            $props
            """.trimIndent()
    }
}
