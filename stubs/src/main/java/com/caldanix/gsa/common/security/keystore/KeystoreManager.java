// Stand-in for the maker's security library (com.caldanix.gsa.common.security.keystore): the client and trusted key stores, on the JDK's KeyStore and Bouncy Castle.
package com.caldanix.gsa.common.security.keystore;

import com.caldanix.common.security.CertificateStatus;
import com.caldanix.common.security.scep.commands.CommandResult;
import com.caldanix.common.security.scep.commands.GetCACertChain;
import com.caldanix.common.security.scep.commands.PkcsReq;
import com.caldanix.common.security.scep.config.ScepConfig;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import uber.prime.logger.LoggerFacade;
import uber.prime.utils.UberEnvironment;

/**
 * Where the stores are comes from system properties: cvt.keystore / cvt.keystore.password /
 * cvt.keystore.type for the client store, cvt.truststore / cvt.truststore.password /
 * cvt.truststore.type for the trusted one (defaults: cvt-client.p12 and
 * cvt-trusted.p12 in the config folder, PKCS12, empty password). A missing store file is created empty on the
 * first write.
 */
public final class KeystoreManager {
    private static final String SIGNATURE = "SHA256withRSA";
    private static final long VALIDITY_MILLIS = 365L * 24 * 60 * 60 * 1000;

    private final KeystoreData client;
    private final KeystoreData trusted;

    public KeystoreManager() {
        this(store("cvt.keystore", "cvt-client.p12"), store("cvt.truststore", "cvt-trusted.p12"));
    }

    public KeystoreManager(final KeystoreData client, final KeystoreData trusted) {
        this.client = client;
        this.trusted = trusted;
    }

    private static KeystoreData store(final String property, final String fileName) {
        final String path = System.getProperty(property);
        final File file = path != null ? new File(path) : new File(UberEnvironment.getConfigDirectory(), fileName);
        return new KeystoreData(file, System.getProperty(property + ".password", ""),
                System.getProperty(property + ".type", "PKCS12"));
    }

    public KeystoreData getClientKeystoreData() {
        return client;
    }

    public KeystoreData getTrustedKeystoreData() {
        return trusted;
    }

    public static String getKeystoreDefaultAlias() {
        return System.getProperty("cvt.keystore.alias");
    }

    public void setKeystoreDefaultAlias(final String alias) {
        if (alias != null) {
            System.setProperty("cvt.keystore.alias", alias);
        }
    }

    KeyStore load(final KeystoreData data) throws KeystoreManagerException {
        try {
            final KeyStore ks = KeyStore.getInstance(data.getType());
            if (data.getFile().isFile()) {
                try (InputStream in = new FileInputStream(data.getFile())) {
                    ks.load(in, data.getPassword());
                }
            } else {
                ks.load(null, null);
            }
            return ks;
        } catch (final Exception e) {
            throw new KeystoreManagerException("Cannot load " + data + ": " + e.getMessage(), e);
        }
    }

    void save(final KeystoreData data, final KeyStore ks) throws KeystoreManagerException {
        try {
            if (data.getFile().getParentFile() != null) {
                data.getFile().getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(data.getFile())) {
                ks.store(out, data.getPassword());
            }
        } catch (final Exception e) {
            throw new KeystoreManagerException("Cannot save " + data + ": " + e.getMessage(), e);
        }
    }

    public void deleteCert(final KeystoreData data, final String alias, final String type) throws KeystoreManagerException {
        final KeystoreData target = new KeystoreData(data.getFile(), data.getPassword() == null ? null
                : new String(data.getPassword()), type == null || type.isEmpty() ? data.getType() : type);
        final KeyStore ks = load(target);
        try {
            if (!ks.containsAlias(alias)) {
                throw new KeystoreManagerException("No entry " + alias + " in " + target, null);
            }
            ks.deleteEntry(alias);
        } catch (final java.security.KeyStoreException e) {
            throw new KeystoreManagerException(e.getMessage(), e);
        }
        save(target, ks);
    }

