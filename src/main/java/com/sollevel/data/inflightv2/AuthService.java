/*
 * Holds one authentication method's settings parsed from policy: API endpoints keyed by
 * EnumServiceCategory and portals keyed by referral id. Both maps are LinkedHashMaps, so iteration
 * follows insertion order, which is the order the policy XML lists them. AuthServicePolicy fills
 * the package-private maps directly and hands out a clone.
 */
package com.sollevel.data.inflightv2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthService {

    public final String authMethod;
    HashMap<EnumServiceCategory, Api> services = new LinkedHashMap<>();
    HashMap<String, Portal> portals = new LinkedHashMap<>();

    public AuthService(String authMethod) {
        this.authMethod = authMethod;
    }

    /**
     * Each Api is copied through Api.clone. Portal entries are put into the copy as the same
     * objects, so the copy and the original share them.
     */
    public AuthService clone() {
        AuthService copy = new AuthService(this.authMethod);
        for (Map.Entry<EnumServiceCategory, Api> entry : services.entrySet()) {
            copy.services.put(entry.getKey(), entry.getValue().clone());
        }
        for (Map.Entry<String, Portal> entry : portals.entrySet()) {
            copy.portals.put(entry.getKey(), entry.getValue());
        }
        return copy;
    }

    public Api getApi(EnumServiceCategory category) {
        return services.get(category);
    }

    public Portal getPortal(String refId) {
        return portals.get(refId);
    }

    public static class Api {
        public String url;
        public String userAgent;
        public int retryInterval;

        /**
         * Prints url, userAgent and retryInterval.
         */
        @Override
        public String toString() {
            return "Api{" +
                    "url=\"" + url + '\"' +
                    ", userAgent=\"" + userAgent + '\"' +
                    ", retryInterval=" + retryInterval +
                    '}';
        }

        public Api clone() {
            Api copy = new Api();
            copy.url = this.url;
            copy.userAgent = this.userAgent;
            copy.retryInterval = this.retryInterval;
            return copy;
        }
    }

    public static class Portal {
        public String airlineCode;
        public String userVisible;
        public String url;         
        public String userAgent;   

        /**
         * Only airlineCode and userVisible are printed; url and userAgent are left out of this
         * text.
         */
        @Override
        public String toString() {
            return "Portal{" +
                    "airlineCode=\"" + airlineCode + '\"' +
                    ", userVisible=\"" + userVisible + '\"' +
                    '}';
        }
        public Portal clone() {
            Portal copy = new Portal();
            copy.airlineCode = this.airlineCode;
            copy.userVisible = this.userVisible;
            copy.url = this.url;
            copy.userAgent = this.userAgent;
            return copy;
        }
    }
}
