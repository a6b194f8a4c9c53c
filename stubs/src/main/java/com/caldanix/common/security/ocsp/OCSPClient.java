// Stand-in for the maker's common library (com.caldanix.common.security.ocsp): asks the given OCSP responder about a certificate (Bouncy Castle).
package com.caldanix.common.security.ocsp;

import com.caldanix.common.security.scep.utils.KeyStoreUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import uber.prime.logger.ModernLogger;

/**
 * Builds an OCSP request for the alias's certificate (issuer: the next certificate of its chain,
 * else itself), posts it to the responder URL it is given and accepts only a GOOD answer.
 */
public final class OCSPClient {
    private static final int TIMEOUT_MILLIS = 5000;
    private final ModernLogger logger;

    public OCSPClient(final ModernLogger logger) {
        this.logger = logger;
    }

    public void checkStatus(final String responderUrl, final String alias, final String keyStoreFile,
            final String storeType) throws OCSPClientException {
        final X509Certificate cert;
        final X509Certificate issuer;
        try {
            final KeyStore ks = KeyStoreUtil.loadKeyStore(keyStoreFile, null, storeType);
            final Certificate[] chain = ks.getCertificateChain(alias);
            cert = KeyStoreUtil.getCertificate(ks, alias);
            if (cert == null) {
                throw new OCSPClientException("No certificate under alias " + alias, null);
            }
            issuer = chain != null && chain.length > 1 ? (X509Certificate) chain[1] : cert;
        } catch (final OCSPClientException e) {
            throw e;
        } catch (final Exception e) {
            throw new OCSPClientException("Cannot read " + keyStoreFile + ": " + e.getMessage(), e);
        }
        final OCSPResp response;
        try {
            final CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build()
                    .get(CertificateID.HASH_SHA1), new JcaX509CertificateHolder(issuer), cert.getSerialNumber());
            final OCSPReq request = new OCSPReqBuilder().addRequest(id).build();
            final HttpURLConnection c = (HttpURLConnection) new URL(responderUrl).openConnection();
            c.setConnectTimeout(TIMEOUT_MILLIS);
            c.setReadTimeout(TIMEOUT_MILLIS);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/ocsp-request");
            c.setRequestProperty("Accept", "application/ocsp-response");
            try (OutputStream out = c.getOutputStream()) {
                out.write(request.getEncoded());
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new OCSPClientException("OCSP responder answered HTTP " + c.getResponseCode(), null);
            }
            try (InputStream in = c.getInputStream()) {
                response = new OCSPResp(in.readAllBytes());
            }
        } catch (final OCSPClientException e) {
            throw e;
        } catch (final Exception e) {
            throw new OCSPClientException("No answer from OCSP responder " + responderUrl + ": " + e.getMessage(), e);
        }
        if (response.getStatus() != OCSPResp.SUCCESSFUL) {
            throw new OCSPClientException("OCSP responder status " + response.getStatus(), null);
        }
        try {
            final BasicOCSPResp basic = (BasicOCSPResp) response.getResponseObject();
            for (final SingleResp single : basic.getResponses()) {
                if (single.getCertID().getSerialNumber().equals(cert.getSerialNumber())) {
                    if (single.getCertStatus() == CertificateStatus.GOOD) {
                        logger.infof("OCSP: certificate %s is good", alias);
                        return;
                    }
                    throw new OCSPClientException("OCSP: certificate " + alias + " is not good", null);
                }
            }
        } catch (final OCSPClientException e) {
            throw e;
        } catch (final Exception e) {
            throw new OCSPClientException("Unreadable OCSP answer: " + e.getMessage(), e);
        }
        throw new OCSPClientException("OCSP answer does not cover certificate " + alias, null);
    }

    public static class OCSPClientException extends Exception {
        private static final long serialVersionUID = 1L;

        public OCSPClientException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
