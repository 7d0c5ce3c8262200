/*
 * Reads, signs with and retires the keystore files kept for one user in the directory built by
 * CertUtils.buildDir. getJksFiles lists the files whose name contains .jks. getCertList and the
 * key lookups open each file with the shared keystore password and pick entries by alias suffix
 * through CertUtils. sign looks first for a file named after the serial and otherwise scans every
 * keystore for a matching certificate serial, then signs through PKCSHandler and Base64-encodes
 * the result. deleteCert renames the file to .back, which also drops it from later listings.
 */
package com.mellavan.cert;

import com.mellavan.cert.pkcs.PKCSHandler;
import com.mellavan.cert.x509.X509Cert;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;

public class CertHandler {


    /**
     * 证书所属用户名
     */
    private String userName;

    /**
     * 证书密码
     */
    private String password;

    public static CertHandler create(String userName) throws Exception {
        return new CertHandler(userName);
    }

    /**
     * Null or empty names are rejected because the name becomes part of the storage directory
     * path.
     */
    private CertHandler(String userName) throws Exception {
        if (userName == null || userName.isEmpty()) {
            throw new Exception("userName is null");
        }
        this.password = CertUtils.KEYSTORE_PASSWORD;
        this.userName = userName;
    }

    /**
     * Matches by substring, so a name such as x.jks.old is also picked up; directories are
     * skipped, and a missing directory gives an empty list.
     */
    private List<File> getJksFiles() {
        List<File> files = new ArrayList<>();
        String dirPath = CertUtils.buildDir(userName);
        File dir = new File(dirPath);
        if (dir.exists()) {
            File[] listFiles = dir.listFiles();
            for (File keyFile : listFiles) {
                if (!keyFile.isDirectory()) {
                    if (keyFile.getName().contains(".jks")) {
                        files.add(keyFile);
                    }

                }
            }
        }
        return files;
    }

    /**
     * One CertBean per keystore that holds a certificate entry; keystores without one are skipped,
     * and any load or parse error aborts the whole call.
     */
    public List<CertBean> getCertList() throws Exception {
        List<CertBean> certBeans = new ArrayList<>();
        List<File> jksFiles = getJksFiles();
        for (File jksFile : jksFiles) {
            String jksPath = jksFile.getPath();
            Certificate certificate = getCertificate(jksPath);
            if (certificate == null) {
                continue;
            }
            X509Cert cert = new X509Cert(certificate.getEncoded());
            X509Certificate x509Certificate = cert.getX509Certificate();
            CertBean certBean = new CertBean();
            certBean.setSubject(x509Certificate.getSubjectDN().toString());
            // Takes the first comma-separated part of the issuer DN and drops its first three
            // characters, e.g. "CN=Root CA, O=X" gives "Root CA"; this drops only the name and =
            // when the attribute name has two letters.
            certBean.setIssuer(x509Certificate.getIssuerDN().toString().split(",")[0].substring(3));
            // Keeps the value of the first subject attribute; the limit of 2 keeps later = signs
            // in the value, e.g. "CN=a=b, O=X" gives "a=b".
            certBean.setIssueTo(x509Certificate.getSubjectDN().toString().split(",")[0].split("=", 2)[1]);
            certBean.setIssueDate(dateToString(x509Certificate.getNotBefore()));
            certBean.setExpireDate(dateToString(x509Certificate.getNotAfter()));
            String certSn = CertUtils.drawCertSn(x509Certificate);
            certBean.setSn(certSn);
            certBeans.add(certBean);
        }
        return certBeans;
    }

    /**
     * Decodes the Base64 certificate and fills only subject, issuer and issueTo, using the same DN
     * parsing as getCertList; serial and dates stay null.
     */
    public CertBean parse(String certData) throws Exception {
        X509Cert cert = new X509Cert(Base64.decode(certData));
        X509Certificate x509Certificate = cert.getX509Certificate();
        CertBean certBean = new CertBean();
        certBean.setSubject(x509Certificate.getSubjectDN().toString());
        certBean.setIssuer(x509Certificate.getIssuerDN().toString().split(",")[0].substring(3));
        certBean.setIssueTo(x509Certificate.getSubjectDN().toString().split(",")[0].split("=", 2)[1]);
        return certBean;
    }

