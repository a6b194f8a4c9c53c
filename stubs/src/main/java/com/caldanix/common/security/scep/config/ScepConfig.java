// Stand-in for the maker's common library (com.caldanix.common.security.scep.config): where the SCEP server is and which key stores to use.
package com.caldanix.common.security.scep.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Properties;

/**
 * The configuration file, when present, is a Java properties file (XML or plain) with the keys
 * "url" (the SCEP server, e.g. http://127.0.0.1:8080/scep) and "timeoutMillis".
 */
public final class ScepConfig {
    private final String configFileName;
    private String url;
    private int timeoutMillis = 5000;
    private KeyStore keyStore;
    private String keyStorePassword;
    private KeyStore trustKeyStore;
    private String trustKeyStorePassword;
    private String commonName;
    private String distinguishedName;
    private int keySize = 2048;

    public ScepConfig(final String configFileName) {
        this.configFileName = configFileName;
        final File file = configFileName == null ? null : new File(configFileName);
        if (file != null && file.isFile()) {
            final Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                if (file.getName().endsWith(".xml")) {
                    p.loadFromXML(in);
                } else {
                    p.load(in);
                }
                url = p.getProperty("url");
                timeoutMillis = Integer.parseInt(p.getProperty("timeoutMillis", "5000"));
            } catch (final IOException | NumberFormatException e) {
                url = null;
            }
        }
    }

    public String getConfigFileName() {
        return configFileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(final int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(final KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public void setKeyStorePassword(final String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    public KeyStore getTrustKeyStore() {
        return trustKeyStore;
    }

    public void setTrustKeyStore(final KeyStore trustKeyStore) {
        this.trustKeyStore = trustKeyStore;
    }

    public String getTrustKeyStorePassword() {
        return trustKeyStorePassword;
    }

    public void setTrustKeyStorePassword(final String trustKeyStorePassword) {
        this.trustKeyStorePassword = trustKeyStorePassword;
    }

    /** Who enrols: the alias and subject of the new key, and its size in bits. */
    public void setRequester(final String commonName, final String distinguishedName, final int keySize) {
        this.commonName = commonName;
        this.distinguishedName = distinguishedName;
        this.keySize = keySize;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public int getKeySize() {
        return keySize;
    }

    @Override
    public String toString() {
        return "ScepConfig( url=" + url + ", file=" + configFileName + " )";
    }
}
