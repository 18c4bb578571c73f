// Stand-in for strongSwan's Android app classes (org.strongswan.android, never published): a stored VPN profile.
package org.strongswan.android.data;

public class VpnProfile {
    long id = -1;
    String name;
    String gateway;
    VpnType vpnType;
    String username;
    String password;
    String certificateAlias;

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getGateway() {
        return gateway;
    }

    public void setVpnType(VpnType vpnType) {
        this.vpnType = vpnType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The CA certificate chosen for the gateway, or null when none was chosen. */
    public String getCertificateAlias() {
        return certificateAlias;
    }
}
