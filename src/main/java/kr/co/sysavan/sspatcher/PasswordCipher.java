/*
 * Seals text with AES-GCM under a key derived from a seed by PBKDF2, and opens it again. seal puts
 * the salt, the IV and the cipher text in one array, and open splits that array again. cipher
 * derives the key from the salt for both of them. HexAesCodec writes the array as hex, while
 * encrypt and decrypt write it as Base64 without line breaks.
 */
package kr.co.sysavan.sspatcher;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key made from a password (seed) by PBKDF2 with a random salt. hexAesCodec writes the salt, the
 * random IV and the cipher text as hex; encrypt/decrypt write them as Base64.
 */
public final class PasswordCipher {
    /**
     * Every sealed array has 16 salt bytes, then 12 IV bytes, then the cipher text with its
     * 16-byte GCM tag, so sealing "hi" gives 16+12+2+16 = 46 bytes.
     */
    private static final int SALT = 16;
    private static final int IV = 12;
    public static final HexAesCodec hexAesCodec = new HexAesCodec();

    public static final class HexAesCodec {
        public String encryptString(String seed, String text) throws Exception {
            StringBuilder hex = new StringBuilder();
            for (byte b : seal(seed, text)) hex.append(String.format("%02x", b));
            return hex.toString();
        }

        public String decryptString(String seed, String hex) throws Exception {
            // An odd-length string drops its last character, and a non-hex pair makes parseInt
            // throw.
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

    /** A random salt and IV, then the text encrypted and authenticated with them. */
    private static byte[] seal(String seed, String text) throws Exception {
        byte[] head = new byte[SALT + IV];
        new SecureRandom().nextBytes(head);
        // The salt and IV are new on each call, so the same text and seed seal to different bytes
        // each time.
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, seed, head).doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] bytes = Arrays.copyOf(head, SALT + IV + encrypted.length);
        System.arraycopy(encrypted, 0, bytes, SALT + IV, encrypted.length);
        return bytes;
    }

    private static String open(String seed, byte[] bytes) throws Exception {
        // The stored head gives back the salt and IV. A wrong seed or a changed byte fails the GCM
        // tag check, and doFinal throws.
        byte[] plain = cipher(Cipher.DECRYPT_MODE, seed, Arrays.copyOf(bytes, SALT + IV)).doFinal(bytes, SALT + IV, bytes.length - SALT - IV);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String seed, byte[] head) throws Exception {
        // PBKDF2-HMAC-SHA256 with 10000 rounds and a 128-bit output gives an AES-128 key, derived
        // anew on every call.
        PBEKeySpec spec = new PBEKeySpec(seed.toCharArray(), Arrays.copyOf(head, SALT), 10000, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, head, SALT, IV));
        return cipher;
    }
}
