package com.cytaren.demeter;

import com.cytaren.proguard.NonObfuscateable;

/**
 * Out-parameter of PerceptronJniHelper.isPerceptronTrained: whether the perceptron is trained.
 */
public class PerceptronResponse implements NonObfuscateable
{
    /**
     * Written by native code, which finds this field by name. Renaming it breaks that lookup.
     */
    public boolean isPerceptronTrained;
}
