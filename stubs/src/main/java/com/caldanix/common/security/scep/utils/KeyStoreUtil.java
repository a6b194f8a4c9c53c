// Stand-in for the maker's common library (com.caldanix.common.security.scep.utils): key store loading on the JDK's KeyStore.
package com.caldanix.common.security.scep.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public final class KeyStoreUtil {
    private KeyStoreUtil() {
    }

    public static KeyStore loadKeyStore(final String fileName, final String password, final String type)
            throws KeyStoreUtilException {
        try (InputStream in = new FileInputStream(fileName)) {
            final KeyStore ks = KeyStore.getInstance(type == null || type.isEmpty() ? KeyStore.getDefaultType() : type);
            ks.load(in, password == null ? null : password.toCharArray());
            return ks;
        } catch (final Exception e) {
            throw new KeyStoreUtilException("Cannot load key store " + fileName + ": " + e.getMessage(), e);
        }
    }

    /** The X.509 certificate under the alias, or null. */
    public static X509Certificate getCertificate(final KeyStore keyStore, final String alias) throws KeyStoreException {
        final Certificate c = keyStore.getCertificate(alias);
        return c instanceof X509Certificate ? (X509Certificate) c : null;
    }

    public static boolean isKeyEntry(final KeyStore keyStore, final String alias) throws KeyStoreException {
        return keyStore.isKeyEntry(alias);
    }

    public static class KeyStoreUtilException extends Exception {
        private static final long serialVersionUID = 1L;

        public KeyStoreUtilException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
