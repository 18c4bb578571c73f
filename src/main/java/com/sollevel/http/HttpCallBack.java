package com.sollevel.http;

/**
 * CallBack interface to notify that response is present
 * 
 */
public interface HttpCallBack {
	/**
	 * Called with the request once its response is available to the caller.
	 */
	public void httpInterfaceCallback(UserRequest userRequest);
}
