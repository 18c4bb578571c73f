/*
 * Lists the service categories an inflight policy API entry can carry and offers a
 * case-insensitive lookup by name, which the policy parser uses.
 */
package com.sollevel.data.inflightv2;

public enum EnumServiceCategory {
    ActivateDevice,
    ActivationState,
    AirlinePortal,
    ArchCheckURL,
    CaptchaURL,
    FlightInformation,
    PortalStatus,
    ServiceStatus,
    RoamingPortal,
    ValidateCaptchaURL,
    FalsePositiveStatus;
    
    private static EnumServiceCategory[] values;
    
    /**
     * Caches the values() array on first use so later lookups reuse it. Returns the first constant
     * whose name equals enumName ignoring case, for example "portalstatus" gives PortalStatus, and
     * returns null when nothing matches.
     */
    public static EnumServiceCategory searchEnum(String enumName) {
    	if (values == null)
    		values = EnumServiceCategory.values();
        
    	for (EnumServiceCategory enumItem : values) {
    		if (enumItem.name().compareToIgnoreCase(enumName) == 0)
                return enumItem;
        }
        return null;
    }
}
