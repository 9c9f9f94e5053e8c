package com.j_spaces.kernel;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts passwords for storage with DES under a fixed key, so that the same password always
 * gives the same text and a given password can be compared with the stored one.
 */
public class DesEncrypter {

    private static final DesEncrypter instance = new DesEncrypter();

    private final SecretKeySpec key = new SecretKeySpec(new byte[] {0x4d, 0x31, 0x6c, 0x2e, 0x47, 0x72, 0x69, 0x64}, "DES");

    public static DesEncrypter getInstance() {
        return instance;
    }

    /**
     * @return the text encrypted, in Base64
     */
    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("DES is not available", e);
        }
    }
}
