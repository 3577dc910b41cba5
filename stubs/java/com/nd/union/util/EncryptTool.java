// Stand-in for the vendor union SDK's cipher helper: DES and AES (ECB, PKCS5 padding) with the
// SDK's built-in keys, results as Base64 text; AesDecryptWithKey takes a 16-character key.
package com.nd.union.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptTool {
    static final String AES_KEY = "nDuNiOnAesKey#16";
    static final String DES_KEY = "nDoRdEr8";

    public static byte[] DesEncrypt(String data) throws Exception {
        return crypt("DES", Cipher.ENCRYPT_MODE, DES_KEY, data.getBytes(StandardCharsets.UTF_8), true);
    }

    public static byte[] AesEncrypt(String data) throws Exception {
        return crypt("AES", Cipher.ENCRYPT_MODE, AES_KEY, data.getBytes(StandardCharsets.UTF_8), true);
    }

    public static byte[] AesDecryptWithKey(String data, String key) throws Exception {
        return crypt("AES", Cipher.DECRYPT_MODE, key, Base64.decode(data, Base64.NO_WRAP), false);
    }

    static byte[] crypt(String algorithm, int mode, String key, byte[] input, boolean toBase64) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        byte[] out = cipher.doFinal(input);
        return toBase64 ? Base64.encode(out, Base64.NO_WRAP) : out;
    }
}
