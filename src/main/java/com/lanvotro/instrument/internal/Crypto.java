/*
 * Encrypts a string with the RSA public key from the fetched config and returns the result as one
 * Base64 line. It depends on LanvoTro.config, so it returns null until the engine's config fetch
 * has stored a key.
 */
package com.lanvotro.instrument.internal;

import android.util.Base64;

import com.lanvotro.instrument.LanvoTro;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

/* package */final class Crypto {

    /** RSA with the config's "publicKey" (Base64 X.509), Base64 out; null while no key is configured. */
    static String encrypt(String value) throws GeneralSecurityException {
        JSONObject config = LanvoTro.config;
        String key = config != null ? config.optString("publicKey", null) : null;
        if (Utils.isEmpty(key)) {
            return null;
        }
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        // PKCS#1 padding caps the input at the key size in bytes minus 11. A 2048-bit key
        // therefore takes at most 245 UTF-8 bytes, and a longer value makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
