package com.sollevel.themis.consts;

/**
 * Whether Themis' answers may be used ("act": accept) or must be ignored.
 */
public enum EnumKronosState
{
    /**
     * valueOf and name() use these exact lower-case spellings.
     */
    use,
    doNotUse
}
