/*
 * Builds the SDK's home screen: a fragment that holds a four-page view pager (shop, my page, earn,
 * more) and a bottom row of tab icons that stays in step with the pager. The fragment comes from
 * the getInstance factories, which pass the start tab, the referral flags, a message and a "show
 * my plan" flag in its arguments. When the view is created it wires the icons, sets the adapter
 * and starts a chain of requests: supported providers, then the credits summary, then the earn
 * rewards data, then the referral details, then, if needed, creation and upload of a referral
 * link. Any 401 or 402 reply in that chain swaps the main container for the Splash fragment. The
 * fragment also redeems stored referral codes and shows a notification-permission dialog that
 * restyles itself once notifications are enabled.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskAuthAPI
import co.quadano.sdk.pojo.CreditsObj
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.ui.components.NavigationIcons
import co.quadano.sdk.ui.components.NoSwipeViewPager
import co.quadano.sdk.utils.APIResponse
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.EarnRewardsDetails
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.LTEDataSupportResponse
import co.quadano.sdk.utils.ResponseStatus
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.Utils
import co.quadano.sdk.utils.listeners.BranchLinkListener

import com.google.gson.Gson
import com.segment.analytics.Properties

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar

import kotlin.jvm.JvmStatic

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

object UI {

         @JvmStatic
         fun getInstance(tabIndex:Int, isNewUser:Boolean?,isReferralCreditsAdded: Boolean, message: String?,isShowMyPlan:Boolean = false): Fragment {

            val mInstance: Singleton.mInstance = Singleton.mInstance()
            val bundle = Bundle()
            bundle.putInt("tabIndex", tabIndex)
            bundle.putBoolean("isNewUser", isNewUser?:false)
            bundle.putBoolean("isReferralCreditsAdded",isReferralCreditsAdded)
            bundle.putString("message",message)
            bundle.putBoolean("isShowMyPlan",isShowMyPlan)
            mInstance.arguments = bundle

            return mInstance
        }

         /** The older form: the home at a tab, for a returning user with no message. */
         @JvmStatic
         fun getInstance(tabIndex: Int): Fragment = getInstance(tabIndex, false, false, null)

    class Singleton {
         class mInstance : Fragment() {

             /**
              * State shared through the companion outlives any one fragment object: instance
              * always points at whichever home fragment last created its view, and mViewPager at
              * the pager of that view.
              */
             companion object{
                 var  instance: mInstance? = null
                 /**
                  * JvmField exposes the pager to Java callers as a plain static field.
                  * onCreateView overwrites it each time a view is created, and the tab handlers
                  * and updateUI go through it.
                  */
                 @JvmField
                 var mViewPager: NoSwipeViewPager? = null
             }


             private var lteIcon: NavigationIcons? = null
             private var myPageIcon: NavigationIcons? = null
             private var earnIcon: NavigationIcons? = null
             private var menuIcon: NavigationIcons? = null
             private var linearLayout: LinearLayout? = null

             private var isNewUser = false

             /**
              * Collects the Rx subscriptions from addReferralCode and getCreditsSummary so that
              * onDestroy can dispose of them together.
              */
             private val requestDisposables = CompositeDisposable()



             /**
              * The three page fragments are created along with this fragment and are kept for its
              * whole life. updateUI hands them to the adapter, and the tab handlers and network
              * callbacks call methods on these same objects, so the pager has to show exactly
              * these instances.
              */
             private val lteFragment = LTEFragment.newInstance()
             private val myPageFragment = MyPageFragment()
             private val earnFragment = EarnFragment()



             /**
              * The order of setup matters. Icons are built before the page listener and click
              * handlers that use them. Restored pages are removed before updateUI sets the
              * adapter. Requests start last, after instance and the listener are in place.
              */
             override fun onCreateView(
                 inflater: LayoutInflater, container: ViewGroup?,
                 savedInstanceState: Bundle?
             ): View? {
                 val v = inflater.inflate(R.layout.fragment_shareg, container, false)
                 mViewPager = v.findViewById(R.id.pager)
                 topBarTitle = v.findViewById(R.id.textView_top_bar_title)


                 if (ShareGApplication.isSDK){
                     // getDimension returns pixels, so the size is applied as pixels.
                     topBarTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.top_bar_title_size_sdk))
                 }


                 linearLayout = v.findViewById<LinearLayout>(R.id.toolbar_icons)

                 // Published before any request starts, so other code that reads the companion
                 // instance sees this fragment.
                 instance = this


                 lteIcon =
                     NavigationIcons(
                         requireContext(),
                         "Shop",
                         R.drawable.ic_tab_lte,
                         R.drawable.ic_tab_lte,
                         true,
                         false
                     )
                 myPageIcon =
                     NavigationIcons(
                         requireContext(),
                         "My Page",
                         R.drawable.ic_tab_mypage,
                         R.drawable.ic_tab_mypage, false, false
                     )
                 earnIcon =
                     NavigationIcons(
                         requireContext(),
                         "Earn",
                         R.drawable.ic_tab_earn,
                         R.drawable.ic_tab_earn,
                         false,
                         false
                     )
                 menuIcon =
                     NavigationIcons(
                         requireContext(),
                         "More",
                         R.drawable.menu_selected,
                         R.drawable.menu_selected,
                         false,
                         false
                     )

                 // Kept only when arguments exist; otherwise the flag stays false.
                 isNewUser = if (arguments != null)
                     requireArguments().getBoolean("isNewUser")
                 else false

                 // Registers this fragment's listener with the application so a loaded referral
                 // link can trigger redemption. onDestroy sets it back to null.
                 ShareGApplication.branchLinkListener = branchLinkListener

                 // When referral credits have already been added, only the success dialog is shown
                 // (a null message is shown as an empty string). Otherwise a referral code that
                 // was stored earlier is redeemed here, without refreshing credits, because the
                 // startup request chain fetches credits anyway.
                 if (requireArguments().getBoolean("isReferralCreditsAdded")){
                     showSuccessDialog(requireArguments().getString("message")?:"")
                 }
                 else{
                     val sharedPrefs: SharedPreferences =
                         PreferenceManager.getDefaultSharedPreferences(activity)
                     val branchReferralCode =
                         sharedPrefs.getString("branch_referral_code", null)
                     if (branchReferralCode != null) {
                         addReferralCode(branchReferralCode, false)
                     }

                 }




                 // A page change from a swipe or from setCurrentItem is turned into a click on the
                 // matching icon. That runs the same handler as a tap, so icon states,
                 // sub-fragment clearing and analytics stay consistent however the page changed.
                 if (mViewPager != null) {
                     mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                         override fun onPageScrolled(
                             position: Int,
                             positionOffset: Float,
                             positionOffsetPixels: Int
                         ) {
                         }

                         // Positions 0 to 3 match the order in which updateUI adds pages to the
                         // adapter. Any other position is ignored.
                         override fun onPageSelected(position: Int) {
                             when (position) {
                                 0 -> {
                                     lteIcon?.performClick()

                                 }
                                 1 -> {
                                     myPageIcon?.performClick()

                                 }
                                 2 -> {
                                     earnIcon?.performClick()

                                 }
                                 3 -> {
                                     menuIcon?.performClick()

                                 }
                             }
                         }

                         override fun onPageScrollStateChanged(state: Int) {}
                     })
                 }
                 // Each tab handler clears the sub-fragment stacks of the other three tabs, but
                 // not its own. It then moves the pager with animation, turns on only its own
                 // icon, tells its page it was selected and logs an analytics event.
                 lteIcon?.setOnClickListener {
                     clearSettingsSubFragments()
                     clearMyPageSubFragments()
                     clearEarnSubFragments()

                     mViewPager?.setCurrentItem(0, true)
                     menuIcon?.setState(false, false)
                     lteIcon?.setState(true, false)
                     myPageIcon?.setState(false, false)
                     earnIcon?.setState(false, false)
                     lteFragment?.onTabSelected()
                      shopPageClickedEvent()
                 }

                 // Besides selecting the tab, this asks the my-page fragment to request
                 // notification permission before notifying it of selection.
                 myPageIcon?.setOnClickListener {
                     clearSettingsSubFragments()
                     clearLTESubFragments()
                     clearEarnSubFragments()
                     mViewPager?.setCurrentItem(1, true)
                     menuIcon?.setState(false, false)
                     lteIcon?.setState(false, false)
                     myPageIcon?.setState(true, false)
                     earnIcon?.setState(false, false)
                     myPageFragment?.askNotificationpermission()
                     myPageFragment?.onTabSelected()
                     myPageClickedEvent()
                 }

                 // Same pattern for the earn tab, which is page 2.
                 earnIcon?.setOnClickListener {
                     clearSettingsSubFragments()
                     clearMyPageSubFragments()
                     clearLTESubFragments()
                     mViewPager?.setCurrentItem(2, true)
                     menuIcon?.setState(false, false)
                     lteIcon?.setState(false, false)
                     myPageIcon?.setState(false, false)
                     earnIcon?.setState(true, false)
                     earnFragment?.onTabSelected()
                     earnPageClickedEvent()
                 }

                 // The more tab keeps its own settings sub-fragments. It has no stored page
                 // fragment to notify, because updateUI creates the settings page fresh.
                 menuIcon?.setOnClickListener {
                     clearMyPageSubFragments()
                     clearLTESubFragments()
                     clearEarnSubFragments()
                     mViewPager?.setCurrentItem(3, true)
                     menuIcon?.setState(true, false)
                     lteIcon?.setState(false, false)
                     myPageIcon?.setState(false, false)
                     earnIcon?.setState(false, false)
                     morePageClickedEvent()
                 }

                 // Adding order fixes the left-to-right order of the icons, which matches the page
                 // order used in onPageSelected.
                 linearLayout?.addView(lteIcon)
                 linearLayout?.addView(myPageIcon)
                 linearLayout?.addView(earnIcon)
                 linearLayout?.addView(menuIcon)


                 // With four pages, a limit of 4 keeps every page alive when it is off screen, so
                 // switching tabs does not destroy the page views.
                 mViewPager?.offscreenPageLimit = 4
                 // Pages restored by the child manager are dropped so the pager shows the page
                 // fields that the tab handlers call.
                 val restoredPages = childFragmentManager.fragments.filter {
                     it.id == R.id.pager && it !== lteFragment && it !== myPageFragment && it !== earnFragment
                 }
                 // commitNow removes the restored pages synchronously, before updateUI runs below.
                 // FragmentPagerAdapter then finds no existing fragment for each slot and adds the
                 // field instances instead of reusing old ones.
                 if (restoredPages.isNotEmpty()) {
                     val transaction = childFragmentManager.beginTransaction()
                     restoredPages.forEach { transaction.remove(it) }
                     transaction.commitNow()
                 }
                 // Sets the adapter and the start tab. This runs after the page listener is
                 // attached, so moving to a start tab other than 0 also fires onPageSelected and
                 // the matching icon click.
                 updateUI()

                 checkWhatsNewShow()
                 // Starts the startup request chain with the first attempt number. The count rises
                 // on each retry.
                 getLTESupportedCountry(1)



                 return v
             }

             /**
              * Disposing of the request subscriptions stops callbacks into a destroyed fragment.
              * The application's branch listener is removed so it no longer calls into this
              * fragment.
              */
             override fun onDestroy() {
                 super.onDestroy()
                 ShareGApplication.branchLinkListener = null
                 requestDisposables.clear()
             }

             /**
              * Posts {"referralCode": code} with the authorized headers to the
              * add-referral-credits endpoint. The call runs on a new thread and the result is
              * delivered on the main thread. isCreditsRefresh decides whether a successful
              * redemption also reloads the credits summary: false on startup, true when the
              * listener fires.
              */
             private fun addReferralCode(referralCode: String,isCreditsRefresh:Boolean) {
                 try {
                     val subscriptionObject = JSONObject()
                     try {
                         subscriptionObject.put("referralCode", referralCode)
                     } catch (e: JSONException) {
                         e.printStackTrace()
                     }

                     val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
                     val body: RequestBody = subscriptionObject.toString().toRequestBody(JSON)
                     // The subscription is held in the fragment's disposables, which are cleared
                     // in onDestroy.
                     val disposable = requestDisposables
                     disposable.add(
                         MyRetrofitBuilder.getApiService().addReferralCredits(
                             body,
                             ShareGApplication.getShareGAuthorizedHeaders()
                         )
                             .subscribeOn(Schedulers.newThread())
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribeWith(object : DisposableSingleObserver<APIResponse>() {
                                 // On a successful status the dialog shows the server's message.
                                 // Whatever the status, the stored branch_referral_code is then
                                 // removed (putString with null removes the key), so each stored
                                 // code is sent only once.
                                 override fun onSuccess(response: APIResponse) {
                                     try {
                                         if (response.status){
                                             if (isCreditsRefresh)
                                                 getCreditsSummary(1,false)
                                             showSuccessDialog(response.message)


                                         }
                                         val prefs: SharedPreferences =
                                             PreferenceManager.getDefaultSharedPreferences(activity)
                                         val editor = prefs.edit()

                                         //Clear referral code
                                         editor.putString("branch_referral_code", null)
                                         editor.apply()

                                     } catch (e: Exception) {
                                         e.printStackTrace()
                                     }

                                 }

                                 // A failed request also drops the stored code, so it is not
                                 // retried on the next start. Any progress indicator is hidden
                                 // first.
                                 override fun onError(e: Throwable) {
                                     context?.let { UserInterface.hideProgress(it) }

                                     val prefs: SharedPreferences =
                                         PreferenceManager.getDefaultSharedPreferences(activity)
                                     val editor = prefs.edit()

                                     //Clear referral code
                                     editor.putString("branch_referral_code", null)
                                     editor.apply()

                                     // 401 and 402 replace the main container, through the
                                     // application's fragment manager, with Splash.getInstance(1).
                                     // Other errors only clear the code.
                                     if (e is HttpException) {
                                         val ex = e as HttpException
                                         if (ex.code() == 401 || ex.code() == 402) {

                                             (activity!!.application as ShareGApplication).childFragmentManager?.beginTransaction()
                                                 ?.replace(
                                                     R.id.shareg_main_container,
                                                     Splash.getInstance(1)
                                                 )
                                                 ?.commit()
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
              * Shows a dialog that cannot be cancelled with back or outside taps; only the
              * thank-you button closes it. The message goes to Utils.setTextViewHTML, and only
              * while the fragment has a context.
              */
             fun showSuccessDialog(msg:String){
                 val dialog = Dialog(requireContext(), R.style.CustomDialog)
                 dialog.setContentView(R.layout.referral_success_popup)
                 val btnThankYou: Button = dialog.findViewById(R.id.btnThankYou)
                 val tvMsg: TextView = dialog.findViewById(R.id.tv_msg)

                 val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                 dialog!!.window!!.setBackgroundDrawable(colorDrawable)
                 dialog.setCancelable(false)
                 if (context != null)
                     Utils.setTextViewHTML(tvMsg,msg, context!!)

                 btnThankYou.setOnClickListener {
                     dialog.dismiss()
                 }
                 dialog.show()
             }



            /**
             * Sends a Segment screen event. The nested "Event Properties" map carries the build
             * type, app version and user key, and the outer map adds a description and screen
             * name. Errors are printed and never reach the tab handler.
             */
            private fun shopPageClickedEvent(){
                try {
                    val eventProperties = Properties()
                    val sMap = Properties()
                    sMap["Build Type"] = "production"
                    sMap["Version"] = ShareGApplication.version_2
                    sMap["User_key"] = ShareGApplication.uniqueID
                    eventProperties["Event Properties"] = sMap
                    eventProperties["Event Description"] = "Shop Page Clicked"
                    eventProperties["Screen Name"] = "Shop Page"

                    UserInterface.addSegmentScreenProperties(
                        "Shop Page Clicked",
                        eventProperties
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

             /**
              * Same event shape as the shop event, with the my-page description and screen name.
              */
             private fun myPageClickedEvent(){
                 try {
                     val eventProperties = Properties()
                     val sMap = Properties()
                     sMap["Build Type"] = "production"
                     sMap["Version"] = ShareGApplication.version_2
                     sMap["User_key"] = ShareGApplication.uniqueID
                     eventProperties["Event Properties"] = sMap
                     eventProperties["Event Description"] = "My Page Clicked"
                     eventProperties["Screen Name"] = "My Page"

                     UserInterface.addSegmentScreenProperties(
                         "My Page Clicked",
                         eventProperties
                     )
                 } catch (e: Exception) {
                     e.printStackTrace()
                 }
             }

             /**
              * Same event shape, for the earn page.
              */
             private fun earnPageClickedEvent(){
                 try {
                     val eventProperties = Properties()
                     val sMap = Properties()
                     sMap["Build Type"] = "production"
                     sMap["Version"] = ShareGApplication.version_2
                     sMap["User_key"] = ShareGApplication.uniqueID
                     eventProperties["Event Properties"] = sMap
                     eventProperties["Event Description"] = "Earn Page Clicked"
                     eventProperties["Screen Name"] = "Earn Page"

                     UserInterface.addSegmentScreenProperties(
                         "Earn Page Clicked",
                         eventProperties
                     )
                 } catch (e: Exception) {
                     e.printStackTrace()
                 }
             }

             /**
              * Same event shape, for the more page.
              */
             private fun morePageClickedEvent(){
                 try {
                     val eventProperties = Properties()
                     val sMap = Properties()
                     sMap["Build Type"] = "production"
                     sMap["Version"] = ShareGApplication.version_2
                     sMap["User_key"] = ShareGApplication.uniqueID
                     eventProperties["Event Properties"] = sMap
                     eventProperties["Event Description"] = "More Page Clicked"
                     eventProperties["Screen Name"] = "More Page"

                     UserInterface.addSegmentScreenProperties(
                         "More Page Clicked",
                         eventProperties
                     )
                 } catch (e: Exception) {
                     e.printStackTrace()
                 }
             }

             /**
              * Shows the what's-new sheet only to a user marked as existing whose stored version
              * differs from the current one; the comparison ignores case. The current version is
              * then always stored, so the sheet appears once per version change. For example, a
              * stored version of 2.1 with a current version of 2.2 shows it once, and the next
              * start finds 2.2 and skips it.
              */
             private fun checkWhatsNewShow() {
                 try {
                     val sharedPrefs: SharedPreferences =
                         PreferenceManager.getDefaultSharedPreferences(activity)
                     val isExistUser = sharedPrefs.getBoolean("is_exist_user", false)
                     val existVersion = sharedPrefs.getString(Constants.CURRENT_APP_VERSION, "")
                     if (isExistUser){

                         //Show what's new popup when the stored app version differs from the current one
                         if(existVersion.equals(ShareGApplication.version_2,true).not()){
                             val sheetFragment = WhatsNewBottomSheetFragment()
                             // Not cancelable, so the sheet has to close itself rather than be
                             // dismissed with back or outside taps.
                             sheetFragment.isCancelable = false;
                             sheetFragment.show(childFragmentManager, null)
                         }
                     }
                     val editor = sharedPrefs.edit()
                     editor.putString(
                         Constants.CURRENT_APP_VERSION,
                         ShareGApplication.version_2
                     )
                     editor.apply()
                 } catch (e: Exception) {
                     e.printStackTrace()
                 }
             }


             /**
              * Runs on the UI thread and only while the fragment is attached. Page order in the
              * adapter is 0 shop, 1 my page, 2 earn, 3 settings.
              */
             private fun updateUI() {
                 if (activity != null) {
                     requireActivity().runOnUiThread {

                         try {
                             val adapter = ShareGViewPageAdapter(childFragmentManager)
                             adapter.add(lteFragment)
                             adapter.add(myPageFragment)
                             adapter.add(earnFragment)
                             adapter.add(MoreSettings.newInstance())

                             if (mViewPager != null)
                                 mViewPager?.setAdapter(adapter)

                             (requireActivity().application as ShareGApplication).setUIPager(mViewPager)

                             // Example: a tabIndex of 2 moves the pager from 0 to 2. That
                             // dispatches onPageSelected(2), which clicks the earn icon. A
                             // tabIndex of 0 causes no change and no dispatch.
                             val tabPosition = if (arguments != null)
                                 requireArguments().getInt("tabIndex")
                             else 0

                             if (mViewPager != null) {
                                 mViewPager?.setCurrentItem(tabPosition)
                             }
                             // The shop event is logged here whatever the start tab is.
                             shopPageClickedEvent()
                         } catch (e: Exception) {
                             e.printStackTrace()
                         }

                     }
                 }
             }


             /**
              * Works on the application's shared fragment manager, not on this fragment's child
              * manager. The range is fixed by the back-stack count read at the start. Each pass
              * removes the fragment in wallet_frame and pops one entry right away.
              */
             private fun clearMyPageSubFragments(){
                 try {

                     //Remove all sub fragments in pager
                     val fragmentManager = (requireActivity().application as ShareGApplication).childFragmentManager

                     if (fragmentManager?.fragments != null && fragmentManager.fragments.size > 0) {

                         for (i in 0 until fragmentManager.backStackEntryCount) {
                             try {
                                 // If the index, the lookup in wallet_frame or the transaction
                                 // throws, the exception is printed and the loop goes on to the
                                 // next pass.
                                 if (fragmentManager.fragments[fragmentManager
                                         .backStackEntryCount - 1] != null) {

                                     fragmentManager.beginTransaction().remove(
                                         fragmentManager.findFragmentById(R.id.wallet_frame)!!
                                     ).commit()
                                     fragmentManager.popBackStackImmediate()
                                 }
                             } catch (e: Exception) {
                                 e.printStackTrace()
                             }
                         }
                     }
                 }catch (e:Exception){
                     e.printStackTrace()
                 }
             }

             /**
              * Same removal loop as the my-page version, but for the fragment in earn_frame.
              */
             private fun clearEarnSubFragments(){
                 try {

                     //Remove all sub fragments in pager
                     val fragmentManager = (requireActivity().application as ShareGApplication).childFragmentManager

                     if (fragmentManager?.fragments != null && fragmentManager.fragments.size > 0) {

                         for (i in 0 until fragmentManager.backStackEntryCount) {
                             try {
                                 if (fragmentManager.fragments[fragmentManager
                                         .backStackEntryCount - 1] != null) {
                                     fragmentManager.beginTransaction().remove(
                                         fragmentManager.findFragmentById(R.id.earn_frame)!!
                                     ).commit()
                                     fragmentManager.popBackStackImmediate()
                                 }
                             } catch (e: Exception) {
                                 e.printStackTrace()
                             }
                         }
                     }
                 }catch (e:Exception){
                     e.printStackTrace()
                 }
             }
             /**
              * Same removal loop, for settings_frame. Only the shop, my-page and earn handlers
              * call it.
              */
             private fun clearSettingsSubFragments(){
                 try {

                     //Remove all sub fragments in pager
                     val fragmentManager = (requireActivity().application as ShareGApplication).childFragmentManager

                     if (fragmentManager?.fragments != null && fragmentManager.fragments.size > 0) {

                         for (i in 0 until fragmentManager.backStackEntryCount) {
                             try {
                                 if (fragmentManager.fragments[fragmentManager
                                         .backStackEntryCount - 1] != null) {
                                     fragmentManager.beginTransaction().remove(
                                         fragmentManager.findFragmentById(R.id.settings_frame)!!
                                     ).commit()
                                     fragmentManager.popBackStackImmediate()
                                 }
                             } catch (e: Exception) {
                                 e.printStackTrace()
                             }
                         }
                     }
                 }catch (e:Exception){
                     e.printStackTrace()
                 }
             }



             /**
              * Like the other clear methods, except that each pass is posted to a Handler on the
              * current thread's looper. The count is read now, but each removal and pop runs
              * later, after the click handler has returned.
              */
             private fun clearLTESubFragments(){
                 try {

                     //Remove all sub fragments in pager
                     val fragmentManager =
                         (requireActivity().application as ShareGApplication).childFragmentManager

                     if (fragmentManager?.fragments != null && fragmentManager.fragments.size > 0) {
                         for (i in 0 until fragmentManager.backStackEntryCount) {
                             try {
                                 val handler = Handler()
                                 handler.post {
                                     try {
                                         if (fragmentManager.fragments[fragmentManager
                                                 .backStackEntryCount - 1] != null
                                         ) {
                                             fragmentManager.beginTransaction().remove(
                                                 fragmentManager.findFragmentById(R.id.lte_frame)!!
                                             ).commit()
                                             fragmentManager.popBackStackImmediate()

                                         }
                                     } catch (e: java.lang.Exception) {
                                         e.printStackTrace()
                                     }
                                 }
                             } catch (e: Exception) {
                                 e.printStackTrace()
                             }
                         }
                     }
                 }catch (e:Exception){
                     e.printStackTrace()
                 }
             }



             /**
              * Fetches the active providers with a GET. On success it stores providers and
              * countries, refreshes the shop page and starts the credits summary as the first
              * call. 401 or 402 go to Splash. Other errors retry while the attempt number is 2 or
              * lower: attempts 1, 2 and 3 run, then it stops silently.
              */
             private fun getLTESupportedCountry(retryCount: Int) {

                 val retrofitTask = NetWorkTaskAuthAPIViewModelFactory(
                     "providers/getActiveProvidersV2",
                     context, null, NetworkTaskAuthAPI.GET, false
                 ).newTask()
                 retrofitTask.callbackListener = object : CallBackListener {
                     override fun callback(response: String?, error: ServerError?) {
                         if (response != null && error == null) {
                             try {
                                 val providerDetailsResponse = GsonUtils.getInstance().fromJson(
                                     response,
                                     LTEDataSupportResponse::class.java
                                 )
                                 val (lteDataSupportProvider,lteDataSupportCountries) = providerDetailsResponse

                                 // An empty or missing provider list leaves the stored providers
                                 // unchanged and skips the my-plan jump.
                                 if (lteDataSupportProvider != null && lteDataSupportProvider.isNotEmpty()) {
                                     ShareGApplication.setLteDataSupportProvider(
                                         lteDataSupportProvider
                                     )

                                     // When the fragment was opened with isShowMyPlan, it jumps to
                                     // the my-page tab only once the provider data is available.
                                     if (requireArguments().getBoolean("isShowMyPlan")){
                                        myPageIcon?.performClick()
                                     }
                                 }
                                 if (lteDataSupportCountries != null && lteDataSupportCountries.isNotEmpty()) {
                                     ShareGApplication.setLteDataSupport(lteDataSupportCountries)
                                 }
                                 // The shop page refreshes even if both lists were empty, and the
                                 // credits request always follows a parsed response.
                                 lteFragment?.loadDefaultCountry()
                                 lteFragment?.updateTabData(true, false)
                                 getCreditsSummary(1, true)
                             } catch (e: Exception) {
                                 e.printStackTrace()
                             }
                         } else {
                             // This branch runs when the response is missing or an error is
                             // present.
                             if (error!!.responseCode == 401 || error.responseCode == 402) {
                                 if (activity != null) {
                                     (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                                         ?.replace(
                                             R.id.shareg_main_container,
                                             Splash.getInstance(1)
                                         )
                                         ?.commit()
                                 }
                             } else {
                                 val currentRetryCount = retryCount
                                 if (currentRetryCount <= 2) {
                                     getLTESupportedCountry(currentRetryCount + 1)
                                 }
                             }
                         }
                     }
                 }
                 retrofitTask.execute()
             }



             /**
              * Loads the user details with the authorized headers. isFirstCall is true only on the
              * startup chain, where success goes on to load rewards. Retries pass isFirstCall
              * along, so a startup retry still continues the chain.
              */
             fun getCreditsSummary(retryCount: Int, isFirstCall:Boolean) {
                 try {
                     val disposable = requestDisposables
                     disposable.add(
                         MyRetrofitBuilder.getApiService().getUserDetails(ShareGApplication.getShareGAuthorizedHeaders())
                             .subscribeOn(Schedulers.newThread())
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribeWith(object : DisposableSingleObserver<CreditsObj>() {
                                 override fun onSuccess(response: CreditsObj) {
                                     try {
                                         userDataUpdate(response,isFirstCall)

                                         if (isFirstCall){

                                             getRewards(1)

                                         }



                                     } catch (e: Exception) {
                                         e.printStackTrace()
                                     }
                                 }

                                 // HTTP 401 or 402 goes to Splash. Any other failure retries while
                                 // the attempt number is 2 or lower. After the third failed
                                 // attempt the user sees a toast: the HTTP message for HTTP
                                 // errors, or a connection notice for any other error.
                                 override fun onError(e: Throwable) {

                                     if (e is HttpException) {

                                         val ex = e as HttpException

                                         if (ex.code() == 401 || ex.code() == 402) {
                                             (requireNotNull(activity).application as ShareGApplication).childFragmentManager?.beginTransaction()
                                                 ?.replace(
                                                     R.id.shareg_main_container,
                                                     Splash.getInstance(1)
                                                 )
                                                 ?.commit()
                                         } else {
                                             val currentRetryCount = retryCount
                                             if (currentRetryCount <= 2) {
                                                 getCreditsSummary(currentRetryCount + 1, isFirstCall)
                                             } else {
                                                 UserInterface.showToast(
                                                     context,
                                                     ex.message()
                                                 )
                                             }
                                         }
                                     } else {
                                         val currentRetryCount = retryCount
                                         if (currentRetryCount <= 2) {
                                             getCreditsSummary(currentRetryCount + 1, isFirstCall)
                                         } else {
                                             UserInterface.showToast(
                                                 context,
                                                 "Please check your connection and try later"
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
              * Copies the user details into the application's state on the UI thread. Each group
              * of fields has its own try block, so one bad field does not stop the rest.
              */
             fun userDataUpdate(basicObj: CreditsObj,isFirstCall:Boolean) {
                 if (activity == null) return
                 activity!!.runOnUiThread {
                     try {

                         var earnedCreditsAsToken = (basicObj?.credits)
                         // A null credits value throws here. The outer catch then takes over and
                         // nothing after this line is applied.
                         ShareGApplication.setAvailableWifiToken(earnedCreditsAsToken!!)

                         // Missing wallet balances are stored as 0.0.
                         ShareGApplication.setEarnPageBalance(basicObj?.totalWalletBalance?.earnPageBalance?:0.0)
                         ShareGApplication.setMyPageBalance(basicObj?.totalWalletBalance?.myPageBalance?:0.0)

                         // The announcement is set before the basic-details listeners run, so they
                         // read the new value.
                         try {
                             if (basicObj?.announcement != null)
                                 ShareGApplication.setAnnouncementObj(basicObj.announcement)

                             val basicDetailsListeners = ShareGApplication.getBasicDetailsListeners()
                             if (basicDetailsListeners != null) {
                                 for (listener in basicDetailsListeners) {
                                     listener.onUpdated()
                                 }
                             }
                         } catch (e: Exception) {
                             e.printStackTrace()
                         }

                         try {
                             // The rated flag is written with commit, which saves synchronously. A
                             // null isAppRated throws and skips only this block.
                             ShareGApplication.setAppRated(basicObj?.isAppRated!!)
                             val prefs: SharedPreferences =
                                 PreferenceManager.getDefaultSharedPreferences(activity)
                             val editor1 = prefs.edit()
                             editor1.putBoolean(Constants.APP_RATED, ShareGApplication.isAppRated())
                             editor1.commit()
                         } catch (e: java.lang.Exception) {
                             e.printStackTrace()
                         }

                         try {
                             if (basicObj?.stripeCustomerId != null)
                                 ShareGApplication.setStripeCustomerId(basicObj.stripeCustomerId)
                         } catch (e: java.lang.Exception) {
                             e.printStackTrace()
                         }

                         try {
                             ShareGApplication.setIsEmailVerified(basicObj?.emailVerified!!)
                         } catch (e: java.lang.Exception) {
                             e.printStackTrace()
                         }




                         if (basicObj?.activateLteMessage != null){
                             ShareGApplication.setActivateLTETitle(basicObj.activateLteMessage?.title)
                             ShareGApplication.setActivateLTEDescription(basicObj.activateLteMessage?.description)

                         }

                         try {

                             if (ShareGApplication.getEmailVerifyListener() != null)
                                 ShareGApplication.getEmailVerifyListener()?.onLoadEmailBanner()
                         } catch (e: java.lang.Exception) {
                             e.printStackTrace()
                         }

                         // Subscription fields fall back to false and "" when absent. Both
                         // subscription listeners are told only when the response has a
                         // subscription object.
                         try {

                             if (basicObj?.creditsSubscriptions != null){

                                 ShareGApplication.setActiveSubscription(basicObj.creditsSubscriptions?.active?:false)
                                 ShareGApplication.setSubscribedPackId(basicObj.creditsSubscriptions?.subscriptionId?:"")

                                 if (ShareGApplication.getUserSubscriptionListener() != null)
                                     ShareGApplication.getUserSubscriptionListener()?.onSubscriptionUpdated(activity)

                                 if (ShareGApplication.getUserSubscriptionHomeListener() != null)
                                     ShareGApplication.getUserSubscriptionHomeListener()?.onSubscriptionUpdated(activity)

                             }


                         } catch (e: java.lang.Exception) {
                             e.printStackTrace()
                         }

                         UserInterface.setAvailableCredits(activity)

                         // Rating prompt, first call only. If the app is not rated, the open
                         // counter is bumped and the dialog shows when the count is even or the
                         // app was set to navigate to my plan. For example, a count of 4 shows it,
                         // while 5 shows it only with that flag set.
                         if (isFirstCall){
                             //Rating pop show
                             val context = context
                             if (context != null) {
                                 val isAppNavigateToMyPlan = ShareGApplication.isAppNavigateToMyPlan()
                                 if (isAppNavigateToMyPlan){
                                    ShareGApplication.updateAppNavigateToMyPlan()
                                 }

                                 if (!ShareGApplication.isAppRated()) {
                                     ShareGApplication.increaseAppOpenedCount()
                                     if (ShareGApplication.getAppOpenedCount() % 2 == 0 || isAppNavigateToMyPlan) {
                                         UserInterface.showRatingDialog(
                                             context
                                         ) { }

                                     }
                                 }
                             }
                         }

                     } catch (e: java.lang.Exception) {
                         try {
                             e.printStackTrace()
                         } catch (exception: java.lang.Exception) {
                             exception.printStackTrace()
                         }
                     }
                 }
             }


            ///Fetches referral details for the user
            private fun getReferralDetails(retryCount: Int) {
                // Starts the referral step of the chain. Both the call and its callback do nothing
                // once the fragment is detached.
                if (activity == null)
                    return
                val retrofitTask = NetWorkTaskAuthAPIViewModelFactory(
                    "device-referrals/getReferrals",
                    context, null, NetworkTaskAuthAPI.GET, false
                ).newTask()
                retrofitTask.callbackListener = object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        if (activity == null)
                            return

                        if (response != null && error == null) {
                            userReferralUpdate(response)
                        } else if (error != null) {
                            // 401 or 402 goes to Splash with commitAllowingStateLoss, which also
                            // works after the activity has saved its state. Other errors retry up
                            // to the third attempt, as in the other requests.
                            if (error.responseCode == 401 || error.responseCode == 402) {
                                if (activity != null)
                                    (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        )
                                        ?.commitAllowingStateLoss()
                            } else {
                                val currentRetry = retryCount
                                if (currentRetry <= 2) {
                                    getReferralDetails(retryCount + 1)
                                }
                            }
                        }
                    }
                }
                retrofitTask.execute()
            }


            /**
             * Expects JSON with code and message fields, stored as referral_code and
             * referral_message. A missing field throws and is only printed. A referralLink that is
             * present and non-empty is stored as is; otherwise a new link is generated from the
             * code and message.
             */
            fun userReferralUpdate(response: String?) {
                if (activity != null) {
                    activity!!.runOnUiThread {
                        try {
                            val jsonObj = JSONObject(response)
                            val prefs =
                                PreferenceManager.getDefaultSharedPreferences(requireContext())
                            val editor = prefs.edit()
                            editor.putString("referral_code", jsonObj.getString("code"))
                            editor.putString("referral_message", jsonObj.getString("message"))
                            editor.commit()
                            if (jsonObj.has("referralLink") && !jsonObj.isNull("referralLink")) {
                                if (jsonObj.getString("referralLink") != null && jsonObj.getString("referralLink").length != 0) {
                                    ShareGApplication.setBranchLink(jsonObj.getString("referralLink"))
                                } else {
                                    createBranchLink(
                                        jsonObj.getString("code"),
                                        jsonObj.getString("message")
                                    )
                                }
                            } else {
                                createBranchLink(
                                    jsonObj.getString("code"),
                                    jsonObj.getString("message")
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }


            /**
             * Builds a Branch universal object and link properties, then asks Branch for a short
             * URL. On success the URL is stored in the application and sent to the server through
             * updateReferral. A failed generation does nothing.
             */
            private fun createBranchLink(code: String, msg: String) {
                // The canonical and desktop URL is the application's dApp URL with the wallet
                // address appended.
                val address: String = ShareGApplication.getDAppURL() + ShareGApplication.getPolkadotWalletAddress()

                /**
                 *
                 * Defined Content Metadata
                 *
                 */
                val contentMetadata = ContentMetadata()
                // The referral code and wallet address go into the content metadata, with the
                // wallet falling back to an empty string. The referral code is also a control
                // parameter of the link.
                contentMetadata.addCustomMetadata("referral_code", code)
                contentMetadata.addCustomMetadata(
                    "wallet_address",
                    ShareGApplication.getPolkadotWalletAddress()?: ""
                )
                contentMetadata.addCustomMetadata("\$fallback_url", "co.melreren.app")

                /**
                 *
                 * Defined Universal Branch Link Object
                 *
                 */
                val buo = BranchUniversalObject()
                    .setCanonicalIdentifier("content/12345")
                    .setTitle("GIANT")
                    .setContentDescription(msg)
                    .setContentImageUrl("https://cdn.branch.io/branch-assets/1579675364580-og_image.jpg")
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .setCanonicalUrl(address)
                    .setContentMetadata(contentMetadata)

                /**
                 *
                 * Defined Analytics Link Properties
                 *
                 */
                val lp = LinkProperties()
                    .setChannel("facebook")
                    .setFeature("sharing")
                    .setCampaign("content 123 launch")
                    .setStage("new user")
                    .addControlParameter("\$desktop_url", address)
                    .addControlParameter("\$canonical_url", address)
                    .addControlParameter("custom", "data")
                    .addControlParameter("referral_code", code)
                    .addControlParameter(
                        "custom_random",
                        java.lang.Long.toString(Calendar.getInstance().timeInMillis)
                    )


                // custom_random holds the current time in milliseconds, so the parameters differ
                // on each generation. The callback runs asynchronously and uses the activity
                // passed here.
                buo.generateShortUrl(
                    requireActivity(),
                    lp
                ) { url, error ->
                    if (error == null) {
                        ShareGApplication.setBranchLink(url)
                        updateReferral(url?:"")
                    }
                }
            }

            /**
             * Posts {"referralLink": link} to the server so a later getReferralDetails can return
             * it. A JSON error stops before any request is made.
             */
            private fun updateReferral(referralLink: String) {
                if (activity == null)
                    return

                val jsonObject = JSONObject()
                try {
                    jsonObject.put("referralLink", referralLink)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return
                }
                // This body is built with the older com.squareup.okhttp types, which is what the
                // task factory takes here.
                val body = com.squareup.okhttp.RequestBody.create(
                    com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()
                )


                val retrofitTask = NetWorkTaskAuthAPIViewModelFactory(
                    "device-referrals/addReferralLink",
                    context, body, NetworkTaskAuthAPI.POST, false
                ).newTask()
                // The reply is only parsed into a ResponseStatus. Nothing in this fragment changes
                // based on it.
                retrofitTask.callbackListener = object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        try {
                            if (activity == null)
                                return

                            if (response != null && error == null) {
                                try {
                                    val responseStatus = Gson().fromJson(
                                        response,
                                        ResponseStatus::class.java
                                    )
                                    val (status,message) = responseStatus
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                retrofitTask.execute()
            }



            /**
             * GETs the earn metadata. On success it stores it, refreshes the credits shown and
             * starts the referral details request. 401 or 402 goes to Splash, and other errors
             * retry up to the third attempt.
             */
            private fun getRewards(retryCount: Int) {
                if (activity == null)
                    return
                val retrofitTask = NetWorkTaskAuthAPIViewModelFactory(
                    "earnMetaData",
                    context, null, NetworkTaskAuthAPI.GET, false
                ).newTask()
                retrofitTask.callbackListener = object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        if (activity == null)
                            return

                        if (response != null && error == null) {
                            try {

                                val responseData = GsonUtils.getInstance().fromJson(
                                    response,
                                    EarnRewardsDetails::class.java
                                )

                                ShareGApplication.setEarnRewardsDetails(responseData)
                                UserInterface.setAvailableCredits(requireActivity())
                                getReferralDetails(1)

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else if (error != null) {
                            if (error.responseCode == 401 || error.responseCode == 402) {
                                if (activity != null)
                                    (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        )
                                        ?.commitAllowingStateLoss()
                            } else {
                                val currentRetry = retryCount
                                if (currentRetry <= 2) {
                                    getRewards(retryCount + 1)
                                }
                            }
                        }
                    }
                }
                retrofitTask.execute()
            }





             /**
              * Called by the application once the Branch link has loaded. A stored referral code
              * is redeemed with a credits refresh, because startup loading may already be over.
              */
             private val branchLinkListener = object : BranchLinkListener {
                 override fun onLoaded() {
                     try {

                         val sharedPrefs: SharedPreferences =
                             PreferenceManager.getDefaultSharedPreferences(activity)
                         val branchReferralCode =
                             sharedPrefs.getString("branch_referral_code", null)
                         if (branchReferralCode != null) {
                             addReferralCode(branchReferralCode, true)
                         }
                     }catch (e:Exception){
                          e.printStackTrace()
                     }
                 }
             }

             /**
              * These dialog views are kept in fields so that notificationDialogInvalidate and
              * onResume can restyle the same dialog later.
              */
             private var notificationPermissionDialog: Dialog? = null
             private var done: Button? = null
             private var notificationImg: ImageView? = null
             private var ivClose: ImageView? = null
             private var notificationLay: LinearLayout? = null
             private var topBarTitle: TextView? = null
             private var notificationMsg: TextView? = null
             private var notificationHeader: TextView? = null
             private var tvNotificationText: TextView? = null

             /**
              * Returns at once if notifications are already enabled. Otherwise it builds a dialog
              * that cannot be cancelled, keeps its views and styles it. isUpcoming replaces the
              * message with a reminder text that puts showmsg in the middle of a sentence.
              */
             fun showNotificationPermission(isUpcoming: Boolean = false,showmsg:String = "") {

                 try {
                     val notificationManager = NotificationManagerCompat.from(requireContext())
                     if (notificationManager.areNotificationsEnabled())
                         return

                     notificationPermissionDialog = Dialog(requireContext(), R.style.CustomDialog)
                     notificationPermissionDialog?.setContentView(R.layout.vpn_notification_activate_alert)
                     val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                     notificationPermissionDialog?.window?.setBackgroundDrawable(colorDrawable)
                     notificationPermissionDialog?.setCancelable(false)



                     notificationHeader =
                         notificationPermissionDialog?.findViewById(R.id.notification_header)
                     notificationMsg =
                         notificationPermissionDialog?.findViewById(R.id.notification_msg)
                     done = notificationPermissionDialog?.findViewById(R.id.start_session)
                     notificationImg =
                         notificationPermissionDialog?.findViewById(R.id.notification_img)
                     ivClose = notificationPermissionDialog?.findViewById(R.id.iv_close)
                     notificationLay =
                         notificationPermissionDialog?.findViewById(R.id.notification_lay)
                     tvNotificationText =
                         notificationPermissionDialog?.findViewById(R.id.tv_notification_text)

                     if (isUpcoming){
                         notificationMsg?.visibility = View.GONE
                         tvNotificationText?.text = "This plan can be activated on " + showmsg + ". Please enable push notification to receive a reminder notification."
                     }

                     // The done button only closes the dialog. notificationDialogInvalidate keeps
                     // it disabled until notifications are on.
                     done?.setOnClickListener {
                         notificationPermissionDialog?.dismiss()
                     }
                     // Styling runs after the views are found and before show, so the first frame
                     // already matches the permission state.
                     notificationDialogInvalidate()

                     notificationPermissionDialog?.show()
                 } catch (e: Exception) {
                     e.printStackTrace()
                 }
             }

             /**
              * Switches the dialog between two looks based on whether notifications are enabled
              * now: white text, a tick icon and the "allowed" background with done enabled, or
              * dark text, a bell icon and the select background with done disabled.
              */
             private fun notificationDialogInvalidate() {
                 try {
                     val notificationManager = NotificationManagerCompat.from(requireContext())
                     if (notificationManager.areNotificationsEnabled()) {

                         notificationHeader?.text =
                             resources.getString(R.string.notification_header_allowed)
                         notificationHeader?.setTextColor(
                             resources.getColor(
                                 R.color.white,
                                 null
                             )
                         )
                         notificationMsg?.setTextColor(resources.getColor(R.color.white, null))

                         notificationImg?.setImageDrawable(
                             ResourcesCompat.getDrawable(
                                 resources,
                                 R.drawable.ic_tick_white,
                                 null
                             )
                         )

                         notificationLay?.background = ResourcesCompat.getDrawable(
                             resources,
                             R.drawable.vpn_allow_bg,
                             null
                         )


                         notificationImg?.imageTintList = ColorStateList.valueOf(
                             resources.getColor(
                                 R.color.white,
                                 null
                             )
                         )


                         done?.isEnabled = true

                     } else {
                         notificationHeader?.text =
                             resources.getString(R.string.notification_header)
                         notificationHeader?.setTextColor(
                             resources.getColor(
                                 R.color.header_txt_color,
                                 null
                             )
                         )
                         notificationMsg?.setTextColor(
                             resources.getColor(
                                 R.color.header_txt_color, null
                             )
                         )

                         notificationImg?.setImageDrawable(
                             ResourcesCompat.getDrawable(
                                 resources,
                                 R.drawable.ic_notification_black,
                                 null
                             )
                         )

                         notificationLay?.background = ResourcesCompat.getDrawable(
                             resources,
                             R.drawable.vpn_allow_select_bg, null
                         )

                         notificationImg?.imageTintList = ColorStateList.valueOf(
                             resources.getColor(
                                 R.color.header_txt_color,
                                 null
                             )
                         )

                         done?.isEnabled = false
                     }

                     // The close icon always works, so the dialog can be left without enabling
                     // notifications.
                     ivClose?.setOnClickListener {
                         notificationPermissionDialog?.dismiss()
                     }

                     // Tapping the row opens system settings only while notifications are off.
                     // Once they are enabled the tap does nothing.
                     notificationLay?.setOnClickListener {
                         val notificationManager = NotificationManagerCompat.from(requireContext())
                         if (!notificationManager.areNotificationsEnabled()) {
                             val intent = Intent()
                             // Above API 25, the app notification settings screen is opened with
                             // the standard app-package extra.
                             if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                                 intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                 intent.putExtra(
                                     "android.provider.extra.APP_PACKAGE",
                                     requireActivity().packageName
                                 )
                             } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                 // On API 21 to 25, the same action takes app_package and app_uid
                                 // extras instead.
                                 intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                 intent.putExtra("app_package", requireActivity().packageName)
                                 intent.putExtra(
                                     "app_uid",
                                     requireActivity().applicationInfo.uid
                                 )
                             } else {
                                 // Below API 21 there is no notification settings screen, so the
                                 // app details screen for this package is opened.
                                 intent.action =
                                     "android.settings.APPLICATION_DETAILS_SETTINGS"
                                 intent.addCategory(Intent.CATEGORY_DEFAULT)
                                 intent.data = Uri.parse("package:" + requireActivity().packageName)
                             }
                             // Request code 0. On return, onResume restyles the dialog rather than
                             // a result handler.
                             startActivityForResult(intent, 0)
                         }
                     }

                 } catch (e: Exception) {
                     e.printStackTrace()
                 }
             }

             /**
              * Returning from the settings screen resumes the fragment. If the dialog is still
              * showing, it is restyled, which turns done on once the user has enabled
              * notifications.
              */
             override fun onResume() {
                 super.onResume()
                 if (notificationPermissionDialog?.isShowing == true) {
                     notificationDialogInvalidate()
                 }
             }
        }
    }

     /**
      * Pager adapter backed by a list; pages appear in the order they are added. A null manager
      * throws at construction because of the forced non-null conversion.
      */
     class ShareGViewPageAdapter
        (fm: FragmentManager?) :
        FragmentPagerAdapter(fm!!), Serializable {
        private val fragmentCollection = ArrayList<Fragment>()
        fun add(fragment: Fragment) {
            fragmentCollection.add(fragment)
        }

        // Returns the stored instance for the position. FragmentPagerAdapter asks for it only when
        // the manager has no fragment tagged for that slot, which is why onCreateView removes
        // restored pages first.
        override fun getItem(i: Int): Fragment {
            return fragmentCollection[i]
        }

        override fun getCount(): Int {
            return fragmentCollection.size
        }
    }

}
