/*
 * Pairs a bkName string with one nested ClubSubPlateItem; both stay null until their setters run.
 */
package com.sellelia.doitandroid.pojo;

/**
 *	嵌套的实体类 
 */

public class ClubMainPlateItem {
	
	private String bkName;
	
	private ClubSubPlateItem subItem;
	
	public String getBkName() {
		return bkName;
	}
	public void setBkName(String bkName) {
		this.bkName = bkName;
	}
	public ClubSubPlateItem getSubItem() {
		return subItem;
	}
	public void setSubItem(ClubSubPlateItem subItem) {
		this.subItem = subItem;
	}
}
