/*
 * Shows the user's credit and balance figures and a four-page pager of purchased data packs: own
 * plans, gifts, offers and referrals. The pager is built lazily, on the first call to
 * onTabSelected. That call runs setupViewPager, which registers an application-wide pack-refresh
 * listener and calls lteUsageData. lteUsageData fetches the pack list, hands it to the three child
 * fragments and switches to the tab of the pack whose dctId matches the constructor argument.
 * Balance views are refreshed through a credits listener registered with ShareGApplication.
 * Granting the notification permission leads to deviceStatus, whose response handleDeviceResponse
 * copies into SharedPreferences and ShareGApplication fields.
 */
package co.quadano.sdk.ui.fragments

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.ViewPager2Adapter
import co.quadano.sdk.databinding.FragmentMyPageBinding
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTasOpenAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskOpenAPI
import co.quadano.sdk.pojo.DeviceResponse
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.ConnectionUtils
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.CreditsUpdateListener
import co.quadano.sdk.utils.EsimPurchasedPackRefreshListener
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.WhatsNewObj
import co.quadano.sdk.utils.roundWithCommaTwoDecimal

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.parse.ParseInstallation
import com.segment.analytics.Properties
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * dctid picks the pack to highlight. It is compared as a string against each pack's dctId, so the
 * default 0 matches only a pack whose dctId is "0".
 */
class MyPageFragment(private val dctid: Int = 0) : Fragment() {

    /**
     * Kept as the anchor view for the Snackbar in askNotificationpermission. It is set in
     * onViewCreated, and the Snackbar code dereferences it with !!, so that code must not run
     * before then.
     */
    private var mainview: View? = null
    val TAG: String = this.javaClass.name
    private var _binding: FragmentMyPageBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws a
     * NullPointerException, which several callers below rely on catch blocks to absorb.
     */
    private val binding get() = _binding!!

    /**
     * Non-null only while the view exists. creditsUpdateListener checks it before touching any
     * views.
     */
    var myPageFragment: MyPageFragment? = null
    /**
     * Starts false and becomes true on the first onTabSelected, so the pager and its first fetch
     * are set up once per fragment instance. onDestroyView does not reset it.
     */
    private var isPageLoaded: Boolean? = false
    /**
     * Holds the notification prompt currently shown, so that a new prompt can dismiss the previous
     * one instead of stacking on top of it.
     */
    private var defaultCardCfmDialog: DialogFragment? = null
    /**
     * true means the filter panels of the plan and gift pages are open. It drives the green or
     * grey tint of ivAnnouncement and survives tab changes.
     */
    var isFilterShown:Boolean? = false

    /**
     * These child fragments are created with the parent and reused. The same instances go to the
     * pager adapter, to lteUsageData and to the filter calls. The plan and gift pages receive this
     * parent as their constructor argument.
     */
    val myDataPlansFragment = MyDataPlansFragment(this)
    val giftDataPlansFragment = GiftDataPlansFragment(this)
    val resellOffersFragment = ResellOffersFragment()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentMyPageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks the view as alive for creditsUpdateListener. onDestroyView clears it again.
        myPageFragment = this@MyPageFragment
        this.mainview = view
 


        // The listener joins the application's credits listeners. The immediate call fills the
        // balance views from values already cached.
        ShareGApplication.setCreditsUpdateListeners(creditsUpdateListener)
        // The immediate call fills the views from values already cached, before any further
        // credits update arrives.
        creditsUpdateListener.onCreditsUpdated()

        // A TabLayout holds its tabs in a single child. When that child is a LinearLayout,
        // dividers are drawn between tabs only, not at the ends.
        val slidingTabStrip = binding.tabs?.getChildAt(0)
        if (slidingTabStrip is LinearLayout) {
            val layout = slidingTabStrip as LinearLayout
            layout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE

            val drawable = GradientDrawable()
            drawable.setColor(resources.getColor(R.color.light_grey_white,null))
            // This gives a 2×1 px grey drawable. In a horizontal LinearLayout the divider width
            // comes from the drawable's width, so the lines are 2 px wide. dividerPadding 20 trims
            // 20 px from the top and from the bottom of each line.
            drawable.setSize(2, 1)
            layout.dividerPadding = 20
            layout.dividerDrawable = drawable
        }

