package com.norrovel.dating.lib.utils;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Secrets kept on the device (the remembered password, the signed-in user with its password) are
 * stored encrypted with AES-GCM under a key that the device's AndroidKeyStore holds and never
 * hands out. Before Android 6 the key store holds no such key, and the secret is kept as it is.
 */
public class SecretUtils {

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "secrets";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static Key key() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return keyStore.getKey(KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    /** The secret as it is stored: "iv:ciphertext" in Base64; an empty secret stays empty. */
    public static String encrypt(String secret) {
        if (TextUtils.isEmpty(secret) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return secret;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] sealed = cipher.doFinal(secret.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("the key store can't keep the secret", e);
        }
    }

    /**
     * The secret that encrypt stored, or null when the key store can't open it (its key is gone).
     * A value stored before secrets were encrypted, not in encrypt's form, comes back as it is.
     */
    public static String decrypt(String stored) {
        int separator = stored == null ? -1 : stored.indexOf(':');
        if (separator < 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return stored;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, Base64.decode(stored.substring(0, separator), Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(stored.substring(separator + 1), Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return stored;
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
    }
}
