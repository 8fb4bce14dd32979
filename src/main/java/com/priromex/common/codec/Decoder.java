package com.priromex.common.codec;

/**
 * 转码器. 
 *
 */
public interface Decoder {
    /**
     * Decodes an "encoded" Object and returns a "decoded" Object.
     *
     * @param pObject the object to decode
     * @return a 'decoded" object
     * @throws DecoderException if the object cannot be decoded.
     */
    Object decode(final Object pObject) throws DecoderException;
}
