/*
 * Routes a referral row action, given as a flag and a text, to MyReferralsFragment: a true flag
 * opens the info page, blank text copies the branch link, and any other text is shared.
 */
package co.quadano.sdk.ui.fragments

import co.quadano.sdk.ShareGApplication

internal class ReferralActionHandler constructor(private val fragment: MyReferralsFragment) : (Boolean, String) -> Unit {
    override fun invoke(openWebView: Boolean, text: String) {
        // The flag is checked first, so (true, "") opens the web view with an empty title.
        when {
            openWebView -> {
                fragment.openWebView(text, ShareGApplication.referralInfoLink)
            }
            text.isBlank() -> {
                fragment.copyReferral(ShareGApplication.branchLink ?: "")
            }
            else -> {
                fragment.shareReferral(text)
            }
        }
    }
}
