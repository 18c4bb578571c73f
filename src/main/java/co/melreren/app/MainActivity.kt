package co.melreren.app

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.ui.ShareG
import co.quadano.sdk.ui.fragments.Activate4GLTEeSIMFragment
import io.branch.referral.Branch
import org.json.JSONObject

/**
 * The launcher: it shows the SDK's host fragment, which runs every screen of the app, and starts
 * the Branch session that hands in the parameters of the link the app was opened from.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Branch singleton has to exist before onStart opens a session on it.
        Branch.getAutoInstance(applicationContext)
        // The container is built in code, and its id is where the host fragment is placed.
        setContentView(FrameLayout(this).apply { id = R.id.main_container })
        // After a configuration change the fragment manager restores the host fragment itself.
        // Adding it again would stack a second host over the first.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, ShareG.getInstance(0)).commit()
        // The activity owns the callback, so it acts only while the activity is started and is
        // dropped when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backToPreviousScreen)
    }

    override fun onStart() {
        super.onStart()
        // A session starts on every onStart with the launching intent's URI. That URI is null for
        // a plain launch from the launcher.
        Branch.sessionBuilder(this).withCallback(branchListener).withData(intent?.data).init()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes before reInit, so that the session and any later read of intent see the
        // new link and not the one the activity was first started with.
        setIntent(intent)
        Branch.sessionBuilder(this).withCallback(branchListener).reInit()
    }

    /**
     * Back (the system's and the screens' arrows, which call onBackPressed) returns to the screen
     * before on ShareG's own stack. The Shop's "lte" entries stay under the home and under the screens
     * that replace it, so on "lte" the app closes, except on the activation screen put there over
     * the payment; it closes too once nothing is left.
     */
    private val backToPreviousScreen = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // The screens' stack lives in the host fragment's child manager, not in the
            // activity's. If the manifest names another Application, the cast throws; if the host
            // has not set the manager yet, reading it throws.
            val screens = (application as ShareGApplication).childFragmentManager
            val count = screens.backStackEntryCount
            // For example, top entry "lte" under the Shop leads to finish(). Top entry "lte" with
            // the activation screen showing leads to a pop. Any other top entry also leads to a
            // pop.
            val last = count > 0 && screens.getBackStackEntryAt(count - 1).name == "lte" &&
                screens.findFragmentById(R.id.shareg_main_container) !is Activate4GLTEeSIMFragment
            // With an empty stack there is nothing to go back to, so the activity closes.
            if (count > 0 && !last) screens.popBackStack() else finish()
        }
    }

    /**
     * Keeps the link's parameters under the names the screens read: the referral code (redeemed on
     * the home) and a resale offer (the Shop opens its Used tab; a session without one clears it),
     * then tells the home a link loaded.
     */
    private val branchListener = Branch.BranchReferralInitListener { params: JSONObject?, error ->
        if (error != null || params == null) return@BranchReferralInitListener
        // One editor is applied once, so the code, the flag and the offer id land together.
        val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        // The referral code is written only when the link carries one, so a link without a code
        // keeps the earlier one.
        if (params.has("referral_code")) editor.putString("branch_referral_code", params.getString("referral_code"))
        // optBoolean gives false when the key is absent. A session without an offer therefore
        // resets the flag.
        editor.putBoolean("isResaleOffer", params.optBoolean("isResaleOffer"))
        // A missing id stores null, and putString with null removes the key, so no stale offer id
        // is left behind.
        editor.putString("resaleOfferId", params.optString("resaleOfferId", null))
        editor.apply()
        // apply() updates the in-memory preferences at once. The home therefore reads the new
        // values here, before they reach the disk. Nothing is told when no home listener is set.
        ShareGApplication.branchLinkListener?.onLoaded()
    }
}
