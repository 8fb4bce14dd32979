/*
 * Adds nothing to TipContent; it only gives that type a name in this package.
 */
package com.sellelia.bean;

import com.sellelia.doitandroid.pojo.TipContent;

public class TipContentBean extends TipContent {
}