    /**
     * certSn must match the file name written by CertUtils.buildJksPath, i.e. the upper-case hex
     * serial. Renaming to .back keeps the key material on disk but removes the file from
     * getJksFiles results; a failed rename is reported as an exception.
     */
    public void deleteCert(String certSn) throws Exception {
        String dirPath = CertUtils.buildDir(userName);
        File keyFile = new File(dirPath, certSn + ".jks");
        File backFile = new File(dirPath, certSn + ".back");
        if (!keyFile.exists()) {
            throw new Exception("File not found");
        }
        boolean isOk = keyFile.renameTo(backFile);
        if (!isOk) {
            throw new Exception("File remove fail");
        }
    }

    private String dateToString(Date date) {
        // Creates a new formatter on each call; the output uses the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Both arguments must be non-empty. The key is looked up directly by file name first, and the
     * scan covers keystores whose file name differs from the serial.
     */
    public String sign(String certSn, String data) throws Exception {
        if (certSn == null || certSn.isEmpty()) {
            throw new Exception("certSn is null");
        }

        if (data == null || data.isEmpty()) {
            throw new Exception("data is null");
        }

        String jksPath = CertUtils.buildJksPath(userName, certSn);
        PrivateKey privateKey;
        if (new File(jksPath).exists()) {
            privateKey = getPrivateKey(jksPath);
        } else {
            //遍历所有jks 找出sn匹配的私钥
            privateKey = getPrivateKeyBy(certSn);
        }
        if (privateKey == null) {
            throw new KeyStoreException("SN:" + certSn + " privateKey not found.");
        }
        byte[] signatureEnvelopedData = PKCSHandler.getInstance().digestSign(data, privateKey);
        return new String(Base64.encode(signatureEnvelopedData));
    }

    /**
     * Opens the keystore with the shared password and reads the first alias that lacks the
     * CertificateEntry suffix with the same password; returns null if there is no such alias.
     */
    private PrivateKey getPrivateKey(String jksPath) throws Exception {
        try (FileInputStream is = new FileInputStream(jksPath)) {
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(is, password.toCharArray());
            String keyAlias = CertUtils.findKeyAlias(keystore.aliases());
            if (keyAlias == null) {
                return null;
            }
            return (PrivateKey) keystore.getKey(keyAlias, password.toCharArray());
        }
    }

    /**
     * Stops at the first keystore whose certificate serial equals certSn; if that keystore has no
     * key alias, it returns null without checking the remaining files.
     */
    private PrivateKey getPrivateKeyBy(String certSn) throws Exception {
        List<File> jksFiles = getJksFiles();
        for (File jksFile : jksFiles) {
            try (FileInputStream is = new FileInputStream(jksFile)) {
                KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                keystore.load(is, password.toCharArray());

                String certAlias = CertUtils.findCertificateAlias(keystore.aliases());
                if (certAlias == null) {
                    continue;
                }
                Certificate certificate = keystore.getCertificate(certAlias);

                if (certificate != null) {
                    X509Cert cert = new X509Cert(certificate.getEncoded());
                    X509Certificate x509Certificate = cert.getX509Certificate();
                    String certSnT = CertUtils.drawCertSn(x509Certificate);
                    if (certSnT.equals(certSn)) {
                        String keyAlias = CertUtils.findKeyAlias(keystore.aliases());
                        if (keyAlias == null) {
                            return null;
                        }
                        return (PrivateKey) keystore.getKey(keyAlias, password.toCharArray());
                    }
                }

            }
        }
        return null;
    }

    /**
     * Returns the entry for the first alias with the certificate suffix, or null.
     */
    private Certificate getCertificate(String jksPath) throws Exception {
        try (FileInputStream is = new FileInputStream(jksPath)) {
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(is, password.toCharArray());

            String certAlias = CertUtils.findCertificateAlias(keystore.aliases());
            if (certAlias == null) {
                return null;
            }
            return keystore.getCertificate(certAlias);
        }
    }


}
