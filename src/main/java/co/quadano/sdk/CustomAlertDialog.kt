/*
 * Shows the text from the "msg" intent extra in an activity laid out as an alert, with no title
 * bar. Tapping the close button or the outer layout finishes the activity. An empty click listener
 * on the inner alert layout keeps taps there from closing it.
 */
package co.quadano.sdk

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

 class CustomAlertDialog : Activity() {
     private var btnClose: Button? = null
     private var txtMsg: TextView? = null
     private var lytMain: RelativeLayout? = null
     private var lytAlert: LinearLayout? = null
     public override fun onCreate(savedInstanceState: Bundle?) {
         // Window features must be requested before any content is set, so this comes before
         // setContentView.
         requestWindowFeature(Window.FEATURE_NO_TITLE)
         super.onCreate(savedInstanceState)
         setContentView(R.layout.activity_custom_alert_dialog)
         btnClose = findViewById<View?>(R.id.btnClose) as Button?
         txtMsg = findViewById<View?>(R.id.txtMessage) as TextView?
         lytMain = findViewById(R.id.activity_custom_alert_dialog) as RelativeLayout?
         lytAlert = findViewById(R.id.lytAlert) as LinearLayout?

         if (getIntent() != null && intent.hasExtra("msg")) {
             txtMsg?.setText(intent.getStringExtra("msg"))
         }

         btnClose?.setOnClickListener() {
             finish()
         }

         lytMain?.setOnClickListener() {
             finish()
         }

         lytAlert?.setOnClickListener() {
             // consume taps inside the alert so they don't reach lytMain and close it
         }
     }
 }
