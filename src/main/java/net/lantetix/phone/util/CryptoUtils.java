/*
 * Turns strings into AES-then-Base64, plain Base64, MD5 hex or SHA-256 hex, and reverses the
 * Base64-then-AES chain. The AES steps use AES/CBC/PKCS7Padding with one fixed key from getKey and
 * one fixed IV, so decode can undo encode without extra data. Null or empty input gives null, and
 * a failing AES or Base64 step also ends as null. The digest paths instead return the input
 * unchanged when they cannot hash.
 */
package net.lantetix.phone.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private CryptoUtils() {}


    private static final String TAG = "e";

    /**
     * 16 bytes, the AES block size that CBC requires for its IV; shared by every encrypt and
     * decrypt call.
     */
    private static final byte[] iv = new byte[16];

    public enum EncodeType {
        AES_BASE64,
        BASE64,
        MD5,
        SHA256,
    };

    public enum EncodeChain {
        BASE64_AES,
    };

    public static String encode(EncodeType encodeType, String source) {

        if (TextUtils.isEmpty(source)) {
            return null;
        }

        String encoded = null;
        switch (encodeType) {
            case AES_BASE64:
                // The UTF-8 bytes are encrypted first and the ciphertext then Base64 encoded;
                // decode with BASE64_AES runs these steps in reverse.
                encoded = base64Encode(encryptAES(toBytes(source)));
                break;
            case BASE64:
                encoded = base64Encode(toBytes(source));
                break;
            case SHA256:
                encoded = sha256(source);
                break;
            case MD5:
                encoded = md5(source);
                break;
        }
        return encoded;
    }

    public static String decode(EncodeChain encodeChain, String source) {

        if (TextUtils.isEmpty(source)) {
            return null;
        }

        String decoded = null;
        switch (encodeChain) {
            case BASE64_AES:
                decoded = decryptAES(base64Decode(source));
                break;
        }
        return decoded;
    }

    private static String base64Encode(byte[] source) {
        if (source != null) {
            try {
                // NO_PADDING drops trailing "=" and NO_WRAP drops line breaks, so 4 bytes give 6
                // characters instead of 8. base64Decode passes the same flags.
                return Base64.encodeToString(source, Base64.NO_PADDING | Base64.NO_WRAP);
            }
            catch (AssertionError e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static byte[] base64Decode(String source) {
        if (source != null) {
            try {
                return Base64.decode(source, Base64.NO_PADDING | Base64.NO_WRAP);
            }
            catch (AssertionError e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static byte[] encryptAES(byte[] source) {

        byte[] encrypted = null;

        try {
            SecretKeySpec key = getKey();
            AlgorithmParameterSpec iv = getIv();
            // PKCS7 padding rounds the ciphertext up to the next 16-byte multiple and always adds
            // at least one byte: 5 bytes become 16, and 16 bytes become 32.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            encrypted = cipher.doFinal(source);
        }
        catch (Exception e) {
            Logger.logInfo(TAG, e, "encryptAES");
        }

        return encrypted;
    }

    private static String decryptAES(byte[] source) {

        byte[] decrypted = null;

        try {
            SecretKeySpec key = getKey();
            AlgorithmParameterSpec iv = getIv();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // Any failure here, including a null source from base64Decode, is logged and leaves
            // decrypted null, so the method returns null.
            decrypted = cipher.doFinal(source);
        }
        catch (Exception e) {
            Logger.logInfo(TAG, e, "[decryptAES]");
        }

        String decode = null;
        if (decrypted != null) {
            try {
                decode = new String(decrypted, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return decode;
    }

    private static String md5(String source) {
        return digest("MD5", source);
    }

    private static String sha256(String source) {
        return digest("SHA-256", source);
    }

    /**
     * Returns the input unchanged when the algorithm is unavailable or the text cannot be turned
     * into bytes. Otherwise returns the hex of the whole digest: 32 characters for MD5 and 64 for
     * SHA-256.
     */
    private static String digest(String digestAlgorithms, String source) {

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(digestAlgorithms);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (messageDigest == null) {
            return source;
        }

        byte[] bytes = toBytes(source);
        if (bytes == null) {
            return source;
        }

        messageDigest.update(bytes);

        return toHex(messageDigest.digest());
    }

    private static byte[] toBytes(String source) {
        byte[] bytes = null;
        try {
            bytes = source.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logInfo(TAG, e, "[toByteArray]");
        }

        return bytes;
    }

    private static SecretKeySpec getKey() {

        final String keyString = "REPLACE_WITH_32_BYTE_AES_KEY_000";

        // The key bytes are the UTF-8 encoding of the literal. AES accepts 16, 24 or 32 bytes; any
        // other length fails at cipher initialisation and ends as a null result.
        byte[] keyBytes = toBytes(keyString);

        SecretKeySpec keySpec = null;
        if (keyBytes != null) {
            try {
                keySpec = new SecretKeySpec(keyBytes, "AES");
            } catch (IllegalArgumentException e) {
                Logger.logInfo(TAG, e, "[genKey]");
            }
        }

        return keySpec;
    }

    private static AlgorithmParameterSpec getIv() {
        return new IvParameterSpec(iv);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff maps the signed byte to 0 to 255. Values up to 0xf get a leading
            // 0, so each byte becomes two characters: -1 gives "ff" and 10 gives "0a".
            int val = b & 0xff;
            if (val <= 0xf) {
                hex.append(0);
            } hex.append(Integer.toHexString(val));
        } return hex.toString();
    }
}
