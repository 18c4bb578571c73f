// Stand-in for World Country Data (com.github.blongho:worldCountryData, not served by Maven Central): one country.
package com.blongho.country_data;

public class Country {
    private final String name;
    private final String alpha2;
    private final String alpha3;
    private final int flagResource;

    Country(String name, String alpha2, String alpha3, int flagResource) {
        this.name = name;
        this.alpha2 = alpha2;
        this.alpha3 = alpha3;
        this.flagResource = flagResource;
    }

    public String getName() {
        return name;
    }

    public int getFlagResource() {
        return flagResource;
    }

    boolean matches(String key) {
        return key.equalsIgnoreCase(alpha2) || key.equalsIgnoreCase(alpha3) || key.equalsIgnoreCase(name);
    }
}
