/*
 * Catalog source whose field is set by a static call; its methods mix a chained call, a local from
 * a factory, calls on the field and a fully qualified constructor call.
 */
package com.acme;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Vault {
	private Cipher cipher = Cipher.getInstance("AES");

	public byte[] seal(int mode, SecretKey key, byte[] data) throws Exception {
		Cipher.getInstance("AES").init(mode, key);
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		cipher.init(mode, keyGen.generateKey());
		return cipher.doFinal(data);
	}

	public void reseal(int mode, SecretKey key, byte[] data) throws Exception {
		new com.acme.Vault().seal(mode, key, data);
	}
}
