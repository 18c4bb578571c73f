/*
 * Carries Themis probe objects as a payload, copied into its own LinkedHashSet so the iteration
 * order of the input is kept.
 */
package com.sollevel.conn.payload;

import com.sollevel.statemachine.OMPayload;
import com.sollevel.themis.probe.ThemisProbeObject;

import java.util.LinkedHashSet;

/**
 * Themis probe payload class
 *
 */
public class ThemisProbePayload extends OMPayload {

	private LinkedHashSet<ThemisProbeObject> mProbeObjects = new LinkedHashSet<ThemisProbeObject>();
	public ThemisProbePayload(LinkedHashSet<ThemisProbeObject> probeObjects) { 
		// Copying means later changes to the caller's set do not reach this payload, and a null
		// argument throws NullPointerException.
		mProbeObjects.addAll(probeObjects);
	}

	public LinkedHashSet<ThemisProbeObject> getProbeObjects() {
		return mProbeObjects;
	}
	
}
