package velsalio.icrea.com.VolleyLibrary;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts patient fields for transport to the REST API with the AES key the server shares:
 * Base64 of a random 16-byte IV followed by the AES/CBC/PKCS5 cipher text.
 */
public class CryptLib {

    public static final String KEY = "ExamTransportKey";

    private final Cipher _cipher;

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        _cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public String encryptString(String plainText) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        _cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] cipherText = _cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
