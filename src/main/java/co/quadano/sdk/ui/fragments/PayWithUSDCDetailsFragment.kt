/*
 * Runs a pay-with-USDC checkout for a data plan: the user picks a chain, fetches a deposit address
 * shown as text and as a QR code, pays outside the app, then pastes the transaction hash and
 * submits it. onCreate copies the arguments from newInstance into fields. onCreateView starts the
 * chain-list request, and onViewCreated fills the plan summary, wires the buttons and asks the
 * server for the price. Submitting calls paymentCreate, which on success starts paymentConfirming;
 * that check repeats every 20 seconds through confirmHandler until the server reports status 2000
 * or the view is destroyed. The result then branches on type and purchaseType into success, top-up
 * or gift dialogs, which may go on to getHashLTEPlan and getActivateLTEPlan. Network replies
 * arrive on the main thread and reach views only through the nullable binding, so writes after
 * onDestroyView do nothing.
 */
package co.quadano.sdk.ui.fragments

import android.Manifest
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.BlockchainAdapter
import co.quadano.sdk.databinding.FragmentPayWithusdcBinding
import co.quadano.sdk.databinding.StoragePermissionAllowPopupBinding
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.executeAsyncTask
import co.quadano.sdk.pojo.AppApiResponse
import co.quadano.sdk.pojo.CheckWifiTokenBalance
import co.quadano.sdk.pojo.PaymentConfirming
import co.quadano.sdk.pojo.PaymentCreate
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.ActivateDCTRes
import co.quadano.sdk.utils.BlockChainDetails
import co.quadano.sdk.utils.BlockchainSelectListener
import co.quadano.sdk.utils.CirclePayment
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.DepositAddress
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.LTEDataPlanDetails
import co.quadano.sdk.utils.LTEHashResponse
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.Utils
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible

import com.blongho.country_data.World
import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.segment.analytics.Properties

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.HttpException

class PayWithUSDCDetailsFragment : Fragment() {

    /**
     * Reads the nullable backing field, so view access is written binding?.x and does nothing once
     * onDestroyView has cleared it. loadProviderIcon is the one place that uses binding!!, and it
     * checks for null first.
     */
    private val binding get() = _binding
    /**
     * Assigned in onCreateView and set back to null in onDestroyView; it holds the inflated layout
     * only between those two calls.
     */
    private var _binding: FragmentPayWithusdcBinding? = null
    /**
     * Plan being bought, read from the arguments. Its _id is sent as offerId by paymentCreate and
     * checkWifiTokenBalance, and its size, duration, price and region fill the summary card.
     */
    private var lteDataPlanDetails: LTEDataPlanDetails? = null
    /**
     * Amount from the arguments. It appears in tvUSG and in the instruction text until
     * checkWifiTokenBalance replaces the tvUSG text with the server's usdAmount.
     */
    private var payamount:Double = 0.0
    /**
     * Compared with "self" ignoring case: a self purchase goes on to activation and any other
     * value goes to the gift flow. onCreate overwrites this default with whatever the arguments
     * hold, including null when the key is missing.
     */
    private var purchaseType: String? = "self"
    /**
     * Flow selector from the arguments. "giant" decides where closing leads, "topup" and
     * "resellers" add flags to the payment body, and "topup" also picks the top-up path after
     * confirmation. Like purchaseType, it becomes null when the argument is missing.
     */
    private var type: String? = "giant"
    /**
     * Existing purchase id. paymentCreate sends it only when type is "topup" and purchaseQuantity
     * is 1.
     */
    private var purchaseId = ""
    /**
     * A value above 1 switches paymentCreate to the bulk endpoint and changes the buttons of the
     * two-argument success dialog.
     */
    private var purchaseQuantity = 1
    private var main_lay: RelativeLayout? = null
    val TAG : String = this::class.java.getName()
    /**
     * Chain chosen in the blockchain dialog. Its chain is the path suffix in getDepositAddress and
     * the chain field in paymentCreate. Both read it with !!, so a chain must be picked before
     * either one runs.
     */
    private var selectedProvider: CirclePayment? = null

    /**
     * Permission that hasPermissions checks and that the storage dialog's permission row requests.
     */
    var storagePermissionManifest = Manifest.permission.WRITE_EXTERNAL_STORAGE
    /**
     * Only one storage dialog exists at a time, because showStorageAccessDialog dismisses a
     * showing one before it builds the next.
     */
    private var storagePermissionDialog: Dialog? = null
    /**
     * Binding of the storage dialog. It is kept as a field so storageDialogInvalidate can restyle
     * the dialog again when the permission result arrives.
     */
    var popupBinding: StoragePermissionAllowPopupBinding? = null
    /**
     * Set from outside. The top-up success dialog calls it with the plan id when Activate is
     * pressed and both the listener and the id are non-null.
     */
    var refreshListener: TopUpLTEPlanFragment.RefreshListener? = null
    /**
     * Bitmap that storeImage writes out. Only getPurchase assigns it, from the decoded activation
     * code; the deposit-address QR is not stored here.
     */
    var qrBitmapImage : Bitmap? = null
    /**
     * Main-looper handler that schedules the 20-second payment re-checks. onDestroyView removes
     * all of its pending callbacks.
     */
    private val confirmHandler = Handler(Looper.getMainLooper())

    /**
     * Copies the arguments written by newInstance into fields. getString without a default returns
     * null for a missing key, so purchaseType and type lose their defaults in that case.
     * purchaseQuantity falls back to 1, purchaseId to an empty string and payamount to 0.0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast yields null when the key is absent, and the summary then shows 0 MB.
            lteDataPlanDetails = it.getSerializable("lteDataPlanDetails") as LTEDataPlanDetails?
            purchaseType = it.getString("purchaseType")
            type = it.getString("type")
            purchaseQuantity = it.getInt("purchaseQuantity", 1)
            purchaseId = it.getString("purchaseId", "")
            payamount = it.getDouble("payamount")
        }
    }

    /**
     * Clears the related sub-fragments and refreshes the pack list before the fragment goes away.
     * clearCatchScreen catches its own errors, so the teardown still reaches super.onDestroy.
     */
    override fun onDestroy() {
        clearCatchScreen()
        super.onDestroy()
    }