        // Pages 0 and 1 enable the filter icon and re-tint it from isFilterShown. Pages 2 and 3
        // disable it and show it grey, without changing isFilterShown. For example, if the filter
        // is open on My Plans and the user moves to page 2 and back to page 0, the icon turns grey
        // and then green again. Each branch also logs an analytics event for its tab.
        binding.tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {

                val position = tab?.position
                if (position != null && position == 0) {
                    binding.ivAnnouncement?.isEnabled = true
                    if(isFilterShown == true)
                        binding.ivAnnouncement?.setColorFilter(resources.getColor(R.color.app_green, null))
                    else
                        binding.ivAnnouncement?.setColorFilter(resources.getColor(R.color.light_gray_white,null))
                    Log.d("mypagetab","my plans")

                    val map = mapOf(
                        "screen_name" to "my page"
                    )
                    ShareGApplication.logEvent("My_Plans_Tab_Selected", map)
                } else if (position != null && position == 1) {
                    binding.ivAnnouncement?.isEnabled = true
                    if(isFilterShown == true)
                        binding.ivAnnouncement?.setColorFilter(resources.getColor(R.color.app_green, null))
                    else
                        binding.ivAnnouncement?.setColorFilter(resources.getColor(R.color.light_gray_white,null))

                    Log.d("mypagetab","my gifts")

                    val map = mapOf(
                        "screen_name" to "my page"
                    )
                    ShareGApplication.logEvent("My_GIfts_Tab_Selected", map)


                }
                else if (position != null && position == 2) {
                    binding.ivAnnouncement?.isEnabled = false
                    binding.ivAnnouncement?.setColorFilter(resources.getColor(R.color.light_gray_white, null))

                    Log.d("mypagetab","my offers")

                    val map = mapOf(
                        "screen_name" to "my page"
                    )
                    ShareGApplication.logEvent("My_Offers_Tab_Selected", map)


                }
                else if (position != null && position == 3) {
                    binding.ivAnnouncement?.isEnabled = false
                    binding.ivAnnouncement?.setColorFilter(resources.getColor(R.color.light_gray_white,null))

                    Log.d("mypagetab","my referrals")

                    val map = mapOf(
                        "screen_name" to "my page"
                    )
                    ShareGApplication.logEvent("My_Referrals_Tab_Selected", map)
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })

        // Records a Segment screen event and then opens the wallet. Any failure while building the
        // analytics properties is caught, so the navigation below still runs.
        binding.btnBuyCredits.setOnClickListener {
            try {
                val userProperty = Properties().apply {
                    putValue("Build Type", "production")
                    putValue("Version", ShareGApplication.version_2)
                    putValue("User_key", ShareGApplication.uniqueID)
                }
                val eventPropertyMap = Properties().apply {
                    putValue("Event Properties", userProperty)
                    putValue("Event Description", "Clicked Buy Credits Screen")
                    putValue("Screen Name", "My Page")
                }
                UserInterface.addSegmentScreenProperties("Clicked Buy Credits Screen", eventPropertyMap)
            } catch (e: Exception) {
                e.printStackTrace()
            }
           (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()?.add(
                R.id.wallet_frame, HomeWalletFragment.newInstance()
            )
                ?.addToBackStack("wallet")
                ?.commitAllowingStateLoss()
        }

        // Toggles the filter on both plan pages together and keeps the icon tint and isFilterShown
        // in step. The hiding branch does the same as onClearFilter.
        binding.ivAnnouncement?.setOnClickListener {
            if(isFilterShown == true) {
                binding.ivAnnouncement?.setColorFilter(resources.getColor(R.color.light_gray_white,null))
                myDataPlansFragment.onHideFilter()
                giftDataPlansFragment.onHideFilter()
                isFilterShown = false
            }
            else{
                binding.ivAnnouncement?.setColorFilter(resources.getColor(R.color.app_green, null))
                myDataPlansFragment.onShowFilter()
                giftDataPlansFragment.onShowFilter()
                isFilterShown = true
            }
        }

        // The texts come from ShareGApplication fields that handleDeviceResponse fills in. They
        // are empty strings when the config group that sets them did not run or the config lacks
        // them.
        binding.ivCreditsInfo.setOnClickListener {
            UserInterface.showInfoDialog(requireContext(),ShareGApplication.creditsInfo)
        }
        binding.ivRewardsInfo.setOnClickListener {
            UserInterface.showInfoDialog(requireContext(),ShareGApplication.rewardsInfo)
        }

        binding.ivPageInfo.setOnClickListener {
            UserInterface.showInfoDialog(requireContext(),ShareGApplication.myPageInfo)
        }
    }

