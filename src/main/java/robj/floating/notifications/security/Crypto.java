/*
 * Provides MD5 hashing and AES string encryption, with Base64 used for the encrypted text. encrypt
 * and decrypt use a per-device key from getKey, which is derived once from ANDROID_ID and then
 * cached in preferences. decryptWithFixedKey uses a constant key instead, so the encrypted
 * literals in Security, SecurityHandler and WindowStateChanged decrypt the same way on any device.
 * Failures print a trace and return null rather than throw, so callers must expect null.
 */
package robj.floating.notifications.security;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import robj.floating.notifications.utils.PrefUtils;

public final class Crypto {

    /**
     * Returns the digest as lowercase hex, or null for null input. BigInteger.toString drops
     * leading zeros, so the text can be shorter than 32 characters.
     */
    public static String md5(String s) {
        String digest = null;

        if (s != null) {

            MessageDigest m;
            try {
                m = MessageDigest.getInstance("MD5");
                m.update(s.getBytes(), 0, s.length());
                digest = new BigInteger(1, m.digest()).toString(16);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return digest;
    }

    public static final String encrypt(String s, Context con) {
        SecretKeySpec sks = new SecretKeySpec(getKey(con), "AES");
        Cipher encryptCipher = null;
        String base64;

        try {
            // A bare "AES" lets the provider pick mode and padding; decrypt asks for the same
            // transformation, so the two stay compatible on one provider.
            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, sks);

            byte[] cleartext = s.getBytes();
            byte[] ciphertext = encryptCipher.doFinal(cleartext);

            base64 = Base64.encode(ciphertext);
        } catch (Exception e) {
            e.printStackTrace();
            base64 = null;
        }

        return base64;
    }

    /**
     * On first use the key is the first 16 UTF-8 bytes of the MD5 hex text; hex digits are one
     * byte each, so a 32-character digest fills all 16. A shorter digest leaves zero bytes at the
     * end of the new array. The key is stored in Base64 under the preference, and later calls
     * decode that stored copy.
     */
    public static byte[] getKey(Context con) {
        String keyS = PrefUtils.getStringPref("i27aC08t7dM5Nrf4QGotB48uF87dm673");
        byte[] keyB = null, newKey;

        if (keyS.equals("")) {
            String android_id = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
            String md5Text = md5(android_id + "SALT_PLACEHOLDER");

            try {
                keyB = md5Text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }

            newKey = new byte[16];
            System.arraycopy(keyB, 0, newKey, 0, Math.min(keyB.length, 16));

            PrefUtils.setStringPref("i27aC08t7dM5Nrf4QGotB48uF87dm673", Base64.encode(newKey));
        } else {
            try {
                newKey = Base64.decode(keyS);
            } catch (Exception e) {
                // keyB is still null in this branch, so a stored value that fails to decode makes
                // getKey return null.
                newKey = keyB;
            }
        }

        return newKey;
    }

    public static String decrypt(String inputData, Context con) {
        String decryptedText;

        try {
            SecretKeySpec sks = new SecretKeySpec(getKey(con), "AES");
            Cipher decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, sks);
            // The input must be Base64 of ciphertext as produced by encrypt. The plaintext bytes
            // become a String with the platform default charset.
            byte[] decrypted = decryptCipher.doFinal(Base64.decode(inputData));
            decryptedText = new String(decrypted);
        } catch (Exception ex) {
            ex.printStackTrace();
            decryptedText = null;
        }
        return decryptedText;
    }

    public static String decryptWithFixedKey(String inputData, Context con) {
        String decryptedText;

        try {
            // The 16-byte key holds this long big-endian in its first eight bytes, and the other
            // eight stay zero. The key never depends on the device.
            long xx = 103093;
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.putLong(xx);

            SecretKeySpec sks = new SecretKeySpec(buffer.array(), "AES");
            Cipher decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, sks);
            byte[] decrypted = decryptCipher.doFinal(Base64.decode(inputData));
            decryptedText = new String(decrypted);
        } catch (Exception ex) {
            ex.printStackTrace();
            decryptedText = null;
        }
        return decryptedText;
    }
}
