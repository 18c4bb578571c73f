/*
 * Runs the plan shop screen. It inflates a layout holding a banner carousel, a country picker, a
 * provider picker and two child plan lists for new and used packs, and only one of the lists is
 * visible at a time. The chosen country and provider are kept in fields. Whenever either one
 * changes, through loadDefaultCountry or a picker dialog, the header labels are refreshed and both
 * values are passed to the two child plan fragments, and then the visible list is chosen again
 * from a stored resale flag. Country and provider data are read from ShareGApplication each time a
 * dialog opens or a search runs, and the child fragments are placed through the application's
 * fragment manager.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.HomeBannerSlidingAdapter
import co.quadano.sdk.adapters.LTECountrySearchAdapter
import co.quadano.sdk.adapters.LTEProviderAdapter
import co.quadano.sdk.pojo.DeviceResponse
import co.quadano.sdk.utils.BannerType
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.HomeBannerClickListener
import co.quadano.sdk.utils.LTECountrySelectListener
import co.quadano.sdk.utils.LTEProviderSelectListener
import co.quadano.sdk.utils.ProviderDetails
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible

import com.blongho.country_data.World
import com.viewpagerindicator.CirclePageIndicator

import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import java.util.stream.Collectors

/**
 * The update methods write into view fields through ?. calls. If loadDefaultCountry runs before
 * init has bound the views, the header writes are skipped without error, but the child plan
 * fragments still receive the new data.
 */
class LTEFragment : Fragment() {

    companion object {
        /**
         * Holds the instance most recently made by newInstance or whose view was inflated.
         * onDestroy does not clear it, so it can still point at a fragment whose view is gone.
         */
        var lteFragment : LTEFragment?=null

        /**
         * Records the new fragment in lteFragment before returning it, so the !! on the next line
         * cannot fail.
         */
        fun newInstance(): LTEFragment {
            lteFragment = LTEFragment()
            return lteFragment!!
        }
    }

    private var mainLay: LinearLayout?=null
    /**
     * The country shown in the header. It stays null until loadDefaultCountry or the country
     * dialog sets it, and the provider dialog refreshes the plans only while it is non-null.
     */
    private var selectedCountryDetails:CountryDetails?=null
    private var countryTab:LinearLayout?=null
    private var providerTab:LinearLayout?=null
    private var ivCountryFlag:ImageView?=null
    private var ivProvider:ImageView?=null
    private var tvCountryName:TextView?=null
    private var tvProviderName:TextView?=null
    /**
     * The provider passed to both child lists. It is null when neither the default-provider lookup
     * nor the provider dialog has set one, and null is then passed through as is.
     */
    private var selectedProvider:ProviderDetails?= null
    private var lteBannerPager: ViewPager? =null
    private var lteBannerIndicator: CirclePageIndicator? =null;
    private var lteBannerSlidingAdapter:HomeBannerSlidingAdapter?=null;
    /**
     * A nullable Boolean compared with == false, so the banners are built on the first
     * onTabSelected call of this instance only.
     */
    private var isPageLoaded :Boolean?=false
    /**
     * Cleared and refilled on each updateBannerData call, so repeated calls do not add duplicate
     * entries.
     */
    private var bannerList: ArrayList<BannerType>? = ArrayList();
    private var btnUsed:TextView?=null
    private var btnNew:TextView?=null
    private var newPackView:FrameLayout?=null
    private var usedPackView:FrameLayout?=null
    /**
     * Both child fragments are created together with this fragment and kept for its whole life. A
     * country or provider change calls lteAvailableItems on them instead of replacing them.
     */
    private var countriesLTEPlanFragment =  CountriesLTEPlanFragment()
    private var usedLTEPackFragment = UsedLTEPackFragment()
    private var lvAllBanners:LinearLayout?=null
    private var whatsNew:RelativeLayout?=null
    private var ivAnnouncement:ImageView?=null

    /**
     * Only the NO_ESIM banner reacts to a click, and it opens the supported-device page in a
     * bottom sheet. Every other banner type returns without doing anything.
     */
    private val homeBannerClickListener: HomeBannerClickListener = object : HomeBannerClickListener {
        override fun onBannerClicked(type: BannerType) {
            try{
                when(type){
                    BannerType.NO_ESIM->{
                        openWebView("Check Supported Device",ShareGApplication.checkSupportedDevice)
                    }
                    else -> return
                }
            }catch (e:Exception){    e.printStackTrace() }
        }
    }

