// Stand-in for the maker's common library (com.caldanix.common.security.scep.commands): SCEP enrolment (PKCSReq, then CertPoll while pending) against the configured server.
package com.caldanix.common.security.scep.commands;

import com.caldanix.common.security.scep.config.ScepConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import uber.prime.logger.ModernLogger;

/**
 * Posts a PKCS#10 request, enveloped for the CA (or its RA) and signed with the requester's
 * self-signed certificate, to url?operation=PKIOperation (RFC 8894). An answer of PENDING is
 * polled with CertPoll, a pause of the configured time-out apart, until the CA decides or the
 * thread is interrupted. The answer must be signed by a certificate of the GetCACert chain.
 */
public final class PkcsReq {
    private static final String PREFIX = "2.16.840.1.113733.1.9.";
    private static final ASN1ObjectIdentifier MESSAGE_TYPE = new ASN1ObjectIdentifier(PREFIX + "2");
    private static final ASN1ObjectIdentifier PKI_STATUS = new ASN1ObjectIdentifier(PREFIX + "3");
    private static final ASN1ObjectIdentifier FAIL_INFO = new ASN1ObjectIdentifier(PREFIX + "4");
    private static final ASN1ObjectIdentifier SENDER_NONCE = new ASN1ObjectIdentifier(PREFIX + "5");
    private static final ASN1ObjectIdentifier RECIPIENT_NONCE = new ASN1ObjectIdentifier(PREFIX + "6");
    private static final ASN1ObjectIdentifier TRANSACTION_ID = new ASN1ObjectIdentifier(PREFIX + "7");
    private static final String PKCS_REQ = "19";
    private static final String CERT_POLL = "20";
    private static final String SUCCESS = "0";
    private static final String PENDING = "3";

    private final ModernLogger logger;
    private final ScepConfig config;
    private final List<X509Certificate> caChain;
    private final PrivateKey key;
    private final X509Certificate signer;

    public PkcsReq(final ModernLogger logger, final ScepConfig config, final List<X509Certificate> caChain,
            final PrivateKey key, final X509Certificate signer) {
        this.logger = logger;
        this.config = config;
        this.caChain = caChain;
        this.key = key;
        this.signer = signer;
    }

    /** The CA certificate: the first of the chain that may sign certificates. */
    public X509Certificate getCaCertificate() {
        return caChain.stream().filter(c -> c.getBasicConstraints() >= 0).findFirst().orElse(caChain.get(0));
    }

    /** Messages go to the RA when the chain has one, else to the CA. */
    private X509Certificate recipient() {
        return caChain.stream().filter(c -> c.getBasicConstraints() < 0).findFirst().orElse(getCaCertificate());
    }

