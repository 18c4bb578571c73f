/*
 * Pairs Fhis login data with the general AmIOn entries kept by BaseLoginInfo, and the login data
 * is set only in the constructor.
 */
package com.sollevel.auth.fhis;

import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

public class FhisLoginInfo extends BaseLoginInfo
{
	private FhisLoginData mFhisLoginData;
	
	public FhisLoginInfo(FhisLoginData fhisLoginData, ArrayList<AmIOnEntry> generalAMIOns)
	{
		// The entry list goes to BaseLoginInfo first, and the login data is then stored without a
		// null check.
		super(generalAMIOns);
		mFhisLoginData = fhisLoginData;
	}
	
	public FhisLoginData getFhisLoginData()
	{
		return mFhisLoginData;
	}
}
