/*
 * Decrypts a packet whose first 4 bytes give the plaintext length and whose remaining bytes are
 * AES ciphertext, then zeroes decrypted bytes past that length; the key string is cut to its first
 * 16 characters.
 */
package com.dorvania.yicamera.util;

import com.tutk.IOTC.Packet;

import java.util.Arrays;

/**
 * Package操作工具
 */
public class PacketCipherUtil {
	/**
	 * 解包
	 *
	 * @param encrydata
	 *            密文，前4个字节为明文长度
	 * @param encryptKey
	 *            密钥，超过16个字符时截取前16个
	 * @return 明文，失败时为null
	 */
	public static byte[] decryptPacket(byte[] encrydata, String encryptKey) {
		byte[] result = null;
		encryptKey = encryptKey.length() > 16 ? encryptKey.substring(0, 16)
				: encryptKey;

		try {
			int realLen = Packet.byteArrayToInt(encrydata, 0, false);
			int startIndex = 4;
			int len = encrydata.length - startIndex;
			result = AesUtil.decryptAes(encrydata, startIndex, len, encryptKey);
			// Example: a realLen of 10 with 16 decrypted bytes zeroes indexes 10 to 15; a realLen
			// at or above the length leaves the result unchanged.
			if (result != null && realLen < result.length) {
				Arrays.fill(result, realLen, result.length, (byte) 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
