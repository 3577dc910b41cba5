// Stand-in for the vendor union SDK's RSA helper: encrypts a sign with the union server's public
// key (RSA/ECB/PKCS1Padding), as Base64 text.
package com.nd.union.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAHelper {
    static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQClUUJ8iqROEr8v8TEOwVIeVE4tKt0zte1yaDdHV/IALuEVTL3fS6/dv4jf+4znYf70y9xbXXpJ4Zt6Ac6VbkyHJDldSa1tYY8WsofnzLWWcclftCj6oldF79XY8Z5nQ2ZLMsfd385ncjdHCZBB05mRJ3K7Ox5xGD+qmfj2kkiDewIDAQAB";

    public static String encipher(String data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.d("rsa encipher failed: " + e);
            return "";
        }
    }
}
