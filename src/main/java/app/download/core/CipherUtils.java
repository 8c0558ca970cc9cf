/*
 * Encrypts and decrypts strings with AES-GCM under a key bound to a package name and a seed. Both
 * directions build their cipher through cipher(), so text decrypts only with the same package name
 * and seed it was encrypted with. Any failure returns null, including a wrong key or altered text
 * failing GCM's tag check.
 */
package app.download.core;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CipherUtils {
	
	private static final int IV_SIZE = 12;
	
	private static byte[] random(int size) {
		final byte[] bytes = new byte[size];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}
	
	public static byte[] generateSeed() {
		return random(16);
	}
	
	private static Cipher cipher(int mode, String pkgName, byte[] seed, byte[] iv) throws Exception {
		final MessageDigest sha = MessageDigest.getInstance("SHA-256");
		sha.update(pkgName.getBytes("UTF-8"));
		sha.update(seed);
		final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The key is the first 16 bytes of SHA-256 over the name's UTF-8 bytes and then the seed,
		// so this is AES-128 with a 128-bit tag.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(sha.digest(), 16), "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
	
	public static String encrypt(String value, String pkgName, byte[] seed) {
		try {
			final byte[] iv = random(IV_SIZE);
			final byte[] data = cipher(Cipher.ENCRYPT_MODE, pkgName, seed, iv).doFinal(value.getBytes("UTF-8"));
			// The layout is a fresh 12-byte IV followed by ciphertext and tag, which decrypt
			// splits at IV_SIZE.
			return Base64.encodeToString(ByteBuffer.allocate(IV_SIZE + data.length).put(iv).put(data).array(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String decrypt(String text, String pkgName, byte[] seed) {
		try {
			final byte[] data = Base64.decode(text, Base64.NO_WRAP);
			final Cipher cipher = cipher(Cipher.DECRYPT_MODE, pkgName, seed, Arrays.copyOf(data, IV_SIZE));
			return new String(cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
