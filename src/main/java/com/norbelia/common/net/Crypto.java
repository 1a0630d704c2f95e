/*
 * Encrypts and decrypts strings with DES, keyed by the bytes of the constructor's string, and
 * carries the ciphertext as Base64 text. encrypt passes the message's UTF-8 bytes through
 * desEncrypt and then Base64.encode. decrypt runs Base64.decode, desDecrypt and UTF-8 decoding,
 * the reverse order. desEncrypt and desDecrypt rebuild the key and Cipher on every call, so an
 * instance holds only the key bytes.
 */
package com.norbelia.common.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 具体的加密解密算法
 */
public class Crypto {
	/**
	 * Taken in the platform default charset. DESKeySpec uses the first 8 bytes and throws
	 * InvalidKeyException if there are fewer, as with a key shorter than 8 ASCII characters.
	 */
	private byte[] key;

	public Crypto(String key) {
		this.key = key.getBytes();
	}

	/**
	 * Null passes through as null. The spaces that encode inserts fall between four-character
	 * groups, where decode skips them, so the two round-trip.
	 */
	public static byte[] base64Decode(String str) {
		if (str == null)
			return null;
		return Base64.decode(str);
	}

	public static String base64Encode(byte[] b) {
		if (b == null)
			return null;
		return Base64.encode(b);
	}

	/**
	 * The URL-encoded line shows the form that can go into a request, since Base64 output may hold
	 * '+', '/' and '='.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Crypto crypto = new Crypto("abcdefgh");
		System.out.println("Encode:" + crypto.encrypt("a"));
		System.out.println("Encode:" + URLEncoder.encode(crypto.encrypt("a")));

		System.out.println("Decode:" + crypto.decrypt(crypto.encrypt("a")));
	}

	public String decrypt(String msg) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] b = base64Decode(msg);
		return new String(desDecrypt(b), "utf-8");
	}

	public byte[] desDecrypt(byte[] data) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();
		byte rawKeyData[] = key;
		DESKeySpec dks = new DESKeySpec(rawKeyData);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);

		// Both directions request the same "DES" transformation with the provider's default mode
		// and padding, so ciphertext from desEncrypt matches what this side expects.
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key, sr);
		// Ciphertext made with a different key, or cut short, can fail here with
		// BadPaddingException or IllegalBlockSizeException.
		byte decryptedData[] = cipher.doFinal(data);
		return decryptedData;
	}

	public byte[] desEncrypt(byte[] data) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();
		byte rawKeyData[] = key;
		DESKeySpec dks = new DESKeySpec(rawKeyData);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key, sr);
		byte encryptedData[] = cipher.doFinal(data);
		return encryptedData;
	}

	public String encrypt(String msg) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return base64Encode(desEncrypt(msg.getBytes("utf-8")));
	}
}
