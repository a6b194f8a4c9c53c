// Stand-in for the maker's common library (com.caldanix.common.security.scep.commands): SCEP GetCACert against the configured server.
package com.caldanix.common.security.scep.commands;

import com.caldanix.common.security.scep.config.ScepConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;

import uber.prime.logger.ModernLogger;

/**
 * Sends GET url?operation=GetCACert to the server the config names and reads the answer: one
 * certificate (application/x-x509-ca-cert) or a degenerate PKCS#7 with the chain. No server, no
 * answer within the time-out, or an unreadable answer is a failed result.
 */
public final class GetCACertChain {
    private final ModernLogger logger;
    private final ScepConfig config;

    public GetCACertChain(final ModernLogger logger, final ScepConfig config) {
        this.logger = logger;
        this.config = config;
    }

    public CommandResult execute() throws GetCACertChainException {
        if (config.getUrl() == null || config.getUrl().isEmpty()) {
            return new CommandResult(false, "No SCEP server URL is configured (" + config.getConfigFileName() + ")", null);
        }
        final String address = config.getUrl() + (config.getUrl().contains("?") ? "&" : "?") + "operation=GetCACert";
        try {
            final HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
            c.setConnectTimeout(config.getTimeoutMillis());
            c.setReadTimeout(config.getTimeoutMillis());
            final int status = c.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return new CommandResult(false, "SCEP server answered HTTP " + status, null);
            }
            final byte[] body;
            try (InputStream in = c.getInputStream()) {
                body = in.readAllBytes();
            }
            final List<X509Certificate> chain = parse(c.getContentType(), body);
            logger.infof("GetCACert from %s returned %d certificate(s)", config.getUrl(), chain.size());
            return new CommandResult(!chain.isEmpty(), chain.isEmpty() ? "No certificate in the answer" : "OK", chain);
        } catch (final IOException e) {
            logger.warnf("GetCACert from %s failed: %s", config.getUrl(), e.getMessage());
            return new CommandResult(false, "SCEP server did not answer: " + e.getMessage(), null);
        } catch (final Exception e) {
            throw new GetCACertChainException("Unreadable GetCACert answer from " + config.getUrl() + ": " + e.getMessage(), e);
        }
    }

    private static List<X509Certificate> parse(final String contentType, final byte[] body) throws Exception {
        final List<X509Certificate> result = new ArrayList<>();
        if (contentType != null && contentType.contains("x-x509-ca-ra-cert")) {
            final CMSSignedData signed = new CMSSignedData(body);
            final JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
            for (final X509CertificateHolder holder : signed.getCertificates().getMatches(null)) {
                result.add(converter.getCertificate(holder));
            }
        } else {
            result.add((X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(body)));
        }
        return result;
    }

    public static class GetCACertChainException extends Exception {
        private static final long serialVersionUID = 1L;

        public GetCACertChainException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
