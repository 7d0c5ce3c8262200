/*
 * Builds the per-user storage paths and keystore alias names shared by CertHandler and
 * CertInstaller. The key entry and the certificate entry live in one keystore and differ only by
 * the CertificateEntry suffix on the certificate alias.
 */
package com.mellavan.cert;

import com.mellavan.util.FileUtils;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

class CertUtils {

    public static String FILE_SPACE = "/samplecorp/";

    public static final String KEYSTORE_PASSWORD = "1qaz@WSX";

    public static String drawCertSn(X509Certificate x509Certificate) {
        // Upper-case hexadecimal of the serial, e.g. serial 255 gives FF; it serves as the
        // keystore file name and the key alias.
        return x509Certificate.getSerialNumber().toString(16).toUpperCase();
    }

    public static String buildDir(String userName) {
        // Each path build also calls FileUtils.createOrExistsDir on the directory.
        String dirPath = FileUtils.getRootPath().getPath() + FILE_SPACE + userName;
        FileUtils.createOrExistsDir(dirPath);
        return dirPath;
    }

    public static String buildJksPath(String userName, String certSn) {
        String dirPath = buildDir(userName);
        String fileName = certSn + ".jks";
        return dirPath + File.separator + fileName;
    }

    public static String buildTxtPath(CertArgs args) {
        String dirPath = buildDir(args.getUserName());
        String fileName = args.getCreditCode() + "-" + args.getSignetType() + ".txt";
        return dirPath + File.separator + fileName;
    }

    /**
     * Removes the base key pair file for these arguments and ignores the result of delete.
     */
    public static void deleteTxtFile(CertArgs args) {
        String txtPath = buildTxtPath(args);
        File txtFile = new File(txtPath);
        txtFile.delete();
    }

    public static String buildCertificateAlias(String certSn) {
        return certSn + "CertificateEntry";
    }


    public static String buildKeyAlias(String certSn) {
        return certSn;
    }

    /**
     * Returns the first alias without the suffix, or null; because buildKeyAlias returns the bare
     * serial, this finds the key entry.
     */
    public static String findKeyAlias(Enumeration<String> aliases) {
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (!alias.endsWith("CertificateEntry")) {
                return alias;
            }
        }
        return null;
    }

    public static String findCertificateAlias(Enumeration<String> aliases) {
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (alias.endsWith("CertificateEntry")) {
                return alias;
            }
        }
        return null;
    }
}
