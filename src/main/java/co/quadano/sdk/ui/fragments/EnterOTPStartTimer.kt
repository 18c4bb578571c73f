/*
 * Counts down in one-second ticks for the OTP screen. While it runs, the resend label shows the
 * remaining whole seconds and cannot be clicked; when it finishes, the label shows the resend text
 * and can be clicked again.
 */
package co.quadano.sdk.ui.fragments

import android.os.CountDownTimer

import co.quadano.sdk.R

class EnterOTPStartTimer(millisInFuture: Long, private val otp: MainOTPVerification.Singleton.enterOTP) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // Integer division drops the remainder, so 4999 ms shows as "04" and 65000 ms shows as
        // "65" with the two-digit padding.
        val seconds = millisUntilFinished / 1000
        // Updates are skipped once the screen has no activity, so a timer still running after
        // detach changes no views.
        if (otp.activity != null) {
            otp.countDown?.text = "Resend code in: ${String.format("%02d", seconds)}"
            otp.countDown?.isClickable = false
            otp.countDown?.setTextColor(otp.resources.getColor(R.color.light_grey_white, null))
        }
    }

    override fun onFinish() {
        if (otp.activity != null) {
            otp.countDown?.text = otp.resources.getString(R.string.resend_code)
            otp.countDown?.isClickable = true
            otp.countDown?.setTextColor(otp.resources.getColor(R.color.tab_select, null))
        }
    }
}
