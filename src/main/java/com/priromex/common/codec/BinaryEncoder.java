package com.priromex.common.codec;

/**
 * byte[]转换到数组的转码器. 
 *
 */
public interface BinaryEncoder extends Encoder {
    /**
     * Encodes a byte[]
     *
     * @param source byte[] to encode.
     * @return A byte[] encoded byte[].
     * @throws EncoderException if the byte[] cannot be encoded.
     */
    byte[] encode(byte[] source) throws EncoderException;
}
