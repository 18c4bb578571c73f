/*
 * Runs the support screen: a fragment where the user describes an issue, picks up to five photos
 * or videos, and sends them through a mail app with device details and a zip of three melreren log
 * files. Tapping send calls sendLog, which gathers telephony, network and package data, zips the
 * logs via zip, checks the total attachment size, records an analytics event and opens a mail
 * chooser. Attaching goes through onPickPhoto, which may first show a storage permission dialog
 * that cameraDialogInvalidate keeps in step with the grant state. onActivityResult handles the
 * picker result (1059) and the mail result (125), updating photoPaths, photoFiles and the adapter.
 */
package co.quadano.sdk.ui.fragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.preference.PreferenceManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.SupportAttachmentAdapter
import co.quadano.sdk.utils.AttachmentDeleteListener
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller
import co.quadano.sdk.utils.LogsUtil
import co.quadano.sdk.utils.UserInterface.Companion.addSegmentScreenProperties
import co.quadano.sdk.utils.UserInterface.Companion.dismissSnack
import co.quadano.sdk.utils.UserInterface.Companion.hideKeyboard
import co.quadano.sdk.utils.UserInterface.Companion.hideProgress
import co.quadano.sdk.utils.UserInterface.Companion.showFailedToast
import co.quadano.sdk.utils.UserInterface.Companion.showOKAlert
import co.quadano.sdk.utils.UserInterface.Companion.showProgress

import com.segment.analytics.Properties

import droidninja.filepicker.FilePickerBuilder

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Callers reach the screen only through home, because the fragment class is nested inside a
 * private class and cannot be named from outside.
 */
object Support {
    /**
     * Each read of home builds a new fragment, so the name Singleton does not mean one shared
     * instance. Attachments and form state belong to each instance separately.
     */
    @JvmStatic
    val home: Fragment
        get() = Singleton.mInstance()

    private class Singleton {
        // The fragment itself. Its view fields are set in onCreateView and showCameraAccessDialog,
        // so any method that touches those views depends on that setup having run first.
        class mInstance : Fragment() {

            /**
             * Set by sendLog just before the version getter reads it, and null until the first
             * send.
             */
            private var pinfo: PackageInfo? = null
            var preferences: SharedPreferences? = null
            var phoneNo: String? = null
            var sendButt: Button? = null
            var fragment: mInstance? = null
            var attachLay: LinearLayout? = null
            var leaveComment: EditText? = null
            /**
             * Flips to true on the first edit of the comment field. This file never sets it back
             * to false.
             */
            var startType: Boolean = false
            /**
             * Absolute path of the most recent zip built by sendLog, kept on the instance after
             * each send.
             */
            var appZipPath : String?=null
            /**
             * Caps both the picker's selection count and the check in onPickPhoto that blocks a
             * new pick.
             */
            private val MAX_ATTACHMENT_COUNT = 5
            var supportAttachmentAdapter: SupportAttachmentAdapter? = null
            /**
             * Paths returned by the picker. They are passed back as preselected files on the next
             * pick, and their count decides whether another pick is allowed.
             */
            private var photoPaths: ArrayList<String> = ArrayList()
            /**
             * The regular files that exist among photoPaths. This is the list handed to the
             * adapter, and each picker result replaces it as a whole.
             */
            private var photoFiles: ArrayList<File> = ArrayList()
            var attachmentList: RecyclerView? = null
            var proTipMsg: TextView? = null
            var addNewDevice: Button? = null
            var cameraHeader: TextView? = null
            var cameraMsg: TextView? = null
            var cameraImg: ImageView? = null
            var cameraPermissionDialog: Dialog? = null
            var cameraLay: LinearLayout? = null

