/*
 * Keeps one shared, mutable set of user profile fields and app flags for the whole process.
 */
package com.sellelia.bean;

public class GlobalValues {
	private static GlobalValues globalValues = null;
	public  String username;
	public  String copyname;
	public  String realname;
	public  String gender;     // 男 或者女
	public  String birthday;   // 生日
	public  String headerimg;  // 头像URL
	public  String telnumber;  // 固定电话
	public  String celnumber;  // 手机号
	public  String faxnumber;  // 传真号码
	public  String email;
	public  String jposition;  //  职位
	public  String department; // 所在部门
	public  String province;   // 省份
	public  String city;       // 城市
	public  String postcode;   // 邮编
	public  String address;    // 地址
	public  String industrytype;
	public  String zhiwei;
	
	public  boolean isBindSina = false;
	
	public  boolean isBindQQ = false;
	
	public  boolean isShowImage = true; // 是否显示图片
	
	public  boolean isFirstInstall = true; // 是否是第一次安装程序
	
	private GlobalValues (){}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so a field
	 * written by one caller is seen by all later callers. Flags start with both accounts unbound,
	 * images shown and first install true.
	 */
	public  static GlobalValues getInstance(){
		if (globalValues == null ){
			synchronized (GlobalValues.class) {
				globalValues = new GlobalValues();
			}
		}
		return globalValues;
	}	
}
