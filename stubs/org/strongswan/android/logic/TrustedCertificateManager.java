// Stand-in for strongSwan's Android app classes (org.strongswan.android, never published): the CA certificates the
// VPN trusts. LOCAL ones are those the app imported into its own store ("LocalCertificateStore" keystore of
// LocalCertificateKeyStoreProvider); SYSTEM ones come from Android's "AndroidCAStore".
package org.strongswan.android.logic;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class TrustedCertificateManager {
    public enum TrustedCertificateSource {
        /**
         * strongSwan also has a USER source for user-installed CAs from AndroidCAStore; here those
         * fall under SYSTEM with the rest.
         */
        SYSTEM("AndroidCAStore"), LOCAL("LocalCertificateStore");

        private final String keyStoreType;

        TrustedCertificateSource(String keyStoreType) {
            this.keyStoreType = keyStoreType;
        }
    }

    private static final TrustedCertificateManager INSTANCE = new TrustedCertificateManager();
    private final Map<TrustedCertificateSource, Map<String, X509Certificate>> certificates = new EnumMap<>(TrustedCertificateSource.class);
    private boolean loaded;

    public static TrustedCertificateManager getInstance() {
        return INSTANCE;
    }

    /** Loads the certificates once; after reset() the next load reads them again. */
    public synchronized TrustedCertificateManager load() {
        if (!loaded) {
            for (TrustedCertificateSource source : TrustedCertificateSource.values()) {
                Map<String, X509Certificate> map = new HashMap<>();
                try {
                    KeyStore store = KeyStore.getInstance(source.keyStoreType);
                    store.load(null, null);
                    for (String alias : Collections.list(store.aliases())) {
                        Certificate c = store.getCertificate(alias);
                        if (c instanceof X509Certificate) map.put(alias, (X509Certificate) c);
                    }
                } catch (Exception e) {
                    // This key store is not available here: it holds no certificates.
                }
                certificates.put(source, map);
            }
            loaded = true;
        }
        return this;
    }

    public synchronized void reset() {
        loaded = false;
        certificates.clear();
    }

    public synchronized Map<String, X509Certificate> getCACertificates(TrustedCertificateSource source) {
        Map<String, X509Certificate> map = certificates.get(source);
        return map == null ? new HashMap<>() : new HashMap<>(map);
    }
}
