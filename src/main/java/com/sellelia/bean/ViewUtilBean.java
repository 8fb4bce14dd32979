package com.sellelia.bean;

/**
 * Values 0 to 11 each name one screen. Keep them distinct, since a single int identifies the
 * screen.
 */
public class ViewUtilBean {

	
	public static final int LOGIN = 0; //登陆主界面
	public static final int REGISTER = 1;//注册界面
	public static final int HEADLINES = 2; //头条
	public static final int CLOUDCOMPUTING = 3; //云里云外 
	public static final int HARDWARE = 4;//硬件
	public static final int SOFTWARE = 5;//软件
	public static final int COMMERCIAL = 6; //商务	
	public static final int CHANNEL = 7; //渠道
	public static final int COMMUNITY = 8; //圈子
	public static final int FAVORITES = 9; //收藏
	public static final int SETTING = 10; //设置界面
	public static final int OFFLINEDOWN = 11; //离线下载
}