    /**
     * Builds and shows the payment instructions dialog. Title, subtitle and steps come from
     * ShareGApplication.cryptopayInstructions when it is set; otherwise the layout's texts stay.
     * The dialog is not cancelable, so back and outside touches do nothing and only OK closes it.
     * Any exception, such as a missing view, is printed and no dialog appears.
     */
    private fun showInstructionPayWithUSDCDialog() {
        try {
            val dialog =
                Dialog(requireContext(), R.style.CustomDialog)
            val inflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val el =
                inflater.inflate(R.layout.instruction_paywithusdc, null, false)
            val btnOk = el.findViewById<Button>(R.id.btnOk)
            val tvInstructionTitle = el.findViewById<TextView>(R.id.tvInstructionTitle)
            val tvInstructionSubTitle = el.findViewById<TextView>(R.id.tvInstructionSubTitle)
            val tvInstruction = el.findViewById<TextView>(R.id.tvInstruction)

            val cryptopayInstructions = ShareGApplication.cryptopayInstructions
            if(cryptopayInstructions != null){
                tvInstructionTitle.setText(cryptopayInstructions.title)
                tvInstructionSubTitle.setText(cryptopayInstructions.subTitle)
                // String.replace with string arguments swaps every literal "$", so each dollar
                // sign in the text is followed by the formatted amount. Text with no "$" is shown
                // unchanged.
                val listValues =
                    cryptopayInstructions.instructions.replace("$", "$" + UserInterface.roundWithCommaTwoDecimal(payamount))
                tvInstruction.setText(listValues)
            }

            val popup_view = el.findViewById<LinearLayout>(R.id.popup_view)
            dialog.setContentView(el)
            dialog.setCancelable(false)
            val colorDrawable =
                ColorDrawable(Color.TRANSPARENT)
            dialog.window!!.setBackgroundDrawable(colorDrawable)
            val screen_height =
                main_lay?.height
            val main_height =
                main_lay?.height
            // Resources.getSystem() reports the whole display, not this window, so the dialog size
            // follows the physical screen.
            val heightPixels = Resources.getSystem().displayMetrics.heightPixels
            val widthPixels = Resources.getSystem().displayMetrics.widthPixels
            val params = popup_view.layoutParams
            // The popup is the screen width divided by 1.2, for example 900 px on a 1080 px wide
            // screen.
            params.width = (widthPixels / 1.2).toInt()
            popup_view.layoutParams = params
            btnOk.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * requireActivity throws once the fragment is detached. The catch keeps that exception, or any
     * from UserInterface, from escaping onDestroy.
     */
    private fun clearCatchScreen() {
        try {
            UserInterface.clearLTESubFragments(requireActivity())
            UserInterface.clearWalletSubFragments(requireActivity())
            UserInterface.onRefreshPack(false, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Inflates the layout and starts the chain-list request at once, so the request is already
     * running by the time the chain dialog can be opened. If it has not answered yet, the dialog
     * shows an empty list.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPayWithusdcBinding.inflate(inflater, container, false)
        val view: View? = binding?.root
        main_lay = view?.findViewById<RelativeLayout>(R.id.mainLay)
        getBlockChain(2);
        return view
    }

    /**
     * Fills the plan summary, wires every button, opens the instruction dialog and finally asks
     * the server for the price. Because this runs on each view creation, the instruction dialog
     * reappears whenever the view is rebuilt.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val decimalFormat = DecimalFormat("#.##")
        // Converts bytes to megabytes by dividing by 1024 × 1024. A missing plan or size gives 0.
        val megaBytes = (lteDataPlanDetails?.quantityOfDataInBytes ?: 0.toDouble()) / (1024 * 1024)
        // Sizes above 1000 MB are shown in GB. 2,147,483,648 bytes is 2048 MB and shows "2" GB,
        // and 1010 MB shows "0.99" GB because "#.##" keeps at most two decimals. Exactly 1000 MB
        // stays "1000" MB.
        if (megaBytes > 1000) {
            binding?.tvDataPlan?.text = "" + decimalFormat.format(megaBytes / 1024)
            binding?.tvDataPlanHRF?.text = "GB"
        } else {
            binding?.tvDataPlan?.text = "" + decimalFormat.format(megaBytes)
            binding?.tvDataPlanHRF?.text = "MB"
        }

        binding?.tvDuration?.text = " | " + lteDataPlanDetails?.validFromActivation + " days | "
        binding?.tvQtyCount?.text = "$purchaseQuantity x"
        // Reward shown beside the price: retail price times quantity times (earnPercentage / 100),
        // passed through roundWithCommaTwoDecimal. A negative earnPercentage leaves "0.00".
        var toll = "0.00"
        if(ShareGApplication.earnPercentage >= 0){
            toll = UserInterface.roundWithCommaTwoDecimal(lteDataPlanDetails?.retailPrice!!.toDouble() * purchaseQuantity * (ShareGApplication.earnPercentage / 100))
        }
        // Provisional price. checkWifiTokenBalance later replaces this text with the server's
        // amount.
        binding?.tvUSG?.text = "$" + UserInterface.roundWithCommaTwoDecimal(payamount)
        binding?.tvRewards?.text = toll

        try {
            // Looks up the plan's region in the shared country list to show its name, flag and
            // gradient. With no list or no match, the card keeps its layout defaults.
            if (ShareGApplication.lteDataSupport != null && !ShareGApplication.lteDataSupport!!.isEmpty()) {
                val list: List<CountryDetails> = ShareGApplication.lteDataSupport!!
                // component5() is the fifth component of CountryDetails and is compared with the
                // plan region ignoring case. findAny takes any match, and orElse(null) covers the
                // case with no match.
                val countryDetails: CountryDetails? = list.stream().filter{ it: CountryDetails ->
                    it.component5().equals(lteDataPlanDetails?.region, true)
                }?.findAny()?.orElse(null)

                if (countryDetails != null) {
                    binding?.tvCountry?.text = countryDetails.name
                    binding?.countryFlag?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            requireContext().getResources(),
                            World.getFlagOf(countryDetails.flagCountryCode),
                            null
                        )
                    )

                    // Color.parseColor throws on a malformed color string. The inner catch keeps
                    // the name and flag that were already set.
                    try {
                        val gradient: GradientDrawable?
                        val startColor = Color.parseColor(countryDetails.countryColor.metadata.gradientEnd)
                        val endColor = Color.parseColor(countryDetails.countryColor.metadata.gradientStart)
                        // The first color, from gradientEnd, is drawn at the bottom-left, and the
                        // second, from gradientStart, at the top-right.
                        val colors = intArrayOf(startColor, endColor)
                        gradient = GradientDrawable(GradientDrawable.Orientation.BL_TR, colors)
                        gradient.cornerRadius = 0f
                        binding?.constraintGradiant?.background = gradient
                    }catch (ex:Exception){
                        ex.printStackTrace();
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // In the "giant" flow, closing replaces the main container through the application's
        // fragment manager, and the commit still happens after state is saved. For any other type
        // it acts as a back press.
        binding?.closePayusingusdcDetails?.setOnClickListener {
            if (type == "giant") {
                (requireActivity().application as ShareGApplication).childFragmentManager.beginTransaction()
                    .replace(R.id.shareg_main_container, UI.getInstance(0, false, false,""))
                    .commitAllowingStateLoss()
            } else {
                activity?.onBackPressed()
            }
        }
        binding?.infoBlockchain?.setOnClickListener {
            showInstructionPayWithUSDCDialog()
        }
        // Copies the text currently shown as the deposit address, then shows the success toast.
        binding?.ivCopyGuide?.setOnClickListener {
            UserInterface.copyLink(context, binding?.tvDepositAddress?.text.toString())
            UserInterface.showToast(context, "Copied Successfully")
        }
        // Requests the deposit address for the chain chosen in the blockchain dialog.
        binding?.btnGenerateDepositAddress?.setOnClickListener {
            getDepositAddress(1)
        }
        binding?.selectBlockchain?.setOnClickListener {
            showBlockchainListDialog()
        }
        // Submit is enabled only while the hash field has text. The disable applied on a submit
        // click is undone as soon as the text changes.
        binding?.edtTxtGiant?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    binding?.btnSubmit?.isEnabled = true
                } else {
                    binding?.btnSubmit?.isEnabled = false
                }
            }
        })

        showInstructionPayWithUSDCDialog()
        // The pasted text is the transaction hash. A hash equal to the shown deposit address is
        // refused with a toast. Otherwise the button is disabled while paymentCreate runs, and
        // stays disabled after a failed create until the text is edited.
        binding?.btnSubmit?.setOnClickListener {

            val sourceText = binding?.tvDepositAddress?.text
            val qrString = binding?.edtTxtGiant?.text.toString()
            if(sourceText == qrString){
                UserInterface.showFailedToast(context,"Transaction hash is equal to deposit address")
            }else{
                binding?.btnSubmit?.isEnabled = false
                paymentCreate(lteDataPlanDetails?._id.toString(), purchaseId)
            }

        }
        binding?.tvTermsCondition?.setOnClickListener {
            // Shows the terms page from ShareGApplication.tos1 through openWebView.
            openWebView("Terms and Conditions", ShareGApplication.tos1)
        }

        // Runs last, after tvUSG has been set from payamount, so the server amount replaces it
        // when it arrives.
        checkWifiTokenBalance();
    }

    /**
     * Saves qrBitmapImage to Downloads once the fragment is started, because launchWhenStarted
     * suspends the block until the lifecycle reaches STARTED. The three blocks passed to
     * executeAsyncTask show the loader, store the image, then hide the loader. The boolean result
     * is carried between them in isImageSave, and the toast appears only when storeImage returned
     * true.
     */
    private fun performImageStorageOperation() {
        lifecycleScope.launchWhenStarted {
            Log.d(TAG, "performImageStorageOperation: ")
            var isImageSave = false
            executeAsyncTask({
                showImageProcessingLoader(true)
            }, {
                isImageSave = storeImage(qrBitmapImage, "USDC_QR_" + System.currentTimeMillis())
            }, {
                showImageProcessingLoader(false)
                if (isImageSave) {
                    UserInterface.showToast(context, "QR code saved to Downloads")
                }
            })
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the public Downloads directory under filename
     * plus ".jpg", then asks the media scanner to index it. Returns false when the file cannot be
     * opened or written and true otherwise. Both failures are logged, not rethrown.
     */
    fun storeImage(imageData: Bitmap?, filename: String?): Boolean {
        // path to the public Downloads directory
        val iconsStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        try {
            val fileName = "$iconsStorageDir${File.separator}$filename.jpg"
            val fileOutputStream = FileOutputStream(fileName)
            val bos = BufferedOutputStream(fileOutputStream)
            imageData?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
            bos.close()
            // Scanning makes the new file visible to gallery and file apps. The callback ignores
            // the result.
            MediaScannerConnection.scanFile(context, arrayOf(fileName), arrayOf("image/jpg","*/*")) { _, _ -> }
        } catch (e: FileNotFoundException) {
            Log.w(TAG, "Error saving image file: " + e.message)
            return false
        } catch (e: IOException) {
            Log.w(TAG, "Error saving image file: " + e.message)
            return false
        }
        return true
    }

    /**
     * Pending re-checks are removed before the binding is cleared, so no posted paymentConfirming
     * call runs against this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        confirmHandler.removeCallbacksAndMessages(null)
        _binding = null
    }

    /**
     * Registered in a field initializer, which runs while the fragment is constructed. The
     * Activity Result API requires registration before the fragment is created. A grant restyles
     * the storage dialog if one has been built; a denial changes nothing.
     */
    private val requestSinglePermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            Log.d(TAG, "READ_CONTACTS: $isGranted")
            if (isGranted) {
                // PERMISSION GRANTED
                storageDialogInvalidate()
            }
        }


    /**
     * Shows the dialog that saves the QR image. Download dismisses the dialog and starts
     * performImageStorageOperation, and the close icon only dismisses it. Right after show,
     * storageDialogInvalidate styles the dialog for the current permission state.
     */
    private fun showStorageAccessDialog() {
        try {
            if (storagePermissionDialog != null && storagePermissionDialog!!.isShowing) {
                storagePermissionDialog!!.dismiss()
            }
            storagePermissionDialog = Dialog(requireActivity(), R.style.CustomDialog)
            popupBinding = StoragePermissionAllowPopupBinding.inflate(
                LayoutInflater.from(
                    context
                )
            )
            storagePermissionDialog!!.setContentView(popupBinding!!.root)
            val colorDrawable =
                ColorDrawable(Color.TRANSPARENT)
            storagePermissionDialog!!.window?.setBackgroundDrawable(colorDrawable)
            storagePermissionDialog!!.setCancelable(false)
            popupBinding!!.textViewTitle.text = "Let's download QR code image into your device"
            popupBinding!!.addNewDevice.text = "Download QR Code"
            popupBinding!!.addNewDevice.setOnClickListener { view: View? ->
                storagePermissionDialog?.dismiss()
                performImageStorageOperation()
            }

            popupBinding!!.ivClose.setOnClickListener { view: View? ->
                storagePermissionDialog?.dismiss()
            }
            storagePermissionDialog!!.show()
            storageDialogInvalidate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restyles the storage dialog from the current permission. Without it, Download is disabled
     * and the permission row shows the attach icon on the selection background. With it, Download
     * is enabled and the row turns white with a tick. In both states, tapping the row launches the
     * permission request, whose grant calls back here. If no dialog has been built yet, the
     * null-safe calls change nothing.
     */
    private fun storageDialogInvalidate() {
        try {
            val dialogPopupBinding = popupBinding
            if (!hasPermissions(activity, storagePermissionManifest)) {
                dialogPopupBinding?.addNewDevice?.isEnabled = false
                dialogPopupBinding?.addNewDevice?.isClickable = false
                dialogPopupBinding?.cameraMsg?.text = "We need permission to download QR code image."
                dialogPopupBinding?.cameraHeader?.text =
                    resources.getString(R.string.allow_storage)
                dialogPopupBinding?.cameraHeader?.setTextColor(
                    resources.getColor(R.color.header_txt_color, null)
                )
                dialogPopupBinding?.cameraMsg?.setTextColor(
                    resources.getColor(R.color.header_txt_color, null)
                )
                dialogPopupBinding?.cameraImg?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_file_attach,
                        null
                    )
                )
                dialogPopupBinding?.cameraLay?.background = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.vpn_allow_select_bg,
                    null
                )
                dialogPopupBinding?.cameraImg?.imageTintList =
                    ColorStateList.valueOf(
                        resources.getColor(R.color.header_txt_color, null)
                    )
            } else {
                dialogPopupBinding?.addNewDevice?.isEnabled = true
                dialogPopupBinding?.addNewDevice?.isClickable = true
                dialogPopupBinding?.cameraHeader?.text =
                    resources.getString(R.string.allowed_storage)
                dialogPopupBinding?.cameraHeader?.setTextColor(resources.getColor(R.color.white, null))
                dialogPopupBinding?.cameraMsg?.text = "We need permission to download QR code image."
                dialogPopupBinding?.cameraMsg?.setTextColor(resources.getColor(R.color.white, null))
                dialogPopupBinding?.cameraImg?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_tick_white, null)
                )
                dialogPopupBinding?.cameraLay?.background = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.vpn_allow_bg,
                    null
                )
                dialogPopupBinding?.cameraImg?.imageTintList =
                    ColorStateList.valueOf(
                        resources.getColor(R.color.white, null)
                    )
            }
            dialogPopupBinding?.cameraLay?.setOnClickListener { v: View? ->
                requestSinglePermissionLauncher.launch(
                    storagePermissionManifest
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Swaps the submit button for the download progress while an image is saved, and swaps it back
     * afterwards.
     */
    internal fun showImageProcessingLoader(show: Boolean) {
        if (show) {
            binding?.downloadProgress?.visible()
            binding?.btnSubmit?.gone()
        } else {
            binding?.downloadProgress?.gone()
            binding?.btnSubmit?.visible()
        }
    }

    /**
     * Returns false at the first permission that is not granted. Below Android 6.0, where runtime
     * permissions do not exist, and also with a null context, it returns true without checking
     * anything.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Fetches a purchase by hash and shows its activation code as the QR image. The base64 code is
     * decoded into qrBitmapImage, which storeImage later saves, and submit is enabled again. A 401
     * or 402 replaces the main container with Splash.getInstance(1). Other HTTP errors show the
     * server message, and any other error shows a generic toast.
     */
    private fun getPurchase(purchaseHash: String) {
        try {
            UserInterface.showProgress("Loading...", activity)
            // subscribeOn(Schedulers.newThread()) runs the request on a new thread, and
            // observeOn(AndroidSchedulers.mainThread()) delivers onSuccess and onError on the main
            // thread, where views may be touched. The other Rx calls in this class follow the same
            // pattern.
            CompositeDisposable().add(
                MyRetrofitBuilder.getApiService().getPurchase(
                    purchaseHash, ShareGApplication.getShareGAuthorizedHeaders()
                )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<ActivateDCTRes?>() {
                        override fun onSuccess(response: ActivateDCTRes) {
                            try {
                                UserInterface.hideProgress(activity)
                                if (response.status) {
                                    // A null context means the fragment is detached, so the result
                                    // is dropped.
                                    if (context != null) {
                                        qrBitmapImage = UserInterface.convertBase64ToBitmap(response.purchase.activationCode)
                                        binding?.ivQRCode?.setImageBitmap(qrBitmapImage)
                                        binding?.btnSubmit?.isEnabled = true
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {
                            UserInterface.hideProgress(activity)
                            if (e is HttpException) {
                                if (e.code() == 401 || e.code() == 402) {
                                    val activity = activity
                                    (activity!!.getApplication() as ShareGApplication)
                                        .getChildFragmentManager().beginTransaction()
                                        .replace(
                                            R.id.shareg_main_container, Splash.getInstance(1)
                                        )
                                        .commit()
                                } else {
                                    val message = e.message()
                                    UserInterface.showToast(getContext(), message)
                                }
                            } else {
                                UserInterface.showToast(getContext(), "Some error occurred.")
                            }
                        }
                    })
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lists the chains from ShareGApplication.blockChainListData, with the current choice marked.
     * The popup is half the screen height and the width divided by 1.2, for example 1200 × 900 px
     * on a 2400 × 1080 px screen. A tap applies the chain at once through updateDefaultBlockChain.
     * Done copies the last tap into selectedProvider again, and the close icon dismisses without
     * undoing a tap that was already applied.
     */
    private fun showBlockchainListDialog() {
        try {
            val betaDialog =
                Dialog(requireContext(), R.style.CustomDialog)
            betaDialog.setContentView(R.layout.blockchain_popup)
            val btnDone = betaDialog.findViewById<Button>(R.id.btn_done)
            val ivClose = betaDialog.findViewById<ImageView>(R.id.iv_close)
            val popup_view = betaDialog.findViewById<LinearLayout>(R.id.popup_view)
            val rvSource =
                betaDialog.findViewById<View>(R.id.country_list_view) as RecyclerView

            //Add colorDrawable to dialog with alpha value
            val colorDrawable =
                ColorDrawable(Color.TRANSPARENT)
            betaDialog.window!!.setBackgroundDrawable(colorDrawable)
            betaDialog.setCancelable(false)
            val screen_height =
                main_lay?.height
            val main_height =
                main_lay?.height
            val heightPixels = Resources.getSystem().displayMetrics.heightPixels
            val widthPixels = Resources.getSystem().displayMetrics.widthPixels
            val params = popup_view.layoutParams
            params.height = heightPixels/2
            params.width = (widthPixels / 1.2).toInt()
            popup_view.layoutParams = params

            // Shared slot between the listener and the Done handler. It stays null when nothing
            // was tapped, so Done then keeps the earlier choice.
            val atomicReference: AtomicReference<CirclePayment> = AtomicReference()
            val listener =
                object : BlockchainSelectListener {
                    override fun onProviderSelected(providerDetails: CirclePayment) {
                        updateDefaultBlockChain(providerDetails);
                        atomicReference.set(providerDetails)
                    }
                }
            btnDone.setOnClickListener(View.OnClickListener {
                betaDialog.dismiss()
                if (atomicReference.get() != null) {
                    selectedProvider = atomicReference.get()
                }
            })
            ivClose.setOnClickListener(View.OnClickListener { betaDialog.dismiss() })
            val fragmentActivity = activity
            // The adapter receives the current provider's id, or an empty string when none is
            // chosen. When the activity is gone or the chain list has not arrived, no adapter is
            // set and the list stays empty.
            val adapter = if(fragmentActivity != null){
                (if(ShareGApplication.blockChainListData != null){
                    BlockchainAdapter(ShareGApplication.blockChainListData!!, listener, fragmentActivity ,selectedProvider?.id.orEmpty())
                }else{null})
            }else{null}
            rvSource.setLayoutManager(LinearLayoutManager(activity as Context?))
            val dividerItemDecoration =
                DividerItemDecoration(rvSource.getContext(), RecyclerView.VERTICAL)
            val dr =
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.horizontal_divider
                )
            // dr!! throws if the divider drawable is missing. The outer catch then stops the
            // dialog from being shown.
            dividerItemDecoration.setDrawable(dr!!)
            rvSource.addItemDecoration(dividerItemDecoration)
            rvSource.setAdapter(adapter)
            betaDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the crypto payment options through the shared network task and parses the reply as
     * an array. The circle payment list of the first element is stored in
     * ShareGApplication.blockChainListData, where the chain dialog reads it. Parse failures,
     * including an empty array, are printed and leave the previous list in place. A 401 or 402
     * goes to Splash.getInstance(1) if the fragment is still attached.
     */
    private fun getBlockChain(retryCount: Int){
        val networkTaskAuthAPIViewModelFactory =
            NetWorkTaskAuthAPIViewModelFactory("payment-options-crypto-enums", context, null, 1, true)
        val networkTaskAuthAPI = networkTaskAuthAPIViewModelFactory.newTask()
        networkTaskAuthAPI.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                Log.d("blockchain", "callback: response: "+response+", error: "+error)
                if (response != null && error == null) {
                    try {
                        val arr: Array<BlockChainDetails> =
                            GsonUtils.getInstance().fromJson(
                                response,
                                Array<BlockChainDetails>::class.java
                            )
                        val blockChainDetails = arr.toList()
                        ShareGApplication.blockChainListData = blockChainDetails.get(0).getCirclePayment()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    if (error!!.getResponseCode() == 401 || error.getResponseCode() == 402) {
                        if (activity != null) {
                            (requireActivity().getApplication() as ShareGApplication)
                                .getChildFragmentManager().beginTransaction()
                                .replace(
                                    R.id.shareg_main_container, Splash.getInstance(1)
                                )
                                .commit()
                        }
                    }
                }
            }
        })
        networkTaskAuthAPI.execute()

    }

    /**
     * Asks the server for the deposit address of the selected chain at payments/getDestination/
     * followed by the chain. On success the address is shown. If it is non-empty, the
     * write-storage permission is requested, the address is drawn as a QR code and the generate
     * button is hidden. A 401 or 402 goes to Splash.getInstance(1) while attached; other errors
     * show nothing.
     */
    private fun getDepositAddress(retryCount: Int) {
        val path = "payments/getDestination/" + (selectedProvider!!).chain
        val networkTaskAuthAPIViewModelFactory =
            NetWorkTaskAuthAPIViewModelFactory(
                path,
                context,
                null,
                1,
                false
            )
        val networkTaskAuthAPI = networkTaskAuthAPIViewModelFactory.newTask()
        networkTaskAuthAPI.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                if (response != null && error == null) {
                    try {
                        val depositAddress =
                            GsonUtils.getInstance().fromJson(
                                response,
                                DepositAddress::class.java
                            ).data.depositAddress
                        binding?.tvDepositAddress?.setText(depositAddress)
                        binding?.llDepositAddress?.visible()
                        if(depositAddress.length > 0){
                            try {
                                // The permission prompt is launched before the QR is drawn. Its
                                // answer only restyles the storage dialog, so a denial does not
                                // stop the address or the QR from showing.
                                requestSinglePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                // getQrCodeBitmap throws WriterException on input it cannot
                                // encode. The inner catch then leaves the address shown with no
                                // new QR, and the generate button stays visible.
                                val qrCodeBitmap = getQrCodeBitmap(depositAddress)
                                binding?.ivQRCode?.setImageBitmap(qrCodeBitmap)
                                binding?.btnGenerateDepositAddress?.gone()
                                binding?.ivQRCodebg?.visible()
                                binding?.ivQRCode?.setBackgroundResource(R.drawable.button_rect_stroke_green)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    if (error!!.getResponseCode() == 401 || error.getResponseCode() == 402) {
                        if (activity != null) {
                            (requireActivity().getApplication() as ShareGApplication)
                                .getChildFragmentManager().beginTransaction()
                                .replace(
                                    R.id.shareg_main_container, Splash.getInstance(1)
                                )
                                .commit()
                        }
                    }
                }
            }
        })
        networkTaskAuthAPI.execute()
    }
    /**
     * Renders text as a 512 × 512 QR bitmap. QRCodeWriter scales the code to the requested size,
     * and every pixel is copied from the bit matrix into an RGB_565 bitmap, black where the bit is
     * set and white elsewhere. That is 262,144 setPixel calls, all on the calling thread.
     */
    @Throws(WriterException::class)
    fun getQrCodeBitmap(text: String): Bitmap {
        val size = 512 //pixels
        val qrCodeContent = text
        val hints: MutableMap<EncodeHintType, Any> =
            HashMap()
        hints[EncodeHintType.MARGIN] = 1
        val bits =
            QRCodeWriter().encode(qrCodeContent, BarcodeFormat.QR_CODE, size, size)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        for (x in 0 until size) {
            for (y in 0 until size) {
                bitmap.setPixel(x, y, if (bits[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        return bitmap
    }

    /**
     * Applies a chain choice: stores it in selectedProvider and shows its name and payment
     * message. It also resets the deposit area to the default QR image with the generate button
     * visible and enabled, so an address fetched for another chain is hidden until a new one is
     * requested.
     */
    private fun updateDefaultBlockChain(defaultCountryDetails: CirclePayment) {
        try {
            selectedProvider = defaultCountryDetails
            binding?.tvProviderName?.setText(defaultCountryDetails.chainName)
            binding?.tvPaymentMessage?.setText(defaultCountryDetails.paymentMessage)

            binding?.btnGenerateDepositAddress?.visible()
            binding?.llDepositAddress?.gone()
            binding?.btnGenerateDepositAddress?.setBackgroundResource(R.drawable.button_round_corner_greenlight)
            binding?.ivQRCodebg?.visible()
            binding?.ivQRCode?.setImageDrawable(
                resources.getDrawable(
                    R.drawable.qr_code_default_greenborder,
                    null
                )
            )
            binding?.btnGenerateDepositAddress?.isEnabled = true

            // Locale.ROOT keeps the lower-casing independent of the device language. The icon
            // comes from the first name in this order that appears in the chain name; for example,
            // "Arbitrum One" gets the arbitrum icon. A name that matches none leaves the previous
            // icon in place.
            val chain = defaultCountryDetails.chainName.lowercase(Locale.ROOT)
            if (chain.contains("solana")) {
                loadProviderIcon(R.drawable.solana)
            } else if (chain.contains("ethereum")) {
                loadProviderIcon(R.drawable.ethereum)
            } else if (chain.contains("algorand")) {
                loadProviderIcon(R.drawable.algorand)
            } else if (chain.contains("arbitrum")) {
                loadProviderIcon(R.drawable.arbitrum)
            } else if (chain.contains("avalanche")) {
                loadProviderIcon(R.drawable.avalanche)
            } else if (chain.contains("base")) {
                loadProviderIcon(R.drawable.base)
            } else if (chain.contains("flow")) {
                loadProviderIcon(R.drawable.flow)
            } else if (chain.contains("hedera")) {
                loadProviderIcon(R.drawable.hedera)
            } else if (chain.contains("near")) {
                loadProviderIcon(R.drawable.near)
            } else if (chain.contains("polkadot")) {
                loadProviderIcon(R.drawable.polkadot)
            } else if (chain.contains("stellar")) {
                loadProviderIcon(R.drawable.stellar)
            } else if (chain.contains("optimism")) {
                loadProviderIcon(R.drawable.optimism)
            } else if (chain.contains("tron")) {
                loadProviderIcon(R.drawable.tron)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns early when the view is gone. Otherwise Glide loads the drawable into the provider
     * icon and makes it visible.
     */
    private fun loadProviderIcon(resId: Int) {
        val context = binding?.ivProviderNew?.context ?: return
        Glide.with(context).load(resId).into(binding!!.ivProviderNew)
        binding!!.ivProviderNew.visible()
    }


    /**
     * Sends the transaction hash for this offer and, on a "success" status, starts
     * paymentConfirming with the returned id. A quantity above 1 adds purchaseQuantity and uses
     * the bulk endpoint, and then no top-up or resale flag is sent: quantity 3 with type "topup"
     * posts purchaseQuantity 3 and neither isTopup nor purchaseId. With quantity 1, "topup" adds
     * isTopup and purchaseId, and "resellers" adds isResalePack.
     */
    private fun paymentCreate(offerId: String, purchaseId: String) {
        val postDO = JSONObject()
        postDO.put("paymentType", "crypto");
        postDO.put("offerId", offerId);
        postDO.put("purchaseType", purchaseType);
        postDO.put("chain", selectedProvider!!.chain);
        postDO.put("transactionHash", binding?.edtTxtGiant?.text.toString());
        // JSONObject.put with a null value removes the key, so referrer does not appear in the
        // body.
        postDO.put("referrer", null);
        postDO.put("platform", "android");
        if (purchaseQuantity > 1) {
            postDO.put("purchaseQuantity", purchaseQuantity)
        } else if (type == "topup") {
            postDO.put("isTopup", true);
            postDO.put("purchaseId", purchaseId);
        } else if (type == "resellers") {
            postDO.put("isResalePack", true)
        }

        val body =
            postDO.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull());
        Log.d("paymentCreate","api1 offerId="+offerId)
        Log.d("paymentCreate","api1 purchaseQuantity="+purchaseQuantity)

        val compositeDisposable = CompositeDisposable()
        UserInterface.showProgress("Processing...", activity)
        if (purchaseQuantity > 1) {
            Log.d("paymentCreate","v2/payment/createBulkPurchase api")
            val disposable = compositeDisposable.add(
                MyRetrofitBuilder.getApiService().paymentCreateBulkPurchase(
                    body, ShareGApplication.getShareGAuthorizedHeaders()
                )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<PaymentCreate?>() {
                        override fun onSuccess(response: PaymentCreate) {
                            Log.d("paymentCreate","api2 response.id="+response.id)
                            Log.d("paymentCreate","api2 response.status="+response.status)
                            UserInterface.hideProgress(activity)
                            // Any other status hides the success text and shows the server's
                            // message instead. No confirmation check starts.
                            if (response.status == "success") {
                                Log.d("paymentCreate","api response.status="+response.status)
                                binding?.tvPaymentStatus?.visible()
                                binding?.tvPaymentStatusUnsuccess?.gone()
                                paymentConfirming(response.id.toString(), true)
                            } else {
                                binding?.tvPaymentStatus?.gone()
                                binding?.tvPaymentStatusUnsuccess?.text = response.message
                                binding?.tvPaymentStatusUnsuccess?.visible()
                            }
                        }

                        override fun onError(e: Throwable) {
                            UserInterface.hideProgress(activity)
                            if (e is HttpException) {
                                // A 401 or 402 only shows a toast here, while getPurchase and
                                // getHashLTEPlan go to Splash.getInstance(1).
                                if (e.code() == 401 || e.code() == 402) {
                                    UserInterface.showToast(getContext(), "Session expired")
                                } else {
                                    UserInterface.showToast(getContext(), e.message())
                                    Log.d("paymentCreate","error msg ="+ e.message())
                                }
                            } else {
                                UserInterface.showToast(getContext(), "Some error occurred.")
                            }
                        }
                    })
            )
        } else {
            Log.d("paymentCreate","v2/payment/create api")
            val disposable = compositeDisposable.add(
                MyRetrofitBuilder.getApiService().paymentCreate(
                    body, ShareGApplication.getShareGAuthorizedHeaders()
                )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<PaymentCreate?>() {
                        override fun onSuccess(response: PaymentCreate) {
                            Log.d("paymentCreate","api1 response.id="+response.id)
                            Log.d("paymentCreate","api1 response.status="+response.status)
                            UserInterface.hideProgress(activity)
                            if (response.status == "success") {
                                Log.d("paymentCreate","api response.status="+response.status)
                                binding?.tvPaymentStatus?.visible()
                                binding?.tvPaymentStatusUnsuccess?.gone()
                                paymentConfirming(response.id.toString(), true)
                            } else {
                                binding?.tvPaymentStatus?.gone()
                                binding?.tvPaymentStatusUnsuccess?.text = response.message
                                binding?.tvPaymentStatusUnsuccess?.visible()
                            }
                        }

                        override fun onError(e: Throwable) {
                            UserInterface.hideProgress(activity)
                            if (e is HttpException) {
                                if (e.code() == 401 || e.code() == 402) {
                                    UserInterface.showToast(context, "Session expired")
                                } else {
                                    UserInterface.showToast(getContext(), e.message())
                                }
                            } else {
                                UserInterface.showToast(getContext(), "Some error occurred.")
                            }
                        }
                    })
            )
        }

    }

    /**
     * Polls the confirmation endpoint with the payment id and the hash from the input. Status 2000
     * ends the polling and picks the next step. A top-up sets LTEPurchased and clears the LTE
     * sub-fragments; then a self top-up shows the top-up dialog and any other top-up goes to
     * getHashLTEPlan. Other types show showSuccessDialog. Any other reply schedules another call
     * after 20,000 ms. Progress is opened only when isShowProgress is true, as on the first call,
     * and is hidden on success or on error.
     */
    private fun paymentConfirming(paymentId:String, isShowProgress: Boolean) {
        Log.d("apicalling","api called: paymentId="+paymentId)
        val compositeDisposable = CompositeDisposable()

        if(isShowProgress)
            // The message quotes the chain name and payment message that updateDefaultBlockChain
            // put on screen.
            UserInterface.showProgress("Confirming payment on the "+binding?.tvProviderName?.text+" network. \n"+binding?.tvPaymentMessage?.text+".", activity)

        compositeDisposable.add(
            MyRetrofitBuilder.getApiService().getPaymentConfirming(paymentId , binding?.edtTxtGiant?.text.toString(),
                ShareGApplication.getShareGAuthorizedHeaders())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<PaymentConfirming?>() {
                    override fun onSuccess(response: PaymentConfirming) {
                        Log.d("paymentCreate","api1 response.status ="+response.status)
                        Log.d("paymentCreate","api1 response.message.status ="+response.message!!.status)
                        if (response.status == true) {
                            Log.d("paymentCreate","api response.status="+response.status)
                            // message.status is converted with toInt() and compared with 2000. Any
                            // other value falls through to the 20-second retry below.
                            if (response.message!!.status.toInt() == 2000) {
                                UserInterface.hideProgress(activity)
                                Log.d("paymentCreate","api type="+type)
                                if (type == "topup") {
                                    ShareGApplication.LTEPurchased = true
                                    activity?.let {
                                        UserInterface.clearLTESubFragments(it)
                                    }
                                    if (purchaseType.equals("self", ignoreCase = true)) {
                                        showSuccessTopupDialog(paymentId, response.message!!.message.toString())
                                    } else {
                                        getHashLTEPlan(paymentId, response.message!!.message.toString(), 1)
                                    }
                                } else {
                                    showSuccessDialog(paymentId, response.message!!.message.toString())
                                }
                            }else{
                                // The Handler holds this fragment until the delay runs out.
                                // Pending checks are removed when the view is destroyed, and a
                                // check never runs once the view is gone.
                                val handler = confirmHandler
                                handler.postDelayed({
                                    try {
                                        if (binding != null) paymentConfirming(paymentId,false)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }, 20000)
                            }
                        }else{
                            // A false top-level status is retried the same way, with the same
                            // delay and the same binding check.
                            val handler = confirmHandler
                            handler.postDelayed({
                                try {
                                    if (binding != null) paymentConfirming(paymentId,false)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }, 20000)
                        }

                    }

                    // An error ends polling, because no new check is scheduled.
                    override fun onError(e: Throwable) {
                        UserInterface.hideProgress(activity)
                        if (e is HttpException) {
                            if (e.code() == 401 || e.code() == 402) {
                                UserInterface.showToast(context, "Session expired")
                            } else {
                                UserInterface.showToast(getContext(), e.message())
                            }
                        } else {
                            UserInterface.showToast(getContext(), "Some error occurred.")
                        }
                    }
                })
        )
    }

    /**
     * Shows the URL in WebViewBottomSheetFragment under this fragment's child manager.
     * setCancelable(false) stops back presses and outside touches from closing it.
     */
    private fun openWebView(title:String, url: String?) {
        val dialog1 = WebViewBottomSheetFragment.newInstance(title, url)
        dialog1.setCancelable(false)
        dialog1.show(childFragmentManager, null);
    }

    /**
     * Success dialog after a non-top-up purchase, where data is the payment id. With quantity
     * above 1, only the main button remains, relabelled to go to the plans, and it replaces the
     * main container. With quantity 1, Activate logs the click and calls getHashLTEPlan with the
     * payment id. Later refreshes the pack, checks notification permission and app rating, then
     * leaves the screen the same way the close button does.
     */
    private fun showSuccessDialog(data: String, msg: String) {
        val betaDialog =
            Dialog(requireContext(), R.style.CustomDialog)
        betaDialog.setContentView(R.layout.bonus_from_lte_popup)
        val btnLater = betaDialog.findViewById<Button>(R.id.btnLater)
        val btnActivate = betaDialog.findViewById<Button>(R.id.btnActivate)
        val tvMsg = betaDialog.findViewById<TextView>(R.id.tv_msg)

        //Add colorDrawable to dialog with alpha value
        val colorDrawable =
            ColorDrawable(Color.TRANSPARENT)
        betaDialog.window!!.setBackgroundDrawable(colorDrawable)
        betaDialog.setCancelable(false)
        if (context != null) {
            Utils.setTextViewHTML(
                tvMsg,
                msg,
                requireContext()
            )
        }
        val params: MutableMap<String, String?> =
            HashMap()
        params["screen_name"] = "congratulations modal shown"
        ShareGApplication.logEvent("Congratulation_Modal_Shown", params as Map<String?, String?>)
        if (purchaseQuantity > 1) {
            btnActivate?.text = resources.getString(R.string.go_to_my_plans)
            btnLater.gone()
        }
        btnLater.setOnClickListener(View.OnClickListener {
            betaDialog.dismiss()
            UserInterface.onRefreshPack(false, false)

            UserInterface.checkNotificationPermission()
            UserInterface.checkAppRatingAfterPurchase(requireContext())

            val params2: MutableMap<String, String?> =
                HashMap()
            params2["screen_name"] = "congratulations modal shown"
            ShareGApplication.logEvent("Later_Button_Clicked", params2 as Map<String?, String?>)
            // Same exit as the close button: "giant" replaces the main container, and any other
            // type goes back.
            if (type == "giant") {
                (requireActivity().getApplication() as ShareGApplication)
                    .getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.shareg_main_container, UI.getInstance(0, false, false,""))
                    .commitAllowingStateLoss()
            } else {
                activity?.onBackPressed();
            }
        })
        btnActivate.setOnClickListener(View.OnClickListener {
            if (purchaseQuantity > 1) {
                betaDialog.dismiss()
                (requireActivity().getApplication() as ShareGApplication)
                    .getChildFragmentManager().beginTransaction()
                    .replace(
                        R.id.shareg_main_container, UI.getInstance(
                            1,
                            false,
                            false,
                            "",
                            true
                        )
                    )
                    .commitAllowingStateLoss()
            } else {
                betaDialog.dismiss()

                try {
                    val properties = Properties()
                    val property = Properties()
                    property["Build Type"] = "production"
                    property["Version"] = ShareGApplication.version_2
                    property["User_key"] = ShareGApplication.uniqueID
                    property["Action"] = "Activate Now"
                    properties["Event Properties"] = property
                    properties["Event Description"] = "Plan Activation Now Button Clicked"
                    properties["Screen Name"] = "Shop Page"
                    UserInterface.addSegmentScreenProperties(
                        "Activate Now Clicked",
                        properties
                    )
                    val params3: MutableMap<String, String?> =
                        HashMap()
                    params3["screen_name"] = "congratulations modal shown"
                    ShareGApplication.logEvent(
                        "Activate_Now_Button_Clicked",
                        params3 as Map<String?, String?>
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                getHashLTEPlan(data, msg, 1)
            }
        })
        betaDialog.show()
    }

    /**
     * Success dialog for a top-up bought for oneself. Activate dismisses it, refreshes the pack,
     * notifies refreshListener with the plan id when both exist, logs the click and leaves the
     * screen the same way the close button does. Later logs its event and leaves the dialog open.
     */
    private fun showSuccessTopupDialog(data: String, msg: String) {
        UserInterface.hideProgress(activity)
        val betaDialog =
            Dialog(requireContext(), R.style.CustomDialog)
        betaDialog.setContentView(R.layout.topup_bonus_from_lte_popup)
        val btnLater = betaDialog.findViewById<Button>(R.id.btnLater)
        val btnActivate = betaDialog.findViewById<Button>(R.id.btnActivate)
        val tvMsg = betaDialog.findViewById<TextView>(R.id.tv_msg)

        //Add colorDrawable to dialog with alpha value
        val colorDrawable =
            ColorDrawable(Color.TRANSPARENT)
        betaDialog.window!!.setBackgroundDrawable(colorDrawable)
        betaDialog.setCancelable(false)
        if (context != null) {
            Utils.setTextViewHTML(
                tvMsg,
                msg,
                requireContext()
            )
        }
        var params: MutableMap<String, String?> =
            HashMap()
        params["screen_name"] = "congratulations modal shown"
        ShareGApplication.logEvent("Congratulation_Modal_Shown", params as Map<String?, String?>)
        btnLater.setOnClickListener {
            var params: MutableMap<String, String?> =
                HashMap()
            params["screen_name"] = "congratulations modal shown"
            ShareGApplication.logEvent("Later_Button_Clicked", params as Map<String?, String?>)

        }
        btnActivate.setOnClickListener {
            betaDialog.dismiss()
            UserInterface.onRefreshPack(false, false)
            UserInterface.checkNotificationPermission()
            if (lteDataPlanDetails != null && lteDataPlanDetails!!._id != null && refreshListener != null) {
                refreshListener!!.onRefresh(lteDataPlanDetails!!._id!!)

            }
            params =
                HashMap()
            params["screen_name"] = "congratulations modal shown"
            ShareGApplication.logEvent("Activate_Now_Button_Clicked", params as Map<String?, String?>)
            if (type == "giant") {
                (requireActivity().application as ShareGApplication).childFragmentManager.beginTransaction()
                    .replace(R.id.shareg_main_container, UI.getInstance(0, false, false,""))
                    .commitAllowingStateLoss()
            } else {
                activity?.onBackPressed();
            }
        }
        betaDialog.show()
    }

    /**
     * Variant keyed on dctStatus. "minted" and "inactive" label the main button Activate Now,
     * "active" labels it Configure, and any other status hides it and relabels Later. Later logs a
     * status-specific event, then refreshes the pack and checks notification permission and app
     * rating. Activate on minted or inactive calls getActivateLTEPlan with purchaseHash and data;
     * on active it opens the activation screen for data and purchaseHash.
     */
    private fun showSuccessDialog(
        data: String,
        msg: String,
        dctStatus: String,
        purchaseHash: String
    ) {
        val betaDialog =
            Dialog(requireContext(), R.style.CustomDialog)
        betaDialog.setContentView(R.layout.bonus_from_lte_popup)
        val btnLater = betaDialog.findViewById<Button>(R.id.btnLater)
        val btnActivate = betaDialog.findViewById<Button>(R.id.btnActivate)
        val tvMsg = betaDialog.findViewById<TextView>(R.id.tv_msg)

        //Add colorDrawable to dialog with alpha value
        val colorDrawable =
            ColorDrawable(Color.TRANSPARENT)
        betaDialog.window!!.setBackgroundDrawable(colorDrawable)
        betaDialog.setCancelable(false)
        try {
            when (dctStatus) {
                "minted" -> {
                    btnActivate?.text = "Activate Now"
                }
                "inactive" -> {
                    btnActivate?.text = "Activate Now"
                }
                "active" -> {
                    btnActivate?.text = "Configure"
                }

                else -> {
                    btnLater.text = "OK,GO MY PLAN"
                    btnActivate.gone()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (context != null) {
            Utils.setTextViewHTML(
                tvMsg,
                msg,
                requireContext()
            )
        }
        btnLater.setOnClickListener(View.OnClickListener {
            betaDialog.dismiss()
            try {
                // A status with no matching branch logs nothing here, but the refresh and checks
                // below still run.
                when (dctStatus) {
                    "minted" -> try {
                        val properties = Properties()
                        val property = Properties()
                        property["Build Type"] = "production"
                        property["Version"] = ShareGApplication.version_2
                        property["User_key"] = ShareGApplication.uniqueID
                        property["Data"] = data
                        property["Id"] = lteDataPlanDetails?._id
                        property["Message"] = msg
                        property["Action"] = "Later"
                        properties["Event Properties"] = property
                        properties["Event Description"] = "Activate Later Button Clicked"
                        properties["Screen Name"] = "Shop Used Pack"
                        UserInterface.addSegmentScreenProperties(
                            "Activate Later Button Clicked",
                            properties
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    "active" -> try {
                        val properties = Properties()
                        val property = Properties()
                        property["Build Type"] = "production"
                        property["Version"] = ShareGApplication.version_2
                        property["User_key"] = ShareGApplication.uniqueID
                        property["Data"] = data
                        property["Id"] = lteDataPlanDetails?._id
                        property["Message"] = msg
                        property["Action"] = "Later"
                        properties["Event Properties"] = property
                        properties["Event Description"] = "Configure Later Button Clicked"
                        properties["Screen Name"] = "Shop Used Pack"
                        UserInterface.addSegmentScreenProperties(
                            "Configure Later Button Clicked",
                            properties
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    "inactive" -> try {
                        val properties = Properties()
                        val property = Properties()
                        property["Build Type"] = "production"
                        property["Version"] = ShareGApplication.version_2
                        property["User_key"] = ShareGApplication.uniqueID
                        property["Data"] = data
                        property["Id"] = lteDataPlanDetails?._id
                        property["Message"] = msg
                        property["Action"] = "Later"
                        properties["Event Properties"] = property
                        properties["Event Description"] = "Activate Later Button Clicked"
                        properties["Screen Name"] = "Shop Used Pack"
                        UserInterface.addSegmentScreenProperties(
                            "Activate Later Button Clicked",
                            properties
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            UserInterface.onRefreshPack(false, false)

            UserInterface.checkNotificationPermission()
            UserInterface.checkAppRatingAfterPurchase(requireContext())
        })
        btnActivate.setOnClickListener(View.OnClickListener {
            betaDialog.dismiss()
            try {
                when (dctStatus) {
                    "minted" -> {
                        try {
                            val properties = Properties()
                            val property = Properties()
                            property["Build Type"] = "production"
                            property["Version"] = ShareGApplication.version_2
                            property["User_key"] = ShareGApplication.uniqueID
                            property["Action"] = "Activate Now"
                            properties["Event Properties"] = property
                            properties["Event Description"] = "Activate Now Button Clicked"
                            properties["Screen Name"] = "Shop Used Pack"
                            UserInterface.addSegmentScreenProperties(
                                "Activate Now Button Clicked",
                                properties
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        getActivateLTEPlan(purchaseHash, data)
                    }

                    "active" -> {
                        try {
                            val properties = Properties()
                            val property = Properties()
                            property["Build Type"] = "production"
                            property["Version"] = ShareGApplication.version_2
                            property["User_key"] = ShareGApplication.uniqueID
                            property["Action"] = "Configure"
                            properties["Event Properties"] = property
                            properties["Event Description"] = "Configure Button Clicked"
                            properties["Screen Name"] = "Shop Used Pack"
                            UserInterface.addSegmentScreenProperties(
                                "Configure Button Clicked",
                                properties
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // add plus addToBackStack("lte") keeps the current screen under the new
                        // one, so back pops the activation screen and returns here.
                        val activateContinue4GLTEeSIMFragment =
                            Activate4GLTEeSIMFragment.newInstance(data, false, purchaseHash)
                        val ft = (requireActivity().application as ShareGApplication).childFragmentManager
                            .beginTransaction()
                        ft.add(
                            R.id.shareg_main_container,
                            activateContinue4GLTEeSIMFragment
                        )
                        ft.addToBackStack("lte")
                        ft.commitAllowingStateLoss()
                    }

                    "inactive" -> {
                        try {
                            val properties = Properties()
                            val property = Properties()
                            property["Build Type"] = "production"
                            property["Version"] = ShareGApplication.version_2
                            property["User_key"] = ShareGApplication.uniqueID
                            property["Action"] = "Activate Now"
                            properties["Event Properties"] = property
                            properties["Event Description"] = "Activate Now Button Clicked"
                            properties["Screen Name"] = "Shop Used Pack"
                            UserInterface.addSegmentScreenProperties(
                                "Activate Now Button Clicked",
                                properties
                            )
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        getActivateLTEPlan(purchaseHash, data)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        })
        betaDialog.show()
    }

    /**
     * Asks for the purchase hash created by the confirmed payment. When the hash exists, a self
     * purchase activates it through getActivateLTEPlan, and any other purchase shows the gift
     * dialog. A missing hash is retried after 3 seconds while retryCount is at most 2. Starting
     * from 1, requests go out with counts 1, 2 and 3, and a third empty reply shows "Activation
     * Failed..." three seconds later.
     */
    private fun getHashLTEPlan(paymentId: String, msg: String, retryCount: Int) {
        try {
            UserInterface.showProgress("Processing...", activity)
            val compositeDisposable = CompositeDisposable()
            compositeDisposable.add(
                MyRetrofitBuilder.getApiService().getLTEPurchaseHash(
                    paymentId, ShareGApplication.getShareGAuthorizedHeaders()
                )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<LTEHashResponse?>() {
                        override fun onSuccess(response: LTEHashResponse) {
                            try {
                                if (response.purchaseId?.purchaseHash != null) {
                                    UserInterface.hideProgress(activity)
                                    if (purchaseType.equals("self", ignoreCase = true)) {
                                        getActivateLTEPlan(response.purchaseId?.purchaseHash ?: "", paymentId)
                                    } else {
                                        showGiftSuccessDialog(
                                            response.purchaseId?.purchaseHash ?: "", msg
                                        )
                                    }
                                } else {
                                    try {
                                        // This is a new main-thread Handler, not confirmHandler,
                                        // so onDestroyView does not cancel these retries.
                                        val handler = Handler(Looper.getMainLooper())
                                        handler.postDelayed({
                                            if (retryCount <= 2) {
                                                getHashLTEPlan(paymentId, msg, retryCount + 1)
                                            } else {
                                                UserInterface.hideProgress(activity)
                                                purchaseDialog("Activation Failed...")
                                            }
                                        }, 3000)
                                    } catch (ttt: Exception) {
                                        ttt.printStackTrace()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // A 401 or 402 sends the user to Splash.getInstance(1). Other HTTP errors
                        // show the server message, and any other error shows a generic toast.
                        override fun onError(e: Throwable) {
                            UserInterface.hideProgress(activity)
                            if (e is HttpException) {
                                if (e.code() == 401 || e.code() == 402) {
                                    (activity!!.application as ShareGApplication)
                                        .childFragmentManager.beginTransaction()
                                        .replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        )
                                        .commit()
                                } else {
                                    UserInterface.showToast(context, e.message())
                                }
                            } else {
                                UserInterface.showToast(context, "Some error occurred.")
                            }
                        }
                    })
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the hash as "code" to activate the plan. On success it logs the event and adds the
     * activation screen for the payment id and hash onto the "lte" back stack. A 401 or 402 goes
     * to Splash.getInstance(1). Other HTTP errors log the reason to the analytics call and show it
     * as a toast.
     */
    private fun getActivateLTEPlan(activationId: String, paymentId: String) {
        try {
            UserInterface.showProgress("Activating...", activity)
            val postDO = JSONObject()
            postDO.put("code", activationId)
            val body = postDO.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )
            CompositeDisposable().add(
                MyRetrofitBuilder.getApiService().activateLTE(
                    body, ShareGApplication.getShareGAuthorizedHeaders()
                )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<AppApiResponse?>() {
                        override fun onSuccess(response: AppApiResponse) {
                            try {
                                // On success the activation screen opens over this one. On failure
                                // the server's message is shown, or "Activation Failed..." when
                                // there is none.
                                if (response.status) {
                                    try {
                                        val properties = Properties()
                                        val property = Properties()
                                        property["Build Type"] = "production"
                                        property["Version"] = ShareGApplication.version_2
                                        property["User_key"] = ShareGApplication.uniqueID
                                        properties["Event Properties"] = property
                                        properties["Event Description"] = "LTE Activation Success"
                                        properties["Screen Name"] = "Shop Used Pack"
                                        UserInterface.addSegmentScreenProperties(
                                            "LTE Activation Success",
                                            properties
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    (requireActivity().application as ShareGApplication)
                                        .childFragmentManager.beginTransaction()
                                        .add(
                                            R.id.shareg_main_container, Activate4GLTEeSIMFragment
                                                .newInstance(paymentId, false, activationId)
                                        )
                                        .addToBackStack("lte")
                                        .commitAllowingStateLoss()
                                } else {
                                    try {
                                        val properties = Properties()
                                        val property = Properties()
                                        property["Build Type"] = "production"
                                        property["Version"] = ShareGApplication.version_2
                                        property["User_key"] = ShareGApplication.uniqueID
                                        property["reason"] =
                                            response.message ?: "Activation Failed..."
                                        properties["Event Properties"] = property
                                        properties["Event Description"] = "LTE Activation Failed"
                                        properties["Screen Name"] = "Shop Used Pack"
                                        UserInterface.addSegmentScreenProperties(
                                            "LTE Activation Failed",
                                            properties
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    purchaseDialog(
                                        response.message ?: "Activation Failed..."
                                    )
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {
                            if (e is HttpException) {
                                if (e.code() == 401 || e.code() == 402) {
                                    (activity!!.application as ShareGApplication)
                                        .childFragmentManager.beginTransaction()
                                        .replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        )
                                        .commit()
                                } else {
                                    try {
                                        val properties = Properties()
                                        val property = Properties()
                                        property["Build Type"] = "production"
                                        property["Version"] = ShareGApplication.version_2
                                        property["User_key"] = ShareGApplication.uniqueID
                                        property["reason"] = e.message()
                                        properties["Event Properties"] = property
                                        properties["Event Description"] = "LTE Activation Failed"
                                        properties["Screen Name"] = "Shop Used Pack"
                                        UserInterface.addSegmentScreenProperties(
                                            "LTE Activation Failed",
                                            properties
                                        )
                                    } catch (ee: Exception) {
                                        ee.printStackTrace()
                                    }
                                    UserInterface.showToast(context, e.message())
                                }
                            } else {
                                UserInterface.showToast(context, "Some error occurred.")
                            }
                        }
                    })
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dialog with a single message. OK and the close icon both just dismiss it.
     */
    private fun purchaseDialog(msg: String) {
        val betaDialog = Dialog(requireContext(), R.style.CustomDialog)
        betaDialog.setContentView(R.layout.no_credits_lay)
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        betaDialog.window!!.setBackgroundDrawable(colorDrawable)
        betaDialog.setCancelable(false)
        val textView = betaDialog.findViewById<TextView>(R.id.msg)
        textView.text = msg
        val ivClose = betaDialog.findViewById<ImageView>(R.id.iv_close)
        val alertYes = betaDialog.findViewById<Button>(R.id.alert_yes)
        alertYes.text = "OK"
        alertYes.setOnClickListener { view: View? -> betaDialog.dismiss() }
        ivClose.setOnClickListener { view: View? -> betaDialog.dismiss() }
        betaDialog.show()
    }

    /**
     * Gift result dialog that shows the gift link, ShareGApplication.dAppGiftURL followed by the
     * purchase hash. Copy and Share each do their action, dismiss the dialog and refresh the pack
     * with true as the first argument, while the self paths pass false.
     */
    private fun showGiftSuccessDialog(data: String, msg: String) {
        UserInterface.hideProgress(activity)
        val betaDialog =
            Dialog(requireContext(), R.style.CustomDialog)
        betaDialog.setContentView(R.layout.gift_lte_popup)
        val btnLater = betaDialog.findViewById<Button>(R.id.btnCopy)
        val btnActivate = betaDialog.findViewById<Button>(R.id.btnShare)
        val tvMsg = betaDialog.findViewById<TextView>(R.id.tv_msg)
        val tvGiftURL = betaDialog.findViewById<TextView>(R.id.tvGiftUrl)

        //Add colorDrawable to dialog with alpha value
        val colorDrawable =
            ColorDrawable(Color.TRANSPARENT)
        betaDialog.window!!.setBackgroundDrawable(colorDrawable)
        betaDialog.setCancelable(false)
        if (context != null) {
            Utils.setTextViewHTML(
                tvMsg,
                msg,
                requireContext()
            )
        }
        tvGiftURL?.text = ShareGApplication.dAppGiftURL + data
        btnLater.setOnClickListener {
            copyReferral(ShareGApplication.dAppGiftURL + data)
            betaDialog.dismiss()
            UserInterface.onRefreshPack(true, false)
        }
        btnActivate.setOnClickListener {
            shareGift(ShareGApplication.dAppGiftURL + data)
            betaDialog.dismiss()
            UserInterface.onRefreshPack(true, false)
        }
        betaDialog.show()
    }

    /**
     * Logs the copy, then puts the link on the clipboard under the label "GIANT". The toast is
     * shown before the copy is attempted. Each step has its own catch, so a logging failure does
     * not block the copy.
     */
    private fun copyReferral(link: String) {
        try {
            val properties = Properties()
            val property = Properties()
            property["Build Type"] = "production"
            property["Version"] = ShareGApplication.version_2
            property["User_key"] = ShareGApplication.uniqueID
            property["Url"] = link
            properties["Event Properties"] = property
            properties["Event Description"] = "Referrals Copy Button Clicked"
            properties["Screen Name"] = "Re Send Email Page"
            UserInterface.addSegmentScreenProperties("Referral actions", properties)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        try {
            UserInterface.showToast(requireContext(), "Copied Successfully")
            val clipboard =
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("GIANT", link)
            clipboard?.setPrimaryClip(clip)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Logs the share, then opens the system chooser with the link as plain text and the app name
     * as the subject. Each step has its own catch.
     */
    private fun shareGift(msg: String) {
        try {
            val properties = Properties()
            val property = Properties()
            property["Build Type"] = "production"
            property["Version"] = ShareGApplication.version_2
            property["User_key"] = ShareGApplication.uniqueID
            property["Message"] = msg
            properties["Event Properties"] = property
            properties["Event Description"] = "Referrals Share Button Clicked"
            properties["Screen Name"] = "My Referrals"
            UserInterface.addSegmentScreenProperties("Referral actions", properties)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        try {
            val sharingintent = Intent(Intent.ACTION_SEND)
            sharingintent.type = "text/plain"
            sharingintent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            sharingintent.putExtra(Intent.EXTRA_TEXT, msg)
            startActivity(Intent.createChooser(sharingintent, "choose one"))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the server for the price of this offer and quantity as a non-resale purchase, and shows
     * its usdAmount in tvUSG. Errors only show toasts and leave the payamount price on screen.
     */
    private fun checkWifiTokenBalance(){
        val postDO = JSONObject()
        postDO.put("offerId", lteDataPlanDetails?._id)
        postDO.put("resaleOffer", false)
        postDO.put("purchaseQuantity",purchaseQuantity)

        val body = postDO.toString().toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
        Log.d("credits","purchaseQuantity: "+purchaseQuantity)
        Log.d("credits","checkWifiTokenBalance: data"+postDO.toString())
        CompositeDisposable().add(
            MyRetrofitBuilder.getApiService()
                .checkWifiTokenBalance(
                    body,
                    ShareGApplication.getShareGAuthorizedHeaders()
                )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<CheckWifiTokenBalance?>() {
                    override fun onSuccess(response: CheckWifiTokenBalance) {
                        Log.d("credits","checkWifiTokenBalance usdc: response="+response)
                        Log.d(TAG, "onSuccess: "+response)
                        try {
                            binding?.tvUSG?.text = "$" + UserInterface.roundWithCommaTwoDecimal(response.usdAmount)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    override fun onError(e: Throwable) {

                        if (e is HttpException) {
                            Log.d("credits","checkWifiTokenBalance: error ="+ e.message())
                            if (e.code() == 401 || e.code() == 402) {
                                UserInterface.showToast(getContext(), "Session expired")
                            } else {
                                UserInterface.showToast(getContext(), e.message())
                            }
                        } else {
                            UserInterface.showToast(getContext(), "Some error occurred.")
                        }
                    }
                })
        )

    }

    companion object {
        /**
         * With the defaults, quantity 1 selects the single payment endpoint, and the empty
         * purchaseId is sent only when type is "topup".
         */
        @JvmStatic
        fun newInstance(
            lteDataPlanDetails: LTEDataPlanDetails,
            purchaseType: String?,
            type: String?,
            purchaseQuantity: Int = 1,
            purchaseId: String = "",
            payamount: Double = 0.0
        ): PayWithUSDCDetailsFragment {
            val fragment = PayWithUSDCDetailsFragment()
            // Plan details, purchase type, quantity, purchase id and amount go into the arguments,
            // which onCreate reads, so a fragment the system recreates gets them back.
            fragment.arguments = Bundle().apply {
                putSerializable("lteDataPlanDetails", lteDataPlanDetails)
                putString("purchaseType", purchaseType)
                putString("type", type)
                putInt("purchaseQuantity", purchaseQuantity)
                putString("purchaseId", purchaseId)
                putDouble("payamount", payamount)
            }
            return fragment
        }
    }
}
