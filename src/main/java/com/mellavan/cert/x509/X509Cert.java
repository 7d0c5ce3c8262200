/*
 * Wraps one DER-encoded X.509 certificate. It is held both as a Bouncy Castle ASN.1 structure and
 * as a JCA X509Certificate built from it, so callers can verify its signature, export it as PEM or
 * Base64, read its key identifiers and check its validity dates. The byte, stream and file
 * constructors all pass their input to init, which parses it and fills both fields, and the later
 * methods read certObj. The static block registers the "BC" provider that verify names.
 */
package com.mellavan.cert.x509;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.bouncycastle.util.encoders.Base64;

public class X509Cert {

    private static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
    private static final String END_CERT = "-----END CERTIFICATE-----";
    /**
     * Base64 characters per PEM body line; the last line holds whatever remains.
     */
    private static final int CERT_LINE_LENGTH = 64;

    private static final String X509_CERT_TYPE = "X.509";

    /**
     * Both fields describe the same certificate and are set only in a constructor; certStructure
     * is used only by getCertStructure.
     */
    private X509CertificateStructure certStructure;
    private X509CertificateObject certObj;

    static {
        // The provider is added only when none is registered under "BC", so no duplicate
        // registration happens.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * init closes the stream after parsing, so the caller cannot reuse it.
     */
    public X509Cert(InputStream certStream) throws X509CertException {
        init(certStream);
    }

    public X509Cert(byte[] cert) throws X509CertException {

        init(new ByteArrayInputStream(cert));
    }

    /**
     * init closes the file stream once parsing succeeds; a missing file is rethrown as
     * X509CertException.
     */
    public X509Cert(String filepath) throws X509CertException {
        try {
            init(new FileInputStream(filepath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new X509CertException(e);
        }
    }

    /**
     * Bypasses init: the given structure is kept as is and only converted to the JCA form.
     */
    public X509Cert(X509CertificateStructure x509CertificateStructure) throws X509CertException {
        try {
            this.certStructure = x509CertificateStructure;
            this.certObj = new X509CertificateObject(certStructure);
        } catch (CertificateParsingException e) {
            e.printStackTrace();
            throw new X509CertException(e);
        }
    }

    /**
     * Reads only the first ASN.1 object, which must be a SEQUENCE as an X.509 certificate is; any
     * bytes after it are ignored. The streams are closed only when parsing succeeds.
     */
    private void init(InputStream certStream) throws X509CertException {

        try {
            ASN1InputStream ain = new ASN1InputStream(certStream);
            ASN1Sequence seq = (ASN1Sequence) ain.readObject();
            certStructure = new X509CertificateStructure(seq);
            certObj = new X509CertificateObject(certStructure);

            ain.close();
            certStream.close();
        } catch (CertificateException e) {
            e.printStackTrace();
            throw new X509CertException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new X509CertException(e);
        }
    }

    /**
     * Returns true or throws: every key, algorithm, provider or signature failure, including a
     * signature that does not match, becomes X509CertException, so false is never returned.
     */
    public boolean verify(PublicKey publicKey) throws X509CertException {

        try {
            certObj.verify(publicKey, "BC");
        } catch (InvalidKeyException e) {
            throw new X509CertException(e);
        } catch (CertificateException e) {
            throw new X509CertException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new X509CertException(e);
        } catch (NoSuchProviderException e) {
            throw new X509CertException(e);
        } catch (SignatureException e) {
            throw new X509CertException(e);
        }
        return true;

    }

    /**
     * With multiLine false, the bare single-line Base64 of the DER bytes is returned; otherwise it
     * is framed by the BEGIN and END markers, and every line ends in "\n".
     */
    public String getCertEncodedPem(boolean multiLine) throws X509CertException {

        try {
            String s = new String(Base64.encode(certObj.getEncoded()));
            if (multiLine) {
                String rs = BEGIN_CERT + "\n";
                for (int i = 0; i < s.length(); i += CERT_LINE_LENGTH) {
                    int lineSize = CERT_LINE_LENGTH;
                    // Shortens the last slice: for 150 characters, i = 128 and 128 + 64 > 150, so
                    // lineSize = 22, giving lines of 64, 64 and 22.
                    if (i + lineSize > s.length()) {
                        lineSize = s.length() - i;
                    }
                    rs += s.substring(i, i + lineSize) + "\n";

                }
                rs += END_CERT + "\n";
                return rs;
            } else {
                return s;
            }

        } catch (CertificateException e) {
            throw new X509CertException("Could not PEM encode certificate.", e);
        }
    }

    public byte[] getAuthorityKeyId() throws IOException {

        // Authority Key Identifier extension OID
        byte[] value = certObj.getExtensionValue("2.5.29.35");
        if (value == null) {
            return null;
        }

        ASN1InputStream ain = new ASN1InputStream(new ByteArrayInputStream(value));
        // getExtensionValue wraps the extension value in a DER OCTET STRING, so this parse unwraps
        // it and the next reads the AuthorityKeyIdentifier sequence inside.
        DEROctetString str = (DEROctetString) ain.readObject();
        ain = new ASN1InputStream(new ByteArrayInputStream(str.getOctets()));
        AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier((ASN1Sequence) ain.readObject());
        return aki.getKeyIdentifier();

    }

    public byte[] getSubjectKeyId() throws IOException {

        // Subject Key Identifier extension OID
        byte[] value = certObj.getExtensionValue("2.5.29.14");
        if (value == null) {
            return null;
        }

        ASN1InputStream ain = new ASN1InputStream(new ByteArrayInputStream(value));
        // Same two-step unwrapping as getAuthorityKeyId, using getInstance instead of casts.
        ASN1OctetString str = ASN1OctetString.getInstance(ain.readObject());

        ain = new ASN1InputStream(new ByteArrayInputStream(str.getOctets()));
        SubjectKeyIdentifier ski = SubjectKeyIdentifier.getInstance(ain.readObject());
        return ski.getKeyIdentifier();

    }

    public void checkValidity(java.util.Date date) throws CertificateExpiredException, CertificateNotYetValidException {

        certObj.checkValidity(date);

    }

    /**
     * Decides only by comparing the subject and issuer DN strings, ignoring case; no signature is
     * checked.
     */
    public boolean isSelfSigned() {
        return getSubjectDN().equalsIgnoreCase(getIssuerDN());
    }

    /**
     * Compares the current time with notAfter only, so a certificate that is not yet valid still
     * counts as not expired.
     */
    public boolean isExpire() {

        Date notAfter = this.getX509Certificate().getNotAfter();
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime().after(notAfter);
    }

    public PublicKey getPublicKey() {
        return certObj.getPublicKey();
    }

    public int getVersion() {
        return certObj.getVersion();
    }

    public BigInteger getSerialNumber() {
        return certObj.getSerialNumber();
    }

    /**
     * Lower-case hex without leading zeros; a serial of 255 gives "ff".
     */
    public String getSerialNumberStr16(){
        return getSerialNumber().toString(16);
    }

    public String getIssuerDN() {
        return certObj.getIssuerDN().getName();
    }

    public String getSubjectDN() {
        return certObj.getSubjectDN().getName();
    }

    public X509Certificate getX509Certificate() {
        return certObj;
    }

    public X509CertificateStructure getCertStructure() {
        return certStructure;
    }
}
