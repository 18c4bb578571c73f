/*
 * Shows a web page inside a bottom sheet dialog that fills the screen. newInstance packs a title
 * and URL into the arguments and onCreate reads them back. After the view is inflated, init fills
 * the header, sets up the WebView for JavaScript, DOM storage and zoom, turns on cookies and loads
 * the URL. When the dialog shows, the sheet is resized to the activity window height minus 30
 * pixels and forced open. A progress bar follows loading, the back icon dismisses the sheet, and
 * the sheet dismisses itself whenever the fragment stops.
 */
package co.quadano.sdk.ui.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import co.quadano.sdk.R

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class WebViewBottomSheetFragment : BottomSheetDialogFragment() {
    private var mTitle: String? = null
    private var mUrl: String? = null
    private var TAG = "WebViewBottomSheetFragment"
    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null
    private var ivBack: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so it is already in place when the dialog is
        // built.
        setStyle(STYLE_NORMAL, R.style.CoffeeDialog)
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mTitle = requireArguments().getString(TITLE)
            mUrl = requireArguments().getString(URL)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet view is looked up only once the dialog is shown; if the design_bottom_sheet
        // view is absent, the !! assertion throws.
        dialog.setOnShowListener { dialogInterface: DialogInterface ->
            setupFullHeight(dialogInterface as BottomSheetDialog)
            val bottomSheet =
                (dialog as BottomSheetDialog).findViewById<FrameLayout?>(com.google.android.material.R.id.design_bottom_sheet)
            val behavior: BottomSheetBehavior<FrameLayout?> = BottomSheetBehavior.from<FrameLayout?>(
                bottomSheet!!)
            // The peek height comes from the system display metrics, so it is the whole screen
            // height; even a collapsed sheet stays as tall as the display.
            behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet =
            bottomSheetDialog.findViewById<FrameLayout?>(com.google.android.material.R.id.design_bottom_sheet)
        val behavior: BottomSheetBehavior<FrameLayout?> = BottomSheetBehavior.from<FrameLayout?>(
            bottomSheet!!)
        val layoutParams = bottomSheet.getLayoutParams()

        val windowHeight = windowHeight
        if (layoutParams != null) {
            // For a 2000-pixel window the sheet gets 1970 pixels. If the layout params are null,
            // the height is left unchanged.
            layoutParams.height = windowHeight - 30
        }
        bottomSheet.setLayoutParams(layoutParams)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private val windowHeight: Int
        get() {
            // Calculate window height for fullscreen use
            val displayMetrics = DisplayMetrics()
            // This value is used only when no activity or window manager is available, for example
            // after the fragment is detached.
            var height = 600
            if (activity != null) {
                if (activity?.windowManager != null) {
                    activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                    height = displayMetrics.heightPixels
                }
            }
            return height
        }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun init(view: View) {
        webView = view.findViewById<WebView>(R.id.webview)
        ivBack = view.findViewById<ImageView>(R.id.iv_back)
        val header = view.findViewById<TextView>(R.id.header)
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        header.text = mTitle

        // Together with overview mode and wide viewport, this makes the page open zoomed out.
        webView?.setInitialScale(1)
        webView?.settings?.loadsImagesAutomatically = true
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true
        webView?.settings?.defaultZoom = WebSettings.ZoomDensity.FAR
        webView?.settings?.builtInZoomControls = true
        webView?.webViewClient = WebViewClient()
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                Log.d(TAG, "onProgressChanged: $progress")

                progressBar?.progress = progress
                // The bar is hidden when loading reaches 100, and nothing here makes it visible
                // again.
                if (progress == 100) {
                    progressBar?.visibility = View.GONE
                }
            }

        }

        // Accepting third-party cookies per WebView is only available from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance()
                .setAcceptThirdPartyCookies(webView, true)
        }
        CookieManager.getInstance().setAcceptCookie(true)

        // newInstance must be given a non-null URL, or this assertion throws when the view is
        // created.
        webView?.loadUrl(mUrl!!)

        ivBack?.setOnClickListener {
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    /**
     * The sheet does not outlive its host being stopped. dismissAllowingStateLoss avoids the
     * exception that dismiss throws after state has been saved.
     */
    override fun onStop() {
        super.onStop()
        dismissAllowingStateLoss()
    }

    companion object {
        private const val TITLE = "title"
        private const val URL = "url"

        @JvmStatic
        fun newInstance(param1: String?, param2: String?): WebViewBottomSheetFragment {
            val fragment = WebViewBottomSheetFragment()
            val args = Bundle()
            args.putString(TITLE, param1)
            args.putString(URL, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
