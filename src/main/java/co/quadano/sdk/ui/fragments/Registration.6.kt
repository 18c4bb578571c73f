package co.quadano.sdk.ui.fragments

import android.preference.PreferenceManager
import androidx.fragment.app.Fragment
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.pojo.DeviceResponse
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.UserInterface
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.textfield.TextInputEditText
import com.parse.LogInCallback
import com.parse.ParseUser
import java.util.ArrayList

object Registration {

    class Singleton {
        class EnterExistUserPassword : Fragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

            private var edit_password: TextInputEditText? = null

            /**
             * Parses the device JSON, stores the tokens, copies the server config into
             * ShareGApplication, and then opens registration or runs password auth. Each group of
             * settings has its own try, so a failure in one group skips only the rest of that
             * group.
             */
            private fun handleLoginDeviceResponse(response: String) {
                try {
                    val deviceResponse = GsonUtils.getInstance()
                            .fromJson(response, DeviceResponse::class.java)
                    val sharedPreference = PreferenceManager.getDefaultSharedPreferences(activity)
                    val editor = sharedPreference.edit()
                    editor.putString("phone", deviceResponse.registeredNumber)
                    editor.putString("jwt_api_token", deviceResponse.jwtToken)
                    editor.putString("jwt_auth_token", deviceResponse.authToken)
                    editor.putBoolean("user_available_lte_pack", deviceResponse.lteEnableUser ?: false)
                    // apply() writes to disk in the background, but the values can be read from
                    // the preferences right away.
                    editor.apply()
                    try {
                        // If config is null, this line throws, so the whole block is skipped. That
                        // includes deviceCredits and the other lines that use safe calls.
                        ShareGApplication.earnPercentage = deviceResponse.config!!.earnPercentage
                        ShareGApplication.minStakeAmount = deviceResponse.config!!.minStakeAmount
                        ShareGApplication.whatIsBonusReward = deviceResponse.config!!.whatIsBonusRewards
                        ShareGApplication.faqURL = deviceResponse.config!!.faqURL
                        ShareGApplication.deviceCredits = deviceResponse.wifiTokenBalance
                        ShareGApplication.esimTerms = deviceResponse.config?.esimTerms
                        ShareGApplication.esimFAQ = deviceResponse.config?.esimFAQ
                        // Falls back to 0 when config or decimal is missing.
                        ShareGApplication.decimal = deviceResponse.config?.decimal ?: 0
                        ShareGApplication.whatsNew = deviceResponse.config?.whatsNew
                                ?: listOf()
                        ShareGApplication.isCryptoPayEnable = deviceResponse.config?.paymentOptions?.circle_android
                        ShareGApplication.isStripeEnable = deviceResponse.config?.paymentOptions?.stripe_android
                        ShareGApplication.cryptopayInstructions = deviceResponse.config?.cryptopayInstructions
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        ShareGApplication.dAppURL = deviceResponse.config?.dAppURL
                        ShareGApplication.polkadotWalletAddress = deviceResponse.walletAddress
                        ShareGApplication.dAppGiftURL = deviceResponse.config?.dAppGiftURL
                        ShareGApplication.eSimConfigURL = deviceResponse.config?.eSimConfigURL
                        ShareGApplication.reSaleTermsURL = deviceResponse.config?.reSaleTermsURL ?: "https://support.sdk.example/hc/en-us/articles/12596333196695"
                        ShareGApplication.newPackLearnMoreURL = deviceResponse.config?.newPackLearnMoreURL
                                ?: "https://support.sdk.example/hc/en-us/articles/12596333196695"
                        ShareGApplication.defaultProvider = deviceResponse.config?.defaultProvider
                        ShareGApplication.topUpSupportProvider = deviceResponse.config?.topUpSupportProvider
                                ?: ArrayList()
                        ShareGApplication.reSaleProvider = deviceResponse.config?.reSaleProvider
                                ?: ArrayList()
                        // Falls back to 1 when the server sends no limit.
                        ShareGApplication.maximumReSaleCount = deviceResponse.config?.maximumReSaleCount
                                ?: 1
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        // These three values are passed together in one call. A failure on the
                        // portal or title lines after it does not undo the keys already set.
                        ShareGApplication.setEncryptionKeyDatas(deviceResponse.cipherAlgoEncrypt,
                                deviceResponse.bufferKey,
                                deviceResponse.encryptionKey)
                        ShareGApplication.setPortalUrl(
                                deviceResponse.config!!.webPortal,
                                deviceResponse.config!!.webPortalEnable
                                        ?: false)
                        ShareGApplication.setBuyCreditsTitle(
                                deviceResponse.config!!.buyWifiTokenFirstTabName,
                                deviceResponse.config!!.buyWifiTokenSecondTabName,
                                deviceResponse.config!!.buyWifiTokenThirdTabName)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        ShareGApplication.cardLimit = deviceResponse.config!!.cardLimit
                        ShareGApplication.setInAppPurchaseIsShow(deviceResponse.config!!.androidIAP ?: false)
                        ShareGApplication.facebookLink = deviceResponse.config!!.facebookLink ?: ""
                        ShareGApplication.setActiveSubscription(deviceResponse.wifiTokenSubscribed
                                ?: false)
                        ShareGApplication.seteMailId(deviceResponse.email)
                        ShareGApplication.creditsInfo = deviceResponse.config?.creditsInfo
                                ?: ""
                        ShareGApplication.rewardsInfo = deviceResponse.config?.rewardsInfo
                                ?: ""
                        ShareGApplication.myPageInfo = deviceResponse.config?.myPageInfo
                                ?: ""
                        ShareGApplication.earnPageInfo = deviceResponse.config?.earnPageInfo
                                ?: ""
                        ShareGApplication.giantFreeInfo = deviceResponse.config?.giantFreeInfo
                                ?: ""
                        ShareGApplication.totalStakedInfo = deviceResponse.config?.totalStakedInfo
                                ?: ""
                        ShareGApplication.totalEarnedInfo = deviceResponse.config?.totalEarnedInfo
                                ?: ""
                        ShareGApplication.stakeInfo = deviceResponse.config?.stakeInfo
                                ?: ""
                        ShareGApplication.unStakeInfo = deviceResponse.config?.unStakeInfo
                                ?: ""
                        ShareGApplication.referralInfoLink = deviceResponse.config?.referralInfoLink
                                ?: ""
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        // A null wifiToken keeps the earlier availableWifiToken instead of
                        // clearing it.
                        if (deviceResponse.wifiToken != null) {
                            ShareGApplication.availableWifiToken = deviceResponse.wifiToken!!
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        ShareGApplication.prepaidPlanTitle = deviceResponse.config!!.prePaidPlanTitle
                        ShareGApplication.setMelrerenRule(deviceResponse.config!!.termsOfServiceURL,
                                deviceResponse.config!!.privacyPolicyURL)
                        ShareGApplication.setSupportEmailId(deviceResponse.config!!.supportEmailId, activity)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        ShareGApplication.seteSIMSetupGuide(deviceResponse.config!!.geteSIMSetupGuide() ?: "")
                        ShareGApplication.isCheckSupportedDevice = deviceResponse.config?.checkSupportedDevice
                                ?: ""
                        ShareGApplication.setEsimSupportedAndroidModel(deviceResponse.config!!.esimSupportedAndroidModel)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The registration screen opens only for status 101 on a device that is not
                    // registered. If isRegistered is null, the !! throws, the outer catch handles
                    // it, and neither registration nor password auth runs.
                    if (deviceResponse.deviceStatus != null && deviceResponse.deviceStatus == 101 && !deviceResponse.isRegistered!!) {
                        UserInterface.hideProgress(activity)
                        // If childFragmentManager is null, no transaction is built and nothing is
                        // shown, although the progress has already been hidden.
                        val ft = (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                        ?.replace(R.id.shareg_main_container, getRegisterMain(deviceResponse.registeredNumber))
                        // This allows the commit after the activity has saved its state, so the
                        // replace may not survive a restore.
                        ft?.commitAllowingStateLoss()
                    } else {
                        doPasswordAuth()
                    }
                } catch (e: Exception) {
                    // Hides the progress on any parse or flow failure so the spinner is not left
                    // on screen. No login step follows.
                    UserInterface.hideProgress(activity)
                    e.printStackTrace()
                }
            }


            /**
             * Signs in to Parse with the stored phone and the typed password. The callback gets
             * the preferences and this fragment.
             */
            private fun loginToParseServer() {
                val sharedPreference = PreferenceManager.getDefaultSharedPreferences(activity)
                // The phone is read from the PARSE_AUTH_PHONE key, not the "phone" key written in
                // handleLoginDeviceResponse. It is null when that key was never stored.
                val phone = sharedPreference.getString(Constants.PARSE_AUTH_PHONE, null)

                ParseUser.logInInBackground(phone, edit_password?.text.toString(), LogInCallback { user, e -> loginToParseServerLambda5(sharedPreference, this@EnterExistUserPassword, user, e) })
            }

        }
    }
}
