/*
 * Names the shared sub-board bean in this package and adds nothing.
 */
package com.sellelia.doitandroid.pojo;

public class ClubSubPlateItem extends com.sellelia.bean.ClubSubPlateItem {
}
