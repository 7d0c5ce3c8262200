/*
 * Runs certificate enrollment for one user, credit code and signet type in two calls on the same
 * instance. createCertRequest generates a 2048-bit key pair, builds a PKCS#10 request through
 * PKCSHandler, and saves the serialized pair in a text file whose path goes into keyPairPath.
 * installCert then parses a PKCS#7 blob, checks that its first certificate carries the saved
 * public key, and writes the private key and the certificate into a keystore file named after the
 * serial. Only createCertRequest sets keyPairPath, so installCert must follow it on the same
 * object.
 */
package com.mellavan.cert;

import com.mellavan.cert.pkcs.PKCS7;
import com.mellavan.cert.pkcs.PKCSHandler;
import com.mellavan.cert.x509.X509Cert;
import com.mellavan.util.CompressUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class CertInstaller {
    //密码
    private String password;

    private CertArgs certArgs;

    //本次申请的密钥对文件
    private String keyPairPath;


    public static CertInstaller create(CertArgs args) throws Exception {
        return new CertInstaller(args);
    }

    /**
     * Construction fails with the message for the first missing field among user name, credit code
     * and signet type.
     */
    private CertInstaller(CertArgs args) throws Exception {
        String errMsg = validateArgs(args);
        if (errMsg != null) {
            throw new Exception(errMsg);
        }
        this.password = CertUtils.KEYSTORE_PASSWORD;
        this.certArgs = args;
    }

    private String validateArgs(CertArgs args) {
        String userName = args.getUserName();
        if (userName == null || userName.isEmpty()) {
            return "userName is null";
        }
        String creditCode = args.getCreditCode();
        if (creditCode == null || creditCode.isEmpty()) {
            return "creditCode is null";
        }
        String signetType = args.getSignetType();
        if (signetType == null || signetType.isEmpty()) {
            return "signetType is null";
        }
        return null;
    }

    /**
     * The subject is a fixed string and is not built from certArgs; the arguments affect only
     * where the key pair is saved.
     */
    public String createCertRequest() throws Exception {
        KeyPair keyPair = PKCSHandler.getInstance().genKeypairByBCSoftToken(2048);
        String subject = "CN=202cb962ac59075b964b07152d234b70,UID=202cb962ac59075b964b07152d234b70,OU=202cb962ac59075b964b07152d234b70,O=samplecorp,C=CN";
        String pkcs10ByBCSoftToken = PKCSHandler.getInstance().getPKCS10ByBCSoftToken(subject, keyPair);
        // Saves the pair so installCert can match the issued certificate against it.
        setKeyPair(certArgs, keyPair);
        return pkcs10ByBCSoftToken;
    }

    /**
     * Parses only the first certificate of the PKCS#7 data and returns its subject, without
     * touching any files.
     */
    public CertBean testInstallCert(String certBase64) throws Exception {
        if (certBase64 == null || certBase64.isEmpty()) {
            throw new Exception("certBase64 is null");
        }
        PKCS7 pkcs7 = new PKCS7(certBase64.getBytes());
        X509Cert x509Cert = pkcs7.getCerts()[0];
        X509Certificate x509Certificate = x509Cert.getX509Certificate();
        CertBean certBean = new CertBean();
        certBean.setSubject(x509Certificate.getSubjectDN().toString());
        return certBean;
    }

    public void installCert(String certBase64) throws Exception {
        if (certBase64 == null || certBase64.isEmpty()) {
            throw new Exception("certBase64 is null");
        }
        PKCS7 pkcs7 = new PKCS7(certBase64.getBytes());
        // Only the first certificate is used, and the key entry's chain holds just this one
        // certificate.
        X509Cert x509Cert = pkcs7.getCerts()[0];
        X509Certificate[] chain = new X509Certificate[1];
        X509Certificate x509Certificate = x509Cert.getX509Certificate();
        chain[0] = x509Certificate;
        String certSn = CertUtils.drawCertSn(x509Certificate);

        PublicKey p7bPublicKey = x509Cert.getPublicKey();
        // Reads the pair saved by createCertRequest; if that call never ran or the file is gone,
        // this throws before any keystore is written.
        KeyPair keyPair = getKeyPair(keyPairPath);
        //匹配本地密钥
        if (!p7bPublicKey.equals(keyPair.getPublic())) {
            throw new CertificateException("p7b and local keyPair not match.");
        }
        //生成jks
        String jksPath = CertUtils.buildJksPath(certArgs.getUserName(), certSn);
        // An existing keystore for the same serial is replaced.
        File jksFile = new File(jksPath);
        if (jksFile.exists()) {
            jksFile.delete();
        }
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading from a null stream creates an empty keystore instead of reading one.
        keystore.load(null, null);
        try (FileOutputStream fos = new FileOutputStream(jksFile)) {
            // The key alias is the bare serial, and the certificate alias adds the
            // CertificateEntry suffix; CertUtils.findKeyAlias and findCertificateAlias use that
            // suffix to tell the two entries apart.
            keystore.setKeyEntry(CertUtils.buildKeyAlias(certSn), keyPair.getPrivate(), password.toCharArray(), chain);
            keystore.setCertificateEntry(CertUtils.buildCertificateAlias(certSn), x509Cert.getX509Certificate());
            keystore.store(fos, password.toCharArray());
        }
    }

    public void testKeyPair(CertArgs args) throws Exception {
        KeyPair keyPair = getKeyPair(CertUtils.buildTxtPath(args));
        PublicKey aPublic = keyPair.getPublic();
        System.out.println(aPublic);
    }

    /**
     * For RENEW or CHANG requests the base file must already exist, and the new pair goes to a
     * sibling file, e.g. 123-A.txt becomes 123-A_RENEW_<millis>.txt, leaving the earlier pair in
     * place; other apply types overwrite the base file.
     */
    private void setKeyPair(CertArgs args, KeyPair keyPair) throws Exception {
        String serialStr = CompressUtils.compress(keyPair);
        String txtPath = CertUtils.buildTxtPath(args);
        //如果是变更、续期证书 单独存储
        if ("RENEW".equals(args.getApplyType()) || "CHANG".equals(args.getApplyType())) {
            if (!new File(txtPath).exists()) {
                throw new CertificateException("需要在续签证书和变更证书的设备上操作");
            }
            txtPath = txtPath.replace(".txt", "_" + args.getApplyType() + "_" + System.currentTimeMillis() + ".txt");
        }
        keyPairPath = txtPath;
        File txtFile = new File(txtPath);
        if (txtFile.exists()) {
            txtFile.delete();
        }
        txtFile.createNewFile();
        try (FileWriter fw = new FileWriter(txtFile)) {
            fw.write(serialStr);
        }
    }

    private KeyPair getKeyPair(String filePath) throws Exception {
        File txtFile = new File(filePath);
        if (!txtFile.exists()) {
            throw new FileNotFoundException(filePath + " not found.");
        }
        StringBuilder result = new StringBuilder();
        try (FileReader fr = new FileReader(txtFile);
             BufferedReader br = new BufferedReader(fr)) {
            String s;
            while ((s = br.readLine()) != null) {
                // Lines are joined back with newline separators before unCompress, with one
                // newline after the last line as well.
                result.append(s + "\n");
            }
        }
        return (KeyPair) CompressUtils.unCompress(result.toString());
    }
}
