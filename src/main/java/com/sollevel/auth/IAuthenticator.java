package com.sollevel.auth;

import com.sollevel.accumulator.OMAccumulator;

/**
 * Lifecycle runs through initialize, login and logoff, then uninitialize, which releases
 * resources.
 */
public interface IAuthenticator {
	/**
	 * Initializes the authenticator
	 */
	public void initialize();
	
	/**
	 * Logs off from the authentication server 
	 */
	public void logoff(String reason);
	
	/**
	 * Releases the resources used by the authenticator
	 */
	public void uninitialize();
	
	/**
	 * Attempts to login to the authentication server
	 */
	public void login(BaseLoginInfo info);
	
	/**
	 * Used to notify the authenticator of the connection manager state change
	 * @param msg the notification
	 */
	public void notifyConnectionManager(AuthNotification msg);
	
	/**
	 * Sets the access to the secure login page
	 * @param allowed true to allow the secure login page, false otherwise
	 */
	public void setAllowedInSecureLogin(boolean allowed);
	
	/**
	 * Sets the user credentials
	 * @param username the username
	 * @param password the password
	 * @param useRealm set true to use realm
	 */
	public void setUserCreds(String username, String password, boolean useRealm);
	
	/**
	 * Sets the authentication retry enabled/disabled
	 * @param enabled set true to enable auto retry, false to disable retry
	 */
	public void setAuthRetryEnabled(boolean enabled);
	
	/**
	 * Sets the authentication timeout
	 * @param timeout authentication timeout in seconds
	 */
	public void setAuthTimeout(int timeout);
	
	/**
	 * Sets the session ID
	 * @param sessionID the session ID
	 */
	public void setSessionId(String sessionID);
	
	/**
	 * Sets the TLS protocols
	 * @param tlsVersions the TLS protocols versions list
	 */
	public void setTLSProtocols(String[] tlsVersions);
	
	/**
	 * Interrupts the current attempt to authenticate
	 * @return true if the operation is aborted, false otherwise
	 */
	public boolean abort();
	
	/**
	 * Sets the event accumulator
	 * @param accumulator the event accumulator
	 */
	void setAccumulator(OMAccumulator accumulator);

	/**
	 * Sets the connection flow accumulator.
	 * @param accumulator the event accumulator
	 */
	void setConnectionFlowAccumulator(OMAccumulator accumulator);
}
