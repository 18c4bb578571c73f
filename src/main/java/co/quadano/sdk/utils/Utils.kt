/*
 * Static helpers used across the SDK's screens. They cover wallet-address checks and readable
 * names for the hotspot engine's connection status and mode codes. They also map reward-type,
 * quest-level and coin strings to drawables or level numbers. Other helpers render HTML into a
 * TextView with tappable links, run a Split feature-flag lookup that sets
 * ShareGApplication.higherPackShow, and build the fixed onboarding walkthrough pages. String
 * lookups compare case-insensitively and fall back to a default on unknown input. The object has
 * no fields, so the helpers keep no state between calls.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.annotation.DrawableRes

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication

import com.fendatro.smartconnect.connection.SMCStatusCode
import com.google.common.collect.Lists

import io.split.android.client.SplitClient
import io.split.android.client.SplitClientConfig
import io.split.android.client.SplitFactory
import io.split.android.client.SplitFactoryBuilder
import io.split.android.client.SplitResult
import io.split.android.client.api.Key
import io.split.android.client.events.SplitEvent
import io.split.android.client.events.SplitEventTask

import java.util.regex.Pattern

import kotlin.jvm.JvmStatic

object Utils {
    @JvmStatic
    fun isValidWalletAddress(address:String?):Boolean{
        // The whole string must be 0x followed by exactly 40 hex digits of either case, so 39 or
        // 41 digits fail. A null address makes Pattern.matches throw, which is caught and yields
        // false.
        return try {
              Pattern.matches("^0x[a-fA-F0-9]{40}$",address)
        }catch (e:Exception){
              false
        }
    }

    @JvmStatic
    fun getErrorString(i1: Int): String {
        // Gives only the decimal text of the code, e.g. 503 becomes "503".
        return i1.toString()
    }

    /** The name of a hotspot engine connection status code (see SMCConnectionUtil). */
    @JvmStatic
    fun getConnectionStatusString(status: Int): String = when (status) {
        // Each code maps to one label, and some labels differ from the constant's name, e.g.
        // CONNECTION_FAILED gives "ASSOCIATION_FAILED". An unlisted code n gives "UNKNOWN(n)".
        SMCStatusCode.ConnectionStatusCode.ASSOCIATING -> "CONNECTING"
        SMCStatusCode.ConnectionStatusCode.ASSOCIATED -> "LINK_CONNECTED"
        SMCStatusCode.ConnectionStatusCode.ACQUIRING_IP -> "OBTAINING_IP"
        SMCStatusCode.ConnectionStatusCode.ACQUIRED_IP -> "RECEIVED_IP"
        SMCStatusCode.ConnectionStatusCode.CHECKING_INTERNET -> "CHECKING_CONNECTIVITY"
        SMCStatusCode.ConnectionStatusCode.INTERNET_NOT_AVAILABLE -> "AMION_FAILED"
        SMCStatusCode.ConnectionStatusCode.WALLED_GARDEN -> "CONNECTED_WALLED"
        SMCStatusCode.ConnectionStatusCode.LOGGING_IN -> "AUTHENTICATING"
        SMCStatusCode.ConnectionStatusCode.LOGOFF -> "LOGOUT_COMPLETED"
        SMCStatusCode.ConnectionStatusCode.CONNECTED -> "CONNECTED"
        SMCStatusCode.ConnectionStatusCode.DISCONNECTED -> "DISCONNECTED"
        SMCStatusCode.ConnectionStatusCode.WIFI_KEY_REQUIRED -> "WIFI_KEY_REQUIRED"
        SMCStatusCode.ConnectionStatusCode.WIFI_KEY_INVALID -> "WIFI_KEY_INVALID"
        SMCStatusCode.ConnectionStatusCode.CAPTCHA_PENDING -> "CAPTCHA_PENDING"
        SMCStatusCode.ConnectionStatusCode.CAPTCHA_TIMEOUT -> "CAPTCHA_TIMEOUT"
        SMCStatusCode.ConnectionStatusCode.CAPTCHA_FAILED -> "CAPTCHA_FAILED"
        SMCStatusCode.ConnectionStatusCode.CAPTCHA_SUCCESS -> "CAPTCHA_SUCCESS"
        SMCStatusCode.ConnectionStatusCode.CAPTCHA_CLOSE_LOGIN_FAILED -> "CAPTCHA_CLOSE_LOGIN_FAILED"
        SMCStatusCode.ConnectionStatusCode.CAPTCHA_GATEWAY_REJECTED -> "CAPTCHA_GATEWAY_REJECTED"
        SMCStatusCode.ConnectionStatusCode.CONNECTION_FAILED -> "ASSOCIATION_FAILED"
        SMCStatusCode.ConnectionStatusCode.LOGIN_SUCCESS -> "LOGIN_SUCCESS"
        SMCStatusCode.ConnectionStatusCode.DISCONNECTING -> "DISCONNECTING"
        SMCStatusCode.ConnectionStatusCode.PRE_AMION -> "PRE_AMION"
        SMCStatusCode.ConnectionStatusCode.PERIODIC_SERVICE_CHECK -> "PERIODIC_SERVICE_CHECK"
        SMCStatusCode.ConnectionStatusCode.TC_ACCEPTANCE_REQUIRED -> "NEED_NETWORK_TC_ACCEPT"
        SMCStatusCode.ConnectionStatusCode.AUTO_DISCONNECT -> "AUTO_DISCONNECT"
        SMCStatusCode.ConnectionStatusCode.CHECKING_QOE -> "CHECKING_QOE"
        SMCStatusCode.ConnectionStatusCode.LOGIN_FAILED -> "LOGIN_FAILED"
        SMCStatusCode.ConnectionStatusCode.LOGGING_OUT -> "LOGGING_OUT"
        else -> "UNKNOWN($status)"
    }

    /** The name of a hotspot engine connection mode. */
    @JvmStatic
    fun getConnectionModeString(mode: Int): String = when (mode) {
        // USER and AUTO gain a _CONN suffix in their labels; any value not listed here gives
        // "UNINITIALIZED".
        SMCStatusCode.ConnectionMode.OS_CONN -> "OS_CONN"
        SMCStatusCode.ConnectionMode.USER -> "USER_CONN"
        SMCStatusCode.ConnectionMode.AUTO -> "AUTO_CONN"
        else -> "UNINITIALIZED"
    }

    @JvmStatic
    fun getType(type: String): Type {
        // Branches are checked in order, ignoring case. Both "yield" and "hold" give EARN_YIELD,
        // and any other string, e.g. "gift", gives SIGNUP, the same as "signUp".
        when {
            type.equals("signUp", true) -> {
                return Type.SIGNUP
            }

            type.equals("referral", true) -> {
                return Type.REFERRAL
            }

            type.equals("buy", true) -> {
                return Type.BUY
            }

            type.equals("spendLTE", true) -> {
                return Type.SPEND_LTE
            }

            type.equals("spendInflight", true) -> {
                return Type.SPEND_IN_FLIGHT
            }

            type.equals("spendHotspot", true) -> {
                return Type.SPEND_HOTSPOT
            }

            type.equals("shareWiFiNetwork", true) -> {
                return Type.SHARE_WIFI_NETWORK
            }

            type.equals("supportUkraineDonation", true) -> {
                return Type.SUPPORT_UKRAINE_DONATION
            }
            type.equals("yield", true) -> {
                return Type.EARN_YIELD
            }

            type.equals("hold", true) -> {
                return Type.EARN_YIELD
            }

            else -> {
                return Type.SIGNUP
            }
        }
    }

    @DrawableRes
    fun getImage(type: Type): Int {
        // Compares by reference with ===; a type with no branch gets the cash icon, the same one
        // BUY uses.
        return if (type === Type.SIGNUP) {
            R.drawable.ic_sign_up_rewards
        } else if (type === Type.REFERRAL) {
            R.drawable.ic_friends_rewards
        } else if (type === Type.BUY) {
            R.drawable.ic_cash_rewards
        } else if (type === Type.SPEND_LTE) {
            R.drawable.ic_lte_rewards
        } else if (type === Type.SPEND_IN_FLIGHT) {
            R.drawable.ic_plane_rewards
        } else if (type === Type.SPEND_HOTSPOT) {
            R.drawable.ic_wifi_signal_rewards
        } else if (type === Type.SHARE_WIFI_NETWORK) {
            R.drawable.ic_wireless_rewards
        } else if (type === Type.SUPPORT_UKRAINE_DONATION) {
            R.drawable.ic_donation_earning
        } else if (type === Type.EARN_YIELD) {
            R.drawable.ic_earn_yield
        } else {
            R.drawable.ic_cash_rewards
        }
    }

    @DrawableRes
    @JvmStatic
    fun getImage(level: String): Int {
        // Bronze through Diamond map to quest icons one to five, ignoring case; an unknown level
        // gets the level-one icon.
        return when {
            level.equals("Bronze", true) -> {
                R.drawable.ic_quest_level_one
            }

            level.equals("Silver", true) -> {
                R.drawable.ic_quest_level_two
            }

            level.equals("Gold", true) -> {
                R.drawable.ic_quest_level_three
            }

            level.equals("Platinum", true) -> {
                R.drawable.ic_quest_level_four
            }

            level.equals("Diamond", true) -> {
                R.drawable.ic_quest_level_five
            }

            else -> R.drawable.ic_quest_level_one
        }
    }

    @JvmStatic
    fun getLevel(level: String): String {
        // Returns the level as a digit string, e.g. "gold" gives "3". Unknown names give "6",
        // whereas getImage(level) falls back to Bronze's icon.
        return when {
            level.equals("Bronze", true) -> {
                "1"
            }

            level.equals("Silver", true) -> {
                "2"
            }

            level.equals("Gold", true) -> {
                "3"
            }

            level.equals("Platinum", true) -> {
                "4"
            }

            level.equals("Diamond", true) -> {
                "5"
            }

            else -> {
                "6"
            }
        }
    }

    @DrawableRes
    fun getCoinImage(image: String): Int {
        // Only the eight coinNN and lootNN names (25, 50, 75, 100) are recognized, ignoring case;
        // anything else gets no_img.
        return when {
            image.equals("coin25", true) -> {
                R.drawable.ic_coin_first
            }
            image.equals("coin50", true) -> {
                R.drawable.ic_coin_second
            }
            image.equals("coin75", true) -> {
                R.drawable.ic_coin_third
            }
            image.equals("coin100", true) -> {
                R.drawable.ic_coin_fourth
            }
            image.equals("loot25", true) -> {
                R.drawable.ic_loot_first
            }
            image.equals("loot50", true) -> {
                R.drawable.ic_loot_second
            }
            image.equals("loot75", true) -> {
                R.drawable.ic_loot_third
            }
            image.equals("loot100", true) -> {
                R.drawable.ic_loot_fourth
            }
            else -> {
                R.drawable.no_img
            }
        }
    }

    fun setTextViewHTML(text: TextView, html: String?, context: Context) {
        // A null string returns early and leaves the TextView's current text and movement method
        // untouched.
        if (html == null)
            return
        val sequence: CharSequence = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        val strBuilder = SpannableStringBuilder(sequence)
        // Collects every URLSpan the HTML parser produced, one per link, across the full text.
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable(strBuilder, span, context)
        }
        text.text = strBuilder
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick.
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun makeLinkClickable(
        strBuilder: SpannableStringBuilder,
        span: URLSpan,
        context: Context
    ) {
        // The replacement span copies the link's start, end and flags, so it covers exactly the
        // same characters.
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable = object : ClickableSpan() {
            // A tap opens the original URL with ACTION_VIEW. If no activity can handle it, or the
            // context cannot start it, the error is only logged.
            override fun onClick(view: View) {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(span.url)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Log.e("makeLinkClickable", "onClick: $e")
                    e.printStackTrace()
                }
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        // Removing the URLSpan leaves the ClickableSpan as the only span for that range.
        strBuilder.removeSpan(span)
    }

    fun splitTestUser() {
        try {
            // Each call builds a new factory and client, keyed by ShareGApplication.userName with
            // no bucketing key, and syncs in the background.
            val factory: SplitFactory = SplitFactoryBuilder.build(
                "YOUR_SPLIT_SDK_KEY",
                Key(ShareGApplication.userName, null),
                SplitClientConfig.builder()
                    .sychronizeInBackground(true)
                    .build(),
                ShareGApplication.context
            )
            val client: SplitClient = factory.client()

            // Treatments are read only once SDK_READY fires, so the lookup runs in this callback
            // rather than right after the client is built.
            client.on(SplitEvent.SDK_READY, object : SplitEventTask() {
                public override fun onPostExecution(client: SplitClient) {
                    val featureList = Lists.newArrayList(
                        "show_MB_vs_USG_with_pack"
                    )
                    // Attributes are passed as null, so the treatment depends only on the user
                    // key.
                    val result = client.getTreatmentsWithConfig(featureList, null)

                    // If the flag is missing from the result, higherPackShow keeps whatever value
                    // it already had.
                    if (result.containsKey("show_MB_vs_USG_with_pack")) {
                        val splitResult: SplitResult? = result["show_MB_vs_USG_with_pack"]
                        val treatment: String = splitResult!!.treatment()
                        Log.d("Split_Data", treatment)
                        // Only "off" sets false; "on" and any other treatment, e.g. "control", set
                        // true.
                        if (treatment == "on") {
                            ShareGApplication.higherPackShow = true
                        } else if (treatment == "off") {
                            ShareGApplication.higherPackShow = false
                        } else {
                            ShareGApplication.higherPackShow = true
                        }
                    }
                }

                public override fun onPostExecutionView(client: SplitClient) {
                    Log.i("TAG", "Do some UI work")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getWalkThroughList(): List<WalkThrough> {
        // Returns three pages whose list order is the walkthrough order.
        return listOf(
            WalkThrough(
                R.drawable.image_1,
                "Use eSIM data",
                "in 200+ countries and regions",
                "Save money on data when you travel internationally on networks including AT&T, Vodafone, and others"
            ),
            WalkThrough(
                R.drawable.image_2,
                "Keep your number",
                "for calls & text",
                "GIANT eSIMs work alongside your existing carrier to provide affordable coverage where they don’t"
            ),
            WalkThrough(
                R.drawable.image_3,
                "Earn 40% back",
                "in GIANT rewards",
                "Earn 40% back in GIANT rewards on every purchase. Welcome to the connectivity economy!"
            )
        )
    }

    /**
     * image holds a drawable resource id; the three strings are the page's title, subtitle and
     * body text.
     */
    data class WalkThrough(
        val image: Int,
        val title: String,
        val subTitle: String,
        val description: String
    )
}