    /** @return on success the issued certificate(s); interrupting the thread stops the request. */
    public CommandResult execute(final PKCS10CertificationRequest request) throws PkcsReqException, InterruptedException {
        try {
            final String transactionId = HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(signer.getPublicKey().getEncoded()));
            String type = PKCS_REQ;
            byte[] body = request.getEncoded();
            while (true) {
                final byte[] nonce = new byte[16];
                new SecureRandom().nextBytes(nonce);
                final CMSSignedData signed = new CMSSignedData(post(message(type, body, transactionId, nonce)));
                final SignerInformation answer = signed.getSignerInfos().getSigners().iterator().next();
                final String status = check(answer, transactionId, nonce);
                if (SUCCESS.equals(status)) {
                    return new CommandResult(true, "OK", issued(signed));
                }
                if (!PENDING.equals(status)) {
                    final String failInfo = text(answer.getSignedAttributes(), FAIL_INFO);
                    return new CommandResult(false, "SCEP server refused the request (pkiStatus " + status
                            + ", failInfo " + failInfo + ")", null);
                }
                logger.infof("SCEP request %s is pending at %s", transactionId, config.getUrl());
                Thread.sleep(config.getTimeoutMillis());
                type = CERT_POLL;
                body = new DERSequence(new ASN1Encodable[] {X500Name.getInstance(
                        getCaCertificate().getSubjectX500Principal().getEncoded()), request.getSubject()}).getEncoded();
            }
        } catch (final IOException e) {
            logger.warnf("PKIOperation at %s failed: %s", config.getUrl(), e.getMessage());
            return new CommandResult(false, "SCEP server did not answer: " + e.getMessage(), null);
        } catch (final InterruptedException | PkcsReqException e) {
            throw e;
        } catch (final Exception e) {
            throw new PkcsReqException("Unreadable PKIOperation answer from " + config.getUrl() + ": " + e.getMessage(), e);
        }
    }

    private byte[] message(final String type, final byte[] body, final String transactionId, final byte[] nonce)
            throws Exception {
        final CMSEnvelopedDataGenerator envelope = new CMSEnvelopedDataGenerator();
        envelope.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient()));
        final CMSEnvelopedData enveloped = envelope.generate(new CMSProcessableByteArray(body),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build());
        final ASN1EncodableVector attributes = new ASN1EncodableVector();
        attributes.add(new Attribute(MESSAGE_TYPE, new DERSet(new DERPrintableString(type))));
        attributes.add(new Attribute(TRANSACTION_ID, new DERSet(new DERPrintableString(transactionId))));
        attributes.add(new Attribute(SENDER_NONCE, new DERSet(new DEROctetString(nonce))));
        final CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(attributes)))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key), signer));
        generator.addCertificate(new JcaX509CertificateHolder(signer));
        return generator.generate(new CMSProcessableByteArray(enveloped.getEncoded()), true).getEncoded();
    }

    private byte[] post(final byte[] message) throws IOException, InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        final String address = config.getUrl() + (config.getUrl().contains("?") ? "&" : "?") + "operation=PKIOperation";
        final HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setConnectTimeout(config.getTimeoutMillis());
        c.setReadTimeout(config.getTimeoutMillis());
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-pki-message");
        try (OutputStream out = c.getOutputStream()) {
            out.write(message);
        }
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Verifies the answer's signer, transaction and nonce; returns its pkiStatus. */
    private String check(final SignerInformation answer, final String transactionId, final byte[] nonce)
            throws Exception {
        X509Certificate by = null;
        for (final X509Certificate c : caChain) {
            if (answer.getSID().match(new JcaX509CertificateHolder(c))) {
                by = c;
            }
        }
        if (by == null || !answer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(by))) {
            throw new PkcsReqException("The answer is not signed by the SCEP server's CA chain", null);
        }
        final AttributeTable attributes = answer.getSignedAttributes();
        if (!transactionId.equals(text(attributes, TRANSACTION_ID)) || !Arrays.equals(nonce,
                ASN1OctetString.getInstance(attributes.get(RECIPIENT_NONCE).getAttrValues().getObjectAt(0)).getOctets())) {
            throw new PkcsReqException("The answer belongs to another request", null);
        }
        return text(attributes, PKI_STATUS);
    }

    private static String text(final AttributeTable attributes, final ASN1ObjectIdentifier type) {
        final Attribute attribute = attributes.get(type);
        return attribute == null ? null : ((ASN1String) attribute.getAttrValues().getObjectAt(0)).getString();
    }

    /** The certificates of the degenerate PKCS#7 that the answer envelopes for the requester. */
    private List<X509Certificate> issued(final CMSSignedData signed) throws Exception {
        final CMSEnvelopedData enveloped = new CMSEnvelopedData((byte[]) signed.getSignedContent().getContent());
        final RecipientInformation mine = enveloped.getRecipientInfos().getRecipients().iterator().next();
        final CMSSignedData certificates = new CMSSignedData(mine.getContent(new JceKeyTransEnvelopedRecipient(key)));
        final List<X509Certificate> result = new ArrayList<>();
        for (final X509CertificateHolder holder : certificates.getCertificates().getMatches(null)) {
            result.add(new JcaX509CertificateConverter().getCertificate(holder));
        }
        return result;
    }

    public static class PkcsReqException extends Exception {
        private static final long serialVersionUID = 1L;

        public PkcsReqException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
