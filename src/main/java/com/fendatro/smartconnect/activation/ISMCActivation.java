/*
 * Contract that each activation kind implements, reporting its progress through the Handler it is
 * given.
 */
package com.fendatro.smartconnect.activation;

import android.os.Handler;

public interface ISMCActivation {
	public boolean activate(Handler handler);
}
