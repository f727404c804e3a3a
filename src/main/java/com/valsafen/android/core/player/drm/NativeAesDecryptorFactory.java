/*
 * Builds a NativeAesDecryptor and turns key or IV rejection by the Cipher into an error Result, so
 * callers check the Result instead of catching checked exceptions.
 */
package com.valsafen.android.core.player.drm;

import com.valsafen.android.internal.utils.DefaultResult;
import com.valsafen.android.internal.utils.Result;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

public class NativeAesDecryptorFactory {
    private static final String TAG = "NativeAesFactory";

    /**
     * A 16-byte key with a 12-byte IV, for example, fails init and returns a null value with the
     * initialization error message.
     */
    public static Result<NativeAesDecryptor> create(ByteBuffer key, ByteBuffer iv) {
        try {
            return new DefaultResult<>(new NativeAesDecryptor(key, iv), null);
        } catch (InvalidKeyException e) {
            return new DefaultResult<>(null, "Error during initialization of the AES128 decryptor.");
        } catch (InvalidAlgorithmParameterException e) {
            return new DefaultResult<>(null, "Error during initialization of the AES128 decryptor.");
        }
        
    }
}
