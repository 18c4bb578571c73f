// Stand-in for strongSwan's Android app classes (org.strongswan.android, never published): the app's own store of
// CA certificates, one DER file per certificate under files/certificates, alias "local:" + SHA-1 of the certificate.
// It holds certificates only, no keys.
package org.strongswan.android.security;

import android.content.Context;

import org.strongswan.android.logic.StrongSwanApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class LocalCertificateKeyStoreSpi extends KeyStoreSpi {
    private static final String PREFIX = "local:";

    private static File dir() {
        Context context = StrongSwanApplication.getContext();
        return context == null ? null : new File(context.getFilesDir(), "certificates");
    }

    private static File file(String alias) {
        File dir = dir();
        return dir == null || alias == null || !alias.startsWith(PREFIX) ? null : new File(dir, alias.substring(PREFIX.length()));
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        File f = file(alias);
        if (f == null || !f.isFile()) return null;
        try (InputStream in = new FileInputStream(f)) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        try {
            byte[] der = cert.getEncoded();
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(der)) hex.append(String.format("%02x", b));
            File f = file(PREFIX + hex);
            if (f == null) throw new KeyStoreException("No application context");
            f.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(f)) {
                out.write(der);
            }
        } catch (KeyStoreException e) {
            throw e;
        } catch (Exception e) {
            throw new KeyStoreException(e);
        }
    }

    @Override
    public void engineDeleteEntry(String alias) {
        File f = file(alias);
        if (f != null) f.delete();
    }

    @Override
    public Enumeration<String> engineAliases() {
        List<String> aliases = new ArrayList<>();
        File dir = dir();
        String[] names = dir == null ? null : dir.list();
        if (names != null) for (String n : names) aliases.add(PREFIX + n);
        return Collections.enumeration(aliases);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        File f = file(alias);
        return f != null && f.isFile();
    }

    @Override
    public int engineSize() {
        return Collections.list(engineAliases()).size();
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return engineContainsAlias(alias);
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (String alias : Collections.list(engineAliases())) {
            if (cert.equals(engineGetCertificate(alias))) return alias;
        }
        return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        File f = file(alias);
        return f != null && f.isFile() ? new Date(f.lastModified()) : null;
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return false;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Only certificates are stored here");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Only certificates are stored here");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }
}