    public X509Certificate getCertificateFromClientKeystore(final String alias) throws KeystoreManagerException {
        try {
            final Certificate c = load(client).getCertificate(alias);
            if (!(c instanceof X509Certificate)) {
                throw new KeystoreManagerException("No certificate " + alias + " in " + client, null);
            }
            return (X509Certificate) c;
        } catch (final java.security.KeyStoreException e) {
            throw new KeystoreManagerException(e.getMessage(), e);
        }
    }

    private static X500Name name(final String commonName, final String distinguishedName) {
        return new X500Name(distinguishedName != null && distinguishedName.contains("=") ? distinguishedName
                : "CN=" + commonName);
    }

    private static void status(final CertificateStatus status, final int percent, final String text, final Color color) {
        if (status != null) {
            status.setStatus(percent, text, color);
        }
    }

    /** A new RSA key with a self-signed certificate, stored under commonName in the client store. */
    public X509Certificate createSelfSignedCertificate(final String commonName, final String distinguishedName,
            final int keySize, final CertificateStatus status) throws KeystoreManagerException {
        try {
            status(status, 10, "Generating key pair", Color.BLACK);
            final KeyPair pair = newKeyPair(keySize);
            status(status, 60, "Signing certificate", Color.BLACK);
            final X509Certificate cert = selfSign(pair, name(commonName, distinguishedName));
            final KeyStore ks = load(client);
            ks.setKeyEntry(commonName, pair.getPrivate(), client.getPassword(), new Certificate[] {cert});
            save(client, ks);
            status(status, 100, "Certificate created", Color.GREEN);
            return cert;
        } catch (final KeystoreManagerException e) {
            status(status, 100, e.getMessage(), Color.RED);
            throw e;
        } catch (final Exception e) {
            status(status, 100, e.getMessage(), Color.RED);
            throw new KeystoreManagerException("Cannot create the certificate: " + e.getMessage(), e);
        }
    }