            companion object {

                /**
                 * Request code for the storage permission prompt. onRequestPermissionsResult
                 * matches it.
                 */
                var PERMISSION_STRORAGE = 17

                /**
                 * Storage read and write are requested together, and hasPermissions needs both of
                 * them before it counts as granted.
                 */
                var PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                /**
                 * Only decides whether the picker offers the camera. This file never requests it.
                 */
                var CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
                /**
                 * Log file names inside the melreren folder. sendLog also spells out the same
                 * three names when it builds the zip list.
                 */
                private val STACK_TRACE_FILE_1 = "melreren_error.txt"
                private val STACK_TRACE_FILE_2 = "melreren_system.txt"
                private val STACK_TRACE_FILE_3 = "melreren_event.txt"
                /**
                 * Byte size of the read buffer and of the buffered input stream used by zip.
                 */
                private val BUFFER = 4096
                /**
                 * Returns the absolute path of the first app-specific external files directory, or
                 * null. A null context fails the !! and lands in the catch, as does a null first
                 * entry from getExternalFilesDirs. In both cases the method logs and returns null,
                 * which sendLog treats as "Log Extraction Failed".
                 */
                fun getDefaultExternalFilesDir(context: Context?): String? {
                    var defaultFilesPath: String? = null
                    try {
                        val listOfDirs = ContextCompat.getExternalFilesDirs(context!!, null)

                        if (listOfDirs.isNotEmpty()) {
                            // Index 0 is the primary external storage. Secondary volumes such as
                            // removable cards come later in the array.
                            defaultFilesPath = listOfDirs.get(0).absolutePath
                            if (defaultFilesPath != null) {
                                return defaultFilesPath
                            }
                        }
                    } catch (e: Exception) {
                        co.quadano.sdk.utils.Log.e("error_log", e.message )
                    }
                    co.quadano.sdk.utils.Log.e("error_log", "Default storage path is null. SDCARD possibly mounted")
                    return defaultFilesPath
                }

                // Permissions are only checked at runtime on Android 6.0+ and with a context
                fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
                    // With an empty permission list the loop does nothing and the result is true.
                    // A single missing permission is enough to return false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
                        for (permission in permissions) {
                            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                                return false
                            }
                        }
                    }
                    return true
                }


