/*
 * Plain JUnit tests of NativeAesDecryptor. The JDK's AES/CBC/PKCS5Padding encrypts the text with a
 * fixed 16-byte key and IV, and the decryptor must turn that back into the same bytes. This must
 * work whether the input is fed in pieces through update and doFinal or given whole to one
 * doFinal. Bad key or data must come back as an error Result.
 */
package com.valsafen.android.core.player.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.valsafen.android.internal.utils.Result;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class NativeAesDecryptorTest {
    private final byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private final byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
    /**
     * The text is 48 ASCII bytes, exactly three 16-byte blocks. PKCS5 therefore adds one whole
     * padding block, which makes the ciphertext 64 bytes.
     */
    private final byte[] plain = "clear text that spans three blocks of the cipher".getBytes(StandardCharsets.US_ASCII);

    private byte[] encrypt() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(plain);
    }

    @Test
    public void decryptsInStreamOrder() throws Exception {
        byte[] sealed = encrypt();
        NativeAesDecryptor decryptor = NativeAesDecryptorFactory.create(ByteBuffer.wrap(key), ByteBuffer.wrap(iv)).getValue();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An empty update returns an empty buffer.
        assertEquals(0, decryptor.update(ByteBuffer.wrap(new byte[0])).limit());
        // The first 32 bytes are two whole blocks, and the second call gets the remaining 32. Each
        // returned buffer is appended up to its limit, so the test does not depend on how much
        // output any one call releases.
        ByteBuffer first = decryptor.update(ByteBuffer.wrap(Arrays.copyOfRange(sealed, 0, 32)));
        // Reads array() from index 0 to limit, so the returned buffers must be array-backed from
        // offset 0.
        out.write(first.array(), 0, first.limit());
        ByteBuffer second = decryptor.update(ByteBuffer.wrap(Arrays.copyOfRange(sealed, 32, sealed.length)));
        out.write(second.array(), 0, second.limit());
        Result<ByteBuffer> last = decryptor.doFinal();
        assertNull(last.getError());
        out.write(last.getValue().array(), 0, last.getValue().limit());
        assertArrayEquals(plain, out.toByteArray());

        // afterwards the cipher starts over, and a whole segment decrypts in one call
        assertArrayEquals(plain, decryptor.doFinal(ByteBuffer.wrap(sealed)).getValue().array());
    }

    @Test
    public void badKeyOrDataGivesErrorResults() throws Exception {
        // Five bytes is not a valid AES key length. The factory returns a Result with no value and
        // a fixed error message.
        Result<NativeAesDecryptor> badKey = NativeAesDecryptorFactory.create(ByteBuffer.wrap(new byte[5]), ByteBuffer.wrap(iv));
        assertNull(badKey.getValue());
        assertEquals("Error during initialization of the AES128 decryptor.", badKey.getError());

        NativeAesDecryptor decryptor = NativeAesDecryptorFactory.create(ByteBuffer.wrap(key), ByteBuffer.wrap(iv)).getValue();
        // Twenty bytes is not a whole number of 16-byte blocks, so the one-shot decrypt must
        // report an error.
        assertNotNull(decryptor.doFinal(ByteBuffer.wrap(Arrays.copyOf(encrypt(), 20))).getError());
    }
}
