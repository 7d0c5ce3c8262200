/*
 * Holds a PKCS#7 SignedData and the certificate chain taken from it. Input comes as a ContentInfo,
 * as a certificate array, or as raw bytes from a path, stream or array. Raw bytes pass through
 * init, which strips PEM markers, decodes Base64 when it is detected and parses the ASN.1.
 * parseContentInfo then checks the content type, and parseSignedData wraps the certificates and
 * orders them leaf first through orderCertificateChain. getEncoded, getPKCS7Base64 and saveToFile
 * all serialize the current contentInfo.
 */
package com.mellavan.cert.pkcs;

import com.mellavan.cert.x509.X509Cert;
import com.mellavan.cert.x509.X509CertException;
import com.mellavan.util.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.util.io.Streams;

public class PKCS7{
	/**
	 * Returns the array itself, not a copy, ordered leaf first with the chain's top last.
	 */
	public X509Cert[] getCerts() {
		return certs;
	}

	/**证书列表*/
	private X509Cert[] certs;
	
	/**PKCS7 指令集*/
	private ContentInfo contentInfo;
	/**
	 * Number of Base64 characters on each PEM line that getPKCS7Base64 writes.
	 */
	private final static int PKCS_LINE_LENGTH = 76;
	private final static String BEGIN_PKCS7 = "-----BEGIN PKCS7-----";
	private final static String END_PKCS7 = "-----END PKCS7-----";
	
	/**
	 * Fills certs from the given ContentInfo; a content type other than signedData raises
	 * PKCSException.
	 */
	public PKCS7(ContentInfo contentInfo) throws PKCSException, X509CertException{
		this.contentInfo = contentInfo;
		parseContentInfo();
	}
	
