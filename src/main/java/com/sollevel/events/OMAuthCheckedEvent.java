/*
 * Account event with two flags, credentialsChecked and isLateCheck. Both fields are
 * package-private, so code in the same package can read or change them without using the getters.
 */
package com.sollevel.events;

public class OMAuthCheckedEvent extends OMAccountEvent
{ 
    boolean mCredentialsChecked; 
    boolean mIsLateCheck; 
    public OMAuthCheckedEvent(boolean credentialsChecked, boolean isLateCheck)
    {
	mCredentialsChecked = credentialsChecked;
	mIsLateCheck = isLateCheck;
    }
    public boolean isCredentialsChecked()
    {
	return mCredentialsChecked;
    }
    public boolean isLateCredentialscheck()
    {
	return mIsLateCheck;
    }
}