    /**
     * This is a property initializer, so the listener exists from construction on, before
     * onViewCreated registers it.
     */
    private val creditsUpdateListener = object : CreditsUpdateListener {
        override fun onCreditsUpdated() {
            // If the view is destroyed after this check but before the posted block runs, binding
            // throws inside the block and the inner catch absorbs it.
            if (myPageFragment == null) return
            activity?.runOnUiThread {
                try {
                    val intCredits =
                        UserInterface.roundWithCommaTwoDecimal(UserInterface.roundTwoDouble(ShareGApplication.availableWifiToken))
                    try {
                        // In "$$intCredits" the first dollar sign is a literal character and the
                        // second starts the template. The view therefore shows a dollar sign
                        // followed by the value rounded and formatted by UserInterface.
                        binding.tvCredits.text = "$$intCredits"
                        binding.tvGiant.text = ShareGApplication.myPageBalance.roundWithCommaTwoDecimal()
                    } catch (e: Exception) {

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // This screen does not react to loading notices or reward popups, so these two callbacks
        // are left empty.
        override fun onCreditsAPILoading() {

        }

        override fun onRewardsUpdatedPopup(visibility: Boolean, rewardBalance: Double) {

        }

    }

    /**
     * Puts the filter back in its hidden state from outside the toolbar click handler, by the same
     * steps as toggling it off.
     */
    fun onClearFilter() {
        binding.ivAnnouncement?.setColorFilter(resources.getColor(R.color.light_gray_white, null))
        myDataPlansFragment.onHideFilter()
        giftDataPlansFragment.onHideFilter()
        isFilterShown = false
    }

    /**
     * The host calls this when this page becomes active. The flag is set before setup, so later
     * calls never rebuild the pager. With four pages, offscreenPageLimit 2 keeps pages 0 to 2
     * alive while page 0 is shown, and all four while page 1 is shown.
     */
    fun onTabSelected() {
        Log.d("mypagelog","isPageLoaded="+isPageLoaded)
        try {
        if(isPageLoaded == false) {
            isPageLoaded = true
            setupViewPager(binding.viewPager)
            binding.viewPager.offscreenPageLimit = 2
        }
        }
        catch (e: Exception){
            e.printStackTrace()
        }


    }

    /**
     * Activity Result launchers must be registered before the fragment reaches STARTED, so this is
     * done as a property initializer. On a grant with a working connection it reports device
     * status. A denial does nothing.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()){ isGranted: Boolean ->
            if (isGranted) {
                if (ConnectionUtils.isConnectedToInternet(requireActivity())) {
                    deviceStatus(false, "")
                }

            }
        }

    /**
     * If the permission is already granted, nothing happens. If the system advises a rationale, a
     * Snackbar offers the app's settings page instead of asking again. Otherwise an in-app dialog
     * explains the reason, and its confirm action starts the system request.
     */
    fun askNotificationpermission(){
        if (ContextCompat.checkSelfPermission(requireActivity().application, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {

                Snackbar.make(mainview!!, "Notification blocked", Snackbar.LENGTH_LONG)
                    .setAction("Settings") {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        // The intent asks for a new task so that the settings screen opens as its
                        // own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        val uri = Uri.fromParts(
                            "package",
                            requireActivity().application.packageName, null
                        )
                        intent.data = uri
                        startActivity(intent)
                    }.show()
            }
            else {


                val title = activity?.resources?.getString(R.string.notification_header) ?: ""
                // Any earlier prompt is dismissed first, so repeated calls leave at most one
                // dialog open.
                defaultCardCfmDialog?.dismiss()
                defaultCardCfmDialog = AlertDialog.getInstance(
                    title,
                    "Get notified when you are low on data.", "", "", false
                ) {

                    // The dialog closes before the system permission sheet appears. The
                    // allowing-state-loss variant avoids an exception if state was already saved.
                    defaultCardCfmDialog!!.dismissAllowingStateLoss()
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
                defaultCardCfmDialog?.show(childFragmentManager, null)
            }
        }
    }


    /**
     * Installs the pack-refresh listener on ShareGApplication, replacing whatever listener was
     * assigned before. It then builds the four pages, links them to the tabs, shows progress on
     * the three data pages and starts the first fetch. Any exception is logged, leaving the pager
     * partly set up.
     */
    private fun setupViewPager(viewPager: ViewPager2) {
        try {
            ShareGApplication.eSIMPurchasedPackRefreshListener = object :
                EsimPurchasedPackRefreshListener {
                // A gift purchase selects page 1. Otherwise refreshOffer selects page 2, and
                // anything else selects page 0. For example, (false, true) shows My Offers.
                // Progress then shows on all three data pages while the refetch waits.
                override fun onPackRefresh(isGiftPackPurchased: Boolean, refreshOffer: Boolean) {
                    try {
                        if (isGiftPackPurchased == true) {
                            viewPager.setCurrentItem(1, true)
                        } else {
                            if(refreshOffer == true){
                                viewPager.setCurrentItem(2, true)
                            }
                            else {
                                viewPager.setCurrentItem(0, true)
                            }
                        }

                        myDataPlansFragment.onLoadProgress()
                        giftDataPlansFragment.onLoadProgress()
                        resellOffersFragment.onLoadProgress()
                        try {
                            // The refetch and balance refresh run 5 × 1000 = 5000 ms later on the
                            // main thread. activity is checked when the delayed block runs,
                            // because the fragment may have been detached during the wait.
                            Handler(Looper.getMainLooper()).postDelayed({
                                Log.d("mypagelog","activity="+activity)
                                if (activity != null) {
                                    lteUsageData(
                                        1,
                                        myDataPlansFragment,
                                        giftDataPlansFragment,
                                        resellOffersFragment
                                    )
                                    UserInterface.onRefreshBalance()
                                }
                            }, 5 * 1000)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

            }
            // The page order set here fixes the indices used throughout: 0 plans, 1 gifts, 2
            // offers, 3 referrals. The tab listener, the refresh listener and lteUsageData all
            // depend on it.
            val adapter = ViewPager2Adapter(requireActivity())
            adapter.addFragment(myDataPlansFragment, "My Plans")
            adapter.addFragment(giftDataPlansFragment, "My Gifts")
            adapter.addFragment(resellOffersFragment, "My Offers")
            adapter.addFragment(MyReferralsFragment(), "My Referrals")
            // Swiping is turned off, so pages change only through tab taps or setCurrentItem
            // calls.
            viewPager.isUserInputEnabled = false
            viewPager.adapter = adapter

            // Link TabLayout with ViewPager2
            TabLayoutMediator(binding.tabs, viewPager) { tab, position ->
                tab.text = adapter.getTitle(position)
            }.attach()


            myDataPlansFragment.onLoadProgress()
            giftDataPlansFragment.onLoadProgress()
            resellOffersFragment.onLoadProgress()
            // The first fetch starts with retry count 1.
            lteUsageData(1, myDataPlansFragment, giftDataPlansFragment, resellOffersFragment)
        }


        catch (e: Exception) {
            Log.d("mypagelog","e="+e)
            e.printStackTrace()
        }

    }


    /**
     * Fetches the purchased LTE packs and hands the whole list to the three data pages.
     * rethitcount starts at 1, and a failure other than 401 or 402 retries at once while the count
     * is at most 2. A run that keeps failing therefore makes three requests: counts 1, 2 and 3. A
     * 401 or 402 replaces the main container with the splash screen instead.
     */
    fun lteUsageData(
        rethitcount: Int,
        myDataPlansFragment: MyDataPlansFragment,
        giftDataPlansFragment: GiftDataPlansFragment,
        resellOffersFragment: ResellOffersFragment
    ) {
        try {
            // Returns early when the fragment is detached, so no request is sent.
            if (activity ==null)
                return
            val call = MyRetrofitBuilder.apiService.getMyLTEPacks(ShareGApplication.ShareGAuthorizedHeaders)
            val subscription = CompositeDisposable()
            // The request runs on a new thread, and its result is delivered on the main thread,
            // where the child pages and the pager can be updated.
            subscription.add(
                call.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<List<LTEPurchasedData>>() {
                        override fun onSuccess(responseMyLTEPack: List<LTEPurchasedData>) {
                            try {
                                if (activity == null) return
                                // Only the first pack whose dctId equals dctid as text is chosen.
                                // When none match, lteData is null and every page below receives
                                // null as the selected pack.
                                val lteData =
                                    responseMyLTEPack.firstOrNull { it.dctId == dctid.toString()}
                                Log.d(TAG,"onSuccess:dctid: "+dctid)
                                // String?.equals with ignoreCase false is true only for an exact
                                // match, and false when lteData or its type is null. For example,
                                // a pack typed exactly SELF goes to the plan and offer pages,
                                // while the gift page gets null.
                                myDataPlansFragment.updateData(
                                    responseMyLTEPack, if (lteData?.type.equals(
                                            Constants.SELF,
                                            false
                                        )
                                    ) lteData else null
                                )

                                // This is the count of all purchased packs, of every type, not
                                // just the matched one.
                                ShareGApplication.totalPurchasedEsimPlan = responseMyLTEPack.size
                                giftDataPlansFragment.updateData(
                                    responseMyLTEPack,if (lteData?.type.equals(
                                        Constants.GIFT,
                                        false
                                    )
                                    ) lteData else null
                                )
                                resellOffersFragment.updateData(responseMyLTEPack,if (lteData?.type.equals(
                                    Constants.SELF,
                                    false
                                )
                                ) lteData else null)
                                // The tab switch compares ignoring case, while the hand-off above
                                // compares exactly. A pack type that differs only in case
                                // therefore switches the tab without being passed to the page.
                                if (lteData?.type .equals(Constants.GIFT,true))
                                {
                                    binding.viewPager.currentItem = 1
                                }
                                else if (lteData?.type .equals(Constants.SELF,true))
                                {
                                    binding.viewPager.currentItem = 0
                                }
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {
                            // For an HTTP error, codes 401 and 402 go to the splash screen, and
                            // any other code retries. Non-HTTP failures, such as network errors,
                            // retry the same way.
                            if (e is HttpException) {
                                if (e.code() == 401 || e.code() == 402) {
                                    (activity!!.application as ShareGApplication).childFragmentManager?.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        )
                                        ?.commit()
                                } else {
                                    if (rethitcount <= 2) {
                                        lteUsageData(
                                            rethitcount + 1,
                                            myDataPlansFragment,
                                            giftDataPlansFragment,
                                            resellOffersFragment
                                        )
                                    }
                                }
                            } else {
                                if (rethitcount <= 2) {
                                    lteUsageData(
                                        rethitcount + 1,
                                        myDataPlansFragment,
                                        giftDataPlansFragment,
                                        resellOffersFragment
                                    )
                                }
                            }
                        }
                    })
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Does nothing unless a PARSE_AUTH_TOKEN is stored. Otherwise it POSTs the device description
     * to devices/status. A 401 or 402 shows an alert whose button finishes the activity. Any other
     * error, or an empty body, shows a Snackbar whose retry action repeats the call with the same
     * arguments. A successful body goes to handleDeviceResponse.
     */
    private fun deviceStatus(isReferralCreditsAdded: Boolean, message: String) {
        val pref = PreferenceManager.getDefaultSharedPreferences(activity)
        val authToken = pref.getString(Constants.PARSE_AUTH_TOKEN, null)
        if (authToken != null) {
            val netWorkTasOpenAPIViewModelFactory = NetWorkTasOpenAPIViewModelFactory(
                "devices/status",
                activity,
                getDeviceInfo(),
                NetworkTaskOpenAPI.POST,
                true
            )
            val networkTask = netWorkTasOpenAPIViewModelFactory.newTask()
            networkTask.callbackListener = object : CallBackListener {
                override fun callback(responseBodyString: String?, errorObj: ServerError?) {
                    if (errorObj != null || responseBodyString == null) {
                        if (errorObj != null && (errorObj.responseCode == 401 || errorObj.responseCode == 402)) {
                            UserInterface.hideProgress(activity)
                            UserInterface.showOKTitleAlert(
                                activity,
                                "Alert",
                                errorObj.responseMessage,
                                true,
                                DialogInterface.OnClickListener { dialog, which -> activity?.finish() }
                            )
                            return
                        }
                        run {
                            UserInterface.hideProgress(activity)
                            // A null body with no error object gives an empty message. The retry
                            // label depends on Constants.isChines.
                            UserInterface.showSnack(
                                errorObj?.responseMessage ?: "",
                                true,
                                view,
                                if (Constants.isChines) "重试" else "RETRY",
                                View.OnClickListener { view1 ->
                                    deviceStatus(
                                        isReferralCreditsAdded,
                                        message
                                    )
                                }
                            )
                        }
                        return
                    }
                    handleDeviceResponse(responseBodyString, isReferralCreditsAdded, message)
                }
            }
            networkTask.execute()
        }
    }

    /**
     * Builds the JSON device description for deviceStatus. If anything throws, for example the
     * cast when activity is null, the exception is caught and the method returns null instead of a
     * body.
     */
    private fun getDeviceInfo(): RequestBody? {
        var requestBody: RequestBody? = null
        try {
            val device_carrier = (this.activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName
            val device_model = android.os.Build.MODEL // Device model

            val device_manufacturer = android.os.Build.MANUFACTURER // Manufacturer

            val device_version = Build.VERSION.RELEASE // Version
            val app_version = ShareGApplication.appVersion

            val device_os = "Android" // Android
            val installationId = ParseInstallation.getCurrentInstallation().installationId
            val jsonObject = JSONObject()
            try {
                jsonObject.put("carrier", device_carrier)
                jsonObject.put("model", device_model)
                jsonObject.put("manufacturer", device_manufacturer)
                jsonObject.put("version", device_version)
                jsonObject.put("currentAppVersionUsed", app_version)
                jsonObject.put("os", device_os)
                jsonObject.put("installationId", installationId)
                // This flag is sent as true on every call.
                jsonObject.put("isInAppPurchase", true)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Log.d("OS Details", jsonObject.toString())
            // The body is built with the OkHttp 2 MediaType and RequestBody types imported above.
            val JSON = MediaType.parse("application/json; charset=utf-8")
            requestBody = RequestBody.create(JSON, jsonObject.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return requestBody
    }

    /**
     * Parses the status response with Gson and copies it into preferences and ShareGApplication
     * fields in separate try groups. A failing !! on config skips only the rest of its own group.
     * For example, with config null, the first group still saves phone and tokens, because
     * editor.apply runs before config!!, but earnPercentage and the later fields of that group are
     * skipped.
     */
    fun handleDeviceResponse(
        responseBodyString: String?,
        isReferralCreditsAdded: Boolean,
        message: String
    ) {
        try {
            val devicesResponse = GsonUtils.getInstance().fromJson<DeviceResponse>(
                responseBodyString,
                DeviceResponse::class.java
            )
            val pref: SharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(activity)
            val editor = pref.edit()
            try {
                val authToken = devicesResponse.authToken
                val jwtToken = devicesResponse.jwtToken
                val registeredNumber = devicesResponse.registeredNumber
                editor.putString("phone", registeredNumber)
                editor.putString("jwt_api_token", jwtToken)
                editor.putString("jwt_auth_token", authToken)
                // A missing lteEnableUser is stored as false.
                editor.putBoolean("user_available_lte_pack", devicesResponse.lteEnableUser?:false)

                // apply writes the preferences in the background, without blocking this thread.
                editor.apply()


                ShareGApplication.earnPercentage = devicesResponse.config!!.earnPercentage
                ShareGApplication.minStakeAmount = devicesResponse.config!!.minStakeAmount

                ShareGApplication.whatIsBonusReward = devicesResponse.config!!.whatIsBonusRewards
                ShareGApplication.faqURL = devicesResponse.config?.faqURL
                ShareGApplication.deviceCredits = devicesResponse.wifiTokenBalance;
                ShareGApplication.esimTerms = devicesResponse.config?.esimTerms;
                ShareGApplication.esimFAQ = devicesResponse.config?.esimFAQ;
                // Missing values default to 0 decimals and an empty what's-new list.
                ShareGApplication.decimal = devicesResponse.config?.decimal?:0
                ShareGApplication.whatsNew = devicesResponse.config?.whatsNew?: listOf<WhatsNewObj>()
            } catch (nne: Exception) {
                nne.printStackTrace()
            }

            try {
                ShareGApplication.dAppURL = devicesResponse.config?.dAppURL
                ShareGApplication.polkadotWalletAddress = devicesResponse.walletAddress
                ShareGApplication.dAppGiftURL = devicesResponse.config?.dAppGiftURL
                ShareGApplication.eSimConfigURL = devicesResponse.config?.eSimConfigURL
                // When the config omits either of these two links, both fall back to the same
                // built-in address.
                ShareGApplication.reSaleTermsURL = devicesResponse.config?.reSaleTermsURL?:"https://support.provider.example/articles/resale-terms"
                ShareGApplication.newPackLearnMoreURL = devicesResponse.config?.newPackLearnMoreURL?:"https://support.provider.example/articles/resale-terms"
                ShareGApplication.defaultProvider = devicesResponse.config?.defaultProvider
                ShareGApplication.topUpSupportProvider = devicesResponse.config?.topUpSupportProvider?: arrayListOf()
                ShareGApplication.reSaleProvider = devicesResponse.config?.reSaleProvider?: arrayListOf()
                // A missing resale limit defaults to 1.
                ShareGApplication.maximumReSaleCount = devicesResponse.config?.maximumReSaleCount?:1

            } catch (nne: Exception) {
                nne.printStackTrace()
            }

            try {
                ShareGApplication.setEncryptionKeyDatas(
                    devicesResponse.cipherAlgoEncrypt,
                    devicesResponse.bufferKey,
                    devicesResponse.encryptionKey
                )
                // The null check here guards the !! reads in this block.
                if (devicesResponse.config != null) {
                    ShareGApplication.setPortalUrl(
                        devicesResponse.config!!.webPortal,
                        devicesResponse.config?.webPortalEnable?:false
                    )

                    ShareGApplication.setBuyCreditsTitle(devicesResponse.config!!.buyWifiTokenFirstTabName,
                        devicesResponse.config!!.buyWifiTokenSecondTabName,
                        devicesResponse.config!!.buyWifiTokenThirdTabName);

                }
            } catch (nne: java.lang.Exception) {
                nne.printStackTrace()
            }


            try {
                if (devicesResponse.config != null) {
                    ShareGApplication.setCardLimit(devicesResponse.config!!.cardLimit)
                    ShareGApplication.inAppPurchaseIsShow = devicesResponse.config?.androidIAP?:false
                    ShareGApplication.facebookLink = devicesResponse.config?.facebookLink?:""
                    ShareGApplication.activeSubscription =
                        devicesResponse.wifiTokenSubscribed?:false
                    ShareGApplication.eMailId = devicesResponse.email
                    ShareGApplication.creditsInfo = devicesResponse.config?.creditsInfo?:""
                    ShareGApplication.rewardsInfo = devicesResponse.config?.rewardsInfo?:""
                    ShareGApplication.myPageInfo = devicesResponse.config?.myPageInfo?:""
                    ShareGApplication.earnPageInfo = devicesResponse.config?.earnPageInfo?:""
                    ShareGApplication.giantFreeInfo = devicesResponse.config?.giantFreeInfo?:""
                    ShareGApplication.totalStakedInfo = devicesResponse.config?.totalStakedInfo?:""
                    ShareGApplication.totalEarnedInfo = devicesResponse.config?.totalEarnedInfo?:""
                    ShareGApplication.stakeInfo = devicesResponse.config?.stakeInfo?:""
                    ShareGApplication.unStakeInfo = devicesResponse.config?.unStakeInfo?:""
                    ShareGApplication.referralInfoLink = devicesResponse.config?.referralInfoLink?:""

                }
            } catch (me: java.lang.Exception) {
                me.printStackTrace()
            }

            try {
                // The balance is overwritten only when the response carries one. Otherwise the
                // previous value, which creditsUpdateListener displays, is kept.
                if (devicesResponse.wifiToken != null) {
                    ShareGApplication.availableWifiToken = devicesResponse.wifiToken!!
                }
            } catch (nne: java.lang.Exception) {
                nne.printStackTrace()
            }

            // Every read in this group uses config!!, so a null config skips all three
            // assignments.
            try {
                ShareGApplication.prepaidPlanTitle = devicesResponse.config!!.prePaidPlanTitle
                ShareGApplication.setMelrerenRule(
                    devicesResponse.config!!.termsOfServiceURL,
                    devicesResponse.config!!.privacyPolicyURL
                )
                ShareGApplication.setSupportEmailId(devicesResponse.config!!.supportEmailId, activity)
            } catch (fne: java.lang.Exception) {
                fne.printStackTrace()
            }

            try {
                ShareGApplication.eSIMSetupGuide = devicesResponse.config?.eSIMSetupGuide?: ""
                ShareGApplication.checkSupportedDevice = devicesResponse.config?.checkSupportedDevice?: ""
                // With a null config, the two assignments above have already stored empty strings
                // before this line throws.
                ShareGApplication.esimSupportedAndroidModel = devicesResponse.config!!.esimSupportedAndroidModel
            } catch (fne: java.lang.Exception) {
                fne.printStackTrace()
            }

            UserInterface.addAliasAndIdentify(activity)
            var deviceStatus: Int? = null
            try {
                deviceStatus = devicesResponse.deviceStatus
            } catch (nne: Exception) {
                nne.printStackTrace()
            }
            try {
                // Statuses 101 and 102 share one rule. A registered user gets the email banner
                // only when the email is empty or "N/A". A registered user with a null email
                // leaves the flag as it was, and an unregistered user gets false. Any other status
                // leaves the flag untouched.
                when (deviceStatus) {
                    101 -> {
                        if (devicesResponse.isRegistered == true) {
                            if (devicesResponse.email != null) {
                                if (devicesResponse.email!!
                                        .isEmpty() || devicesResponse.email == "N/A"
                                ) {
                                    ShareGApplication.isEmailBannerDisplay = true
                                } else {
                                    ShareGApplication.isEmailBannerDisplay = false
                                }
                            }
                        } else {
                            ShareGApplication.isEmailBannerDisplay = false
                        }
                    }
                    102 -> {
                        if (devicesResponse.isRegistered == true) {
                            if (devicesResponse.email != null) {
                                if (devicesResponse.email!!
                                        .isEmpty() || devicesResponse.email == "N/A"
                                ) {
                                    ShareGApplication.isEmailBannerDisplay = true
                                } else {
                                    ShareGApplication.isEmailBannerDisplay = false
                                }
                            }
                        } else {
                            ShareGApplication.isEmailBannerDisplay = false
                        }
                    }
                    else -> {
                    }
                }
            } catch (fne: java.lang.Exception) {
                fne.printStackTrace()
            }

            onLoadGoingScreen(devicesResponse, isReferralCreditsAdded, message)
        } catch (nne: Exception) {
            // A parse failure, or any other exception not caught by an inner group, lands here.
            // The progress indicator is hidden so the screen is not left waiting.
            UserInterface.hideProgress(activity)
            nne.printStackTrace()
        }
    }

    /**
     * A registered device replaces the main container with UI.getInstance. Otherwise the stored
     * auth token and unique id are cleared and the registration screen opens, seeded with the
     * registered number from the response, if any.
     */
    private fun onLoadScreen(
        devicesResponse: DeviceResponse?,
        isReferralCreditsAdded: Boolean,
        message: String
    ) {
        try {
            if (activity == null) return
            if (devicesResponse?.isRegistered == true) {
                try {
                    (requireActivity().application as ShareGApplication)
                        .childFragmentManager?.beginTransaction()
                        ?.replace(
                            R.id.shareg_main_container,
                            UI.getInstance(1, false, false, "")
                        )
                        ?.commitAllowingStateLoss()
                } catch (fne: java.lang.Exception) {
                    fne.printStackTrace()
                }
            } else {
                val pref: SharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(activity)
                val editor = pref.edit()
                // SharedPreferences treats putString with null as removing the key. That makes
                // deviceStatus skip its request until a new token is stored.
                editor.putString(Constants.PARSE_AUTH_TOKEN, null)
                editor.putString("unique_id", null)
                editor.apply()
                (requireActivity().application as ShareGApplication)
                    .childFragmentManager?.beginTransaction()
                    ?.replace(
                        R.id.shareg_main_container,
                        Registration.getRegisterMain(devicesResponse?.registeredNumber)
                    )
                    ?.commitAllowingStateLoss()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun onLoadGoingScreen(
        devicesResponse: DeviceResponse?,
        isReferralCreditsAdded: Boolean,
        message: String
    ) {

        try {
            val deviceStatus = devicesResponse!!.deviceStatus
        } catch (nne: java.lang.Exception) {
            nne.printStackTrace()
        }

    }

    /**
     * The credits listener stays registered with ShareGApplication. Clearing myPageFragment is
     * what stops it from touching views. Releasing the binding lets the destroyed view hierarchy
     * be collected.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        myPageFragment = null
        _binding = null
    }
}
