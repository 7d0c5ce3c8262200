/*
 * Acts as a small certificate authority for the tests. Each instance makes a 1024-bit RSA key and
 * a self-signed root, then signs certificates for given keys and names, and turns a PKCS#10
 * request into a PKCS#7 chain. Field order matters: root is issued through keys, so keys must be
 * set first.
 */
package com.mellavan.cert;

import com.mellavan.cert.pkcs.PKCS7;
import com.mellavan.cert.x509.X509Cert;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

/** A certificate authority for the tests: a self-signed root that issues certificates. */
public class TestCa {
    public static final String NAME = "CN=Test CA,O=Test";
    /**
     * It is static, so serial numbers stay distinct across every TestCa in the JVM; because of
     * incrementAndGet, the first certificate gets the start value plus one.
     */
    private static final AtomicLong SERIAL = new AtomicLong(0x1A2B3C);
    public final KeyPair keys = newKeyPair(1024);
    public final X509Certificate root = issue(keys.getPublic(), new X509Name(NAME));

    public static KeyPair newKeyPair(int bits) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public X509Certificate issue(PublicKey key, X509Name subject) {
        try {
            X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
            generator.setSerialNumber(BigInteger.valueOf(SERIAL.incrementAndGet()));
            generator.setIssuerDN(new X509Name(NAME));
            generator.setSubjectDN(subject);
            // Starting one minute back allows for clock skew; each certificate is valid until one
            // day, 86,400,000 ms, from now.
            generator.setNotBefore(new Date(System.currentTimeMillis() - 60000));
            generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
            generator.setPublicKey(key);
            generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
            generator.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifierStructure(key));
            // The authority identifier comes from this CA's public key, so it matches the root's
            // subject identifier.
            generator.addExtension(X509Extensions.AuthorityKeyIdentifier, false, new AuthorityKeyIdentifierStructure(keys.getPublic()));
            // Signs with this CA's private key through the provider named BC; any failure is
            // rethrown unchecked.
            return generator.generate(keys.getPrivate(), "BC");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Issues a certificate for the request's key and subject, as a Base64 PKCS#7 with this root. */
    public String p7b(String csrBase64) throws Exception {
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.decode(csrBase64));
        X509Certificate leaf = issue(csr.getPublicKey(), csr.getCertificationRequestInfo().getSubject());
        // The root is passed first; PKCS7 puts the leaf first, and the bare Base64 form is
        // returned.
        return new PKCS7(new X509Cert[]{new X509Cert(root.getEncoded()), new X509Cert(leaf.getEncoded())}).getPKCS7Base64(false);
    }
}
