/*
 * A checked exception with no fields; callers must catch or declare it.
 */
package com.sellelia.codec;

public class EncoderException extends Exception {
}
