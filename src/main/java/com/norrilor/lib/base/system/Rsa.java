/*
 * RSA helpers over Base64 text: key strings are decoded into X.509 public or PKCS#8 private key
 * specs through KeyFactory, a Cipher transforms the bytes, and the result is Base64-encoded back
 * to a string. encrypt uses the PUBLIC_KEY constant and decrypt uses PRIVATE_KEY, while the
 * file-based methods read a certificate from the app assets, so EMApplication must already be
 * created. Every cipher method wraps checked exceptions in a RuntimeException.
 */
package com.norrilor.lib.base.system;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Rsa {
	// 公私钥值  
    public static final String PUBLIC_KEY  = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCjc0+k5jVswspl2biS9j81hoyZFzQRLwn4BDEDwuUoAhea9ZTxw/hPyznMK/E6sU9kXVEm7gEEgU5CE9aNHEZNQtTAGVHTEOtgtz8oSYz3iDFAKsC5a30112qzgvFo2/Tq1c+DXjAZ6gtMCuc9doTXcQxkdWpRSVyZ4eBQjGi2pQIDAQAB";               
    public static final String PRIVATE_KEY= "YOUR_RSA_PRIVATE_KEY";
	
    
	public static final String PRIVATE_KEY_1="YOUR_RSA_PRIVATE_KEY_1";
	public static final String PUBLIC_KEY1="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCt6iQR4EiieEJZCfC+RL97rjbuARBtw7jnAHsU1zulNTRd9vZ+MdrBID79MSS9V3o/cO5aSpg61l3EWnABvt5Gtp5Q2JCdVKUdgqtEkM2sMvazfarYM+Sxmqdm0DmpE3LypBLa/qUMUkSFLaAxD/DKWK1lD0xGaAMjnLbwa5iBaQIDAQAB";
	private static final String PRIVEATE_KEY=null;
    

    
    /** 
     * 得到公钥 
     * @param key 
     */  
    public static PublicKey getPublicKey(String key) throws Exception {  
        // X509EncodedKeySpec expects DER SubjectPublicKeyInfo bytes; decoded bytes of any other
        // structure make generatePublic throw.
        byte[] keyBytes = Base64.decode(key);  
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec( keyBytes );
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");  
        return keyFactory.generatePublic(keySpec);
    } 
    
    public static PrivateKey getPrivateKey1(String key) throws Exception{
    	// Expects PKCS#8 DER after decoding; a bare PKCS#1 RSA key structure is rejected by
    	// generatePrivate.
    	PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(key));
        KeyFactory keyf = KeyFactory.getInstance("RSA");
        return keyf.generatePrivate(priPKCS8);
    }

    public static PublicKey getPublicKey1(String key) throws Exception{
    	X509EncodedKeySpec pubX509 = new X509EncodedKeySpec(Base64.decode(key));
        KeyFactory keyf = KeyFactory.getInstance("RSA");
        return keyf.generatePublic(pubX509);
    }
    
    //简单加密
    public static String encrypt(String str){
    	byte[] enBytes = null;
    	try {
			// Plain "RSA" leaves mode and padding to the provider default, which the decrypting
			// side must match. Input longer than the key allows makes doFinal throw; with PKCS#1
			// v1.5 padding the limit is the modulus size minus 11, e.g. 117 bytes for a 128-byte
			// modulus. getBytes uses the platform default charset, UTF-8 on Android.
			Cipher cipher = Cipher.getInstance("RSA");
		    cipher.init(Cipher.ENCRYPT_MODE, getPublicKey1(PUBLIC_KEY));
		    enBytes = cipher.doFinal(str.getBytes());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        return Base64.encode(enBytes);
    }
    
    /** 
     * 得到私钥 
     * @param key 
     */  
    public static PrivateKey getPrivateKey(String key) throws Exception {  
        byte[] keyBytes = Base64.decode(key);  
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);  
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");  
        return keyFactory.generatePrivate(keySpec);
    }  
    
    //简单解密
    public static String decrypt(String str){
    	byte[] deBytes = null;
    	try {
			Cipher cipher = Cipher.getInstance("RSA");
		    // Decodes the Base64 input before decrypting, and the plaintext is rebuilt with the
		    // default charset, so a round trip works only with the matching key pair.
		    cipher.init(Cipher.DECRYPT_MODE, getPrivateKey1(PRIVATE_KEY));
		    deBytes = cipher.doFinal(Base64.decode(str));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        return new String(deBytes);
    }
    
    // 公钥加密
    public static String encryptFromFile(String str){
    	byte[] enBytes = null;
		try {
			// The asset must hold a DER X.509 certificate, not a bare key; the public key is taken
			// from that certificate.
			InputStream file = EMApplication.getInstance().getAssets().open("public_key.der");
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			Certificate c1 = cf.generateCertificate(file);
			PublicKey publicKey = c1.getPublicKey();
		    // Names ECB and PKCS#1 padding explicitly, so the padding does not depend on provider
		    // defaults.
		    Cipher pkCipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			pkCipher.init(Cipher.ENCRYPT_MODE, publicKey);
			enBytes = pkCipher.doFinal(str.getBytes());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        return Base64.encode(enBytes);
    }
    
    // 公钥加密
    public static String decryptFromFile(String str){
    	// Runs the same certificate, cipher and Base64 steps as encryptFromFile on the given
    	// string.
    	byte[] enBytes = null;
		try {
			InputStream file = EMApplication.getInstance().getAssets().open("public_key.der");
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			Certificate c1 = cf.generateCertificate(file);
			PublicKey publicKey = c1.getPublicKey();
		    Cipher pkCipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			pkCipher.init(Cipher.ENCRYPT_MODE, publicKey);
			enBytes = pkCipher.doFinal(str.getBytes());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        return Base64.encode(enBytes);
    }
}
