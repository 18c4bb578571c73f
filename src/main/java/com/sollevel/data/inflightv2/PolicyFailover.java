/*
 * Holds one failover entry, an auth method and a refID; the package-private constructor limits
 * creation to this package, and clone() copies both fields into a new instance.
 */
package com.sollevel.data.inflightv2;

public class PolicyFailover {
	public String authMethod;
	public String refID;
	
	PolicyFailover(String authMethod, String refID) {
		this.authMethod = authMethod;
		this.refID = refID;
	}
	
	@Override
	public PolicyFailover clone() {
		return new PolicyFailover(authMethod, refID);
	}

	@Override
	public String toString() {
		return "PolicyFailover{" +
			   "authMethod=\"" + authMethod + "\", " +
			   "refID=\"" + refID + "\"" +
			   "}";
	}
}
