// Stand-in for World Country Data (com.github.blongho:worldCountryData, not served by Maven Central): looks countries
// up by ISO alpha-2 code, alpha-3 code or English name, from the ISO list the JDK carries. The flag art is not
// shipped here: every country shows the one placeholder drawable flag_placeholder. Unknown keys give "World".
package com.blongho.country_data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

public final class World {
    private static List<Country> countries;

    private World() {
    }

    private static int flag() {
        return co.melreren.app.R.drawable.flag_placeholder;
    }

    private static synchronized List<Country> all() {
        if (countries == null) {
            countries = new ArrayList<>();
            for (String code : Locale.getISOCountries()) {
                Locale locale = new Locale("", code);
                String alpha3;
                try {
                    alpha3 = locale.getISO3Country();
                } catch (MissingResourceException e) {
                    alpha3 = "";
                }
                countries.add(new Country(locale.getDisplayCountry(Locale.ENGLISH), code, alpha3, flag()));
            }
        }
        return countries;
    }

    public static Country getCountryFrom(String key) {
        if (key != null) {
            String k = key.trim();
            for (Country c : all()) {
                if (c.matches(k)) return c;
            }
        }
        return new Country("World", "", "", flag());
    }

    public static int getFlagOf(String key) {
        return getCountryFrom(key).getFlagResource();
    }
}
