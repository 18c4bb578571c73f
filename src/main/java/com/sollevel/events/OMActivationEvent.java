/*
 * Profile-change event holding an ActivationMode and two flags, result and isBundled. All three
 * fields are final and set once in the constructor, and isBundle returns the isBundled argument.
 */
package com.sollevel.events;

import com.sollevel.constants.ActivationMode;

public class OMActivationEvent extends OMProfileChangeEvent
{
    private final ActivationMode mType;
    private final boolean mResult;
    private final boolean mIsBundled;
    
    public OMActivationEvent(ActivationMode type, boolean result, boolean isBundled)
    {
        mType = type;
        mResult = result;
        mIsBundled = isBundled;
    }
    
    public ActivationMode getType()
    {
        return mType;
    }
    
    public boolean getResult()
    {
        return mResult;
    }
    
    public boolean isBundle()
    {
        return mIsBundled;
    }
}
