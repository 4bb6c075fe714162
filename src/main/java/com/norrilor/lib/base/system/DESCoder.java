/*
 * Both methods get a fresh cipher from getCipher, set up from the same fixed key and IV, so
 * whatever encrypt produces, decrypt turns back into the same text. Each returns null instead of
 * throwing on any failure, whether a null argument, input that is not Base64 or ciphertext with
 * bad padding.
 */
package com.norrilor.lib.base.system;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES of UTF-8 text, the ciphertext carried as Base64 text. The server shares the key.
 */
public class DESCoder {
	private static final String ALGORITHM = "DES/CBC/PKCS5Padding";
	private static final String KEY = "n0rr1l0r";
	private static final byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };

	public static String encrypt(String data) {
		try {
			return Base64.encode(getCipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(String data) {
		try {
			return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * DESKeySpec reads the first 8 key bytes and throws if there are fewer; a new Cipher per call
	 * means no two callers share one cipher's state.
	 */
	private static Cipher getCipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))), new IvParameterSpec(IV));
		return cipher;
	}
}
