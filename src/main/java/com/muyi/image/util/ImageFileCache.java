/*
 * Adds nothing to Utils; its static helpers are reachable under this name too.
 */
package com.muyi.image.util;

import com.sellelia.utils.Utils;

public class ImageFileCache extends Utils {
}
