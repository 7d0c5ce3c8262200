/*
 * Checks the certificate library against certificates from TestCa: PKCS#7 chains built, saved and
 * read back in each encoding, X.509 verification and field access, order digests, CertHandler
 * parsing, and removal of the key-pair text file. One CA with its root and leaf is built once per
 * class and shared by all tests, so no test may change them. A TemporaryFolder gives each test its
 * own files.
 */
package com.mellavan.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mellavan.cert.pkcs.PKCS7;
import com.mellavan.cert.pkcs.PKCSException;
import com.mellavan.cert.pkcs.PKCSHandler;
import com.mellavan.cert.x509.X509Cert;
import com.mellavan.cert.x509.X509CertException;
import com.mellavan.util.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateExpiredException;
import java.util.Date;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertLibraryTest {
    private static final TestCa CA = new TestCa();
    private static final X509Cert ROOT = cert(CA.root);
    /**
     * The leaf has its own 1024-bit key and is signed with the root key, so ROOT and LEAF form a
     * two-link chain.
     */
    private static final X509Cert LEAF = cert(CA.issue(TestCa.newKeyPair(1024).getPublic(), new X509Name("O=SampleCorp,CN=Seal")));

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Converts through the DER encoding and turns checked failures into IllegalStateException, so
     * the static fields can call it.
     */
    private static X509Cert cert(java.security.cert.X509Certificate certificate) {
        try {
            return new X509Cert(certificate.getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A chain must hold exactly the leaf and then the root, compared by serial number.
     */
    private static void assertChain(PKCS7 pkcs7) {
        assertEquals(2, pkcs7.getCerts().length);
        assertEquals(LEAF.getSerialNumber(), pkcs7.getCerts()[0].getSerialNumber());
        assertEquals(ROOT.getSerialNumber(), pkcs7.getCerts()[1].getSerialNumber());
    }

    @Test
    public void pkcs7ChainIsBuiltLeafFirstAndReadBackInEveryForm() throws Exception {
        // The array is given root first, so passing assertChain shows that the constructor puts
        // the leaf first.
        PKCS7 pkcs7 = new PKCS7(new X509Cert[]{ROOT, LEAF});
        assertChain(pkcs7);
        String pem = pkcs7.getPKCS7Base64(true);
        assertTrue(pem.startsWith("-----BEGIN PKCS7-----\n") && pem.endsWith("-----END PKCS7-----\n"));
        assertChain(new PKCS7(pem.getBytes()));
        assertChain(new PKCS7(pkcs7.getPKCS7Base64(false).getBytes()));
        assertChain(new PKCS7(pkcs7.getEncoded()));
        assertChain(new PKCS7(new ByteArrayInputStream(pkcs7.getEncoded())));
        byte[] der = pkcs7.getEncoded();
        // The DER arrives from two streams joined at byte 100, and a single read returns at most
        // the first 100 bytes, so parsing must keep reading to the end.
        assertChain(new PKCS7(new SequenceInputStream(new ByteArrayInputStream(der, 0, 100), new ByteArrayInputStream(der, 100, der.length - 100))));
        // convert drops the newline byte and keeps the others, including a byte above 0x7F.
        assertArrayEquals(new byte[]{'M', (byte) 0xFF, 'I'}, Base64Utils.convert(new byte[]{'M', '\n', (byte) 0xFF, 'I'}));
        File file = new File(folder.getRoot(), "chain.p7b");
        pkcs7.saveToFile(file.getPath());
        assertChain(new PKCS7(file.getPath()));
        // A path that does not exist fails with PKCSException.
        assertThrows(PKCSException.class, () -> new PKCS7(new File(folder.getRoot(), "missing.p7b").getPath()));
    }

    @Test
    public void pkcs7RefusesABrokenChain() throws Exception {
        X509Cert sibling = cert(CA.issue(TestCa.newKeyPair(1024).getPublic(), new X509Name("CN=Other")));
        // LEAF and sibling are both issued by the CA, and neither signed the other, so the chain
        // check rejects them.
        assertThrows(CertPathValidatorException.class, () -> new PKCS7(new X509Cert[]{LEAF, sibling}));
        assertThrows(PKCSException.class, () -> new PKCS7("MIIB".getBytes()));
    }

    @Test
    public void x509CertIsVerifiedAndRead() throws Exception {
        assertTrue(LEAF.verify(CA.keys.getPublic()));
        // A wrong key is reported by throwing X509CertException, not by returning false.
        assertThrows(X509CertException.class, () -> LEAF.verify(TestCa.newKeyPair(1024).getPublic()));
        assertTrue(ROOT.isSelfSigned());
        assertFalse(LEAF.isSelfSigned());
        assertFalse(LEAF.isExpire());
        LEAF.checkValidity(new Date());
        // TestCa sets notAfter one day ahead, so a date two days ahead is past it.
        assertThrows(CertificateExpiredException.class, () -> LEAF.checkValidity(new Date(System.currentTimeMillis() + 2 * 86400000L)));
        // TestCa derives every authority identifier from the root key, so it equals the root's own
        // subject identifier.
        assertArrayEquals(ROOT.getSubjectKeyId(), LEAF.getAuthorityKeyId());
        // The subject key identifier is a SHA-1 digest of the public key, which is 20 bytes long.
        assertEquals(20, LEAF.getSubjectKeyId().length);
        assertEquals(LEAF.getSerialNumber().toString(16), LEAF.getSerialNumberStr16());
        String pem = LEAF.getCertEncodedPem(true);
        assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----\n") && pem.endsWith("-----END CERTIFICATE-----\n"));
        assertEquals(LEAF.getCertEncodedPem(false), pem.replaceAll("-----[A-Z ]+-----|\n", ""));
        assertArrayEquals(LEAF.getX509Certificate().getEncoded(), Base64.decode(LEAF.getCertEncodedPem(false)));
    }

    @Test
    public void orderDigestsAreColonHexSha1AndBase64Sha256() {
        // Expects SHA-1 as uppercase hex pairs joined by colons; the expected value is the SHA-1
        // of "abc".
        assertEquals("A9:99:3E:36:47:06:81:6A:BA:3E:25:71:78:50:C2:6C:9C:D0:D8:9D",
                PKCSHandler.getInstance().orderDigestCalc("abc".getBytes()));
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", PKCSHandler.getInstance().orderDigestCalc256("abc".getBytes()));
    }

    @Test
    public void certificateTextIsParsed() throws Exception {
        // issuer is expected as the issuer's CN value, and issueTo as the O value of the leaf
        // subject.
        CertBean bean = CertHandler.create("demo").parse(LEAF.getCertEncodedPem(false));
        assertEquals("O=SampleCorp,CN=Seal", bean.getSubject());
        assertEquals("Test CA", bean.getIssuer());
        assertEquals("SampleCorp", bean.getIssueTo());
        // For the root, whose name holds both CN and O, issueTo is expected to be the CN value.
        assertEquals("Test CA", CertHandler.create("demo").parse(ROOT.getCertEncodedPem(false)).getIssueTo());
    }

    @Test
    public void keyPairTextFileIsDeleted() throws Exception {
        CertArgs args = new CertArgs();
        args.setUserName("demo");
        args.setCreditCode("91350100MA0000000X");
        args.setSignetType("DS");
        // createNewFile returns true only when no file was at the built path.
        File txt = new File(CertUtils.buildTxtPath(args));
        assertTrue(txt.createNewFile());
        CertUtils.deleteTxtFile(args);
        assertFalse(txt.exists());
    }
}