    /**
     * NEW shows the eSIMFragment container and USED shows the usedESIMFragment container.
     * setSelectedFilter never shows both at once.
     */
    enum class FilterMode {
        NEW, USED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val fragmentView: View = inflater.inflate(R.layout.fragment_lte, container, false)

        // Registers this instance again, which also covers a fragment that the system recreated
        // without calling newInstance.
        lteFragment = this;

        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view);
    }

    /**
     * Binds the views, wires the click handlers, shows the NEW list, places both child fragments
     * and builds the banners. A failure at any step is only printed, and every step after it, such
     * as the banner build, is skipped.
     */
    private fun init(view: View) {
        try {
            ivAnnouncement = view.findViewById(R.id.ivAnnouncement);
            lvAllBanners = view.findViewById(R.id.lvAllBanners);
            whatsNew = view.findViewById(R.id.whats_new);
            mainLay = view.findViewById(R.id.mainLay);
            countryTab = view.findViewById(R.id.countryTab);
            providerTab = view.findViewById(R.id.globalTab);
            ivCountryFlag = view.findViewById(R.id.ivCountryFlag);
            ivProvider = view.findViewById(R.id.ivProvider);
            tvCountryName = view.findViewById(R.id.tvCountryName);
            tvProviderName = view.findViewById(R.id.tvProviderName);
            lteBannerPager = view.findViewById(R.id.pager);
            lteBannerIndicator = view.findViewById(R.id.indicator);
            btnUsed = view.findViewById(R.id.btnUsed);
            btnNew = view.findViewById(R.id.btnNew);
            newPackView = view.findViewById(R.id.eSIMFragment);
            usedPackView = view.findViewById(R.id.usedESIMFragment);

            // Both header tabs open a picker dialog. A choice takes effect only when Done is
            // pressed in that dialog.
            countryTab?.setOnClickListener {
                updateTabData(true, true)
            }

            providerTab?.setOnClickListener {
                updateTabData(false, true)
            }

            // Switches the visible list and logs an analytics event tagged with the shop screen
            // name.
            btnNew?.setOnClickListener {
                setSelectedFilter(FilterMode.NEW)
                val eventParams: MutableMap<String, Any> = HashMap()
                eventParams["screen_name"] = "shop page"
                ShareGApplication.logEvent("New_Tab_Selected", eventParams)
            }

            btnUsed?.setOnClickListener {
                setSelectedFilter(FilterMode.USED)
                val eventParams: MutableMap<String, Any> = HashMap()
                eventParams["screen_name"] = "shop page"
                ShareGApplication.logEvent("Used_Tab_Selected", eventParams)
            }

            ivAnnouncement?.setOnClickListener {
                val whatsNewBottomSheetFragment = WhatsNewBottomSheetFragment()
                // Because the sheet is not cancelable, neither a back press nor a tap outside it
                // dismisses it.
                whatsNewBottomSheetFragment.isCancelable = false
                whatsNewBottomSheetFragment.show(childFragmentManager, null)
            }

            // NEW is shown before the child fragments load. defaultTab may switch to USED later,
            // once a country has been loaded.
            setSelectedFilter(FilterMode.NEW)
            val app = requireActivity().application as ShareGApplication
            // The commit goes through the application's fragment manager, not this fragment's
            // childFragmentManager. commitAllowingStateLoss lets it run even after state has been
            // saved, at the cost of it not being restored. Only this transaction goes on the back
            // stack, under the name "lte".
            app.childFragmentManager.beginTransaction().replace(R.id.eSIMFragment, countriesLTEPlanFragment).addToBackStack("lte").commitAllowingStateLoss()

            val app1 = requireActivity().application as ShareGApplication
            // The used-pack list replaces whatever is already in its container and is not added to
            // the back stack.
            app1.childFragmentManager.beginTransaction().replace(R.id.usedESIMFragment, usedLTEPackFragment).commitAllowingStateLoss()

            // Builds the banners now, and isPageLoaded keeps any later call from building them
            // again.
            onTabSelected();
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Public, so it can be called from outside when this tab is shown. Every call after the first
     * is a no-op because of the isPageLoaded flag.
     */
    fun onTabSelected() {
        try {
            if (isPageLoaded == false) {
                isPageLoaded = true;
                updateBannerData()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Picks the next screen from the device response and returns early if the fragment is
     * detached. An unregistered device clears the stored auth token and unique id and then shows
     * Registration with the registered number, if one is known. A registered device shows the UI
     * screen with the referral flag and message.
     */
    private fun onLoadScreen(devicesResponse: DeviceResponse?, isReferralCreditsAdded: Boolean, message: String?) {
        try {
            if (activity == null) {
                return
            }
            // A null response also counts as unregistered, because null != true.
            if (devicesResponse?.isRegistered != true) {
                val sharedPrefs =
                    PreferenceManager.getDefaultSharedPreferences(activity as Context)
                val prefsEditor = sharedPrefs.edit()
                // SharedPreferences treats putString with a null value as removing the key.
                prefsEditor.putString(Constants.PARSE_AUTH_TOKEN, null)
                prefsEditor.putString("unique_id", null)
                prefsEditor.apply()
                try {
                    val app = requireActivity().application as ShareGApplication
                    app.childFragmentManager.beginTransaction().replace(R.id.shareg_main_container, Registration.getRegisterMain(if (devicesResponse != null) devicesResponse.registeredNumber else null))
                        .commitAllowingStateLoss()
                } catch (e1: java.lang.Exception) {
                    e1.printStackTrace()
                }
            } else {
                try {
                    val app = requireActivity().application as ShareGApplication
                    app.childFragmentManager.beginTransaction()
                        .replace(R.id.shareg_main_container, UI.getInstance(0, false, isReferralCreditsAdded, message)).commitAllowingStateLoss()
                } catch (e1: java.lang.Exception) {
                    e1.printStackTrace()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the banner list, builds the adapter and lays out the pager according to the banner
     * count. With the two entries added here, the branch for more than one banner runs.
     */
    private fun updateBannerData() {
        try {
            bannerList?.clear();
            bannerList?.add(BannerType.ESIM);
            bannerList?.add(BannerType.NO_ESIM);

            // The adapter is null when there is no context, and the pager is then given null.
            lteBannerSlidingAdapter = if (context == null || bannerList == null) {
                null
            } else {
                HomeBannerSlidingAdapter(
                    context!!,
                    bannerList!!,
                    homeBannerClickListener,
                    parentFragmentManager
                )
            };

            lteBannerPager?.setAdapter(lteBannerSlidingAdapter);
            // The count picks the layout. 0 hides the whole banner area, 1 shows the banner with
            // no indicator and no padding, and more than 1 shows the indicator with neighbouring
            // pages peeking in.
            val bannerCount = bannerList?.size ?: 0

            if (bannerCount == 0) {
                lvAllBanners
                    ?.setVisibility(View.GONE);
                lteBannerPager
                    ?.setClipToPadding(false);
                lteBannerPager
                    ?.setPadding(0, 0, 0, 0);
                lteBannerPager
                    ?.setPageMargin(0);
            } else if (bannerCount == 1) {
                lvAllBanners
                    ?.setVisibility(View.VISIBLE);
                lteBannerIndicator
                    ?.setVisibility(View.GONE);
                lteBannerPager
                    ?.setClipToPadding(false);
                lteBannerPager
                    ?.setPadding(0, 0, 0, 0);
                lteBannerPager
                    ?.setPageMargin(0);
            } else if (bannerCount > 1) {
                lvAllBanners
                    ?.setVisibility(View.VISIBLE);
                lteBannerIndicator
                    ?.setVisibility(View.VISIBLE);
                lteBannerIndicator
                    ?.setViewPager(lteBannerPager);
                val density = resources.displayMetrics.density
                // 5 dp converted to pixels. For example, a density of 2.0 gives a 10 px radius.
                lteBannerIndicator?.radius = 5 * density
                lteBannerPager
                    ?.setClipToPadding(false);
                // Padding and margin are raw pixels here. The 40 px side padding together with a
                // -20 px page margin lets the edges of the adjacent banners show beside the
                // current one.
                lteBannerPager
                    ?.setPadding(40, 0, 40, 0);
                lteBannerPager
                    ?.setPageMargin(-20);
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    };

    /**
     * Shows the given title and url in a non-cancelable bottom sheet hosted by
     * childFragmentManager.
     */
    private fun openWebView(title:String,url:String) {
        val webViewBottomSheetFragment =
            WebViewBottomSheetFragment.newInstance(title, url)
        webViewBottomSheetFragment!!.isCancelable = false
        webViewBottomSheetFragment.show(childFragmentManager, null)
    }

    /**
     * Jumps back to the first banner only when the adapter holds more than one. With 0 or 1
     * banners, or no adapter, nothing moves.
     */
    private fun resetBanner() {
        try {
            if ((lteBannerSlidingAdapter?.getCount() ?: 0) > 1) {
                lteBannerPager?.setCurrentItem(0);
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * isCountryTab picks the country dialog or the provider dialog. If isClicked is false, neither
     * branch does anything.
     */
    fun updateTabData(isCountryTab:Boolean, isClicked: Boolean){
        if(isCountryTab){
            if(isClicked){
                try{
                    showCountriesListDialog();
                }catch (e:java.lang.Exception){e.printStackTrace()}
            }
        }else{
            try{
                if(isClicked) {
                    showProviderListDialog()
                }
            }catch (e:java.lang.Exception){e.printStackTrace()}
        }
    }

    /**
     * Builds a non-cancelable search dialog over the country list. Tapping a row only records a
     * pending choice. Done dismisses the dialog and, if a row was picked, applies it through
     * updateCountryCodeDetails and logs it. Close throws the pending choice away.
     */
    private fun showCountriesListDialog() {
        try{
            val dialog = Dialog(requireContext(), R.style.CustomDialog);
            dialog.setContentView(R.layout.lte_country_search)
            val btnDone = dialog.findViewById(R.id.btn_done) as Button
            val countrySearch = dialog.findViewById(R.id.country_search) as EditText
            val ivSearch = dialog.findViewById(R.id.iv_search) as ImageView
            val ivDelete = dialog.findViewById(R.id.iv_delete) as ImageView
            val ivClose = dialog.findViewById(R.id.iv_close) as ImageView
            val llPopupView = dialog.findViewById(R.id.popup_view) as LinearLayout
            val countryListView = dialog.findViewById(R.id.country_list_view) as RecyclerView
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            val window: Window = dialog.getWindow()!!
            window.setBackgroundDrawable(colorDrawable)
            dialog.setCancelable(false)

            // The popup height is two thirds of mainLay's height. For example, 1200 px gives 800
            // px, and the 500 fallback used when mainLay is unbound gives 333 px.
            var viewHeight = 500
            if(mainLay!=null) {
                viewHeight = mainLay!!.height
            }
            val sizeParam = llPopupView.layoutParams;
            sizeParam.height = (viewHeight/1.5).toInt();
            llPopupView.layoutParams = sizeParam;

            // A mutable holder shared by the row listener and the Done handler. It stays empty
            // until a row is tapped, and Done then ignores it.
            val selectedCountry = AtomicReference<CountryDetails>();

            ivSearch.setColorFilter(
                ContextCompat.getColor(requireContext(),R.color.light_gray_white),
                PorterDuff.Mode.SRC_IN)

            val lteCountrySelectListener = object :LTECountrySelectListener{
                override fun onSelectCountry(country: CountryDetails?) {
                    selectedCountry?.set(country)
                }
            }

            btnDone.setOnClickListener {
                dialog.dismiss();
                val countryDetails = selectedCountry?.get()
                if(countryDetails!=null){
                    updateCountryCodeDetails(countryDetails);
                    val eventParams: MutableMap<String, Any> = HashMap()
                    eventParams["screen_name"] = "shop page"
                    eventParams["region"] = countryDetails.name
                    ShareGApplication.logEvent("Region_Selected", eventParams);
                }
            }

            ivClose.setOnClickListener {
                dialog.dismiss()
            }

            val lteCountryDetails = ShareGApplication.getLteDataSupport();
            // The hint ends with the total number of countries in parentheses, for example "
            // (42)", or " (0)" when the data is not loaded.
            countrySearch.setHint(getString(R.string.search_country)+" ("+(lteCountryDetails?.size ?:0)+")");

            // The list gets no adapter and stays empty when the fragment is detached, when no
            // country has been selected yet, or when the data is missing. Searching then changes
            // nothing.
            val countryAdapter = activity?.let {
                val countryName = selectedCountryDetails?.name
                if(countryName!=null && lteCountryDetails != null) LTECountrySearchAdapter(lteCountryDetails, lteCountrySelectListener, it, countryName) else null
            }

            countryListView.layoutManager = LinearLayoutManager(activity)
            val dividerItemDecoration =
                DividerItemDecoration(countryListView.context,
                    DividerItemDecoration.VERTICAL)
            // If the divider resource cannot be found, the !! throws. The outer catch then takes
            // over and the dialog is not shown.
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.horizontal_divider)!!
            )
            countryListView.addItemDecoration(dividerItemDecoration)
            countryListView.adapter = countryAdapter

            ivDelete.setOnClickListener {
                countrySearch.setText("");
            }

            countrySearch.addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {

                }

                override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {

                }

                // Empty text restores the full list and swaps the delete icon back for the search
                // icon. Any other text re-filters the list through updateCountryAdapter on each
                // change.
                override fun afterTextChanged(text: Editable) {
                    if (text.toString().isEmpty()) {
                        ivSearch.setVisibility(View.VISIBLE);
                        ivDelete.setVisibility(View.GONE);
                        val lteCountry = ShareGApplication.getLteDataSupport();
                        if(lteCountry!=null){
                            countryAdapter?.updateAllItems(lteCountry);
                        }
                    } else {
                        ivSearch.setVisibility(View.GONE);
                        ivDelete.setVisibility(View.VISIBLE);
                        countryAdapter?.let { updateCountryAdapter(it, text.toString()) };
                    }
                }
            })

            dialog.show()
        }catch (e:java.lang.Exception){ e.printStackTrace()}
    }

    /**
     * Follows the same pattern as the country dialog, without a search box. Tapping a row stores a
     * pending provider and Done applies it. The list receives the current provider id, or an empty
     * string when no provider is set.
     */
    private fun showProviderListDialog() {
        try{
            val alertDialog = Dialog(requireContext(), R.style.CustomDialog);
            alertDialog.setContentView(R.layout.lte_provider_popup)
            val btnDone = alertDialog.findViewById(R.id.btn_done) as Button
            val ivClose = alertDialog.findViewById(R.id.iv_close) as ImageView
            val llPopupView = alertDialog.findViewById(R.id.popup_view) as LinearLayout
            val countryListView = alertDialog.findViewById(R.id.country_list_view) as RecyclerView
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            val window: Window = alertDialog.getWindow()!!
            window.setBackgroundDrawable(colorDrawable)
            alertDialog.setCancelable(false)

            var viewHeight = 500
            if(mainLay!=null) {
                viewHeight = mainLay!!.height
            }
            val sizeParam = llPopupView.layoutParams;
            // The popup height is half of mainLay's height. For example, 1200 px gives 600 px, and
            // the 500 fallback gives 250 px.
            sizeParam.height = (viewHeight/2);
            llPopupView.layoutParams = sizeParam;

            val selectedProviderDetail = AtomicReference<ProviderDetails>();

            val lteProviderSelectListener = object :LTEProviderSelectListener{
                override fun onProviderSelected(providerDetails: ProviderDetails) {
                    selectedProviderDetail?.set(providerDetails)
                }
            }

            btnDone.setOnClickListener {
                alertDialog.dismiss();

                val providerDetails = selectedProviderDetail?.get()
                if(providerDetails!=null){
                    this.selectedProvider = providerDetails;
                    val eventParams: MutableMap<String, Any> = HashMap()
                    eventParams["screen_name"] = "shop page"
                    eventParams["provider"] = providerDetails.displayName
                    ShareGApplication.logEvent("Provider_Selected", eventParams);

                    // The screen is refreshed only once a country has been chosen, either by
                    // loadDefaultCountry or by the country dialog. If none has been, the provider
                    // is kept and applied when a country is loaded later.
                    selectedCountryDetails?.let { updateCountryCodeDetails(it) };
                }
            }

            ivClose.setOnClickListener {
                alertDialog.dismiss()
            }

            val lteProviderDetails = ShareGApplication.getLteDataSupportProvider();

            // The adapter is null when the fragment is detached or there is no provider data,
            // which leaves the list empty.
            val providerAdapter =
                if(activity == null || lteProviderDetails == null) null
                else LTEProviderAdapter(
                    lteProviderDetails,
                    lteProviderSelectListener,
                    activity as Context,
                    selectedProvider?.id ?: ""
                )


            countryListView.layoutManager = LinearLayoutManager(activity)
            val dividerItemDecoration =
                DividerItemDecoration(countryListView.context,
                    DividerItemDecoration.VERTICAL)
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.horizontal_divider)!!
            )
            countryListView.addItemDecoration(dividerItemDecoration)
            countryListView.adapter = providerAdapter

            alertDialog.show()
        }catch (e:java.lang.Exception){ e.printStackTrace()}
    }

    /**
     * Keeps each country whose component1 or component3 contains the search text, ignoring case.
     * Both sides are lowercased with Locale.ROOT so the match does not depend on the device
     * language. For example, "an" keeps every entry whose component1 contains "an". A null
     * component3 is replaced by a fixed string before the check. If the data is null, the list is
     * left unchanged.
     */
    fun updateCountryAdapter(countryAdapter:LTECountrySearchAdapter, searchValue:String){
        try {
            val LteCountryDetails =
                ShareGApplication.getLteDataSupport()?.stream()
                    ?.filter { x: CountryDetails ->
                        (x.component1().lowercase(Locale.ROOT).contains(
                            searchValue.lowercase(Locale.ROOT)
                        ) || (x.component3() ?: "873").lowercase(Locale.ROOT).contains(
                            searchValue.lowercase(Locale.ROOT)
                        ))
                    }
                    ?.collect(Collectors.toList())

            if (LteCountryDetails != null) {
                countryAdapter.updateAllItems(LteCountryDetails)
            }
        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }
    }

    /**
     * Chooses the starting country. If a country code is saved in preferences, it is matched
     * against component5; otherwise the device country code is matched against component3. If that
     * match fails, the entry whose component3 is "US" is used, and failing that, the first entry.
     * A saved code that matches nothing goes straight to the US fallback without trying the device
     * code. Nothing happens when the list is null or empty.
     */
    fun loadDefaultCountry(){
        try {
            if (ShareGApplication.getLteDataSupport() != null && ShareGApplication.getLteDataSupport()?.isNotEmpty() == true) {
                var selectedCountry = ShareGApplication.getLteDataSupport()?.get(0)
                // This is null when the fragment is detached. Kotlin's String?.equals then matches
                // only entries whose component3 is also null.
                val countryCode = context?.let { UserInterface.getDeviceCountryCode(it) }
                // A failure while reading preferences is treated the same as having no saved code.
                val saveCountryCode = try {
                    PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("countryCode", null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // If several entries match, findAny may return any one of them.
                val matchedCountryDetails =
                    if (saveCountryCode != null) {
                        ShareGApplication.getLteDataSupport()?.stream()
                            ?.filter { x: CountryDetails? ->
                                x!!.component5().equals(
                                    saveCountryCode,
                                    ignoreCase = true
                                )
                            }
                            ?.findAny()?.orElse(null)
                    } else {
                        ShareGApplication.getLteDataSupport()?.stream()
                            ?.filter { x: CountryDetails? ->
                                x!!.component3().equals(countryCode, ignoreCase = true)
                            }
                            ?.findAny()?.orElse(null)
                    }
                if (matchedCountryDetails != null) {
                    selectedCountry = matchedCountryDetails
                } else {
                    val usCountryDetails =
                        ShareGApplication.getLteDataSupport()?.stream()
                            ?.filter { x: CountryDetails? ->
                                x!!.component3().equals("US", ignoreCase = true)
                            }
                            ?.findAny()?.orElse(null)
                    if (usCountryDetails != null) selectedCountry = usCountryDetails;
                }
                updateDefaultCountryCodeDetails(selectedCountry!!)
            }
        }catch (e:Exception){e.printStackTrace()}
    }

    /**
     * Works like updateCountryCodeDetails, with two differences: the labels update at once, but
     * the child-list updates and the tab choice are posted to run 300 ms later on the main thread.
     * The provider lookup returns null when no provider id equals defaultProvider.
     */
    private fun updateDefaultCountryCodeDetails(defaultCountryDetails:CountryDetails){
        // The first load uses the configured default provider until one is chosen in the dialog.
        if (selectedProvider == null) selectedProvider = ShareGApplication.getLteDataSupportProvider()?.firstOrNull { it.id == ShareGApplication.defaultProvider }
        try{
            selectedCountryDetails = defaultCountryDetails
            tvCountryName?.setText(defaultCountryDetails.name);
            ivCountryFlag?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    World.getFlagOf(defaultCountryDetails.flagCountryCode), null
                )
            );
            // Passes an empty logo string when no provider is set, whereas
            // updateCountryCodeDetails passes null in that case.
            UserInterface.setExistImage(ivProvider, selectedProvider?.logo ?: "");
            tvProviderName?.text = UserInterface.getFirstWord(selectedProvider?.displayName ?: "Provider") ?: "";
        }catch (e:java.lang.Exception){ e.printStackTrace() }
        // Both child lists receive the same first argument of 1 together with the provider and the
        // country, and then defaultTab picks the visible list.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            try {
                countriesLTEPlanFragment?.lteAvailableItems(1, selectedProvider, defaultCountryDetails);
                usedLTEPackFragment?.lteAvailableItems(1, selectedProvider, defaultCountryDetails);
                defaultTab();
            } catch (e:java.lang.Exception){ e.printStackTrace() }
        }, 300)
    }

    /**
     * Shows the USED list when the isResaleOffer preference is true and the NEW list otherwise. A
     * missing key reads as false. resaleOfferId is only logged here.
     */
    private fun defaultTab(){
        try {
            val settings = PreferenceManager.getDefaultSharedPreferences(context);
            val isResaleOffer = settings?.getBoolean("isResaleOffer", false)
            val resaleOfferId = settings?.getString("resaleOfferId", null)
            Log.d("deeplink", "isResaleOffer 556 =" + isResaleOffer)
            if (isResaleOffer == true) {
                Log.d("deeplink", "75 resaleOfferId=$resaleOfferId")
                setSelectedFilter(FilterMode.USED)
            } else {
                setSelectedFilter(FilterMode.NEW)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets both labels to gray, then colours the chosen label green and shows only the chosen
     * container. requireContext throws when the fragment is not attached.
     */
    private fun setSelectedFilter(selectedOption: FilterMode) {
        val newOption: TextView? = btnNew
        val usedOption: TextView? = btnUsed
        val newView: FrameLayout? = newPackView
        val usedView: FrameLayout? = usedPackView
        newOption?.setTextColor(ContextCompat.getColor(requireContext(), R.color.light_gray_white))
        usedOption?.setTextColor(ContextCompat.getColor(requireContext(), R.color.light_gray_white))

        when (selectedOption) {
            FilterMode.NEW -> {
                newOption?.setTextColor(ContextCompat.getColor(requireContext(), R.color.app_green))
                newView?.visible()
                usedView?.gone()
            }
            FilterMode.USED -> {
                usedOption?.setTextColor(ContextCompat.getColor(requireContext(), R.color.app_green))
                newView?.gone()
                usedView?.visible()
            }
        }
    }

    /**
     * Stores the country, refreshes the flag, the name and the provider header, hands the current
     * provider and country to both child lists, and then applies defaultTab. As a result, a USED
     * tab picked by hand is replaced by the stored default after every country or provider change.
     * There is no try here, so exceptions reach the caller.
     */
    private fun updateCountryCodeDetails(selectCountryDetails:CountryDetails){
        selectedCountryDetails = selectCountryDetails;
        tvCountryName?.setText(selectCountryDetails.name);
        // World.getFlagOf turns flagCountryCode into a flag drawable resource, which is then
        // loaded without a theme.
        ivCountryFlag?.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                World.getFlagOf(selectCountryDetails.flagCountryCode), null
            )
        );
        UserInterface.setExistImage(ivProvider, selectedProvider?.logo);
        tvProviderName?.text = (UserInterface.getFirstWord(selectedProvider?.displayName ?: "Provider") ?: "")
        countriesLTEPlanFragment?.lteAvailableItems(1, selectedProvider, selectCountryDetails);
        usedLTEPackFragment?.lteAvailableItems(1, selectedProvider, selectCountryDetails);
        defaultTab();
    }
}
