/*
 * Generic decoding contract that maps an object to its decoded form or throws DecoderException.
 */
package com.sellelia.codec;

public interface Decoder
{
  public abstract Object decode(Object source)
    throws DecoderException;
}
