/*
 * Carries the home country and a map from region name to whether that region is selected, both
 * held as passed.
 */
package com.sollevel.events;

import java.util.Map;

public class OMTravelPreferenceHomeCountryRegionsSelectedEvent extends OMTravelPreferenceEvent {

    private String mHomeCountry;
    /**
     * The map is stored by reference, so later changes to the caller's map show through the
     * getter.
     */
    private Map<String, Boolean> mRegionsSelectedMap;

    public OMTravelPreferenceHomeCountryRegionsSelectedEvent(
            String homeCountry, Map<String, Boolean> regionsSelectedMap) {
        mHomeCountry = homeCountry;
        mRegionsSelectedMap = regionsSelectedMap;
    }

    public String getHomeCountry() {
        return mHomeCountry;
    }

    public Map<String, Boolean> getRegionsSelectedMap() {
        return mRegionsSelectedMap;
    }

}
