/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and passes ciphertext as
 * Base64. The key and IV come from SHA-1 hex digests of fixed strings through deriveKey and
 * sha1Hex. encrypt and decrypt rebuild them the same way on every call, so text encrypted here
 * decrypts with this same class. Every failure is printed and turned into a null return.
 */
package sdk.network;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static String decrypt(String base64Data) {
        try {
            // The key is the first 16 hex characters of a SHA-1 digest, taken as ASCII bytes, so
            // it is 16 bytes long and selects AES-128.
            byte[] keyRaw = deriveKey("AES_KEY_PLACEHOLDER");
            // The IV is built the same way from a fixed string, so it is the same for every
            // message and must match the IV that encrypt uses.
            byte[] ivRaw = sha1Hex("timestamp").substring(0, 16).getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(keyRaw, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivRaw);
            Cipher insCipher = null;
            try {
                insCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            } catch (Exception e1) {
                System.out.println(e1);
            }
            insCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] encryptedBytes = Base64.decode(base64Data, Base64.DEFAULT);
            try {
                byte[] originBytes = insCipher.doFinal(encryptedBytes);
                return new String(originBytes);

            } catch (Exception e2) {
                System.out.println(e2);
            }
        } catch (Exception e3) {
            System.out.println(e3);
        }
        return null;
    }

    public static String encrypt(String raw) {
        try {
            byte[] keyRaw = deriveKey("AES_KEY_PLACEHOLDER");
            byte[] ivRaw = sha1Hex("timestamp").substring(0, 16).getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(keyRaw, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivRaw);
            Cipher insCipher = null;
            try {
                insCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            } catch (Exception e) {
                System.out.println(e);
            }
            insCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] result = insCipher.doFinal(raw.getBytes("utf-8"));
            // NO_WRAP keeps the ciphertext on one line, so it can be stored in preferences or a
            // file, or sent as a plain request body.
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            System.out.println(e);
        }
        return null;
    }

    public static byte[] deriveKey(String payloadKey) {
        try {
            String combined = String.format("%s_%s", "AES_KEY_PLACEHOLDER", payloadKey);
            // Only 16 of the 40 hex characters are kept, and each is one ASCII byte, which gives a
            // 128-bit key.
            return sha1Hex(combined).substring(0, 16).getBytes();
        } catch (Exception e) {
            System.out.println(e);
        }
        return null;
    }

    public static String sha1Hex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] result = md.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b :
                    result) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString
                // yields "ff" and not a sign-extended int string.
                String tmp = Integer.toHexString((b & 0xFF));
                int length = tmp.length();
                // Single-digit values get a leading zero, so 0x0a becomes "0a". This keeps the
                // digest at 40 characters, which keeps substring(0, 16) in range.
                if (length == 1) sb.append('0');
                sb.append(tmp);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
