/*
 * Models an ASN.1 sequence of PKCS#12 SafeBag entries. It is built from an array or parsed from an
 * ASN1Sequence, and getDERObject writes the bags back in the same order.
 */
package com.mellavan.cert.pkcs;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.pkcs.SafeBag;

/**
 * Safe contents
 */
class SafeContents implements DEREncodable{
	private SafeBag[] safeBag;

	public static SafeContents getInstance(Object obj){
		// Null and existing instances are returned as they are; any other type throws
		// IllegalArgumentException.
		if (obj == null || obj instanceof SafeContents){
			return (SafeContents) obj;
		}
		else if (obj instanceof ASN1Sequence){
			return new SafeContents((ASN1Sequence) obj);
		}
		else{
			throw new IllegalArgumentException("unknown object in factory " + obj.getClass().getName());
		}
	}

	public SafeContents(SafeBag[] safeBag){
		this.safeBag = safeBag;
	}

	public SafeContents(ASN1Sequence seq){
		safeBag = new SafeBag[seq.size()];
		for(int i=0; i<safeBag.length; i++){
			// Each element must itself be a sequence, or the cast fails.
			safeBag[i] = new SafeBag((ASN1Sequence)seq.getObjectAt(i));
		}
	}
	
	public SafeBag[] getSafeBag() {
		return safeBag;
	}

	@Override
	public DERObject getDERObject() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for(int i=0; i<safeBag.length; i++){
			v.add(safeBag[i]);
		}
		// Encoded as a BER sequence in array order.
		return new BERSequence(v);
	}
}
