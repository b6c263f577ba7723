/*
 * Digest and MAC helpers: the constructor prepares the SHA-256 MessageDigest that hash reuses, tag
 * builds a fresh HMAC-SHA256 Mac per call, and the static quick hashes with MD5.
 */
package com.acme.crypto;

import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hasher {
	private MessageDigest digest;

	public Hasher() throws Exception {
		digest = MessageDigest.getInstance("SHA-256");
	}

	public byte[] hash(byte[] data) {
		// MessageDigest.digest(byte[]) resets the digest after each call, so consecutive calls
		// hash independently.
		return digest.digest(data);
	}

	public byte[] tag(byte[] key, byte[] data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data);
	}

	public static byte[] quick(byte[] data) throws Exception {
		return MessageDigest.getInstance("MD5").digest(data);
	}
}
