package com.priromex.common.codec;

/**
 * 二进制转换到数组的转码器. 
 *
 */
public interface BinaryDecoder extends Decoder {
    /**
     * 解码成 byte[] .
     *
     * @param source byte[] to decode.
     * @return A decoded byte[].
     * @throws DecoderException if the byte[] cannot be decoded.
     */
    byte[] decode(byte[] source) throws DecoderException;
}
