/*
 * Two crypto flows in one class. seal builds an AES/GCM cipher, wraps the raw key bytes in a
 * SecretKeySpec and encrypts with the given IV and a 128-bit tag. sign generates a 2048-bit RSA
 * key pair and signs with SHA256withRSA.
 */
package com.acme.app;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Vault {
	public byte[] seal(byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		SecretKeySpec spec = new SecretKeySpec(key, "AES");
		cipher.init(Cipher.ENCRYPT_MODE, spec, new GCMParameterSpec(128, iv));
		return cipher.doFinal(data);
	}

	public byte[] sign(byte[] data) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair pair = kpg.generateKeyPair();
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(pair.getPrivate());
		signer.update(data);
		return signer.sign();
	}
}
