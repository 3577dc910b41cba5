// Stand-in for the vendor union SDK's DES helper (legacy login-limit payload).
package com.nd.union.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

public class DesHelper {
    public static final byte[] des_key = "uNlImIt8".getBytes(StandardCharsets.UTF_8);

    /** DES/ECB/PKCS5 with the first 8 bytes of key, as Base64 text. */
    public static String encrypt(String data, String key) throws Exception {
        return new String(EncryptTool.crypt("DES", Cipher.ENCRYPT_MODE, key.substring(0, 8), data.getBytes(StandardCharsets.UTF_8), true),
                StandardCharsets.UTF_8);
    }
}
