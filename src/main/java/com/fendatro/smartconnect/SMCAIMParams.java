/*
 * Holds an enable flag with outbound and inbound byte thresholds. All three are set once by the
 * constructor and only read afterwards, since the class has no setters.
 */
package com.fendatro.smartconnect;

/**
 * Holds three parameters: isEnabled, OutBytesThreshold and
 * InBytesThreshold.
 */
public class SMCAIMParams {
	private boolean mIsEnabled;
	private int mOutBytesThreshold;
	private int mInBytesThreshold;
	
	/**
	 * Values are stored unchecked, so zero or negative thresholds are kept as given.
	 */
	public SMCAIMParams(boolean enable, int outBytes, int inBytes) {
		mIsEnabled = enable;
		mOutBytesThreshold = outBytes;
		mInBytesThreshold = inBytes;
	}
	
	public boolean isEnabled() {
		return mIsEnabled;
	}
	
	public int getOutBytesThreshold() {
		return mOutBytesThreshold;
	}
	
	public int getInBytesThreshold() {
		return mInBytesThreshold;
	}
}
