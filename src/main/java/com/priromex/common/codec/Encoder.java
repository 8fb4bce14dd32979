package com.priromex.common.codec;

/**
 * 编码器.  
 *
 */
public interface Encoder {
	/**
     * Encodes an "Object" and returns the encoded content as an Object.
     *
     * @param pObject The object to encode.
     * @return An "encoded" Object.
     * @throws EncoderException An encoder should throw a EncoderException when an error occurs attempting to
     * encode an Object.
     */
    Object encode( Object pObject) throws EncoderException;
}
