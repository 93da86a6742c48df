/*
 * Encrypts and decrypts short strings with an RSA key pair that the Android KeyStore holds under a
 * caller-chosen alias. createKeys must run for an alias before encrypt or decrypt, because both
 * look the key up in the KeyStore and fail when it is absent. encrypt turns UTF-8 text into
 * single-line Base64 ciphertext with the public key, and decrypt reverses that with the private
 * key. Each call reloads the KeyStore instead of keeping it in a field.
 */
package com.norvelin.skysafari.scparse;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

/**
 * Encrypts short strings with an RSA key pair kept in the Android KeyStore under an alias, so the
 * stored text can only be decrypted on this device.
 */
class KeyStoreHelper {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static KeyStore loadKeyStore() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The KeyStore must be loaded before any lookup; the Android KeyStore takes no stream
        // here.
        keyStore.load(null);
        return keyStore;
    }

    /**
     * Makes the key pair for the alias unless the KeyStore already holds one.
     */
    static void createKeys(Context context, String alias) throws GeneralSecurityException, IOException {
        // Returning here keeps an existing key, so text encrypted earlier still decrypts.
        if (loadKeyStore().containsAlias(alias)) {
            return;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build());
        } else {
            // Before API 23 the generator needs a self-signed certificate, so it is given a
            // subject, serial and validity from now until 30 years ahead.
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 30);
            generator.initialize(new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSubject(new X500Principal("CN=" + alias))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build());
        }
        generator.generateKeyPair();
    }

    static String encrypt(String alias, String plainText) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, loadKeyStore().getCertificate(alias).getPublicKey());
        // PKCS#1 padding fits only one RSA block, so longer text makes doFinal throw. NO_WRAP must
        // match the flag used in decrypt.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    static String decrypt(String alias, String cipherText) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Android KeyStore keys have no password, hence null.
        cipher.init(Cipher.DECRYPT_MODE, (PrivateKey) loadKeyStore().getKey(alias, null));
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
