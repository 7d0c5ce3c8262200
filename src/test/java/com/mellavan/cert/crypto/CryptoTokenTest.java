/*
 * Exercises the software token from CryptoTokenManager: plain, CBC and password-based symmetric
 * encryption, HMAC over five SHA names, RSA signing and checking, digests, and refusal of unknown
 * names. Each test builds params objects through their getInstance factories and hands them to the
 * token, which takes the key, algorithm and extra parameter from them. One test checks that asking
 * a factory again for the same name leaves earlier params objects with their own key.
 */
package com.mellavan.cert.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mellavan.cert.crypto.params.CBCParam;
import com.mellavan.cert.crypto.params.CipherParams;
import com.mellavan.cert.crypto.params.DigestParams;
import com.mellavan.cert.crypto.params.GeneratorKeyPairParams;
import com.mellavan.cert.crypto.params.GeneratorKeyParams;
import com.mellavan.cert.crypto.params.HmacParams;
import com.mellavan.cert.crypto.params.PBEParam;
import com.mellavan.cert.crypto.params.PrivateKeyParams;
import com.mellavan.cert.crypto.params.PublicKeyParams;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoTokenTest {
    private static final byte[] DATA = "contract hash".getBytes();
    private final CryptoToken token;

    public CryptoTokenTest() throws Exception {
        token = CryptoTokenManager.getCryptoToken(CryptoToken.BC_SOFT_CRYPT);
    }

    /**
     * Makes a fresh key for the part of the name before the first slash, so a name of the form
     * X/Y/Z gets an X key, and then attaches the optional mode parameter.
     */
    private CipherParams cipher(String algorithm, int keySize, Object param) throws Exception {
        String keyAlgorithm = algorithm.split("/")[0];
        SecretKey key = token.generatorKey(GeneratorKeyParams.getInstance(keyAlgorithm, keySize));
        CipherParams params = CipherParams.getInstance(algorithm, key);
        params.setParam(param);
        return params;
    }

    /**
     * The password-based key comes straight from the JDK factory. The params start from the DES
     * entry and then take the PBE name, and the caller sets the salt and iteration count.
     */
    private CipherParams pbe() throws Exception {
        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec("secret".toCharArray()));
        CipherParams params = CipherParams.getInstance(CipherParams.CIPHER_DES, key);
        params.setAlgorithm("PBEWithMD5AndDES");
        return params;
    }

    @Test
    public void encryptsAndDecryptsPlainCbcAndPbe() throws Exception {
        CipherParams aes = cipher(CipherParams.CIPHER_AES, 128, null);
        assertFalse(new String(token.encrypt(DATA, aes)).contains("contract"));
        assertArrayEquals(DATA, token.decrypt(token.encrypt(DATA, aes), aes));
        // The DESede key is 168 bits, and the eight-byte IV matches the cipher's eight-byte block.
        CipherParams cbc = cipher(CipherParams.CIPHER_DESEDE_CBC, 168, new CBCParam("initvect".getBytes()));
        assertArrayEquals(DATA, token.decrypt(token.encrypt(DATA, cbc), cbc));
        CipherParams pbe = pbe();
        // An eight-byte salt and 1000 iterations; the same params object serves both directions,
        // so both derive the same key.
        pbe.setParam(new PBEParam("saltsalt".getBytes(), 1000));
        assertArrayEquals(DATA, token.decrypt(token.encrypt(DATA, pbe), pbe));
    }

    @Test
    public void cbcAndPbeCiphersNeedTheirParameter() throws Exception {
        CipherParams cbc = cipher(CipherParams.CIPHER_DESEDE_CBC, 168, null);
        // Without an IV, the CBC cipher is refused with the token's own exception.
        assertThrows(PKICryptoException.class, () -> token.encrypt(DATA, cbc));
        CipherParams pbe = pbe();
        pbe.setParam(null);
        // Clearing the PBE parameter makes decrypt fail the same way.
        assertThrows(PKICryptoException.class, () -> token.decrypt(DATA, pbe));
    }

    @Test
    public void hmacIsCheckedForEachShaName() throws Exception {
        SecretKey key = token.generatorKey(GeneratorKeyParams.getInstance(GeneratorKeyParams.AES_KEY, 128));
        for (String name : new String[]{"HmacSHA1", "HmacSHA224", "HmacSHA256", "HmacSHA384", "HmacSHA512"}) {
            HmacParams params = HmacParams.getInstance(name, key);
            // Each name is checked both ways: the tag must match the same data and must not match
            // other data.
            byte[] mac = token.hmac(DATA, params);
            assertTrue(name, token.verifyHmac(DATA, mac, params));
            assertFalse(name, token.verifyHmac("other".getBytes(), mac, params));
        }
        assertEquals(32, token.hmac(DATA, HmacParams.getInstance(HmacParams.HMAC_SHA256, key)).length);
        // A key that does not give out its material, as a device key store's keys do.
        HmacParams unreadable = HmacParams.getInstance(HmacParams.HMAC_SHA256, new SecretKeySpec(new byte[16], "HmacSHA256") {
            @Override
            public byte[] getEncoded() {
                return null;
            }
        });
        // A key with no encoded material must end in PKICryptoException.
        assertThrows(PKICryptoException.class, () -> token.hmac(DATA, unreadable));
    }

    @Test
    public void paramsKeepTheirKeyWhenAnotherCallerAsksForTheSameName() throws Exception {
        SecretKey key = token.generatorKey(GeneratorKeyParams.getInstance(GeneratorKeyParams.AES_KEY, 128));
        HmacParams mac = HmacParams.getInstance(HmacParams.HMAC_SHA256, key);
        byte[] expected = token.hmac(DATA, mac);
        // The returned params object is discarded; the call only checks whether it alters mac.
        HmacParams.getInstance(HmacParams.HMAC_SHA256, token.generatorKey(GeneratorKeyParams.getInstance(GeneratorKeyParams.AES_KEY, 128)));
        assertArrayEquals(expected, token.hmac(DATA, mac));

        CipherParams aes = cipher(CipherParams.CIPHER_AES, 128, null);
        byte[] sealed = token.encrypt(DATA, aes);
        cipher(CipherParams.CIPHER_AES, 128, null);
        // Decrypting with the first params, after a second AES params was made, must still use the
        // first key.
        assertArrayEquals(DATA, token.decrypt(sealed, aes));

        KeyPair mine = token.generatorKeyPair(GeneratorKeyPairParams.getInstance("RSA", 1024));
        KeyPair other = token.generatorKeyPair(GeneratorKeyPairParams.getInstance("RSA", 1024));
        PrivateKeyParams signer = PrivateKeyParams.getInstance(PrivateKeyParams.SIGN_SHA256_RSA, mine.getPrivate());
        byte[] signature = token.sign(DATA, signer);
        PrivateKeyParams.getInstance(PrivateKeyParams.SIGN_SHA256_RSA, other.getPrivate());
        // The equal signatures rely on signing being deterministic for one key and input, and they
        // show that signer still holds mine's key.
        assertArrayEquals(signature, token.sign(DATA, signer));
        PublicKeyParams verifier = PublicKeyParams.getInstance(PublicKeyParams.SIGN_SHA256_RSA, mine.getPublic());
        PublicKeyParams.getInstance(PublicKeyParams.SIGN_SHA256_RSA, other.getPublic());
        // Verification with mine's public key still passes after a params object was made for
        // other's key.
        assertTrue(token.verifySign(DATA, signature, verifier));
    }

    @Test
    public void signsVerifiesAndDigests() throws Exception {
        KeyPair keys = token.generatorKeyPair(GeneratorKeyPairParams.getInstance("RSA", 1024));
        // The requested 1024 bits is checked on the modulus itself.
        assertEquals(1024, ((RSAPublicKey) keys.getPublic()).getModulus().bitLength());
        byte[] signature = token.sign(DATA, PrivateKeyParams.getInstance(PrivateKeyParams.SIGN_SHA256_RSA, keys.getPrivate()));
        PublicKeyParams verify = PublicKeyParams.getInstance(PublicKeyParams.SIGN_SHA256_RSA, keys.getPublic());
        assertTrue(token.verifySign(DATA, signature, verify));
        assertFalse(token.verifySign("other".getBytes(), signature, verify));

        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA),
                token.digest(DATA, DigestParams.getInstance(DigestParams.DIGEST_SHA256)));
        // The key algorithm name is given in lower case here, and a 128-bit AES key encodes to 16
        // bytes.
        assertEquals(16, token.generatorKey(GeneratorKeyParams.getInstance("aes", 128)).getEncoded().length);
    }

    @Test
    public void unknownNamesAreRefused() {
        // The hardware token name is refused with NoSuchCryptoTypeException.
        assertThrows(NoSuchCryptoTypeException.class, () -> CryptoTokenManager.getCryptoToken(CryptoToken.P11_HARD_CRYPT));
        assertThrows(NoSuchAlgorithmException.class, () -> CipherParams.getInstance("BLOWFISH"));
        assertThrows(NoSuchAlgorithmException.class, () -> HmacParams.getInstance("HmacSHA3"));
        assertThrows(NoSuchAlgorithmException.class, () -> DigestParams.getInstance("SHA3"));
        // A name that a factory does not accept raises NoSuchAlgorithmException at lookup, before
        // any key is given.
        assertThrows(NoSuchAlgorithmException.class, () -> PrivateKeyParams.getInstance("sha256WithRSAEncryption"));
    }
}
