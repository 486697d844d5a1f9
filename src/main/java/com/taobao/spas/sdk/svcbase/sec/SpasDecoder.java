/*
 * Holds one shared triple-DES decryptor for incoming data. Its key is set directly or is first
 * decrypted with a separate key; decrypt then uses it.
 */
package com.taobao.spas.sdk.svcbase.sec;

import javax.crypto.Cipher;

import com.taobao.spas.sdk.common.sec.DESedeUtils;

public class SpasDecoder {
	private static DESedeUtils dataDecoder = new DESedeUtils();
	
	/**
	 * Returns false and leaves the shared decryptor untouched if decKey fails to initialize or the
	 * key does not decrypt.
	 */
	public static boolean setSecretKey(String decKey, String key) {
		DESedeUtils decoder = new DESedeUtils();
		
		if (!decoder.init(Cipher.DECRYPT_MODE, decKey)) {
			return false;
		}
		
		String secKey = decoder.decrypt(key);
		
		if (secKey == null) {
			return false;
		}
		
		return dataDecoder.init(Cipher.DECRYPT_MODE, secKey);
	}

	public static boolean setSecretKey(String secKey) {
		return dataDecoder.init(Cipher.DECRYPT_MODE, secKey);
	}
	
	public static String decrypt(String data) {
		return dataDecoder.decrypt(data);
	}
}
