/*
 * Holds the configuration block of a JSON response, filled by Gson from the key named in each
 * @SerializedName. Every property has an initializer, so Kotlin gives the class a no-argument
 * constructor. Gson can therefore build an instance with these defaults and then overwrite only
 * the keys the JSON contains. The properties are read-only and carry no logic, so callers just
 * read the values that were parsed.
 */
package co.quadano.sdk.pojo

import co.quadano.sdk.utils.WhatsNewObj
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceConfigObj {
    /**
     * Defaults to 0 when the key is absent. As a non-null Int it cannot show that the key was
     * missing, the way the nullable fields below can.
     */
    @SerializedName("cardLimit")
    @Expose
    val cardLimit = 0

    @SerializedName("FAQ_URL")
    @Expose
    val faqURL: String? = null

    @SerializedName("WEB_PORTAL_URL")
    @Expose
    val webPortal: String? = null

    @SerializedName("WEB_PORTAL_ENABLE")
    val webPortalEnable: Boolean? = null

    @SerializedName("APP_TOS")
    @Expose
    val termsOfServiceURL: String? = null

    @SerializedName("APP_PP")
    @Expose
    val privacyPolicyURL: String? = null

    @SerializedName("SUPPORT_EMAIL")
    @Expose
    val supportEmailId: String? = null

    @SerializedName("RESALE_TERMS_URL")
    @Expose
    val reSaleTermsURL: String? = null

    @SerializedName("DAPP_URL")
    @Expose
    val dAppURL: String? = null

    @SerializedName("PREPAID_PLAN_TITLE")
    @Expose
    val prePaidPlanTitle: String? = null

    @SerializedName("DAPP_GIFT_URL")
    @Expose
    val dAppGiftURL: String? = null

    @SerializedName("DEFAULT_PROVIDER")
    @Expose
    val defaultProvider: String? = null

    @SerializedName("MIN_STAKE_AMOUNT")
    @Expose
    val minStakeAmount = 0.0

    @SerializedName("WHAT_IS_BONUS_REWARDS")
    @Expose
    val whatIsBonusRewards: String? = null

    @SerializedName("NEW_PACK_LEARN_MORE_URL")
    @Expose
    val newPackLearnMoreURL: String? = null

    @SerializedName("DECIMAL")
    @Expose
    val decimal = 0

    /**
     * Nullable, so a missing key stays null here, whereas cardLimit and decimal fall back to 0.
     */
    @SerializedName("MAX_RESALE_OFFERS")
    @Expose
    val maximumReSaleCount: Int? = null

    @SerializedName("CHECK_SUPPORTED_DEVICES")
    @Expose
    val checkSupportedDevice: String? = null

    @SerializedName("ESIM_CONFIG_URL")
    @Expose
    val eSimConfigURL: String? = null

    @SerializedName("ESIM_SETUP_GUIDE")
    @Expose
    @get:JvmName("geteSIMSetupGuide")
    val eSIMSetupGuide: String? = null

    @SerializedName("ESIM_FAQ")
    @Expose
    val esimFAQ: String? = null

    @SerializedName("ESIM_TERMS")
    @Expose
    val esimTerms: String? = null

    @SerializedName("ESIM_SUPPORTED_ANDROID_MODEL")
    @Expose
    val esimSupportedAndroidModel: String? = null

    @SerializedName("INAPP_PURCHASE_TITLE_1")
    @Expose
    val buyWifiTokenFirstTabName: String? = null

    @SerializedName("INAPP_PURCHASE_TITLE_2")
    @Expose
    val buyWifiTokenSecondTabName: String? = null

    @SerializedName("INAPP_PURCHASE_TITLE_3")
    @Expose
    val buyWifiTokenThirdTabName: String? = null

    /**
     * Starts as false rather than null, so it reads false when the key is absent, though its type
     * still admits a JSON null.
     */
    @SerializedName("androidIAP")
    @Expose
    val androidIAP: Boolean? = false

    /**
     * Both provider lists start empty, so when their keys are missing callers can iterate them
     * without a null check.
     */
    @SerializedName("TOPUP_SUPPORT_PROVIDER")
    @Expose
    val topUpSupportProvider: List<String> = ArrayList()

    @SerializedName("RESALE_SUPPORT_PROVIDER")
    @Expose
    val reSaleProvider: List<String> = ArrayList()

    @SerializedName("facebookLink")
    @Expose
    val facebookLink: String? = null

    /**
     * These info strings, down to unStakeInfo and also referralInfoLink, default to an empty
     * string rather than null.
     */
    @SerializedName("creditsInfo")
    @Expose
    val creditsInfo: String = ""

    @SerializedName("rewardsInfo")
    @Expose
    val rewardsInfo: String = ""

    @SerializedName("MYPAGE_INFO")
    @Expose
    val myPageInfo: String = ""

    @SerializedName("EARNPAGE_INFO")
    @Expose
    val earnPageInfo: String = ""

    @SerializedName("GIANT_FREE")
    @Expose
    val giantFreeInfo: String = ""

    @SerializedName("TOTAL_STAKED")
    @Expose
    val totalStakedInfo: String = ""

    @SerializedName("TOTAL_EARNED")
    @Expose
    val totalEarnedInfo: String = ""

    @SerializedName("STAKE_INFO")
    @Expose
    val stakeInfo: String = ""

    @SerializedName("UNSTAKE_INFO")
    @Expose
    val unStakeInfo: String = ""

    @SerializedName("earnPercentage")
    @Expose
    val earnPercentage =  0.0

    @SerializedName("IS_CRYPTO_PAY_ENABLE_ANDROID")
    @Expose
    val isCryptoPayEnable: Boolean? = null

    @SerializedName("referralInfoLink")
    @Expose
    val referralInfoLink: String = ""

    @SerializedName("CRYPTOPAY_INSTRUCTIONS")
    val cryptopayInstructions: CryptopayInstructions? = null

    @SerializedName("PAYMENT_OPTIONS")
    val paymentOptions: PAYMENT_OPTIONS? = null

    @SerializedName("WHATS_NEW")
    @Expose
    val whatsNew: List<WhatsNewObj> = emptyList()

}
