package com.sollevel.uicallbacks;

/**
 * An interface to be used by Core for all callbacks to UI
 */

public interface IBaseCallback {

}
