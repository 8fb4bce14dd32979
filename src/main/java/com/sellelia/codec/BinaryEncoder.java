/*
 * Encoder narrowed to byte arrays, throwing EncoderException when input cannot be encoded.
 */
package com.sellelia.codec;

public interface BinaryEncoder
  extends Encoder
{
  public abstract byte[] encode(byte[] bytes)
    throws EncoderException;
}
