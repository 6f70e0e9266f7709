package net.galvelix.utils;

import java.security.Key;
import java.util.Base64;

public class RSAEncrypt {

	/**
	 * The key's encoded form (X.509 for a public key) in Base64.
	 */
	public static String getKeyString(Key key) {
		// The basic encoder writes one line with no line breaks.
		return Base64.getEncoder().encodeToString(key.getEncoded());
	}
}
