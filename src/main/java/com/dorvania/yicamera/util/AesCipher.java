/*
 * Decrypts byte arrays with AES in ECB mode and PKCS7 padding under a key fixed at construction;
 * every decrypt call builds and initializes its own Cipher.
 */
package com.dorvania.yicamera.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	private SecretKey secretKey;

	private String cipherTransformation;

	public AesCipher(byte[] secretBytes) {
		this.cipherTransformation = "AES/ECB/PKCS7Padding";
		// A key that is not 16, 24 or 32 bytes long is not rejected here but fails later, when
		// decrypt initializes the cipher.
		this.secretKey = new SecretKeySpec(secretBytes, "AES");
	}

	public byte[] decrypt(byte[] encryptedBytes) throws Exception {
		byte[] decryptedBytes;
		try {
			Cipher cipher = Cipher.getInstance(this.cipherTransformation);
			cipher.init(Cipher.DECRYPT_MODE, this.secretKey);
			decryptedBytes = cipher.doFinal(encryptedBytes);
		} catch (Exception e) {
			throw e;
		}
		return decryptedBytes;
	}
}
