/*
 * Application subclass for the StrongSwan VPN client whose static initializer registers the local
 * certificate keystore security provider when the class loads.
 */
package co.quadano.sdk.vpn;

import java.security.Security;

import org.strongswan.android.logic.StrongSwanApplication;
import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

public class ShareGVpnApplication extends StrongSwanApplication {
    static {
        Security.addProvider(new LocalCertificateKeyStoreProvider());
    }
}
