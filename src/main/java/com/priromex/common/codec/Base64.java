/*
 * Only renames com.sellelia.codec.Base64; its static methods work unchanged through this name.
 */
package com.priromex.common.codec;

public class Base64 extends com.sellelia.codec.Base64 {
}
