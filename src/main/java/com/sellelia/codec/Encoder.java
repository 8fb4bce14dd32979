/*
 * Generic encoding contract that maps an object to its encoded form or throws EncoderException.
 */
package com.sellelia.codec;

public interface Encoder
{
  public abstract Object encode(Object source)
    throws EncoderException;
}
