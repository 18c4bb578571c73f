package com.sollevel.cmpolicy;

/**
 * Marker interface for the CM policy managers.
 */
public interface CMPolicyInterface {
}
