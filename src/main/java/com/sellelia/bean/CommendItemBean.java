/*
 * Plain holder for one comment's id, guest name, publish time and text.
 */
package com.sellelia.bean;

public class CommendItemBean {
	public String id;
	public String guestname;
	public String pubtime;
	public String content;
}
