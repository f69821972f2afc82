package kr.co.sysavan.sspatcher;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key made from a password (seed). hexAesCodec writes the random IV and the cipher text as hex;
 * encrypt/decrypt write them as Base64.
 */
public final class PasswordCipher {
    public static final HexAesCodec hexAesCodec = new HexAesCodec();

    public static final class HexAesCodec {
        public String encryptString(String seed, String text) throws Exception {
            StringBuilder hex = new StringBuilder();
            for (byte b : seal(seed, text)) hex.append(String.format("%02x", b));
            return hex.toString();
        }

        public String decryptString(String seed, String hex) throws Exception {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            return open(seed, bytes);
        }
    }

    public String encrypt(String seed, String text) throws Exception {
        return Base64.encodeToString(seal(seed, text), Base64.NO_WRAP);
    }

    public String decrypt(String seed, String base64Text) throws Exception {
        return open(seed, Base64.decode(base64Text, Base64.NO_WRAP));
    }

    /** A random IV, then the text encrypted with it. */
    private static byte[] seal(String seed, String text) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, seed, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] bytes = Arrays.copyOf(iv, 16 + encrypted.length);
        System.arraycopy(encrypted, 0, bytes, 16, encrypted.length);
        return bytes;
    }

    private static String open(String seed, byte[] bytes) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE, seed, Arrays.copyOf(bytes, 16)).doFinal(bytes, 16, bytes.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String seed, byte[] iv) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
