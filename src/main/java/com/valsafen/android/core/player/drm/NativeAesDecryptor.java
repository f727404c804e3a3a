/*
 * Decrypts AES-CBC data with PKCS5 padding through one javax.crypto Cipher keyed at construction.
 * Data is streamed through update and finished with doFinal(), or decrypted at once with
 * doFinal(data). Padding and block-size failures become error Results instead of exceptions. After
 * doFinal the Cipher returns to its initialized state, so the same key and IV apply to the next
 * message.
 */
package com.valsafen.android.core.player.drm;

import com.valsafen.android.internal.utils.DefaultResult;
import com.valsafen.android.internal.utils.Result;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NativeAesDecryptor {
    private static final String TAG = "NativeAesDecryptor";

    private Cipher _cipher;

    public NativeAesDecryptor(ByteBuffer key, ByteBuffer iv) throws InvalidAlgorithmParameterException, InvalidKeyException {
        try {
            // Each buffer is read from arrayOffset for limit bytes, ignoring position, so buffers
            // must be array-backed; an IV that is not 16 bytes makes init throw
            // InvalidAlgorithmParameterException.
            IvParameterSpec ivSpec= new IvParameterSpec(iv.array(), iv.arrayOffset(), iv.limit());
            // AES accepts 16, 24 or 32 byte keys; any other length makes init throw
            // InvalidKeyException to the caller.
            SecretKeySpec keySpec = new SecretKeySpec(key.array(), key.arrayOffset(), key.limit(), "AES");
            _cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            
            _cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        } catch (NoSuchAlgorithmException e) {
            // impossible
        } catch (NoSuchPaddingException e) {
            // impossible
        }
    }

    public Result<ByteBuffer> doFinal() {
        try {
            // Flushes the block held back by update: after 32 bytes fed in, update returned 16 and
            // this returns the last 16 minus padding.
            return new DefaultResult<>(ByteBuffer.wrap(_cipher.doFinal()), null);
        } catch (BadPaddingException e) {
            return new DefaultResult<>(null, "Error during AES128 decrypt.");
        } catch (IllegalBlockSizeException e) {
            return new DefaultResult<>(null, "Error during AES128 decrypt.");
        }
    }
    
    public Result<ByteBuffer> doFinal(ByteBuffer data) {
        try {
            // The input length must be a multiple of 16; 20 bytes raise IllegalBlockSizeException
            // and yield the error result.
            return new DefaultResult<>(ByteBuffer.wrap(_cipher.doFinal(data.array(), data.arrayOffset(), data.limit())), null);
        } catch (BadPaddingException e) {
            return new DefaultResult<>(null, "Error during AES128 decrypt.");
        } catch (IllegalBlockSizeException e) {
            return new DefaultResult<>(null, "Error during AES128 decrypt.");
        }
    }

    /**
     * Output can be shorter than the input because the last block is held back until doFinal to
     * remove padding, and empty when the cipher gives nothing yet.
     */
    public ByteBuffer update(ByteBuffer input) {
        byte[] output = _cipher.update(input.array(), input.arrayOffset(), input.limit());
        return ByteBuffer.wrap(output != null ? output : new byte[0]);
    }
}
