/*
 * A singleton offering digest, RSA key-pair, certificate-request and signing helpers. Key
 * generation and signing use a static CryptoToken fetched once in the private constructor, while
 * digests call the JDK MessageDigest directly. orderDigestCalc256 returns Base64, the form that
 * digestSign decodes. Failures are printed and become empty strings or null, except in digestSign.
 */
package com.mellavan.cert.pkcs;

import android.util.Log;

import com.mellavan.cert.crypto.CryptoToken;
import com.mellavan.cert.crypto.CryptoTokenManager;
import com.mellavan.cert.crypto.PKICryptoException;
import com.mellavan.cert.crypto.params.GeneratorKeyPairParams;
import com.mellavan.cert.crypto.params.PrivateKeyParams;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;

public class PKCSHandler {
	private static PKCSHandler instance = null;
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static PKCSHandler getInstance(){
		if(instance == null){
			instance = new PKCSHandler();
		}
		return instance;
	}
	private PKCSHandler(){
		// If the token cannot be obtained, the exception is only printed and token stays null.
		if(token == null){
			try {
				token = CryptoTokenManager.getCryptoToken(CryptoToken.BC_SOFT_CRYPT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 
	 * @param plainBuffer
	 * @return 摘要计算后的摘要16进制字符串
	 */
	public String orderDigestCalc(byte[] plainBuffer){
		String orderDigHex = "";
		try{
			MessageDigest dig = MessageDigest.getInstance("SHA-1");
			dig.update(plainBuffer);
			byte[] orderDigest = dig.digest();
			orderDigHex = byte2hex(orderDigest);
		}catch(NoSuchAlgorithmException e){
			Log.i("pos-android-jd",  "非法摘要算法");
			e.printStackTrace();
		} 
		return orderDigHex;
	}	
	/**
	 * 
	 * @param b 摘要
	 * @return 16进制表示的摘要字符串
	 */
	private String byte2hex(byte[] b){ // 二进制转字符串  
	    String hs = "";  
	    String stmp = "";  
	    for(int n =0; n < b.length; n++){  
	        // Each byte becomes two zero-padded hex digits, joined by colons and upper-cased. For
	        // example, bytes 0x0A, 0xFF give "0A:FF", and a 20-byte SHA-1 digest gives 59
	        // characters.
	        stmp = Integer.toHexString(b[n] & 0XFF);  
	        if(stmp.length() == 1){ 
	        	hs += ("0" + stmp); 
	        }  
	        else{ 
	        	hs += stmp;
	        } 
	        if(n < b.length - 1)
	        	hs += ":";  
	    }  
	    return hs.toUpperCase();  
	}	
	/**
	 * Static, so it is shared by every caller.
	 */
	static CryptoToken token = null;
	
	/**
	 * 
	 * @param keyLength
	 * @return 生成的keypair，可以根据keystore工具格式化成普通格式
	 */
	public KeyPair genKeypairByBCSoftToken(int keyLength){
		try{
			 // Generates an RSA key pair of the given length through the token; any failure
			 // returns null.
			 GeneratorKeyPairParams genkeyParam = GeneratorKeyPairParams.getInstance(GeneratorKeyPairParams.RSA_KEY, keyLength);
			 return token.generatorKeyPair(genkeyParam);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}	
	/**
	 * 
	 * @param plainBuffer
	 * @return 摘要计算后的SHA-256摘要的Base64字符串
	 */
	public String orderDigestCalc256(byte[] plainBuffer){
		String orderDigHex = "";
		try{
			// SHA-256
			MessageDigest dig = MessageDigest.getInstance("SHA-256");
			dig.update(plainBuffer);
			byte[] ssorderDigest = dig.digest();
			// The 32-byte SHA-256 digest becomes 44 Base64 characters; an unavailable algorithm
			// returns an empty string.
			ssorderDigest = Base64.encode(ssorderDigest);
			orderDigHex = new String(ssorderDigest);

		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		} 
		return orderDigHex;
	}

	/**
	 * 用BC的softtoken生成pksc10
	 * @param keyPair 密钥对
	 * @param subject 包含预绑定信息的subject
	 * @return
	 */
	public String getPKCS10ByBCSoftToken(String subject, KeyPair keyPair){
		X509Name x509Name = new X509Name(subject);
		PublicKey publicKey = keyPair.getPublic();
		PrivateKey privateKey = keyPair.getPrivate();
		PKCS10CertificationRequest request=null;
		try {
			String base64CSR = null;
			// Signs a SHA1withRSA request with no attributes and no named provider, then returns
			// its encoding in Base64, or an empty string on the caught errors.
			request = new PKCS10CertificationRequest(
					"SHA1WithRSAEncryption",
					x509Name, 
					publicKey, 
					(ASN1Set) null, 
					privateKey,
					(String) null);
			byte[] encodedByte=Base64.encode(request.getEncoded());
			base64CSR = new String(encodedByte);

			return base64CSR;
		} catch (NoSuchAlgorithmException | NoSuchProviderException | SignatureException | SecurityException
				| InvalidKeyException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 对传入的摘要进行签密
	 * @return 签密后的字节数组
	 * @throws NoSuchAlgorithmException
	 * @throws PKICryptoException
	 */
	public byte[] digestSign(String base64Digest, PrivateKey privateKey) throws NoSuchAlgorithmException, PKICryptoException{

		// Expects Base64 text such as orderDigestCalc256 returns; the token signs the decoded
		// bytes with SHA256-RSA parameters for the key.
		return token.sign(Base64.decode(base64Digest),
				PrivateKeyParams.getInstance(PrivateKeyParams.SIGN_SHA256_RSA, privateKey));
		
	}
}
