/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a 16-character key
 * whose UTF-8 bytes form the AES key. encrypt returns Base64 of a 16-byte IV followed by the
 * ciphertext, and decrypt reads that same layout back. Both return null when the key length is
 * wrong or anything fails.
 */
package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {

    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Writes each byte as two uppercase hex digits, high nibble first, so the output is twice the
     * input length; for example byte -85 masks to 171, giving 'A' (171 >>> 4 = 10) then 'B' (171 &
     * 0xf = 11).
     */
    private static String toHex(final byte[] bytes) {

        char[] output = new char[bytes.length * 2];

        // Loop through and convert each input byte to a couple hex digits.
        for (int i = 0; i < bytes.length; i++) {
            final int unsignedByte = bytes[i] & 0xff;
            output[i * 2] = HEX_DIGITS[unsignedByte >>> 4];
            output[i * 2 + 1] = HEX_DIGITS[unsignedByte & 0xf];
        }

        return new String(output);
    }

    public static String decrypt(final String key, final String data) {

        try {

            if (key.length() != 16) {
                return null;
            }

            byte[] base64Data = Base64.decode(data, Base64.DEFAULT);

            // The first 16 decoded bytes are the IV that encrypt wrote; decoded data shorter than
            // that throws, and the method returns null.
            IvParameterSpec ivParams = new IvParameterSpec(base64Data, 0, 16);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptor.init(Cipher.DECRYPT_MODE, keySpec, ivParams);

            byte[] decryptedData = decryptor.doFinal(base64Data, 16, base64Data.length - 16);

            return new String(decryptedData);

        } catch (final Throwable e) {
            return null;
        }
    }

    public static String encrypt(final String key, final String data) {

        try {

            if (key.length() != 16) {
                return null;
            }

            SecureRandom randomGen = new SecureRandom();

            // Eight random bytes become 16 hex characters, and their 16 ASCII bytes serve as the
            // IV, which matches the 16-byte AES block size the cipher requires.
            byte[] ivData = new byte[8];
            randomGen.nextBytes(ivData);

            String hexIv = toHex(ivData);
            byte[] binaryIv = hexIv.getBytes("UTF-8");

            IvParameterSpec ivParams = new IvParameterSpec(binaryIv);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptor.init(Cipher.ENCRYPT_MODE, keySpec, ivParams);

            byte[] encryptedData = encryptor.doFinal(data.getBytes("UTF-8"));
            ByteBuffer resultBuffer = ByteBuffer.allocate(binaryIv.length + encryptedData.length);

            resultBuffer.put(binaryIv);
            resultBuffer.put(encryptedData);

            return Base64.encodeToString(resultBuffer.array(), Base64.DEFAULT);

        } catch (final Throwable e) {
            return null;
        }
    }
}
