/*
 * Shows the eSIM activation link and QR code for one purchase and lets the user copy, share or
 * save them. onCreate reads the purchase hash from the arguments. onViewCreated builds the link
 * from ShareGApplication.eSimConfigURL plus that hash, wires the copy and share buttons, and
 * starts getPurchase, which decodes the base64 activation code into qrBitmapImage and shows it.
 * Saving goes through a permission dialog: showStorageAccessDialog builds it,
 * storageDialogInvalidate styles it from the current permission state, and its download button
 * runs performImageStorageOperation, which writes qrBitmapImage into the public Downloads folder.
 * The view binding exists only between onCreateView and onDestroyView, so every view access goes
 * through the nullable binding.
 */
package co.quadano.sdk.ui.fragments

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.databinding.FragmentActivate4GLTEeSIMBinding
import co.quadano.sdk.databinding.StoragePermissionAllowPopupBinding
import co.quadano.sdk.network.executeAsyncTask
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.ActivateDCTRes
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

import retrofit2.HttpException

class Activate4GLTEeSIMFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; read only through binding.
     */
    private var _binding: FragmentActivate4GLTEeSIMBinding? = null
    /**
     * Log tag built from the fully qualified runtime class name.
     */
    val TAG = javaClass.name
    private var paymentId: String? = null
    private var immediateResend: Boolean = false
    private var purchaseHash: String? = null
    private var btClose: Button? = null
    /**
     * Only one dialog is kept; showStorageAccessDialog dismisses a showing one before it replaces
     * this reference.
     */
    private var storagePermissionDialog: Dialog? = null
    /**
     * Filled by getPurchase on success; while it is null, performImageStorageOperation stores
     * nothing and reports a failed download.
     */
    var qrBitmapImage: Bitmap? = null
    /**
     * Binding of the current dialog, which storageDialogInvalidate reads to restyle it, including
     * after the permission result arrives.
     */
    var popupBinding: StoragePermissionAllowPopupBinding? = null
    /**
     * Checked and requested only on API levels below 33.
     */
    var storagePermissionManifest = Manifest.permission.WRITE_EXTERNAL_STORAGE


    companion object {
        @JvmStatic
        fun newInstance(
            paymentId: String?,
            immediateResend: Boolean,
            purchaseHash: String,
        ) =
            Activate4GLTEeSIMFragment().apply {
                // The payment id and hash go into the arguments, which onCreate reads, so a
                // recreated fragment (config change, process death) gets them back and loads the
                // purchase again; the immediate resend is for the first showing.
                arguments = Bundle().apply {
                    putString("paymentId", paymentId)
                    putString("purchaseHash", purchaseHash)
                }
                this.immediateResend = immediateResend
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, both fields stay null and onViewCreated skips the purchase fetch.
        arguments?.let {
            paymentId = it.getString("paymentId")
            purchaseHash = it.getString("purchaseHash")
        }
    }

    override fun onDestroy() {
        // Runs before super.onDestroy so the activity's sub-fragments are cleared while this
        // fragment is still attached.
        clearCatchScreen()
        super.onDestroy()
    }

    private fun clearCatchScreen() {
        // requireActivity throws if the fragment is no longer attached; the catch prints that and
        // lets onDestroy finish.
        try {
            UserInterface.clearLTESubFragments(requireActivity())
            UserInterface.clearWalletSubFragments(requireActivity())
            UserInterface.onRefreshPack(false, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Nullable on purpose, so that view calls made after onDestroyView do nothing.
     */
    private val binding get() = _binding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentActivate4GLTEeSIMBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The shareable activation link, formed by appending the purchase hash to the configured
        // URL; with hash "abc" it is the URL followed by "abc".
        val l = ShareGApplication.eSimConfigURL + purchaseHash

        // If the application's childFragmentManager is null, the safe-call chain makes the click
        // do nothing; commitAllowingStateLoss lets the replace go through even after the activity
        // has saved its state, where commit would throw.
        binding?.ivBack?.setOnClickListener {
            (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                ?.replace(
                    R.id.shareg_main_container,
                    UI.getInstance(1, false, false, "", true)
                )
                ?.commitAllowingStateLoss()
        }

        binding?.ivCopyLink?.setOnClickListener {
            UserInterface.copyLink(context, l)
            UserInterface.showToast(context, "Copied Successfully")
        }

        binding?.ivShareLink?.setOnClickListener {
            UserInterface.shareLink(context, l)
        }

        // The setup guide link comes from ShareGApplication, not from the purchase, so it can be
        // copied before the fetch finishes.
        binding?.ivCopyGuide?.setOnClickListener {
            UserInterface.copyLink(context, ShareGApplication.geteSIMSetupGuide())
            UserInterface.showToast(context, "Copied Successfully")
        }

        binding?.ivShareGuide?.setOnClickListener {
            UserInterface.shareLink(context, ShareGApplication.geteSIMSetupGuide())
        }

        // The link is shown right away, before the QR code loads.
        binding?.tvdctURL?.text = l

        // Copies the link to the clipboard first, then shares the link together with an image of
        // whatever QR drawable is currently shown.
        binding?.btnDownloadQR?.setOnClickListener {
            UserInterface.copyLink(context, l)
            UserInterface.showToast(context, "Copied Successfully")

            // The image MIME type steers the share target toward apps that accept images; the link
            // travels in EXTRA_TEXT.
            val intent = Intent(Intent.ACTION_SEND).setType("image/*")
            // If no QR drawable has been set, bitmap is null.
            val bitmap = binding?.ivQRCode?.drawable?.toBitmap()
            val bytes = ByteArrayOutputStream()
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            // insertImage returns null on failure; the link is then shared without the image.
            val contentUri = MediaStore.Images.Media.insertImage(
                    requireContext().contentResolver,
                    bitmap,
                    "tempimage",
                    null
                )?.let { Uri.parse(it) }
            intent.putExtra(
                Intent.EXTRA_SUBJECT,
                context?.getString(R.string.app_name)
            )
            intent.putExtra(
                Intent.EXTRA_TEXT,
                l
            )
            intent.putExtra(Intent.EXTRA_STREAM, contentUri)
            // Launches the share intent directly, without a chooser.
            startActivity(intent)
        }

        // Runs on every onViewCreated, so a recreated view loads the purchase and QR code again.
        if (purchaseHash != null) getPurchase(purchaseHash!!)
    }


    private fun performImageStorageOperation() {
        // launchWhenStarted holds the block until the fragment is at least STARTED. isStored is
        // written in doInBackground and read in onPostExecute, so the toast relies on that order.
        lifecycleScope.launchWhenStarted {
            Log.d(TAG, "performImageStorageOperation: ")
            var isStored = false
            executeAsyncTask(onPreExecute = {
                showImageProcessingLoader(true)
            }, doInBackground = {
                qrBitmapImage?.let { bitmap ->
                    isStored = storeImage(bitmap, "GIANT_${Date().time}")
                }
            }, onPostExecute = {
                showImageProcessingLoader(false)
                if (isStored) {
                    UserInterface.showToast(context, "QR Code Stored Into Download directory")
                } else
                    UserInterface.showToast(context, "QR Code Download Failed!")
            })
        }
    }


    /**
     * Writes the bitmap as a full-quality JPEG into the public Downloads directory, then asks the
     * media scanner to index it. Returns true once the write and close finish, without waiting for
     * the scan. Both caught exception types return false; any other exception is thrown to the
     * caller.
     */
    internal fun storeImage(imageData: Bitmap, filename: String): Boolean {
        val pictureFile: File =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        try {
            // For filename "GIANT_1234", the result is the Downloads directory path followed by
            // the separator and "GIANT_1234.jpg".
            val filePath = "$pictureFile${File.separator}$filename.jpg"
            val fos = FileOutputStream(filePath)
            val bos = BufferedOutputStream(fos)
            imageData.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
            bos.close()
            // The scan callbacks are empty, so storage success does not depend on the scan
            // finishing.
            MediaScannerConnection.scanFile(context,
                arrayOf(filePath),
                arrayOf("image/jpg", "*/*"),
                object : MediaScannerConnection.MediaScannerConnectionClient {
                    override fun onMediaScannerConnected() {}
                    override fun onScanCompleted(path: String?, uri: Uri?) {}
                })
            return true
        } catch (e: FileNotFoundException) {
            Log.w(TAG, "Error saving image file: " + e.message);
            return false
        } catch (e: IOException) {
            Log.w(TAG, "Error saving image file: " + e.message)
            return false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy; later callbacks then see
        // null and skip view work.
        _binding = null
    }


    private fun showStorageAccessDialog() {
        // Any failure while building or showing the dialog is printed and swallowed, so no dialog
        // appears.
        try {
            if (storagePermissionDialog != null) {
                if (storagePermissionDialog?.isShowing == true) {
                    storagePermissionDialog?.dismiss()
                }
            }
            storagePermissionDialog =
                Dialog(requireActivity(), R.style.CustomDialog)
            popupBinding = StoragePermissionAllowPopupBinding.inflate(LayoutInflater.from(context))
            // popupBinding was inflated on the line above, so the non-null assertion holds here.
            storagePermissionDialog?.setContentView(popupBinding?.root!!)
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            storagePermissionDialog?.window?.setBackgroundDrawable(colorDrawable)
            // Not cancelable, so only the close icon or the download button dismisses it.
            storagePermissionDialog?.setCancelable(false)
            val dialogRoot = popupBinding

            dialogRoot?.textViewTitle?.text = "Let's download QR code image into your device"
            dialogRoot?.addNewDevice?.text = "Download QR Code"
            // Download is enabled only when storageDialogInvalidate found storage access.
            dialogRoot?.addNewDevice?.setOnClickListener {
                storagePermissionDialog?.dismiss()
                performImageStorageOperation()

            }
            dialogRoot?.ivClose?.setOnClickListener {
                storagePermissionDialog?.dismiss()
            }
            storagePermissionDialog?.show()
            // Called after show, so the dialog's controls reflect the permission state as it is
            // now.
            storageDialogInvalidate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Decides whether storage is usable: on API 33 and above it is treated as available with no
     * check, and below that hasPermissions decides. It then styles the dialog to match and sets
     * the request handler. A granted request goes through requestSinglePermissionLauncher, which
     * calls this method again, so the dialog switches to its enabled style without being reopened.
     */
    private fun storageDialogInvalidate() {
        try {
            var isLocalStorageEnabled = false

            // Check if storage access is granted
            if (Build.VERSION.SDK_INT >= 33) {
                // Permission granted for android 13
                Log.d("permission", "Full access on Android 13+")
                isLocalStorageEnabled = true
            } else if (Build.VERSION.SDK_INT >= 34) {
                Log.d("permission", "Full access on Android 14+")
                isLocalStorageEnabled = true
            } else {
                val granted =
                    hasPermissions(
                        activity,
                        storagePermissionManifest
                    )
                if (granted) {
                    // Permission granted for android 12 and below
                    Log.d("permission", "Full access on Android 12")
                    isLocalStorageEnabled = true
                } else {
                    // Permission denied for android 12 or below
                    isLocalStorageEnabled = false
                    Log.d("permission", "access denied")
                }
            }

            // Set Dialog fields accordingly (Icon, Text, etc.)
            val dialogOptions = popupBinding

            // Denied state: the download button is both disabled and non-clickable, and the
            // permission row uses the header color and the attach icon.
            if (!isLocalStorageEnabled) {
                dialogOptions?.addNewDevice?.isEnabled = false
                dialogOptions?.addNewDevice?.isClickable = false
                dialogOptions?.cameraMsg?.text = "We need permission to download QR code image."
                dialogOptions?.cameraHeader?.text = resources.getString(R.string.allow_storage)
                dialogOptions?.cameraHeader?.setTextColor(
                    resources.getColor(
                        R.color.header_txt_color,
                        null
                    )
                )
                dialogOptions?.cameraMsg?.setTextColor(
                    resources.getColor(
                        R.color.header_txt_color,
                        null
                    )
                )
                dialogOptions?.cameraImg?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_file_attach,
                        null
                    )
                )
                dialogOptions?.cameraLay?.background =
                    ResourcesCompat.getDrawable(resources, R.drawable.vpn_allow_select_bg, null)
                dialogOptions?.cameraImg?.setImageTintList(
                    ColorStateList.valueOf(
                        resources.getColor(
                            R.color.header_txt_color,
                            null
                        )
                    )
                )
            } else {
                // Granted state: the download button is enabled, and the permission row turns
                // white with a tick icon.
                dialogOptions?.addNewDevice?.isEnabled = true
                dialogOptions?.addNewDevice?.isClickable = true
                dialogOptions?.cameraHeader?.text = resources.getString(R.string.allowed_storage)
                dialogOptions?.cameraHeader?.setTextColor(resources.getColor(R.color.white, null))
                dialogOptions?.cameraMsg?.text = "We need permission to download QR code image."
                dialogOptions?.cameraMsg?.setTextColor(resources.getColor(R.color.white, null))
                dialogOptions?.cameraImg?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_tick_white,
                        null
                    )
                )
                dialogOptions?.cameraLay?.background =
                    ResourcesCompat.getDrawable(resources, R.drawable.vpn_allow_bg, null)
                dialogOptions?.cameraImg?.setImageTintList(
                    ColorStateList.valueOf(
                        resources.getColor(
                            R.color.white,
                            null
                        )
                    )
                )
            }

            // Tapping the permission row requests the permission only on API levels below 33; on
            // newer levels it only logs.
            dialogOptions?.cameraLay?.setOnClickListener {
                if (Build.VERSION.SDK_INT >= 33) {
                    // Full access on Android 13 (API level 33) or higher
                    Log.d("permission", "request permission  on Android 13+")
                } else if (Build.VERSION.SDK_INT >= 34) {
                    Log.d("permission", "request permission  on Android 14+")
                } else {
                    // Request storage permission on Android 12 and lower
                    Log.d("permission", "request permission  on Android 12")
                    requestSinglePermissionLauncher.launch(
                        storagePermissionManifest
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun showImageProcessingLoader(show: Boolean) {
        // Swaps the progress indicator and the download button, so the button cannot be tapped
        // again while a store is running.
        if (show) {
            binding?.downloadProgress?.visible()
            binding?.btnDownloadQR?.gone()
        } else {
            binding?.downloadProgress?.gone()
            binding?.btnDownloadQR?.visible()
        }
    }

    // Handles the user's response to the storage permission request and
    // refreshes the dialog once the permission is granted.
    private val requestSinglePermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            Log.d(TAG, "READ_CONTACTS: $isGranted")
            // A denial leaves the dialog in its denied style.
            if (isGranted) {
                storageDialogInvalidate()
            }
        }

    /**
     * Returns false at the first permission that is not granted, checked in order, and true
     * otherwise. Below API 23 or with a null context it returns true without checking, since
     * runtime permission checks begin at API 23. Example: one granted permission returns true.
     */
    private fun hasPermissions(
        context: Context?,
        vararg permissions: String?
    ): Boolean {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        permission!!
                    ) != PackageManager.PERMISSION_GRANTED
                ) return false
            }
        }
        return true
    }

    private fun getPurchase(purchaseHash: String) {
        // Exceptions thrown while setting up the request are printed, and no callback follows.
        try {
            UserInterface.showProgress("Loading...", activity)
            // The disposable container is local to this call, so nothing here can cancel the
            // request once it has started.
            val subscribeRx = CompositeDisposable()
            // The request runs on a new thread, and the results come back on the main thread,
            // where view updates are allowed.
            subscribeRx.add(
                MyRetrofitBuilder.getApiService()
                    .getPurchase(
                        purchaseHash,
                        headers = ShareGApplication.getShareGAuthorizedHeaders()
                    )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<ActivateDCTRes>() {
                        override fun onSuccess(response: ActivateDCTRes) {
                            try {
                                UserInterface.hideProgress(activity)
                                // A false status hides the progress and leaves the QR empty, with
                                // no message.
                                if (response.status) {
                                    // A null context means the fragment has been detached, so the
                                    // result is dropped.
                                    if (context != null) {
                                        // The activation code arrives as a base64 image; the
                                        // decoded bitmap is kept for saving and also shown on
                                        // screen.
                                        qrBitmapImage = UserInterface.convertBase64ToBitmap(
                                            response.purchase.activationCode
                                        )
                                        binding?.ivQRCode?.setImageBitmap(qrBitmapImage)
                                        // The download button is enabled only after a QR code has
                                        // been decoded.
                                        binding?.btnDownloadQR?.isEnabled = true
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {
                            // Progress is hidden first, so the loader never stays up after a
                            // failure.
                            UserInterface.hideProgress(activity)
                            if (e is HttpException) {
                                when (e.code()) {
                                    // 401 and 402 send the user back to the splash screen,
                                    // unless the fragment was detached before the error arrived.
                                    401, 402 -> {
                                        (activity?.application as? ShareGApplication)?.childFragmentManager?.beginTransaction()
                                            ?.replace(
                                                R.id.shareg_main_container,
                                                Splash.getInstance(1)
                                            )
                                            ?.commit()
                                    }
                                    else -> {
                                        // For other HTTP codes, the toast shows the status message
                                        // carried by Retrofit's HttpException.
                                        UserInterface.showToast(
                                            context,
                                            e.message()
                                        )
                                    }
                                }
                            } else {
                                // Errors that are not HTTP errors, such as network failures, get a
                                // generic message.
                                UserInterface.showToast(
                                    context,
                                    "Some error occurred."
                                )
                            }
                        }
                    })
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
