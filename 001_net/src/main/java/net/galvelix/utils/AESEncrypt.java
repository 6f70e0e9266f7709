package net.galvelix.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypt {

	/**
	 * AES/ECB/PKCS5Padding with a 128-bit key: the first 16 bytes of SHA-256 over the UTF-8 bytes of pwd.
	 */
	public static byte[] encrypt(byte[] data, String pwd) {
		try {
			// SHA-256 gives 32 bytes; copyOf keeps the first 16 for AES-128.
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8)), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			// Padding always adds a block: 20 bytes give 32, and 16 give 32.
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
