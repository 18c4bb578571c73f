/*
 * Clickable span that opens its URLSpan's address with an ACTION_VIEW intent started from the
 * given fragment.
 */
package co.quadano.sdk.ui.fragments

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

class PrePaidPurchaseLinkSpan(private val span: URLSpan, private val fragment: PrePaidPurchaseFragment) :
    ClickableSpan() {
    override fun onClick(view: View) {
        // No package is set, so the system picks the app that handles the address.
        val defaultBrowserIntent = Intent()
        defaultBrowserIntent.action = Intent.ACTION_VIEW
        defaultBrowserIntent.data = Uri.parse(span.url)
        fragment.startActivity(defaultBrowserIntent)
    }
}
