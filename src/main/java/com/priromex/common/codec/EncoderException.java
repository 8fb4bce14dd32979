/*
 * As a subclass, it is also caught by any handler for the com.sellelia.codec type.
 */
package com.priromex.common.codec;

public class EncoderException extends com.sellelia.codec.EncoderException {
}
