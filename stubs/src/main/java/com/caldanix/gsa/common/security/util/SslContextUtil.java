// Stand-in for the maker's security library (com.caldanix.gsa.common.security.util): sets the JVM's default TLS context.
package com.caldanix.gsa.common.security.util;

import com.caldanix.gsa.common.security.keystore.KeystoreData;
import com.caldanix.gsa.common.security.keystore.KeystoreManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class SslContextUtil {
    private SslContextUtil() {
    }

    /**
     * With useKeystores, the client store supplies the key and the trusted store the trust anchors;
     * otherwise the JDK's own key and trust material is used. Certificates are always verified.
     */
    public static void setDefaultContext(final boolean useKeystores) {
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            if (useKeystores) {
                final KeystoreManager ksm = new KeystoreManager();
                final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(load(ksm.getClientKeystoreData()), ksm.getClientKeystoreData().getPassword());
                final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(load(ksm.getTrustedKeystoreData()));
                context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            } else {
                context.init(null, null, null);
            }
            SSLContext.setDefault(context);
        } catch (final Exception e) {
            throw new IllegalStateException("Cannot set the default TLS context: " + e.getMessage(), e);
        }
    }

    private static KeyStore load(final KeystoreData data) throws Exception {
        final KeyStore ks = KeyStore.getInstance(data.getType());
        if (data.getFile().isFile()) {
            try (InputStream in = new FileInputStream(data.getFile())) {
                ks.load(in, data.getPassword());
            }
        } else {
            ks.load(null, null);
        }
        return ks;
    }
}
