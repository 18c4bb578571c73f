/*
 * Carries a captcha state and an optional captcha URL as an AuthNotification whose response code
 * is always zero.
 */
package com.sollevel.auth;

public class CaptchaNotification extends AuthNotification{

	public enum CaptchaState { DisplayCaptcha, CloseCaptcha, CloseCaptchaLoginFail, CaptchaSuccess, GatewayReject, Timeout}
	private CaptchaState mCaptchaState;
	private String mCaptchaUrl;

	public static final int MSG_DISPLAY_CAPTCHA = 11;
	public static final int MSG_CLOSE_CAPTCHA_PAGE = 12;
	public static final int MSG_CAPTCHA_SUCCESS = 13;
	public static final int MSG_GATEWAY_REJECT = 14;

	public CaptchaNotification(CaptchaState s) {
		super(0);
		mCaptchaState = s;
	}

	/**
	 * The URL stays null unless it is set here, so callers of getCaptchaUrl must handle null.
	 */
	public void setCaptchaUrl(String captchaUrl) {
		this.mCaptchaUrl = captchaUrl;
	}
	
	public String getCaptchaUrl() {
		return mCaptchaUrl;
	}
	public CaptchaState getCaptchaState() {
		return mCaptchaState;
	}
}
