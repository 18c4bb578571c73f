package co.quadano.sdk

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import co.quadano.sdk.pojo.CryptopayInstructions
import co.quadano.sdk.pojo.InAppPurchasePackItems
import co.quadano.sdk.pojo.MyPlan
import co.quadano.sdk.pojo.ProviderPoolReward
import co.quadano.sdk.pojo.WhatsNewEvent
import co.quadano.sdk.stripe.Interface.StripeCardAddedListener
import co.quadano.sdk.stripe.Interface.SubscriptionCompleteListener
import co.quadano.sdk.utils.CirclePayment
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.CreditsUpdateListener
import co.quadano.sdk.utils.EarnRewardsDetails
import co.quadano.sdk.utils.EmailVerifyListener
import co.quadano.sdk.utils.EsimPurchasedPackRefreshListener
import co.quadano.sdk.utils.PaymentCompleteListener
import co.quadano.sdk.utils.ProviderDetails
import co.quadano.sdk.utils.UserSubscriptionListener
import co.quadano.sdk.utils.WhatsNewObj
import co.quadano.sdk.utils.listeners.BranchLinkListener
import co.quadano.sdk.utils.listeners.EarningListener
import com.parse.Parse
import com.stripe.android.model.PaymentMethod
import com.parse.ParseInstallation
import com.google.firebase.analytics.FirebaseAnalytics
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.squareup.okhttp.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The SDK's Application: it publishes the host fragment's child FragmentManager and keeps the
 * app-wide state (config from devices/status, balances, listeners) that the screens share.
 */
class ShareGApplication : Application() {

    /** The manager of ShareG's container; every screen change goes through it. */
    @get:JvmName("childFragmentManagerValue") @set:JvmName("setChildFragmentManager")
    lateinit var childFragmentManager: FragmentManager

    fun getChildFragmentManager(): FragmentManager = childFragmentManager

    private var uiPager: ViewPager? = null

    fun setUIPager(pager: ViewPager?) {
        uiPager = pager
    }

    fun getUIPager(): ViewPager? = uiPager