                /**
                 * Request code for the file picker. onActivityResult matches the same value,
                 * written there as the literal 1059.
                 */
                var FILE_REQUEST_CODE = 1059
            }

            /**
             * Removes an attachment only when the file at that position in photoFiles has the same
             * name as the one reported, which guards against a stale position. It then removes the
             * entry from photoPaths and from the adapter. A position past the end throws, and the
             * catch only prints the error, leaving the lists unchanged.
             */
            var attachmentDeleteListener: AttachmentDeleteListener = object : AttachmentDeleteListener {
                override fun onDeleteAttachment(position: Int, file: File?) {
                    try {
                        if (photoFiles[position].name == file?.name) {
                            photoPaths.removeAt(position)
                            supportAttachmentAdapter?.removeItem(position)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            /**
             * Inflates the form, wires every listener and builds the attachment adapter over the
             * current photoFiles list. The back, send and attach actions all use views found here,
             * so this must run before any of them can fire.
             */
            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

                // Inflating with a null parent means the layout params on the root of support_home
                // are not resolved against the container.
                val mainView = inflater.inflate(R.layout.support_home, null)
                sendButt = mainView.findViewById(R.id.b_send_mail)
                attachLay = mainView.findViewById(R.id.attach_lay)
                leaveComment = mainView.findViewById(R.id.et_leave_comment)
                attachmentList = mainView.findViewById(R.id.attachment_list)
                val back = mainView.findViewById<ImageView>(R.id.iv_back)
                proTipMsg = mainView.findViewById<TextView>(R.id.pro_tip_msg)
                // FROM_HTML_MODE_LEGACY renders the <b> tag as bold text. The quoted file name
                // matches the zip that sendLog attaches.
                proTipMsg?.text = HtmlCompat.fromHtml("<b>Pro tip:</b> Please ensure \"GIANT_protocol_logs.zip\" is attached to the email. You may need to grant permission to upload this file.", HtmlCompat.FROM_HTML_MODE_LEGACY)


                leaveComment?.setText("")
                fragment = this

                leaveComment?.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                        if (!startType) {
                            startType = true
                        }
                    }

                    override fun afterTextChanged(editable: Editable) {

                    }

                    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

                    }
                })

                // Reads the phone number saved under Constants.PARSE_AUTH_PHONE, or an empty
                // string when it is absent. sendLog puts it in the subject and the debug info.
                preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                phoneNo = preferences?.getString(Constants.PARSE_AUTH_PHONE, "")
                // Hides the keyboard first. It then passes the tap to the activity's back handling
                // only while the fragment is attached, because requireActivity would throw
                // otherwise.
                back.setOnClickListener {
                    hideKeyboard(activity, it)
                    if (activity != null) {
                        requireActivity().onBackPressed()
                    }

                }

                sendButt?.setOnClickListener { view ->
                    hideKeyboard(activity, view)
                    // The predicate trims spaces and every control character. A comment made only
                    // of blank lines therefore counts as empty and shows the field error instead
                    // of sending.
                    val textBody = leaveComment?.text.toString().trim { it <= ' ' }
                    if (textBody.isNotEmpty()) {
                        sendLog(textBody, activity)
                    } else {
                        leaveComment?.error = "Please enter your specific issue."
                        leaveComment?.requestFocus()
                    }
                }

                mainView.setOnClickListener { view -> hideKeyboard(activity, view) }


                // Tapping the attach row starts the pick flow, which may show the storage dialog
                // first.
                attachLay?.setOnClickListener {
                    onPickPhoto()
                }
                attachmentList = mainView.findViewById(R.id.attachment_list)
                attachmentList?.setHasFixedSize(true)
                // The adapter receives the photoFiles list that exists at this point. Later picker
                // results reassign photoFiles and pass the new list in through addAllItems.
                supportAttachmentAdapter = SupportAttachmentAdapter(requireActivity(), photoFiles, attachmentDeleteListener)
                attachmentList?.layoutManager = LinearLayoutManagerWithSmoothScroller(activity)
                attachmentList?.adapter = supportAttachmentAdapter

                return mainView
            }


            /**
             * Has three outcomes. Without storage permission it opens the permission dialog. With
             * five or more paths already picked it shows a toast. Otherwise it opens the picker
             * with the current paths preselected. Example: with 5 paths held, 5 >= 5 blocks the
             * pick, so the user must delete one first.
             */
            fun onPickPhoto() {
                if (!hasPermissions(activity, *PERMISSIONS)) {
                    showCameraAccessDialog()
                } else {
                    if (photoPaths.size >= MAX_ATTACHMENT_COUNT) {
                        Toast.makeText(activity, "Cannot select more than " + MAX_ATTACHMENT_COUNT + " items",
                            Toast.LENGTH_SHORT).show()
                    } else {
                        // The camera option appears only when CAMERA is already granted. The
                        // picker's result comes back through request code 1059.
                        val cameraPermission = hasPermissions(activity, *CAMERA_PERMISSIONS)
                        FilePickerBuilder.getInstance()
                            .setMaxCount(MAX_ATTACHMENT_COUNT)
                            .setSelectedFiles(photoPaths)
                            .enableCameraSupport(cameraPermission)
                            .enableVideoPicker(true)
                            .pickPhoto(this, FILE_REQUEST_CODE)
                    }
                }
            }

            /**
             * Builds and launches the support mail. The order matters: it reads telephony and
             * package data, assembles the body text, zips the logs, checks the total size, and
             * only then starts the chooser with request code 125. The progress indicator shown at
             * the start is hidden on every exit that shows a toast or opens the chooser.
             */
            fun sendLog(comment: String, context: Context?){
                try {
                    showProgress("File Creating...", activity)
                    val telephonyManager = requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val carrier = telephonyManager.networkOperatorName
                    val phonetype = telephonyManager.phoneType // gsm,cdma or none

                    // Stays at this default unless READ_PHONE_STATE is granted, because reading
                    // networkType without that permission can throw a SecurityException on newer
                    // Android versions. getNetworkType turns whichever value results into a label.
                    var networktype = 15;
                    if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        networktype = telephonyManager.networkType
                    }
                    val mcc_mnc = telephonyManager.networkOperator

                    var mcc = 0
                    var mnc = 0
                    // networkOperator holds the MCC in its first three digits and the MNC after
                    // them. Example: "310260" gives mcc 310 and mnc 260, shown as "SIM MCC-MNC:
                    // 310-260". An empty string keeps both values at 0.
                    if (mcc_mnc != null && mcc_mnc.length > 2) {
                        mcc = Integer.parseInt(mcc_mnc.substring(0, 3))
                        mnc = Integer.parseInt(mcc_mnc.substring(3))
                    }

                    try {
                        // Loaded here because the version getter below dereferences pinfo. A
                        // missing package only prints the error.
                        pinfo = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }

                    val cm = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNetwork = cm.activeNetworkInfo
                    val connection = activeNetwork?.typeName

                    // Each value is a "Label: value" line, and supportInfo below joins them with
                    // newlines. An empty phoneNo leaves just "Debug info: ".
                    val debugInfo = "Debug info: " + phoneNo
                    val versionInfo = "Version: " + version
                    val carrierInfo = "Carrier: $carrier"
                    val manufacturer = "Manufacturer: " + Build.MANUFACTURER
                    val model_no = "Model: " + Build.MODEL
                    val op_sys = "OS: " + Build.VERSION.RELEASE
                    val networkInfo = "Network Type: " + getNetworkType(networktype)
                    val phoneInfo = "Phone Type: " + getPhoneType(phonetype)
                    val mcc_mnc_combine = "SIM MCC-MNC: $mcc-$mnc"
                    val localCountry = "LC: " + requireActivity().resources.configuration.locale.country

                    val df = DecimalFormat("0.00")
                    df.roundingMode = RoundingMode.UP

                    // String concatenation turns the result into "true" or "false".
                    val dataRoaming = "Data roaming: " + isDataRoamingEnabled(requireActivity().applicationContext)
                    val connectionTypes = "Connection: $connection"

                    // The prompt text comes first, then the --Support Info-- block, then the
                    // connection line and the fixed OS type. BODY later places the user's comment
                    // above all of this, separated by three line breaks.
                    var supportInfo = "Please provide the following details to help us investigate:\n" +
                        "* Detailed description (please include steps to reproduce the issue):\n" +
                        "* Please attach any screenshots or screen recordings along with the email."
                    supportInfo += "\n\n--Support Info-- \n\n" + debugInfo + "\n" + versionInfo + "\n" + carrierInfo + "\n" + manufacturer + "\n" + model_no + "\n" + op_sys + "\n" + networkInfo + "\n" + phoneInfo + "\n" + localCountry + "\n" + mcc_mnc_combine + "\n" + dataRoaming
                    supportInfo += "\n" + connectionTypes + "\n" + "OS type: " + "Android"

                    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

                    // A one-element array, because EXTRA_EMAIL expects an array of addresses.
                    val TO = arrayOf(ShareGApplication.getSupportEmailId(activity))

                    val SUBJECT = "Support request from $phoneNo"

                var BODY = comment
                    BODY = BODY + "\n\n\n" + supportInfo
                    // ACTION_SEND_MULTIPLE is used because EXTRA_STREAM later carries a list: the
                    // zip plus any picked files.
                    val mailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                    mailIntent.type = "text/plain"
                    mailIntent.putExtra(Intent.EXTRA_EMAIL, TO)
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT)

                        // Lets the receiving mail app read the content URIs placed in
                        // EXTRA_STREAM.
                        mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)


                    try {
                        // A null or empty path goes straight to the else branch, which shows the
                        // "Log Extraction Failed" toast.
                        val storageDir = getDefaultExternalFilesDir(context)
                        var paths: ArrayList<Uri>
                        var length:Long=0
                            if (storageDir != null && storageDir.isNotEmpty()) {
                                var file = File(storageDir, "melreren")

                                // Creates the melreren folder on first use. If the log files are
                                // still absent, zip skips each missing one.
                                if (!file.exists()) {
                                    file.mkdirs()
                                }

                                // When the error log does not exist yet, a "No Error" entry is
                                // written through LogsUtil before the zip is built.
                                if (!File(file.absolutePath, STACK_TRACE_FILE_1).exists()) {
                                    LogsUtil.writeToErrorFile("No Error", activity)
                                }

                                val file1 = File(file.absolutePath, "melreren_error.txt")
                                val file2 = File(file.absolutePath, "melreren_system.txt")
                                val file3 = File(file.absolutePath, "melreren_event.txt")

                                // The order here is the order of entries in the zip: error,
                                // system, event.
                                val files = ArrayList<String>()

                                files.add(file1.absolutePath)
                                files.add(file2.absolutePath)
                                files.add(file3.absolutePath)

                                // The zip is written next to the "melreren" folder, not inside it,
                                // and it overwrites any earlier zip of the same name on every
                                // send.
                                val toZipPath = storageDir + File.separator + "GIANT_protocol_logs.zip"
                                // Stored on the instance before zipping, so it holds the path even
                                // if zip fails partway.
                                this.appZipPath = toZipPath
                                zip(files, toZipPath)

                                val pathFile = File(toZipPath)

                                paths = ArrayList()

                                // The zip goes out as a content URI through FileProvider. The
                                // authority is the application package name plus ".provider" and
                                // must match a provider declared under that authority, or
                                // getUriForFile throws. The size count starts from the zip's
                                // length.
                                paths.add(FileProvider.getUriForFile(requireContext(),
                                    context?.applicationContext?.packageName + ".provider",
                                    pathFile));
                                length = pathFile.length()

                                try {

                                    for (attachmentFile in supportAttachmentAdapter!!.attachmentFiles) {
                                        paths.add(Uri.fromFile(attachmentFile))
                                        length = length + attachmentFile.length()
                                    }

                                }catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // Limit in bytes on the zip plus attachments. Example: a
                                // 1,200,000-byte zip and 24,000,000 bytes of picked files total
                                // 25,200,000, which is at least the limit. The send then stops
                                // here after logging the failure event and showing the toast,
                                // while a total of 24,999,999 would pass.
                                if (length >= 25000000) {
                                    hideProgress(activity)
                                   try {

                                       // The payload nests build type, version, user key, size and
                                       // the full comment under "Event Properties", with the
                                       // description and screen name at the top level. A failure
                                       // while building or sending it is printed and does not
                                       // block the toast.
                                       var properties = Properties();
                                       var  properties1 = Properties();
                                       properties1.put("Build Type", "production")
                                       properties1.put("Version", ShareGApplication.version)
                                       properties1.put("User_key", ShareGApplication.getUniqueID())
                                       properties1.put("Attachment_size", "$length Bytes")
                                       properties1.put("Feedback", comment)

                                       properties.put("Event Properties", properties1)
                                       properties.put("Event Description", "Attachment Failed in Support");
                                       properties.put("Screen Name", "Support Screen");

                                       addSegmentScreenProperties("Attachment Failed in Support", properties);

                                   }catch (e: Exception) {
                                       e.printStackTrace()
                                   }
                                    // The toast is posted to the UI thread through runOnUiThread.
                                    requireActivity().runOnUiThread { showFailedToast(activity,"The file you are trying to send exceeds the 25 mb attachment limit")
                                    }
                                    return
                                }

                               // Same payload as the failure event, under "Attachment Success in
                               // Support". It is sent before the chooser opens, so it records that
                               // the attachments fit the limit, not that a mail went out.
                               try {

                                   var properties = Properties();
                                   var  properties1 = Properties();
                                   properties1.put("Build Type", "production")
                                   properties1.put("Version", ShareGApplication.version)
                                   properties1.put("User_key", ShareGApplication.getUniqueID())
                                   properties1.put("Attachment_size", "$length Bytes")
                                   properties1.put("Feedback", comment)

                                   properties.put("Event Properties", properties1)
                                   properties.put("Event Description", "Attachment Success in Support");
                                   properties.put("Screen Name", "Support Screen");

                                   addSegmentScreenProperties("Attachment Success in Support", properties);

                               }catch (e: Exception) {
                                   e.printStackTrace()
                               }

                                mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                mailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                // EXTRA_STREAM carries the URI list built above, with the zip
                                // first.
                                mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, paths)
                                hideProgress(activity)
                                mailIntent.putExtra(Intent.EXTRA_TEXT, BODY)
                                // Request code 125 is matched in onActivityResult to clear the
                                // form once the mail app reports the mail sent.
                                startActivityForResult(Intent.createChooser(mailIntent, "Select mail client"), 125)

                            } else {
                                hideProgress(activity)
                                showFailedToast(activity,"Log Extraction Failed")
                                return
                            }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } catch (ex:Exception) {
                    hideProgress(activity)
                    showFailedToast(activity,"Log Extraction Failed")
                }
            }


            /**
             * Writes every readable path in _files into one zip at zipFileName, truncating any
             * existing file. Each input is read in BUFFER-sized chunks. A file that cannot be
             * opened is printed and skipped, so the zip may hold fewer than three entries.
             */
            fun zip(_files: ArrayList<String>, zipFileName: String) {
                try {
                    var  origin:BufferedInputStream
                    val dest = FileOutputStream(zipFileName)
                    val out = ZipOutputStream(BufferedOutputStream(
                        dest))
                    val data = ByteArray(BUFFER)

                    for (i in 0 until _files.size) {
                        try {
                            Log.v("Compress", "Adding: " + _files[i])
                            val fi = FileInputStream(_files[i])
                            origin = BufferedInputStream(fi, BUFFER)
                            // The entry name is the part after the last slash. Example:
                            // ".../melreren/melreren_event.txt" becomes "melreren_event.txt", so
                            // the zip holds no folders.
                            val entry = _files[i].substring(_files[i].lastIndexOf("/") + 1)
                            val entry1 = ZipEntry(entry)
                            out.putNextEntry(entry1)
                            var count: Int
                            // read returns the number of bytes placed in data, from 1 up to 4096,
                            // or -1 at end of file. Only the first count bytes are written, so a
                            // short last chunk adds no stale bytes.
                            while ((origin.read(data, 0, BUFFER) ).also { count = it } != -1) {
                                out.write(data, 0, count)
                            }
                            origin.close()
                        } catch (anfe: Exception) {
                            anfe.printStackTrace()
                        }

                    }

                    // Closing the ZipOutputStream writes the central directory and closes the
                    // underlying streams. The zip cannot be read until this runs.
                    out.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            /**
             * Handles two request codes: 1059 from the picker and 125 from the mail chooser. Any
             * other code, or a picker result that is not RESULT_OK or has no data, leaves the
             * state unchanged.
             */
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                super.onActivityResult(requestCode, resultCode, data)

                when (requestCode) {
                    1059 -> if (resultCode == Activity.RESULT_OK && data != null) {
                        // Both lists are replaced rather than appended to, because the picker
                        // received the earlier paths as preselected and returns the full new
                        // selection.
                        photoPaths = ArrayList()
                        photoFiles = ArrayList<File>()

                        try {
                            // "SELECTED_PHOTOS" is the key the picker puts its chosen paths under.
                            // A missing list fails the !!, and the catch leaves both lists empty
                            // and the adapter untouched.
                            val paths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                            photoPaths.addAll(paths!!)

                            if (photoPaths.size > 0) {

                                for (photpPath in photoPaths) {
                                    try {
                                        val file = File(photpPath)
                                        // Directories and paths that no longer exist are left out
                                        // of photoFiles but stay in photoPaths. Example: three
                                        // picked paths, one of them deleted since, give three
                                        // paths and two files.
                                        if (file.isFile && file.exists()) {
                                            photoFiles.add(file)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                            }

                            supportAttachmentAdapter!!.addAllItems(photoFiles)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Only a mail app that reports the mail sent (RESULT_OK) clears the comment and
                    // attachments and shows the success alert; backing out of the chooser or the
                    // mail app (RESULT_CANCELED) keeps the form.
                    125 -> if (resultCode == Activity.RESULT_OK) {
                        // Resets in this order: clear the text, replace both lists, hand the empty
                        // list to the adapter, then show the alert.
                        leaveComment!!.setText("")
                        photoPaths = ArrayList()
                        photoFiles = ArrayList<File>()
                        supportAttachmentAdapter!!.addAllItems(photoFiles)
                        showOKAlert(activity, "Mail sent successfully", false, null)
                    }
                }

            }


            override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

                if (requestCode == PERMISSION_STRORAGE) {
                    // Only the first result is checked. Because PERMISSIONS requests read and
                    // write together, this branch treats a grant of the first permission as
                    // enough. A cancelled request gives an empty array and changes nothing.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            // This check matters because cameraDialogInvalidate reads resources,
                            // which throws when the fragment is detached.
                            if (activity != null) {
                                cameraDialogInvalidate()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
            /**
             * Refreshes the dialog only while it is showing, so a grant made in system settings
             * while the fragment was paused appears on return.
             */
            override fun onResume() {
                super.onResume()
                if (cameraPermissionDialog != null) {
                    if (cameraPermissionDialog!!.isShowing)
                        cameraDialogInvalidate()
                }
            }

            /**
             * Dismisses any earlier dialog before a new one replaces it, so at most one is on
             * screen. The dialog cannot be cancelled with back or an outside tap; the
             * add_new_device button and the iv_close image are its only exits.
             * cameraDialogInvalidate later restyles the view fields found here.
             */
            fun showCameraAccessDialog() {
                try {
                    if (cameraPermissionDialog != null) {
                        if (cameraPermissionDialog!!.isShowing)
                            cameraPermissionDialog!!.dismiss()
                    }
                    cameraPermissionDialog = Dialog(requireActivity(), R.style.CustomDialog);
                    cameraPermissionDialog!!.setContentView(R.layout.storage_permission_allow_popup)

                    cameraPermissionDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    cameraPermissionDialog!!.setCancelable(false)

                    var skipVpn = cameraPermissionDialog!!.findViewById<ImageView>(R.id.iv_close)
                    addNewDevice = cameraPermissionDialog!!.findViewById<Button>(R.id.add_new_device)
                    cameraHeader = cameraPermissionDialog!!.findViewById<TextView>(R.id.camera_header)
                    cameraMsg = cameraPermissionDialog!!.findViewById<TextView>(R.id.camera_msg)
                    cameraImg = cameraPermissionDialog!!.findViewById<ImageView>(R.id.camera_img)
                    cameraLay = cameraPermissionDialog!!.findViewById<LinearLayout>(R.id.camera_lay)
                    // The button dismisses the dialog first. It then either asks for storage with
                    // PERMISSION_STRORAGE or, when storage is already granted, calls onPickPhoto.
                    addNewDevice?.setOnClickListener { view->

                        cameraPermissionDialog!!.dismiss()
                        try {
                            if (!hasPermissions(activity, *PERMISSIONS)) {
                                // Request the permission
                                requestPermissions(PERMISSIONS, PERMISSION_STRORAGE)
                            } else {
                                onPickPhoto()
                            }
                        }catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    skipVpn.setOnClickListener { view->

                        cameraPermissionDialog!!.dismiss()
                    }

                    // Styles the dialog for the current grant state before it appears.
                    cameraDialogInvalidate()
                    cameraPermissionDialog!!.show()


                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            /**
             * Switches the dialog between two looks. Without the grant, the button is disabled and
             * the dialog shows the allow_storage text with the attach icon. With the grant, the
             * button is enabled and it shows allowed_storage with a white tick. It reads view
             * fields set in showCameraAccessDialog, so before that runs nothing visible changes.
             */
            private fun cameraDialogInvalidate() {
                try {
                    var hasPermissions = hasPermissions(activity, *PERMISSIONS)
                    if (!hasPermissions) {
                        addNewDevice?.isEnabled = false
                        addNewDevice?.isClickable = false
                        cameraHeader?.text = resources.getString(R.string.allow_storage)
                        cameraHeader?.setTextColor(resources.getColor(R.color.header_txt_color, null))
                        cameraMsg!!.setTextColor(resources.getColor(R.color.header_txt_color, null))
                        cameraImg!!.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.ic_file_attach, null))
                        cameraLay!!.setBackground(ResourcesCompat.getDrawable(resources,R.drawable.vpn_allow_select_bg, null))
                        cameraImg!!.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.header_txt_color, null))

                    } else {
                        addNewDevice?.isEnabled = true
                        addNewDevice?.isClickable = true
                        cameraHeader?.text = resources.getString(R.string.allowed_storage)
                        cameraHeader?.setTextColor(resources.getColor(R.color.white, null))
                        cameraMsg?.setTextColor(resources.getColor(R.color.white, null))
                        cameraImg?.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.ic_tick_white, null))
                        cameraLay?.setBackground(ResourcesCompat.getDrawable(resources,R.drawable.vpn_allow_bg, null))
                        cameraImg?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.white, null))
                    }
                    // A tap on the layout checks the permission again at click time and prompts
                    // only while storage is still not granted. Once storage is granted, the tap
                    // does nothing.
                    if (cameraLay != null) {
                        cameraLay?.setOnClickListener {
                            var hasPermissionsTemp = hasPermissions(activity, *PERMISSIONS)
                            if (!hasPermissionsTemp) {
                                // Request the permission
                                requestPermissions(PERMISSIONS, PERMISSION_STRORAGE)
                            }
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            /**
             * Maps TelephonyManager phone type constants to labels. Anything else, such as
             * PHONE_TYPE_SIP, gives "UNKNOWN".
             */
            fun getPhoneType(phoneType: Int): String {
                when (phoneType) {
                    TelephonyManager.PHONE_TYPE_NONE -> return "NONE"
                    TelephonyManager.PHONE_TYPE_GSM -> return "GSM"
                    TelephonyManager.PHONE_TYPE_CDMA -> return "CDMA"
                    else -> return "UNKNOWN"
                }
            }

            /**
             * Groups radio technologies by generation. For example, NETWORK_TYPE_EDGE gives "2G",
             * NETWORK_TYPE_HSDPA gives "3G" and NETWORK_TYPE_LTE gives "4G". Any type not listed,
             * including NETWORK_TYPE_UNKNOWN, gives "Unknown".
             */
            private fun getNetworkType(networkType: Int): String {
                when (networkType) {
                    TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN -> return "2G"
                    TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSPAP -> return "3G"
                    TelephonyManager.NETWORK_TYPE_LTE -> return "4G"
                    else -> return "Unknown"
                }
            }

            /**
             * Reads versionName from pinfo, which sendLog fills before it builds versionInfo.
             * Reading it before then makes the !! throw.
             */
            private val version: String
                get() = pinfo!!.versionName

            /**
             * Reads the system DATA_ROAMING setting as an int, where 1 means on. API levels below
             * 17 keep it in Settings.System and later ones in Settings.Global. A missing value
             * defaults to 0, and any exception also yields false.
             */
            fun isDataRoamingEnabled(context: Context): Boolean {

                try {
                    return if (Build.VERSION.SDK_INT < 17) {
                        Settings.System.getInt(context.contentResolver, Settings.System.DATA_ROAMING, 0) == 1
                    } else {
                        Settings.Global.getInt(context.contentResolver, Settings.Global.DATA_ROAMING, 0) == 1

                    }
                } catch (e: Exception) {
                    return false
                }

            }

            /**
             * Calls dismissSnack each time the fragment pauses.
             */
            override fun onPause() {
                super.onPause()
                dismissSnack()
            }
        }


    }
}
