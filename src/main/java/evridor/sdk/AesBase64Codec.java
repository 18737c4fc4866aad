/*
 * wrapBytes encrypts then Base64-encodes, and unwrapBytes decodes then decrypts, reversing it
 * under the same password. Each call builds a fresh Cipher from the current key.
 */
package evridor.sdk;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * CryptoCodec with AES (the key is the first 16 bytes of the password's SHA-1) and Base64 text.
 * encryptBytes and decryptBytes return null when the cipher fails.
 */
public class AesBase64Codec implements CryptoCodec {
    private byte[] key = new byte[16];

    public void setPassword(String password) {
        try {
            // SHA-1 yields 20 bytes, and keeping the first 16 gives an AES-128 key. Any failure,
            // including a null password, becomes IllegalStateException.
            key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-8")), 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] run(int mode, byte[] bytes) {
        try {
            // PKCS5 padding rounds output up to the next 16-byte block: 20 bytes encrypt to 32,
            // and 16 bytes also to 32.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] encryptBytes(byte[] bytes) {
        return run(Cipher.ENCRYPT_MODE, bytes);
    }

    public byte[] decryptBytes(byte[] bytes) {
        return run(Cipher.DECRYPT_MODE, bytes);
    }

    public String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public byte[] decodeFromString(String s) {
        return Base64.getDecoder().decode(s);
    }

    public byte[] wrapBytes(byte[] bytes) {
        return encode(encryptBytes(bytes)).getBytes();
    }

    public byte[] unwrapBytes(byte[] bytes) {
        // Invalid Base64 throws from decode; only cipher failures come back as null.
        return decryptBytes(decodeFromString(new String(bytes)));
    }
}