    /** Opens the app from a notification. */
    val pendingIntent: PendingIntent?
        get() {
            val launch = packageManager.getLaunchIntentForPackage(packageName) ?: return null
            return PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE)
        }

    override fun onCreate() {
        super.onCreate()
        context = this
        pinfo = packageManager.getPackageInfo(packageName, 0)
        version = pinfo?.versionName
        version_2 = pinfo?.versionName
        appVersion = pinfo?.versionName
        client = OkHttpClient().apply {
            setConnectTimeout(60, TimeUnit.SECONDS)
            setReadTimeout(60, TimeUnit.SECONDS)
            setWriteTimeout(60, TimeUnit.SECONDS)
        }
        Parse.initialize(
            Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(System.getProperty(BACKEND_PROPERTY, getString(R.string.parse_server_url)).trimEnd('/') + "/parse/")
                .build()
        )
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val writeKey = getString(R.string.segment_write_key)
        if (writeKey.isNotEmpty()) {
            analytics1 = Analytics.Builder(this, writeKey).build()
        }
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
                isAppForgound = true
            }
            override fun onActivityPaused(activity: Activity) {
                isAppForgound = false
            }
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivity === activity) currentActivity = null
            }
        })
    }

    /** Deletes the app's stored data (preferences, databases, files) and the cached state. */
    fun clearApplicationData() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit()
        val appDir = File(applicationInfo.dataDir)
        appDir.listFiles()?.filter { it.name != "lib" }?.forEach { deleteDir(it) }
        uniqueID = null
        userPhNo = null
        eMailId = null
    }

    private fun deleteDir(file: File): Boolean {
        if (file.isDirectory) file.listFiles()?.forEach { deleteDir(it) }
        return file.delete()
    }

    /** Listeners told when devices/basicDetails has been applied. */
    interface BasicDetailsListener {
        fun onUpdated()
    }

    companion object {
        /** System property that points the backend (and the Parse server) at this machine. */
        const val BACKEND_PROPERTY = "melreren.backend.url"

        @JvmField var context: Context? = null
        @JvmField var currentActivity: Activity? = null
        @JvmField var pinfo: PackageInfo? = null
        @JvmField var client: OkHttpClient = OkHttpClient()
        @JvmField var analytics1: Analytics? = null
        @JvmField var mFirebaseAnalytics: FirebaseAnalytics? = null
        @JvmField var isSDK: Boolean = false
        @JvmField var isAppForgound: Boolean = false

        @JvmField var version: String? = null
        @JvmField var version_2: String? = null
        @JvmField var appVersion: String? = null
        @JvmField var uniqueID: String? = null
        @JvmField var userPhNo: String? = null
        @JvmField var userName: String? = null
        @JvmField var userPwd: String? = null
        @JvmField var eMailId: String? = null
        @JvmField var useragentId: String? = null

        @JvmStatic fun getClient(): OkHttpClient = client
        @JvmStatic fun getVersion(): String? = version
        @JvmStatic fun getVersion_2(): String? = version_2
        @JvmStatic fun getAppVersion(): String? = appVersion
        @JvmStatic fun getUniqueID(): String? = uniqueID
        @JvmStatic fun setUniqueID(id: String?) { uniqueID = id }
        @JvmStatic fun getUserPhNo(): String? = userPhNo
        @JvmStatic fun setUserPhNo(phNo: String?) { userPhNo = phNo }
        @JvmStatic fun getUserName(): String? = userName
        @JvmStatic fun getUserPwd(): String? = userPwd
        @JvmStatic fun geteMailId(): String? = eMailId
        @JvmStatic fun seteMailId(mail: String?) { eMailId = mail }

        // config from devices/status
        @JvmField var faqURL: String? = null
        @JvmField var dAppURL: String? = null
        @JvmField var dAppGiftURL: String? = null
        @JvmField var eSimConfigURL: String? = null
        @JvmField var reSaleTermsURL: String? = null
        @JvmField var newPackLearnMoreURL: String? = null
        @JvmField var defaultProvider: String? = null
        @JvmField var polkadotWalletAddress: String? = null
        @JvmField var whatIsBonusReward: String? = null
        @JvmField var esimFAQ: String? = null
        @JvmField var esimTerms: String? = null
        @JvmField var esimSupportedAndroidModel: String? = null
        @JvmField var eSIMSetupGuide: String = ""
        @JvmField var checkSupportedDevice: String = ""
        @JvmField var facebookLink: String? = null
        @JvmField var prepaidPlanTitle: String? = null
        @JvmField var creditsInfo: String = ""
        @JvmField var rewardsInfo: String = ""
        @JvmField var myPageInfo: String = ""
        @JvmField var earnPageInfo: String = ""
        @JvmField var giantFreeInfo: String = ""
        @JvmField var totalStakedInfo: String = ""
        @JvmField var totalEarnedInfo: String = ""
        @JvmField var stakeInfo: String = ""
        @JvmField var unStakeInfo: String = ""
        @JvmField var referralInfoLink: String = ""
        @JvmField var decimal: Int = 0
        @JvmField var earnPercentage: Double = 0.0
        @JvmField var minStakeAmount: Double = 0.0
        @JvmField var deviceCredits: Double? = null
        @JvmField var maximumReSaleCount: Int = 1
        @JvmField var topUpSupportProvider: List<String> = ArrayList()
        @JvmField var reSaleProvider: List<String> = ArrayList()
        @JvmField var whatsNew: List<WhatsNewObj> = emptyList()
        @JvmField var isCryptoPayEnable: Boolean? = null
        @JvmField var isStripeEnable: Boolean? = null
        var cryptoPayEnable: Boolean?
            get() = isCryptoPayEnable
            set(value) { isCryptoPayEnable = value }
        var stripeEnable: Boolean?
            get() = isStripeEnable
            set(value) { isStripeEnable = value }
        @JvmField var cryptopayInstructions: CryptopayInstructions? = null
        @JvmField var cardLimit: Int = 0
        @JvmField var inAppPurchaseIsShow: Boolean = false
        @JvmField var tos1: String = ""
        @JvmField var privacy1: String = ""
        @JvmField var portalEnable: Boolean = false
        private var portalUrl: String? = null
        private var supportEmailId: String? = null
        @JvmField var plan_title: String? = null
        @JvmField var prePaid_title: String? = null
        @JvmField var subscription_title: String? = null
        @JvmField var cipherAlgo: String? = null
        @JvmField var cipherSalt: String? = null
        @JvmField var encryptedKey: String? = null

        @JvmStatic fun getDAppURL(): String? = dAppURL
        @JvmStatic fun getPolkadotWalletAddress(): String? = polkadotWalletAddress
        @JvmStatic fun getReSaleTermsURL(): String? = reSaleTermsURL
        @JvmStatic fun getEsimFAQ(): String? = esimFAQ
        @JvmStatic fun getFacebookLink(): String? = facebookLink
        @JvmStatic fun geteSIMSetupGuide(): String = eSIMSetupGuide
        @JvmStatic fun seteSIMSetupGuide(guide: String?) { eSIMSetupGuide = guide ?: "" }
        @JvmStatic fun setEsimSupportedAndroidModel(models: String?) { esimSupportedAndroidModel = models }
        @JvmStatic fun setCardLimit(limit: Int) { cardLimit = limit }
        @JvmStatic fun setInAppPurchaseIsShow(show: Boolean) { inAppPurchaseIsShow = show }
        @JvmStatic fun setMelrerenRule(tos: String?, privacy: String?) {
            tos1 = tos ?: ""
            privacy1 = privacy ?: ""
        }
        @JvmStatic fun setPortalUrl(url: String?, enable: Boolean) {
            portalUrl = url
            portalEnable = enable
        }
        @JvmStatic fun getPortalUrl(): String? = portalUrl
        @JvmStatic fun setSupportEmailId(mail: String?, activity: Activity?) {
            supportEmailId = mail
            if (activity != null)
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("support_email_id", mail).apply()
        }
        @JvmStatic fun getSupportEmailId(activity: Activity?): String? {
            if (supportEmailId == null && activity != null)
                supportEmailId = PreferenceManager.getDefaultSharedPreferences(activity).getString("support_email_id", null)
            return supportEmailId
        }
        /** The three tab names of the buy screen, in tab order: prepaid, subscription, plans. */
        @JvmStatic fun setBuyCreditsTitle(first: String?, second: String?, third: String?) {
            prePaid_title = first
            subscription_title = second
            plan_title = third
        }
        @JvmStatic fun setEncryptionKeyDatas(algo: String?, bufferKey: String?, key: String?) {
            cipherAlgo = algo
            cipherSalt = bufferKey
            encryptedKey = key
        }

        // balances, plans and account state
        @JvmField var availableWifiToken: Double = 0.0
        @JvmField var earnPageBalance: Double = 0.0
        @JvmField var myPageBalance: Double = 0.0
        @JvmField var earnRewardsDetails: EarnRewardsDetails? = null
        @JvmField var providerPools: List<ProviderPoolReward.ProviderPool>? = null
        @JvmField var lteDataSupport: MutableList<CountryDetails>? = null
        @JvmField var lteDataSupportProvider: MutableList<ProviderDetails>? = null
        @JvmField var activePlan: MyPlan? = null
        @JvmField var isActiveSubscription: Boolean = false
        var activeSubscription: Boolean
            @JvmName("activeSubscriptionValue") get() = isActiveSubscription
            @JvmName("activeSubscriptionValue") set(value) { isActiveSubscription = value }
        @JvmField var subscribedPackId: String = ""
        @JvmField var selectedSubscribePack: InAppPurchasePackItems? = null
        @JvmField var selectedPurchasePack: InAppPurchasePackItems? = null
        @JvmField var blockChainListData: List<CirclePayment>? = null
        @JvmField var stripeCustomerId: String? = null
        @JvmField var branchLink: String? = null
        @JvmField var announcementObj: List<WhatsNewEvent>? = null
        @JvmField var activateLTETitle: String? = null
        @JvmField var activateLTEDescription: String? = null
        @JvmField var isAppRated: Boolean = false
        @JvmField var isEmailVerified: Boolean = false
        @JvmField var isEmailBannerDisplay: Boolean = false
        @JvmField var isIsEmailBannerDisplayVal: Boolean = false
        @JvmField var isRatingShown: Boolean = false
        @JvmField var higherPackShow: Boolean = false
        @JvmField var totalPurchasedEsimPlan: Int = 0
        @JvmField var LTEPurchased: Boolean = false

        @JvmStatic fun getAvailableWifiToken(): Double = availableWifiToken
        @JvmStatic fun setAvailableWifiToken(token: Double) { availableWifiToken = token }
        @JvmStatic fun getEarnPageBalance(): Double = earnPageBalance
        @JvmStatic fun setEarnPageBalance(balance: Double) { earnPageBalance = balance }
        @JvmStatic fun setMyPageBalance(balance: Double) { myPageBalance = balance }
        @JvmStatic fun setEarnRewardsDetails(details: EarnRewardsDetails?) { earnRewardsDetails = details }
        @JvmStatic fun getProviderPools(): List<ProviderPoolReward.ProviderPool>? = providerPools
        @JvmStatic fun getLteDataSupport(): MutableList<CountryDetails>? = lteDataSupport
        @JvmStatic fun setLteDataSupport(countries: List<CountryDetails>?) { lteDataSupport = countries?.toMutableList() }
        @JvmStatic fun getLteDataSupportProvider(): MutableList<ProviderDetails>? = lteDataSupportProvider
        @JvmStatic fun setLteDataSupportProvider(providers: List<ProviderDetails>?) { lteDataSupportProvider = providers?.toMutableList() }
        @JvmStatic fun setActiveSubscription(active: Boolean) { isActiveSubscription = active }
        @JvmStatic fun setSubscribedPackId(id: String) { subscribedPackId = id }
        @JvmStatic fun setStripeCustomerId(id: String?) { stripeCustomerId = id }
        @JvmStatic fun setBranchLink(link: String?) { branchLink = link }
        @JvmStatic fun setAnnouncementObj(announcement: List<WhatsNewEvent>?) { announcementObj = announcement }
        @JvmStatic fun setActivateLTETitle(title: String?) { activateLTETitle = title }
        @JvmStatic fun setActivateLTEDescription(description: String?) { activateLTEDescription = description }
        @JvmStatic fun isAppRated(): Boolean = isAppRated
        @JvmStatic fun setAppRated(rated: Boolean) { isAppRated = rated }
        @JvmStatic fun setIsEmailVerified(verified: Boolean) { isEmailVerified = verified }
        @JvmStatic fun isIsEmailVerifiedVal(): Boolean = isEmailVerified
        @JvmStatic fun setIsEmailBannerDisplay(display: Boolean) {
            isEmailBannerDisplay = display
            isIsEmailBannerDisplayVal = display
        }
        @JvmStatic fun isIsEmailBannerDisplayVal(): Boolean = isIsEmailBannerDisplayVal
        /** True once a purchased LTE pack is known on this device. */
        @JvmStatic fun isLTEPackAvailable(): Boolean = LTEPurchased || totalPurchasedEsimPlan > 0

        // listeners
        @JvmField var creditsUpdateListeners: ArrayList<CreditsUpdateListener> = ArrayList()
        @JvmField var earningListener: EarningListener? = null
        @JvmField var emailVerifyListener: EmailVerifyListener? = null
        @JvmField var branchLinkListener: BranchLinkListener? = null
        @JvmField var userSubscriptionListener: UserSubscriptionListener? = null
        @JvmField var userSubscriptionHomeListener: UserSubscriptionListener? = null
        @JvmField var eSIMPurchasedPackRefreshListener: EsimPurchasedPackRefreshListener? = null
        @JvmField var stripeCardAddedListener: StripeCardAddedListener? = null
        @JvmField var subscribeReceipt: SubscriptionCompleteListener? = null
        @JvmField var paymentReceipt: PaymentCompleteListener? = null
        @JvmField var paymentMethod: PaymentMethod? = null
        private val basicDetailsListeners = ArrayList<BasicDetailsListener>()

        @JvmStatic fun setCreditsUpdateListeners(listener: CreditsUpdateListener) {
            if (!creditsUpdateListeners.contains(listener)) creditsUpdateListeners.add(listener)
        }
        @JvmStatic fun removeCreditsUpdateListeners(listener: CreditsUpdateListener) {
            creditsUpdateListeners.remove(listener)
        }
        @JvmStatic fun getEarningListener(): EarningListener? = earningListener
        @JvmStatic fun getEmailVerifyListener(): EmailVerifyListener? = emailVerifyListener
        @JvmStatic fun getUserSubscriptionListener(): UserSubscriptionListener? = userSubscriptionListener
        @JvmStatic fun getUserSubscriptionHomeListener(): UserSubscriptionListener? = userSubscriptionHomeListener
        @JvmStatic fun setStripeCardAddedListener(listener: StripeCardAddedListener?) { stripeCardAddedListener = listener }
        @JvmStatic fun getBasicDetailsListeners(): List<BasicDetailsListener> = basicDetailsListeners

        // counters kept in the preferences
        private fun prefs(ctx: Context?) = PreferenceManager.getDefaultSharedPreferences(ctx ?: context)

        @JvmStatic fun isExistUser(ctx: Context?): Boolean = prefs(ctx).getBoolean("is_exist_user", false)
        @JvmStatic fun isMultiDeviceConnected(ctx: Context?): Boolean =
            prefs(ctx).getString(Constants.DESKTOP_AUTH_TOKEN, null) != null
        @JvmStatic fun getOTPSentCount(ctx: Context?): Int = prefs(ctx).getInt("otp_sent_count", 0)
        @JvmStatic fun addOTPSentCount(ctx: Context?) {
            prefs(ctx).edit().putInt("otp_sent_count", getOTPSentCount(ctx) + 1).apply()
        }
        @JvmStatic fun resetOTPSentCount(ctx: Context?) {
            prefs(ctx).edit().putInt("otp_sent_count", 0).apply()
        }
        @JvmStatic fun getAppOpenedCount(): Int = prefs(context).getInt(Constants.APP_OPENING_COUNT, 0)
        @JvmStatic fun increaseAppOpenedCount() {
            prefs(context).edit().putInt(Constants.APP_OPENING_COUNT, getAppOpenedCount() + 1).apply()
        }
        @JvmStatic fun isAppNavigateToMyPlan(): Boolean = prefs(context).getBoolean("isNavigateToMyPlan", false)
        @JvmStatic fun updateAppNavigateToMyPlan() {
            prefs(context).edit().putBoolean("isNavigateToMyPlan", false).apply()
        }
        @JvmStatic fun setIsRatingShown(shown: Boolean, ctx: Context?) {
            isRatingShown = shown
            prefs(ctx).edit().putBoolean("is_rating_shown", shown).apply()
        }
        @JvmStatic fun getPurchaseCount(ctx: Context?): Int = prefs(ctx).getInt("purchase_count", 0)
        @JvmStatic fun addPurchaseCount(ctx: Context?) {
            prefs(ctx).edit().putInt("purchase_count", getPurchaseCount(ctx) + 1).apply()
        }
        @JvmStatic fun getPurchaseIdOne(ctx: Context?): String? = prefs(ctx).getString("purchase_id_one", null)
        @JvmStatic fun setPurchaseIdOne(id: String?, ctx: Context?) { prefs(ctx).edit().putString("purchase_id_one", id).apply() }
        @JvmStatic fun getPurchaseIdTwo(ctx: Context?): String? = prefs(ctx).getString("purchase_id_two", null)
        @JvmStatic fun setPurchaseIdTwo(id: String?, ctx: Context?) { prefs(ctx).edit().putString("purchase_id_two", id).apply() }
        @JvmStatic fun getPurchaseIdThree(ctx: Context?): String? = prefs(ctx).getString("purchase_id_three", null)
        @JvmStatic fun setPurchaseIdThree(id: String?, ctx: Context?) { prefs(ctx).edit().putString("purchase_id_three", id).apply() }

        /** The headers the Retrofit API calls carry: device id, phone, Parse session and tokens. */
        @JvmStatic fun getShareGAuthorizedHeaders(): HashMap<String, String> {
            val headers = HashMap<String, String>()
            val prefs = prefs(context)
            headers["device_id"] = uniqueID ?: prefs.getString("unique_id", "") ?: ""
            headers["x-verify-phonenumber"] = prefs.getString(Constants.PARSE_AUTH_PHONE, "") ?: ""
            headers["X-Parse-Session-Token"] = prefs.getString(Constants.PARSE_AUTH_TOKEN, "") ?: ""
            headers["Device_token"] = ParseInstallation.getCurrentInstallation().deviceToken ?: ""
            headers["verify_token"] = prefs.getString("jwt_api_token", "") ?: ""
            headers["Authorization"] = "Bearer " + prefs.getString("jwt_auth_token", "")
            return headers
        }
        @get:JvmName("shareGAuthorizedHeadersProperty")
        val shareGAuthorizedHeaders: HashMap<String, String> get() = getShareGAuthorizedHeaders()
        @get:JvmName("ShareGAuthorizedHeadersProperty")
        val ShareGAuthorizedHeaders: HashMap<String, String> get() = getShareGAuthorizedHeaders()

        /** Sends an event with its parameters to the analytics client. */
        @JvmStatic fun logEvent(name: String, params: Map<*, *>?) {
            val properties = Properties()
            params?.forEach { (k, v) -> if (k != null) properties[k.toString()] = v }
            analytics1?.track(name, properties)
        }
    }
}
