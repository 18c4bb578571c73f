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

    /**
     * This exposes the manager to Java as getChildFragmentManager(). The property's own getter is
     * renamed so the two JVM signatures don't clash. Calling it before the host has set the
     * manager throws.
     */
    fun getChildFragmentManager(): FragmentManager = childFragmentManager

    private var uiPager: ViewPager? = null

    fun setUIPager(pager: ViewPager?) {
        uiPager = pager
    }

    fun getUIPager(): ViewPager? = uiPager

    /** Opens the app from a notification. */
    val pendingIntent: PendingIntent?
        get() {
            // A package with no launcher activity has no launch intent, and then there is no
            // PendingIntent.
            val launch = packageManager.getLaunchIntentForPackage(packageName) ?: return null
            // Request code 0 keeps this apart from getPendingIntentHistory's code 1. Without it,
            // the two equal launch intents would share one PendingIntent.
            return PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE)
        }

    override fun onCreate() {
        super.onCreate()
        // context is set first, so prefs(null) and the other static helpers work for everything
        // later in onCreate.
        context = this
        pinfo = packageManager.getPackageInfo(packageName, 0)
        // version, version_2 and appVersion all hold the same versionName. It may be null.
        version = pinfo?.versionName
        version_2 = pinfo?.versionName
        appVersion = pinfo?.versionName
        // This replaces the default client, which is only used before onCreate, with 60-second
        // connect, read and write timeouts.
        client = OkHttpClient().apply {
            setConnectTimeout(60, TimeUnit.SECONDS)
            setReadTimeout(60, TimeUnit.SECONDS)
            setWriteTimeout(60, TimeUnit.SECONDS)
        }
        // The system property wins over the resource. Trailing slashes are trimmed first, so
        // "host", "host/" and "host//" all become "host/parse/".
        Parse.initialize(
            Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(System.getProperty(BACKEND_PROPERTY, getString(R.string.parse_server_url)).trimEnd('/') + "/parse/")
                .build()
        )
        // Branch's requests go, under the stand-in's key, to the backend's host when melreren.backend.url is set
        if (System.getProperty(BACKEND_PROPERTY) != null)
            io.branch.referral.Branch.getAutoInstance(this, co.quadano.sdk.network.BranchBackend.KEY)
                .setBranchRemoteInterface(co.quadano.sdk.network.BranchBackend())
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val writeKey = getString(R.string.segment_write_key)
        // Without a write key analytics1 stays null, and logEvent drops every event.
        if (writeKey.isNotEmpty()) {
            analytics1 = Analytics.Builder(this, writeKey).build()
        }
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            // currentActivity is the activity resumed last. isAppForgound is false from any pause
            // until the next resume, which includes the moment of switching between two of the
            // app's activities.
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
                // The field is cleared only if the destroyed activity is still the current one. An
                // activity that resumed since is kept.
                if (currentActivity === activity) currentActivity = null
            }
        })
    }

    /** Deletes the app's stored data (preferences, databases, files) and the cached state. */
    fun clearApplicationData() {
        // Deleting the preference file does not empty the copy the process keeps in memory.
        // Clearing through the editor makes later reads see no values, and commit() finishes that
        // before the files go.
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit()
        val appDir = File(applicationInfo.dataDir)
        // The "lib" entry under the data directory points at the app's native libraries, so it is
        // left in place.
        appDir.listFiles()?.filter { it.name != "lib" }?.forEach { deleteDir(it) }
        // Only these three cached values are reset. Every other static state stays as it was.
        uniqueID = null
        userPhNo = null
        eMailId = null
    }

    private fun deleteDir(file: File): Boolean {
        // Children go first because File.delete() fails on a non-empty directory. The result is
        // false if the entry is still there.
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

        /**
         * This is the Application, set in onCreate. It is null before onCreate, and prefs(null)
         * needs it.
         */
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
        /** The log-in's phone number and password, as the log-in keeps them (prefs PARSE_AUTH_PHONE and "pass"). */
        val userName: String? @JvmName("userNameInPrefs") get() = prefs(context).getString(Constants.PARSE_AUTH_PHONE, null)
        val userPwd: String? @JvmName("userPwdInPrefs") get() = prefs(context).getString("pass", null)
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
        /**
         * These texts default to "" rather than null, so callers can use them without a null
         * check.
         */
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
        /**
         * null means unknown until devices/status has been applied. 0.0 would be a real balance.
         */
        @JvmField var deviceCredits: Double? = null
        /**
         * The default of 1 holds until the config gives another count.
         */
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
        /**
         * A null guide is stored as "", which keeps the getter non-null.
         */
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
            // Without an activity the mail is kept only in memory and is lost when the process
            // dies.
            supportEmailId = mail
            if (activity != null)
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("support_email_id", mail).apply()
        }
        @JvmStatic fun getSupportEmailId(activity: Activity?): String? {
            // The cache is filled from the preferences once. While nothing is stored it stays null
            // and is read again on the next call.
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
        /**
         * The accessors are renamed because getActiveSubscription/setActiveSubscription would
         * clash on the JVM with the static setActiveSubscription.
         */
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
        /**
         * toMutableList() always makes a new list, so later changes to the caller's list don't
         * show here. The getter returns this stored list itself.
         */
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
            // Both fields are always set together, so either one can be read.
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
            // A listener is added only once, so registering again in each onResume does not notify
            // it twice. contains and remove compare by equals.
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
            // apply() updates memory at once, so getOTPSentCount right after this sees the new
            // count.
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
            // This always writes false, so isAppNavigateToMyPlan is false afterwards until
            // something sets it again.
            prefs(context).edit().putBoolean("isNavigateToMyPlan", false).apply()
        }
        @JvmStatic fun setIsRatingShown(shown: Boolean, ctx: Context?) {
            isRatingShown = shown
            // The flag is kept in memory and in the preferences, so it survives a restart.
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
            // The in-memory id wins over the stored "unique_id". A missing value becomes "", so
            // every header key is always present.
            headers["device_id"] = uniqueID ?: prefs.getString("unique_id", "") ?: ""
            headers["x-verify-phonenumber"] = prefs.getString(Constants.PARSE_AUTH_PHONE, "") ?: ""
            headers["X-Parse-Session-Token"] = prefs.getString(Constants.PARSE_AUTH_TOKEN, "") ?: ""
            // This needs Parse.initialize from onCreate to have run.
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
            // Null keys are dropped, other keys become strings, and values pass as they are. A
            // null map sends the event with no properties.
            params?.forEach { (k, v) -> if (k != null) properties[k.toString()] = v }
            analytics1?.track(name, properties)
        }

        // ---- members of the older (VPN / Wi-Fi hotspot) screens ----
        @JvmField var isCallBack: Boolean = false
        @JvmField var homeVisible: Boolean = false
        @JvmField var isAppRattingDisplay: Boolean = false
        @JvmField var isBackgroundApp: Boolean = false
        @JvmField var isInFlightLastConnected: Boolean = false
        @JvmField var isNetWorkChanged: Boolean = false
        @JvmField var isNewLogin: Boolean = false
        @JvmField var isUpdateSessionRunning: Boolean = false
        @JvmField var isWebPortalEnable: Boolean = false
        @JvmField var subscriptionFirstScreen: Boolean = false
        @JvmField var isOfferBannerDisplay: Boolean = false
        @JvmStatic fun setIsOfferBannerDisplay(display: Boolean) { isOfferBannerDisplay = display }

        // banner offer that opens a screen of the app
        @JvmField var bannerPlan: Array<InAppPurchasePackItems>? = null
        @JvmField var internalNavigationScreen: String = ""
        @JvmField var isBannerStripePurchase: Boolean = false
        @JvmField var bannerPaymentType: String = ""
        @JvmField var bannerEventName: String = ""
        private var internalNavigation = false
        private var externalURL: String? = null
        @JvmStatic fun setInternalNavigation(plan: Array<InAppPurchasePackItems>?, navigation: Boolean, screen: String, stripePayment: Boolean, type: String, eventName: String) {
            bannerPlan = plan
            internalNavigation = navigation
            internalNavigationScreen = screen
            isBannerStripePurchase = stripePayment
            bannerPaymentType = type
            bannerEventName = eventName
        }
        @JvmStatic fun isInternalNavigation(): Boolean = internalNavigation
        @JvmStatic fun getExternalURL(): String? = externalURL
        @JvmStatic fun setExternalURL(url: String?) { externalURL = url }

        // config of the older versions (me/config/basicDetail)
        private var networkSSID = ""
        private var networkPass = ""
        private var melreRenNetworkSSID = ""
        private var wpa2SSIDPreFix = ""
        private var ipassPwd = ""
        private var hoomRadiusIp = ""
        private var radiusServerIP = ""
        private var radiusPort = ""
        private var radiusPassword = ""
        private var getFreeCredits = ""
        private var getStartedMessageShow = false
        private var newFeatureEnable = false
        private var newFeatureTitle = ""
        private var newFeatureContent = ""
        private var multiDevicePopupButtonAction = false
        private var multiDevicePopupButtonName = ""
        private var myPlanProTipPopupButtonName = ""
        private var postPaid_title: String? = null
        private var socialRewardsCrtedits = 0.0
        private var isShowFBSplit = false
        private var isVpnPublicNetwork = false
        private var ltedropdown = ArrayList<co.quadano.sdk.pojo.LTEDropDown>()
        @JvmStatic fun getNetworkSSID(): String = networkSSID
        @JvmStatic fun getNetworkPass(): String = networkPass
        @JvmStatic fun getMelreRen_networkSSID(): String = melreRenNetworkSSID
        @JvmStatic fun getWpa2SSIDPreFix(): String = wpa2SSIDPreFix
        @JvmStatic fun getIpassPwd(): String = ipassPwd
        @JvmStatic fun getHoomRadiusIp(): String = hoomRadiusIp
        @JvmStatic fun getRadiusServerIP(): String = radiusServerIP
        @JvmStatic fun getRadiusPort(): String = radiusPort
        @JvmStatic fun getRadiusPassword(): String = radiusPassword
        @JvmStatic fun getGetFreeCredits(): String = getFreeCredits
        @JvmStatic fun getGetStartedMessageShow(): Boolean = getStartedMessageShow
        @JvmStatic fun getNewFeatureEnable(): Boolean = newFeatureEnable
        @JvmStatic fun getNewFeatureTitle(): String = newFeatureTitle
        @JvmStatic fun getNewFeatureContent(): String = newFeatureContent
        @JvmStatic fun getMultiDevicePopupButtonAction(): Boolean = multiDevicePopupButtonAction
        @JvmStatic fun getMultiDevicePopupButtonName(): String = multiDevicePopupButtonName
        @JvmStatic fun getMyPlanProTipPopupButtonName(): String = myPlanProTipPopupButtonName
        @JvmStatic fun getPlan_title(): String? = plan_title
        @JvmStatic fun getPrePaid_title(): String? = prePaid_title
        @JvmStatic fun getPostPaid_title(): String? = postPaid_title
        @JvmStatic fun getSubscription_title(): String? = subscription_title
        @JvmStatic fun getPrepaidPlanTitle(): String? = prepaidPlanTitle
        @JvmStatic fun getSocialRewardsCrtedits(): Double = socialRewardsCrtedits
        @JvmStatic fun getIsShowFBSplit(): Boolean = isShowFBSplit
        @JvmStatic fun getIsVpnPublicNetwork(): Boolean = isVpnPublicNetwork
        @JvmStatic fun getLtedropdown(): ArrayList<co.quadano.sdk.pojo.LTEDropDown> = ltedropdown
        @JvmStatic fun getTos(): String = tos1
        @JvmStatic fun getPortalEnable(): Boolean = portalEnable
        @JvmStatic fun getInAppPurchaseIsShow(): Boolean = inAppPurchaseIsShow
        @JvmStatic fun getContext(): Context? = context
        @JvmStatic fun getBranchLink(): String? = branchLink
        /**
         * An empty link counts as no link, the same as null.
         */
        @JvmStatic fun isBranchLinkAvailable(): Boolean = !branchLink.isNullOrEmpty()
        @JvmStatic fun isLastAirportFBPost(): Boolean = prefs(context).getBoolean("last_airport_fb_post", false)
        private var splashTexts = arrayOfNulls<String>(4)
        @JvmStatic fun setSplashDescription(description: String?, noConnection: String?, planePopup: String?, planePopupTitle: String?) {
            // The whole array is replaced in this slot order: description, no-connection text,
            // plane popup, plane popup title.
            splashTexts = arrayOf(description, noConnection, planePopup, planePopupTitle)
        }

        // credits and plan state
        private var availableCredits = 0.0
        private var earnedCredits = 0.0
        private var inFlightData = 0.0
        private var premiumData = 0.0
        private var wificointData = 0.0
        private var inFlightUnlimited = false
        private var premiumUnlimited = false
        private var melrerenUnlimited = false
        private var isFreeSubscriptionUser = false
        private var isInFlightSubscriptionUser = false
        private var isMelreRenSubscriptionUser = false
        private var isPremiumSubscriptionUser = false
        private var isVPNSubscriptionUser = false
        private var isVPNAllow = false
        private var isPostpaid = false
        private var isLifeTimePurchase = false
        private var isRefundableUser = false
        private var isStripePayment = false
        private var isOfflineConnect = false
        private var inFlightDataCredit = 0.0
        private var melrerenDataCredit = 0.0
        private var premiumDataCredit = 0.0
        private var premiumFreeDataCredit = 0.0
        private var vpnDataCredit = 0.0
        private var latestSubscribedId: String? = null
        private var userPurchaseIdentifier: String? = null
        private var usedSubscription = ArrayList<co.quadano.sdk.pojo.UsedSubscription>()
        private var paymentMethodCollection: ArrayList<co.quadano.sdk.stripe.pojo.CardDetails>? = null
        private var defaultCardId: String? = null
        private var paymentData: com.google.android.gms.wallet.PaymentData? = null
        @JvmStatic fun getAvailableCredits(): Double = availableCredits
        @JvmStatic fun setAvailableCredits(credits: Double) { availableCredits = credits }
        @JvmStatic fun getEarnedCredits(): Double = earnedCredits
        @JvmStatic fun setEarnedCredits(credits: Double) { earnedCredits = credits }
        @JvmStatic fun getInFlightData(): Double = inFlightData
        @JvmStatic fun setInFlightData(data: Double) { inFlightData = data }
        @JvmStatic fun getPremiumData(): Double = premiumData
        @JvmStatic fun setPremiumData(data: Double) { premiumData = data }
        @JvmStatic fun getWificointData(): Double = wificointData
        @JvmStatic fun setWificointData(data: Double) { wificointData = data }
        @JvmStatic fun isInFlightUnlimited(): Boolean = inFlightUnlimited
        @JvmStatic fun setInFlightUnlimited(unlimited: Boolean) { inFlightUnlimited = unlimited }
        @JvmStatic fun isPremiumUnlimited(): Boolean = premiumUnlimited
        @JvmStatic fun setPremiumUnlimited(unlimited: Boolean) { premiumUnlimited = unlimited }
        @JvmStatic fun isMelrerenUnlimited(): Boolean = melrerenUnlimited
        @JvmStatic fun setMelrerenUnlimited(unlimited: Boolean) { melrerenUnlimited = unlimited }
        @JvmStatic fun getIsFreeSubscriptionUser(): Boolean = isFreeSubscriptionUser
        @JvmStatic fun getIsInFlightSubscriptionUser(): Boolean = isInFlightSubscriptionUser
        @JvmStatic fun setIsInFlightSubscriptionUser(value: Boolean) { isInFlightSubscriptionUser = value }
        @JvmStatic fun getIsMelreRenSubscriptionUser(): Boolean = isMelreRenSubscriptionUser
        @JvmStatic fun setIsMelreRenSubscriptionUser(value: Boolean) { isMelreRenSubscriptionUser = value }
        @JvmStatic fun getIsPremiumSubscriptionUser(): Boolean = isPremiumSubscriptionUser
        @JvmStatic fun setIsPremiumSubscriptionUser(value: Boolean) { isPremiumSubscriptionUser = value }
        @JvmStatic fun getIsVPNSubscriptionUser(): Boolean = isVPNSubscriptionUser
        @JvmStatic fun getIsVPNAllow(): Boolean = isVPNAllow
        @JvmStatic fun setIsVPNAllow(allow: Boolean) { isVPNAllow = allow }
        @JvmStatic fun getIsPostpaid(): Boolean = isPostpaid
        @JvmStatic fun setIsPostpaid(value: Boolean) { isPostpaid = value }
        @JvmStatic fun getIsLifeTimePurchase(): Boolean = isLifeTimePurchase
        @JvmStatic fun setIsLifeTimePurchase(value: Boolean) { isLifeTimePurchase = value }
        @JvmStatic fun getIsRefundableUser(): Boolean = isRefundableUser
        @JvmStatic fun setIsRefundableUser(value: Boolean) { isRefundableUser = value }
        @JvmStatic fun getIsStripePayment(): Boolean = isStripePayment
        @JvmStatic fun setIsStripePayment(value: Boolean) { isStripePayment = value }
        @JvmStatic fun getIsOfflineConnect(): Boolean = isOfflineConnect
        @JvmStatic fun setIsOfflineConnect(value: Boolean) { isOfflineConnect = value }
        @JvmStatic fun getInFlightDataCredit(): Double = inFlightDataCredit
        @JvmStatic fun getMelrerenDataCredit(): Double = melrerenDataCredit
        @JvmStatic fun getPremiumDataCredit(): Double = premiumDataCredit
        @JvmStatic fun getPremiumFreeDataCredit(): Double = premiumFreeDataCredit
        @JvmStatic fun getVPNDataCredit(): Double = vpnDataCredit
        @JvmStatic fun setLatestSubscribedId(id: String?) { latestSubscribedId = id }
        @JvmStatic fun getSubscribedPackId(): String = subscribedPackId
        @JvmStatic fun setUserPurchaseIdentifier(id: String?) { userPurchaseIdentifier = id }
        /** The purchase payload: the user's purchase identifier joined with the pack id. */
        @JvmStatic fun getUserPurchaseIdentifier(packId: String?): String = "$userPurchaseIdentifier:$packId"
        @JvmStatic fun getUsedSubscription(): ArrayList<co.quadano.sdk.pojo.UsedSubscription> = usedSubscription
        @JvmStatic fun setUsedSubscription(list: ArrayList<co.quadano.sdk.pojo.UsedSubscription>) { usedSubscription = list }
        @JvmStatic fun getPaymentMethodCollection(): ArrayList<co.quadano.sdk.stripe.pojo.CardDetails>? = paymentMethodCollection
        /**
         * The cards and the default card id are replaced together, so they always describe the
         * same set.
         */
        @JvmStatic fun setPaymentMethodCollection(cards: ArrayList<co.quadano.sdk.stripe.pojo.CardDetails>?, defaultId: String?) {
            paymentMethodCollection = cards
            defaultCardId = defaultId
        }
        @JvmStatic fun getDefaultCardId(): String? = defaultCardId
        @JvmStatic fun setDefaultCardId(id: String?) { defaultCardId = id }
        @JvmStatic fun setPaymentData(data: com.google.android.gms.wallet.PaymentData?) { paymentData = data }
        @JvmStatic fun setPaymentReceipt(listener: PaymentCompleteListener?) { paymentReceipt = listener }
        @JvmStatic fun getSelectedPurchasePack(): InAppPurchasePackItems? = selectedPurchasePack
        @JvmStatic fun setSelectedPurchasePack(pack: InAppPurchasePackItems?) { selectedPurchasePack = pack }
        @JvmStatic fun getStripeCustomerId(): String? = stripeCustomerId
        @JvmStatic fun getStripeCardAddedListener(): StripeCardAddedListener? = stripeCardAddedListener
        /** Tab index of the prepaid / subscription pages in the old buy screen (see its setupViewPager). */
        @JvmStatic fun getPrepaidScreen(): Int = if (isLifeTimePurchase && subscriptionFirstScreen) 1 else 0
        @JvmStatic fun getSubscriptionScreen(): Int = if (isLifeTimePurchase && !subscriptionFirstScreen) 1 else 0

        // location found by the Wi-Fi notifier
        private var countryName: String? = null
        private var currentLocationAddress: String? = null
        private var currentLocationCity: String? = null
        private var currentLocationSubCity: String? = null
        private var currentLocationLat: Double? = null
        private var currentLocationLong: Double? = null
        @JvmStatic fun setCountryName(name: String?) { countryName = name }
        @JvmStatic fun setCurrentLocationAddress(address: String?) { currentLocationAddress = address }
        @JvmStatic fun getCurrentLocationCity(): String? = currentLocationCity
        @JvmStatic fun setCurrentLocationCity(city: String?) { currentLocationCity = city }
        @JvmStatic fun getCurrentLocationSubCity(): String? = currentLocationSubCity
        @JvmStatic fun setCurrentLocationSubCity(subCity: String?) { currentLocationSubCity = subCity }
        @JvmStatic fun setCurrentLocationLat(lat: Double?) { currentLocationLat = lat }
        @JvmStatic fun setCurrentLocationLong(lng: Double?) { currentLocationLong = lng }

        // Wi-Fi engine
        private var connectedSSID: String? = null
        private var smcNetwork: com.fendatro.smartconnect.connection.SMCNetwork? = null
        @JvmStatic fun getSmcConnMgr(): com.fendatro.smartconnect.connection.ISMCConnectionManager? = co.quadano.sdk.core.ConnInstanceManager.getInstance().getSMCConnManager()
        @JvmStatic fun setSmcNetwork(network: com.fendatro.smartconnect.connection.SMCNetwork?) { smcNetwork = network }
        @JvmStatic fun setConnectedSSID(ssid: String?) { connectedSSID = ssid }
        @JvmStatic fun clearConnectedSSID() { connectedSSID = null }
        /** Removes the saved configuration of the network this app connected to (setConnectedSSID). */
        @JvmStatic fun onRemoveSavedWifi(ctx: Context?) {
            // Nothing is removed unless setConnectedSSID ran since the last removal.
            val ssid = connectedSSID ?: return
            val wifi = (ctx ?: context)?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? android.net.wifi.WifiManager ?: return
            // The match is exact, so the stored SSID must be in WifiConfiguration's form, which
            // wraps a plain name in double quotes. configuredNetworks can be null, and then
            // nothing is removed.
            wifi.configuredNetworks?.filter { it.SSID == ssid }?.forEach { wifi.removeNetwork(it.networkId) }
            // The SSID is cleared even when no saved configuration matched.
            connectedSSID = null
        }
        @JvmStatic fun setIPassAutoConnect(enabled: String?) {
            prefs(context).edit().putString("ipass_auto_connect", enabled).apply()
        }
        /** Cancels the alarm that wakes MelrerenSuspendNotificationReceiver. */
        @JvmStatic fun stopAlarmService() {
            val ctx = context ?: return
            // The class name must match the receiver that set the alarm, and the request code must
            // stay 0. Otherwise the lookup below finds nothing.
            val intent = android.content.Intent().setClassName(ctx, "co.quadano.sdk.utils.MelrerenSuspendNotificationReceiver")
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so there is no
            // alarm to cancel.
            val pending = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE) ?: return
            (ctx.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager).cancel(pending)
            // The PendingIntent is cancelled too, so a later FLAG_NO_CREATE lookup returns null.
            pending.cancel()
        }
        /** Deletes the cached file or folder of that name. */
        @JvmStatic fun clearFromCache(name: String) {
            // A name with slashes reaches into subfolders. Before onCreate there is no context,
            // and nothing is deleted.
            context?.cacheDir?.let { File(it, name).deleteRecursively() }
        }
        @JvmField var googleApiClient: com.google.android.gms.common.api.GoogleApiClient? = null
        @JvmStatic fun setGoogleApiClient(client: com.google.android.gms.common.api.GoogleApiClient?) { googleApiClient = client }

        // chat
        private val chatCounts = HashMap<String, Int>()
        private val userNames = HashMap<String, String>()
        private val userStatus = HashMap<String, Boolean>()
        private var chatMessageListener: co.quadano.sdk.chat.listener.ChatMessageListener? = null
        /**
         * The count for a conversation is replaced, not added to. An unknown conversation reads as
         * 0.
         */
        @JvmStatic fun addChatCouent(conversationId: String, count: Int) { chatCounts[conversationId] = count }
        @JvmStatic fun getChatCount(conversationId: String): Int = chatCounts[conversationId] ?: 0
        @JvmStatic fun addUserName(userName: String, nickName: String) { userNames[userName] = nickName }
        @JvmStatic fun addUserStatus(userName: String, online: Boolean) { userStatus[userName] = online }
        @JvmStatic fun setChatMessageListener(listener: co.quadano.sdk.chat.listener.ChatMessageListener?) { chatMessageListener = listener }

        // listeners of the older screens
        private var cryptoPayListener: CryptoPayListener? = null
        private var locationPermissionListener: co.quadano.sdk.utils.LocationPermissionListener? = null
        private var melrerenDisableEnableListener: co.quadano.sdk.utils.MelrerenDisableEnableListener? = null
        private var mobileNumberBackListener: co.quadano.sdk.utils.MobileNumberBackListener? = null
        private var postPaidContinueClickListener: co.quadano.sdk.utils.PostPaidContinueClickListener? = null
        private var postPaidViewListener: co.quadano.sdk.utils.PostPaidViewListener? = null
        private var rewardUserDetailsListener: co.quadano.sdk.utils.RewardUserDetailsListener? = null
        private var showCaseDisplayListener: co.quadano.sdk.utils.ShowCaseDisplayListener? = null
        private var fbFeedDisplayListener: co.quadano.sdk.utils.FBFeedDisplayListener? = null
        /**
         * The showcase counts as visible until something sets this to false.
         */
        private var showCaseVisible = true
        @JvmStatic fun getCryptoPayListener(): CryptoPayListener? = cryptoPayListener
        @JvmStatic fun getLocationPermissionListener(): co.quadano.sdk.utils.LocationPermissionListener? = locationPermissionListener
        @JvmStatic fun setLocationPermissionListener(listener: co.quadano.sdk.utils.LocationPermissionListener?) { locationPermissionListener = listener }
        @JvmStatic fun getMelrerenDisableEnableListener(): co.quadano.sdk.utils.MelrerenDisableEnableListener? = melrerenDisableEnableListener
        @JvmStatic fun getMobileNumberBackListener(): co.quadano.sdk.utils.MobileNumberBackListener? = mobileNumberBackListener
        @JvmStatic fun setMobileNumberBackListener(listener: co.quadano.sdk.utils.MobileNumberBackListener?) { mobileNumberBackListener = listener }
        @JvmStatic fun getPostPaidContinueClickListener(): co.quadano.sdk.utils.PostPaidContinueClickListener? = postPaidContinueClickListener
        @JvmStatic fun setPostPaidContinueClickListener(listener: co.quadano.sdk.utils.PostPaidContinueClickListener?) { postPaidContinueClickListener = listener }
        @JvmStatic fun getPostPaidViewListener(): co.quadano.sdk.utils.PostPaidViewListener? = postPaidViewListener
        @JvmStatic fun setPostPaidViewListener(listener: co.quadano.sdk.utils.PostPaidViewListener?) { postPaidViewListener = listener }
        @JvmStatic fun getRewardUserDetailsListener(): co.quadano.sdk.utils.RewardUserDetailsListener? = rewardUserDetailsListener
        @JvmStatic fun setRewardUserDetailsListener(listener: co.quadano.sdk.utils.RewardUserDetailsListener?) { rewardUserDetailsListener = listener }
        @JvmStatic fun getShowCaseDisplayListener(): co.quadano.sdk.utils.ShowCaseDisplayListener? = showCaseDisplayListener
        @JvmStatic fun getShowCaseVisible(): Boolean = showCaseVisible
        @JvmStatic fun setShowCaseVisible(visible: Boolean) { showCaseVisible = visible }
        @JvmStatic fun setFbFeedDisplayListener(listener: co.quadano.sdk.utils.FBFeedDisplayListener?) { fbFeedDisplayListener = listener }
    }

    // ---- instance members of the older (VPN / Wi-Fi hotspot) screens ----
    /** Told when a bill has been rated. */
    interface OnBillRated {
        fun onRated()
    }

    /** Told when a crypto payment address has been made (or failed with a message). */
    interface CryptoPayListener {
        fun onAddressGenerated(address: co.quadano.sdk.pojo.PaymentAddress?, error: String?, coin: co.quadano.sdk.pojo.CreditModel?)
    }

    private val onNetworkStateChange = ArrayList<co.quadano.sdk.utils.OnNetworkStateChange>()
    private var onShareGNotificationRecieved: co.quadano.sdk.utils.OnShareGNotificationRecieved? = null
    private var onBillRated: OnBillRated? = null
    private var onSubmitRating: co.quadano.sdk.utils.OnSubmitRating? = null
    private var onVpnDisconect: co.quadano.sdk.utils.OnVpnDisconect? = null
    private var vpnOperationHelper: co.quadano.sdk.vpn.VpnOperationHelper? = null
    private var onShareGStateChanged: co.quadano.sdk.vpn.OnShareGStateChanged? = null
    private var historyStartAgain: co.quadano.sdk.ui.components.HistoryStartAgainListener? = null
    private var thisSession: co.quadano.sdk.vpn.SessionVpnDataBased? = null
    private var location: android.location.Location? = null
    private var selectedOffer: co.quadano.sdk.pojo.Offer? = null
    private var selectedPromo: co.quadano.sdk.pojo.PromoResponse? = null
    private var socket: io.socket.client.Socket? = null

    fun getOnNetworkStateChange(): ArrayList<co.quadano.sdk.utils.OnNetworkStateChange> = onNetworkStateChange
    fun setOnNetworkStateChange(listener: co.quadano.sdk.utils.OnNetworkStateChange) {
        // A listener is added only once. Repeated registration does not double its calls.
        if (!onNetworkStateChange.contains(listener)) onNetworkStateChange.add(listener)
    }
    fun getOnShareGNotificationRecieved(): co.quadano.sdk.utils.OnShareGNotificationRecieved? = onShareGNotificationRecieved
    fun setOnShareGNotificationRecieved(listener: co.quadano.sdk.utils.OnShareGNotificationRecieved?) { onShareGNotificationRecieved = listener }
    fun getOnBillRated(): OnBillRated? = onBillRated
    fun getOnSubmitRating(): co.quadano.sdk.utils.OnSubmitRating? = onSubmitRating
    fun setOnSubmitRating(listener: co.quadano.sdk.utils.OnSubmitRating?) { onSubmitRating = listener }
    fun getOnVpnDisconect(): co.quadano.sdk.utils.OnVpnDisconect? = onVpnDisconect
    fun setOnVpnDisconect(listener: co.quadano.sdk.utils.OnVpnDisconect?) { onVpnDisconect = listener }
    fun getVpnOperationHelper(): co.quadano.sdk.vpn.VpnOperationHelper? = vpnOperationHelper
    fun setVpnOperationHelper(helper: co.quadano.sdk.vpn.VpnOperationHelper?) { vpnOperationHelper = helper }
    fun getOnShareGStateChanged(): co.quadano.sdk.vpn.OnShareGStateChanged? = onShareGStateChanged
    fun setOnShareGStateChanged(listener: co.quadano.sdk.vpn.OnShareGStateChanged?) { onShareGStateChanged = listener }
    fun setHistoryStartAgain(listener: co.quadano.sdk.ui.components.HistoryStartAgainListener?) { historyStartAgain = listener }
    fun setThisSession(session: co.quadano.sdk.vpn.SessionVpnDataBased?) { thisSession = session }
    fun setThisSessionVPNDataBased(session: co.quadano.sdk.vpn.SessionVpnDataBased?) { thisSession = session }
    fun getLocation(): android.location.Location? = location
    fun setLocation(location: android.location.Location?) { this.location = location }
    fun setSelectedOffer(offer: co.quadano.sdk.pojo.Offer?) { selectedOffer = offer }
    fun setSelectedPromo(promo: co.quadano.sdk.pojo.PromoResponse?) { selectedPromo = promo }

    /** The SIM operator's codes: "mcc" (first three digits) and "mnc" (the rest). */
    fun getMncMcc(ctx: Context?): Map<String, String> {
        val map = HashMap<String, String>()
        val tm = (ctx ?: this).getSystemService(Context.TELEPHONY_SERVICE) as? android.telephony.TelephonyManager
        val operator = tm?.networkOperator
        // networkOperator is MCC followed by MNC, for example "12345" gives mcc "123" and mnc
        // "45". An empty or short value, as with no registered network, gives an empty map.
        if (operator != null && operator.length > 3) {
            map["mcc"] = operator.substring(0, 3)
            map["mnc"] = operator.substring(3)
        }
        return map
    }

    /** Opens the app from a session notification. */
    fun getPendingIntentHistory(): PendingIntent? {
        val launch = packageManager.getLaunchIntentForPackage(packageName) ?: return null
        // Request code 1 keeps this apart from pendingIntent's code 0, even though both wrap the
        // same launch intent.
        return PendingIntent.getActivity(this, 1, launch, PendingIntent.FLAG_IMMUTABLE)
    }

    /** The socket.io connection of the notification service, to the backend setting's server. */
    fun getSocket(): io.socket.client.Socket {
        // The socket is built on the first call and then cached, so a later change to the property
        // has no effect. IO.socket() only creates it; connecting is up to the caller.
        return socket ?: io.socket.client.IO.socket(System.getProperty(BACKEND_PROPERTY, "https://api.backend.example/")).also { socket = it }
    }
}