    private static KeyPair newKeyPair(final int keySize) throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(keySize, new SecureRandom());
        return generator.generateKeyPair();
    }

    private static X509Certificate selfSign(final KeyPair pair, final X500Name subject) throws Exception {
        final long now = System.currentTimeMillis();
        final ContentSigner signer = new JcaContentSignerBuilder(SIGNATURE).build(pair.getPrivate());
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
                BigInteger.valueOf(now), new Date(now - 60_000L), new Date(now + VALIDITY_MILLIS), subject,
                pair.getPublic()).build(signer));
    }

    /** A new key (kept under commonName, with a self-signed placeholder) and its PKCS#10 request. */
    public ASN1Object createCertificateSigningRequest(final String commonName, final String distinguishedName,
            final int keySize, final CertificateStatus status) throws KeystoreManagerException {
        final X509Certificate cert = createSelfSignedCertificate(commonName, distinguishedName, keySize, status);
        try {
            final PrivateKey key = (PrivateKey) load(client).getKey(commonName, client.getPassword());
            final ContentSigner signer = new JcaContentSignerBuilder(SIGNATURE).build(key);
            return new JcaPKCS10CertificationRequestBuilder(name(commonName, distinguishedName), cert.getPublicKey())
                    .build(signer).toASN1Structure();
        } catch (final Exception e) {
            throw new KeystoreManagerException("Cannot create the signing request: " + e.getMessage(), e);
        }
    }

    public void writeDERObjectToFile(final File file, final ASN1Object object) throws KeystoreManagerException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(object.getEncoded(ASN1Encoding.DER));
        } catch (final Exception e) {
            throw new KeystoreManagerException("Cannot write " + file + ": " + e.getMessage(), e);
        }
    }

    private static List<X509Certificate> read(final File file) throws KeystoreManagerException {
        try (InputStream in = new FileInputStream(file)) {
            final Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
            final List<X509Certificate> result = new ArrayList<>();
            for (final Certificate c : certs) {
                result.add((X509Certificate) c);
            }
            if (result.isEmpty()) {
                throw new KeystoreManagerException("No certificate in " + file, null);
            }
            return result;
        } catch (final KeystoreManagerException e) {
            throw e;
        } catch (final Exception e) {
            throw new KeystoreManagerException("Cannot read certificates from " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * Installs a signed chain for the key under alias (the first certificate must carry the key's
     * public key); without such a key the certificates are added as trusted entries of the client store.
     */
    public void importCertificates(final File file, final String alias, final CertificateStatus status)
            throws KeystoreManagerException {
        final List<X509Certificate> chain = read(file);
        final KeyStore ks = load(client);
        try {
            status(status, 30, "Importing " + chain.size() + " certificate(s)", Color.BLACK);
            final Key key = ks.isKeyEntry(alias) ? ks.getKey(alias, client.getPassword()) : null;
            if (key != null) {
                if (!chain.get(0).getPublicKey().equals(ks.getCertificate(alias).getPublicKey())) {
                    throw new KeystoreManagerException("The certificate does not match the key " + alias, null);
                }
                ks.setKeyEntry(alias, key, client.getPassword(), chain.toArray(new Certificate[0]));
            } else {
                for (int i = 0; i < chain.size(); i++) {
                    ks.setCertificateEntry(i == 0 ? alias : alias + "-" + i, chain.get(i));
                }
            }
        } catch (final KeystoreManagerException e) {
            throw e;
        } catch (final Exception e) {
            throw new KeystoreManagerException("Cannot import " + file + ": " + e.getMessage(), e);
        }
        save(client, ks);
        status(status, 100, "Imported", Color.GREEN);
    }

    /** Adds the file's certificates as trusted entries (alias: subject) to the client or trusted store. */
    public void importCertificates(final File file, final boolean toClientKeystore) throws KeystoreManagerException {
        final KeystoreData data = toClientKeystore ? client : trusted;
        final KeyStore ks = load(data);
        try {
            for (final X509Certificate c : read(file)) {
                ks.setCertificateEntry(c.getSubjectX500Principal().getName(), c);
            }
        } catch (final java.security.KeyStoreException e) {
            throw new KeystoreManagerException(e.getMessage(), e);
        }
        save(data, ks);
    }

    /**
     * Fetches the CA chain from the configured SCEP server and enrols a new key for the requester
     * the config names. Only an issued certificate is stored: under the requester's common name in
     * the client store, with the CA chain. Interrupting the thread cancels the request.
     */
    public boolean performScepCertificateRequest(final ScepConfig config, final CertificateStatus status)
            throws Exception {
        status(status, 10, "Contacting SCEP server", Color.BLACK);
        final CommandResult chain = new GetCACertChain(LoggerFacade.getInstance(), config).execute();
        if (!chain.isSuccess()) {
            status(status, 100, chain.getMessage(), Color.RED);
            return false;
        }
        status(status, 30, "Generating key pair", Color.BLACK);
        final KeyPair pair = newKeyPair(config.getKeySize());
        final X500Name subject = name(config.getCommonName(), config.getDistinguishedName());
        final PKCS10CertificationRequest request = new JcaPKCS10CertificationRequestBuilder(subject, pair.getPublic())
                .build(new JcaContentSignerBuilder(SIGNATURE).build(pair.getPrivate()));
        final PkcsReq pkcsReq = new PkcsReq(LoggerFacade.getInstance(), config, chain.getCertificates(),
                pair.getPrivate(), selfSign(pair, subject));
        status(status, 50, "Sending the certificate request", Color.BLACK);
        final CommandResult issued;
        try {
            issued = pkcsReq.execute(request);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            status(status, 100, "SCEP request cancelled", Color.RED);
            return false;
        }
        final X509Certificate mine = issued.getCertificates().stream()
                .filter(c -> c.getPublicKey().equals(pair.getPublic())).findFirst().orElse(null);
        if (!issued.isSuccess() || mine == null) {
            status(status, 100, issued.isSuccess() ? "No certificate for the request in the answer" : issued.getMessage(),
                    Color.RED);
            return false;
        }
        final KeyStore ks = load(client);
        ks.setKeyEntry(config.getCommonName(), pair.getPrivate(), client.getPassword(),
                new Certificate[] {mine, pkcsReq.getCaCertificate()});
        save(client, ks);
        status(status, 100, "Certificate enrolled", Color.GREEN);
        return true;
    }

    public static class KeystoreManagerException extends Exception {
        private static final long serialVersionUID = 1L;

        public KeystoreManagerException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
