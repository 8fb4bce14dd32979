/*
 * As a subclass, it is also caught by any handler for the com.sellelia.codec type.
 */
package com.priromex.common.codec;

public class DecoderException extends com.sellelia.codec.DecoderException {
}
