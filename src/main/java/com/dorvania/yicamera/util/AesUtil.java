/*
 * Decrypts a slice of a byte array with AES in ECB mode without padding, using the ASCII bytes of
 * a string as the key; any failure is printed and reported as a null result rather than thrown.
 */
package com.dorvania.yicamera.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
	/**
	 * Aes解密
	 * 
	 * @param encrypted
	 *            密文
	 * @param offset
	 *            起始偏移量
	 * @param length
	 *            长度
	 * @param password
	 *            密钥
	 * @return 明文，失败时为null
	 */
	public static byte[] decryptAes(byte[] encrypted, int offset, int length,
									String password) {
		byte[] result = null;
		try {
			CipherWrapper cipherWrapper = createCipher(password);

			// Without padding the slice length must be a multiple of 16, or doFinal throws and
			// null comes back; if createCipher failed, cipher is null and the call ends in the
			// same catch.
			result = cipherWrapper.cipher.doFinal(encrypted, offset, length);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
		return result;
	}

	private static CipherWrapper createCipher(String sKey) {
		Cipher cipher = null;
		try {
			byte[] keyBytes = sKey.getBytes("ASCII");
			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");

			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new CipherWrapper(sKey, cipher);
	}

	static class CipherWrapper {
		public Cipher cipher;

		public CipherWrapper(String sKey, Cipher cipher) {
			this.cipher = cipher;
		}
	}

}
