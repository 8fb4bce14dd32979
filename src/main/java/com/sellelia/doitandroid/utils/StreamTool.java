/*
 * Exposes Utils' static helpers under this name and adds nothing.
 */
package com.sellelia.doitandroid.utils;

import com.sellelia.utils.Utils;

public class StreamTool extends Utils {
}
