/*
 * Counts down the resend-code label held by the otp object, once per second. Each tick shows the
 * remaining seconds in grey and makes the label unclickable. On finish it restores the resend text
 * in the tab colour and makes the label clickable again.
 */
package co.quadano.sdk.ui.fragments

import android.os.CountDownTimer
import android.widget.TextView

import co.quadano.sdk.R

class ForgotPassOtpTimer(millisInFuture: Long, private val otp: Registration.Singleton.forgotPassOtp) : CountDownTimer(millisInFuture, 1000){
    override fun onTick(millisUntilFinished: Long) {
        if (otp.countDown != null) {
            // Integer division drops the remainder and "%02d" pads to two digits, so 4999 ms left
            // shows "04".
            val seconds = (millisUntilFinished / 1000)
            otp.countDown?.text = "Resend code in: " +  String.format("%02d", seconds)
            otp.countDown?.setTextColor(otp.resources.getColor(R.color.light_grey_white, null))
            otp.countDown?.isClickable = false
        }
    }

    override fun onFinish() {
        if (otp.countDown != null) {
            otp.countDown?.text = "${otp.resources.getString(R.string.resend_code)}"
            otp.countDown?.setTextColor(otp.resources.getColor(R.color.tab_select, null))
            otp.countDown?.isClickable = true
        }
    }

}
