// Stand-in for strongSwan's Android app classes (org.strongswan.android, never published; no native code here).
package org.strongswan.android.data;

public enum VpnType {
    /** IKEv2 with EAP (user name and password). */
    IKEV2_EAP
}
