// Stand-in for strongSwan's Android app classes (org.strongswan.android, never published): the security provider of
// the app's own certificate store, key store type "LocalCertificateStore".
package org.strongswan.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {
    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "KeyStore for local strongSwan certificates");
        put("KeyStore.LocalCertificateStore", LocalCertificateKeyStoreSpi.class.getName());
    }
}
