package com.sollevel.auth;

import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

public class BaseLoginInfo {
	/**
	 * Both fields stay null when the no-argument constructor is used.
	 */
	private HttpResponse mResponse;
	private ArrayList<AmIOnEntry> mAmIOnList;

	/**
	 * Constructor for BaseLoginInfo
	 */
	public BaseLoginInfo() {}

	/**
	 * Constructor for BaseLoginInfo
	 * 
	 * @param amIOnList
	 *            the list of amIOnEntries
	 */
	public BaseLoginInfo(ArrayList<AmIOnEntry> amIOnList) {
		// The list is stored as given, not copied.
		this.mAmIOnList = amIOnList;
	}

	/**
	 * Constructor for BaseLoginInfo
	 * 
	 * @param response
	 *            the response from the authenticator
	 * @param amIOnList
	 *            the list of amIOnEntries
	 */
	public BaseLoginInfo(HttpResponse response, ArrayList<AmIOnEntry> amIOnList) {
		this.mResponse = response;
		this.mAmIOnList = amIOnList;
	}


	/**
	 * Returns the response from the authenticator
	 * 
	 * @return the response from the authenticator
	 */
	public HttpResponse getResponse() {
		return mResponse;
	}

	/**
	 * Returns the list of amIOnEntries
	 * 
	 * @return the list of amIOnEntries
	 */
	public ArrayList<AmIOnEntry> getAmIOnList() {
		return mAmIOnList;
	}
}
