package com.sollevel.constants;

import java.util.Arrays;
import java.util.List;

/**
 * Login method of a hotspot. The order is fixed: WiFiNetwork.addThemisAuthRecord switches on the
 * ordinal (2 FHIS, 3 FHIS2, 4 and 6-8 the GIS family, 5 DS, 10-11 directory records, 12 FLT1).
 */
public enum EnumAuthenticationMethod
{
    /**
     * Append new methods at the end. Inserting or reordering shifts the ordinals that
     * addThemisAuthRecord switches on.
     */
    Unknown, Other, FHIS, FHIS2, GIS, DS, GC, CG, PRP1, FLT2, X8021, CUSTOM, FLT1;

    private static final List<EnumAuthenticationMethod> PREMIUM_AUTH_METHODS =
            Arrays.asList(GIS, GC, CG, FHIS, FHIS2, FLT1, FLT2);

    /**
     * The portal login methods, which an in-flight auth policy may replace.
     */
    public static List<EnumAuthenticationMethod> getPremiumAuthMethods()
    {
        return PREMIUM_AUTH_METHODS;
    }
}
