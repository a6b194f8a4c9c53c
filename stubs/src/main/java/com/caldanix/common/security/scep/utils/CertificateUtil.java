// Stand-in for the maker's common library (com.caldanix.common.security.scep.utils): certificate helpers.
package com.caldanix.common.security.scep.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public final class CertificateUtil {
    private CertificateUtil() {
    }

    /** SHA-1 over the DER encoding, as colon-separated upper-case hex. */
    public static String getThumbPrint(final X509Certificate certificate) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
            final StringBuilder sb = new StringBuilder();
            for (final byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (final NoSuchAlgorithmException | CertificateEncodingException e) {
            throw new IllegalStateException("Cannot compute the thumb print: " + e.getMessage(), e);
        }
    }
}
