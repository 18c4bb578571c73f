/*
 * Groups shared constants for the package: connection source labels, redirect kinds, frequency
 * unit and prefix text, tri-state result codes, association result labels, confidence ranks and
 * network type labels.
 */
package com.sollevel.demeter;

interface DemeterConstants {
    interface ConnectionSource {
        String USER = "user";
        String AUTO = "auto";
        String OS = "os";
        String PROBE = "probe";
    }

    interface RedirectType {
        int MANUAL = 0;
        int AUTOMATIC = 1;
    }

    String FREQ_UNIT = "MHz";
    String FREQ_PREFIX = "F";
    /**
     * SUCCESS, FAILED and UNKNOWN form a tri-state code of 1, 0 and -1.
     */
    int SUCCESS = 1;
    int FAILED = 0;
    int UNKNOWN = -1;

    interface AssocResult {
        String VALIDIP = "ValidIP";
        String FAILEDIP = "FailedIP";
    }

    interface ActivityConfidenceRank {
        /**
         * Ranks rise from LOW to HIGH, so they can be compared numerically.
         */
        int LOW = 0;
        int MEDIUM = 1;
        int HIGH = 2;

    }

    interface AmIOnType {
        String PERSONAL = "personal";
        String INHERITED = "inherited";
        String CAPTIVEPORTAL = "captiveportal";
        String EAP_AUTH = "8021x";
    }
}
