/*
 * Names the shared PlateInfo bean in this package and adds nothing.
 */
package com.sellelia.doitandroid.pojo;

public class PlateInfo extends com.sellelia.bean.PlateInfo {
}
