/*
 * Decoder narrowed to byte arrays, throwing DecoderException when input cannot be decoded.
 */
package com.sellelia.codec;

public interface BinaryDecoder
  extends Decoder
{
  public abstract byte[] decode(byte[] bytes)
    throws DecoderException;
}
