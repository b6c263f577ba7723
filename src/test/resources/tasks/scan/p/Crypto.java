/*
 * Two JCA uses: hash returns the SHA-256 of data, and cipher returns an uninitialised AES/GCM
 * Cipher.
 */
package p;

import java.security.MessageDigest;
import javax.crypto.Cipher;

public class Crypto {
	public byte[] hash(byte[] data) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		return md.digest(data);
	}

	public Cipher cipher() throws Exception {
		return Cipher.getInstance("AES/GCM/NoPadding");
	}
}