	/**
	 * Method constructor, 处理一个中间没断开的证书列表数组为pkcs7证书
	 * @param certs
	 * @throws CertPathValidatorException
	 * @throws PKCSException
	 * @throws X509CertException
	 */
    public PKCS7(X509Cert[] certs) throws CertPathValidatorException, PKCSException, X509CertException{ 
		//order certificate chain
		Collection c = orderCertificateChain(certs);
		// Each certificate's DER form is re-read as an X509CertificateStructure so it can go into
		// the ASN.1 set. A certificate that fails to encode or parse is printed and left out, so
		// the set can hold fewer certificates than the input.
		ASN1EncodableVector encodables = new ASN1EncodableVector();
		Iterator iter = c.iterator();
		while(iter.hasNext()){
			X509Cert cert = (X509Cert)iter.next();
			try { 
				byte buffer[] = cert.getX509Certificate().getEncoded();
				ASN1InputStream is = new ASN1InputStream(buffer);
				X509CertificateStructure structure = X509CertificateStructure.getInstance(is.readObject());
				encodables.add(structure);
			} catch (CertificateEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Builds a certificates-only SignedData: digest algorithms, CRLs and signer infos are
		// empty, and the inner content is of type data with no content, so the chain travels
		// without any signature.
		ASN1ObjectIdentifier id = PKCSObjectIdentifiers.signedData;
		BERSet digestAlgorithms = new BERSet();
		BERSet certificates = new BERSet(encodables);
		BERSet crls = new BERSet();
		BERSet signerInfos  = new BERSet();
		// This local CMS ContentInfo shadows the field; the field is set last, to a PKCS
		// ContentInfo wrapping the SignedData.
		org.bouncycastle.asn1.cms.ContentInfo contentInfo = new org.bouncycastle.asn1.cms.ContentInfo(PKCSObjectIdentifiers.data, (DEREncodable) null);
		SignedData signedData = new SignedData(digestAlgorithms,
												contentInfo,
												certificates,
												crls,
												signerInfos);
		// Sets certs from the set just built, so certs matches what is encoded.
		parseSignedData(signedData);
		this.contentInfo = new ContentInfo(id, signedData);
	}

	private void init(byte buffer[]) throws PKCSException{
		//If a binary file is opened use it
		//If base64 encoded, decode to binary
    	String content = new String(buffer);
    	if(content.indexOf(BEGIN_PKCS7) != -1){
    		content = content.replaceAll(BEGIN_PKCS7, "");
    		buffer = content.getBytes();
    	}
    	if(content.indexOf(END_PKCS7) != -1){
    		content = content.replaceAll(END_PKCS7, "");
    		buffer = content.getBytes();
    	}

		byte[] data = null;
		// When Base64Utils judges the remaining bytes to be Base64, they are converted and
		// decoded; otherwise they are parsed as DER unchanged.
		if(Base64Utils.isBase64Encode(buffer)){
			data = Base64Utils.decode(Base64Utils.convert(buffer));
		}
		else{
			data = buffer;
		}
    	ByteArrayInputStream bais = null; 
    	ASN1InputStream is = null;
    	try {
    		bais = new ByteArrayInputStream(data); 
			is = new ASN1InputStream(bais);
			// The first object read must be an ASN.1 SEQUENCE for the cast to succeed.
			contentInfo = ContentInfo.getInstance((ASN1Sequence) is.readObject());
			parseContentInfo();
		} catch (IOException e) {
			e.printStackTrace();
			throw new PKCSException("The pkcs7 data is invalid.", e);
		} catch (X509CertException e) {
			e.printStackTrace();
			throw new PKCSException("The pkcs7 certificate is invalid.", e);
		} finally {
			try {
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * 由文件构造一个pkcs7对象
     * @param path
     * @throws PKCSException
     */
    public PKCS7(String path) throws PKCSException{
    	// A missing file and any other read error both become a PKCSException naming the path.
    	try(FileInputStream fis = new FileInputStream(path)){
    		init(Streams.readAll(fis));
    	}catch(FileNotFoundException e){
    		throw new PKCSException("The p7bfile [" + path + "] is not found.", e);
    	}catch(IOException e){
    		e.printStackTrace();
    		throw new PKCSException("The p7bfile [" + path + "] read append io exception.", e);
    	}
    }
	
	/**
	 * 通过inputstream获取一个pkcs7
	 * @param is
	 * @throws PKCSException
	 */
	public PKCS7(InputStream is) throws PKCSException{
    	try{
    		// The stream is read to its end and is not closed here; closing stays with the caller.
    		byte buffer[] = Streams.readAll(is);
    		init(buffer);
    	}catch(IOException e){
    		e.printStackTrace();
    		throw new PKCSException("The InputStream [" + is + "] read append io exception.", e);
    	}
    }
	
	/**
	 * 通过bufer获取pkcs7
	 * @param buffer
	 * @throws PKCSException
	 */
	public PKCS7(byte buffer[]) throws PKCSException{
		init(buffer);
	}
	
	private void printHex(byte buffer[], String title){
		//Print hex values
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<buffer.length; i++){
			int con = 0xFF & buffer[i];
			String temp = Integer.toHexString(con);
			if(temp.length() == 1){
				sb.append('0');
			}
			sb.append(temp);
			sb.append(" ");
		}
		String content = sb.toString().trim();
		System.out.println(title + "0-=" + content.length());
		int line = content.length() / 2000;
		if(content.length() % 2000 > 0){
			line += 1;
		}
		for(int i=0; i<line; i++){
			if(i == 0){
				System.out.println(title + "1-=" + content.substring(i*2000, (i+1)*2000));
			}
			else{
				if((i+1)*2000 > content.length()){
					System.out.println(title + "1-=" + content.substring(i*2000-5, content.length()));
				}
				else{
					System.out.println(title + "1-=" + content.substring(i*2000-5, (i+1)*2000));
				}
			}
		}
	}
	
	/**
	 * 解析signeddata到本地证书
	 * @param signedData
	 * @throws PKCSException
	 * @throws X509CertException
	 */
	private void parseSignedData(SignedData signedData) throws PKCSException, X509CertException{
		// Certificates are wrapped in set order and then reordered. A set with no top certificate
		// or with a broken link fails as a PKCSException carrying the CertPathValidatorException.
		Enumeration objects = signedData.getCertificates().getObjects();
		Vector<X509Cert> list = new Vector<X509Cert>();
		while (objects.hasMoreElements()){
			X509CertificateStructure struct = X509CertificateStructure.getInstance(objects.nextElement());
			X509Cert x509Cert = new X509Cert(struct);
			list.add(x509Cert);
		}
		X509Cert[] certs = new X509Cert[list.size()];
		list.toArray(certs);
		try{
			Collection collection = orderCertificateChain(certs);
			this.certs = new X509Cert[collection.size()];
			collection.toArray(this.certs);
		}catch(CertPathValidatorException e){
			e.printStackTrace();
			throw new PKCSException("Order certificate chain append exception.", e);
		}
	}
	
	/**
	 * 解析contentinfo actual data
	 * @throws PKCSException
	 * @throws X509CertException
	 */
	private void parseContentInfo() throws PKCSException, X509CertException{
		// OIDs are compared as dotted strings, so any content type but signedData is rejected.
		if(!contentInfo.getContentType().getId().equals(PKCSObjectIdentifiers.signedData.getId())){
			throw new PKCSException("The content type [" + contentInfo.getContentType() + "] is invalid.");
		}
		SignedData signedData = SignedData.getInstance(contentInfo.getContent());
		parseSignedData(signedData);
	}
	
	public ContentInfo getContentInfo() {
		return contentInfo;
	}

	/**
	 * Only contentInfo changes; certs keeps what the constructor extracted.
	 */
	public void setContentInfo(ContentInfo contentInfo) {
		this.contentInfo = contentInfo;
	}

	/**
	 * 调整列表，使列表连续
	 * @param x509Certs
	 * @return
	 * @throws CertPathValidatorException
	 */
	private Collection orderCertificateChain(X509Cert[] x509Certs) throws CertPathValidatorException{   
		List theList = new ArrayList();   

		X509Cert topcert = null;   
		ArrayList subjectdns = new ArrayList();//非自签名证书的主题列表  
		HashMap issuer2certmap = new HashMap();//非自签名证书与其签发者的映射   
		for (int n = 0; n < x509Certs.length; n++){   
			X509Cert currentcert = x509Certs[n];   
			// The self-signed certificate is the top, and if there are several, the last one wins.
			// Every other certificate is indexed by its issuer DN, so a later certificate from the
			// same issuer replaces an earlier one.
			if(currentcert.isSelfSigned()){
				topcert = currentcert;   
			}
			else{
				issuer2certmap.put(currentcert.getIssuerDN(), currentcert);   
				subjectdns.add(currentcert.getSubjectDN());   
			}
		} //Order List   
		// With no self-signed certificate, the top is a certificate whose issuer is not the
		// subject of any listed certificate.
		if(topcert == null){//SelfSigned CA for NOT CHAIN PKCS7
			Iterator it = issuer2certmap.keySet().iterator();
			while(it.hasNext()){
				Object keyobj = it.next();   
				if (!subjectdns.contains(keyobj))   
					topcert = (X509Cert)issuer2certmap.get(keyobj);   
			}
		}
		
		// An empty array always ends here.
		if (topcert == null)   
			throw new CertPathValidatorException("No root CA certificate found in certificatelist");   
		int n = 0;   
		theList.add(n, topcert);   
		for (n = 0; x509Certs.length != theList.size() && n <= x509Certs.length; n++){   
			X509Cert subjectcert = (X509Cert) issuer2certmap.get(topcert.getSubjectDN());   
			topcert = subjectcert;   
			if (null != subjectcert){   
				theList.add(0,subjectcert);   
			}   
			else  
				throw new CertPathValidatorException("Error building certificate path");   	   
		}   
		if (n > x509Certs.length)   
			throw new CertPathValidatorException("Error building certificate path");   
		return theList;   
	}

	/**
	 * Re-encodes contentInfo as DER rather than returning the bytes originally read.
	 */
	public byte[] getEncoded() {
		return getContentInfo().getDEREncoded();
	}
	
	/**
	 * Returns the PKCS#7 encoding: bare Base64, or PEM wrapped at 76 characters per line with a
	 * trailing newline.
	 */
	public String getPKCS7Base64(boolean isPEM) {
		byte buffer[] = getEncoded();
		String content = new String(Base64Utils.encode(buffer));
		if(!isPEM){
			return content;
		}
		String pem = BEGIN_PKCS7 + "\n";
		// 200 Base64 characters give lines of 76, 76 and 48, each followed by a newline; empty
		// content leaves only the two marker lines.
		for(int i=0; i<content.length();){
			int end = i + PKCS_LINE_LENGTH;
			if(end > content.length()){
				end = content.length();
			}
			pem += content.substring(i, end) + "\n";
			i = end;
		}
		pem += END_PKCS7 + "\n";
		return pem;
	}
	
	public void saveToFile(File file) throws IOException {
		// Writes raw DER, not PEM; FileOutputStream truncates an existing file first.
		try (OutputStream os = new FileOutputStream(file)) {
			os.write(getEncoded());
		}
	}
	
	public void saveToFile(String filename) throws IOException {
		File file = new File(filename);
		if(!file.exists()){
			file.createNewFile();
		}
		saveToFile(file);
	}
}
