/*
 * Holds app-wide state in static fields: trace log settings, screen and client sizes, app
 * directories, a screen type code, per-platform binding flags, and user profile strings with
 * static getters and setters. Every value is static and mutable and is shared by all callers. The
 * lazily created singleton is needed only for setScreenType, the one instance method, which sets
 * the screen type once from the first usable dimensions.
 */
package com.priromex.common;

import java.io.File;

/**
 * 全局变量信息
 */
public class GlobalData {
	
	/**
	 * TraceLogcat Debug 标记
	 */
	public static final String TraceLogcatTag = "doit";
	
	/**
	 * Trace日志文件名
	 */
	public static final String TraceFileName = "doittrace.log";
	
	/**
	 * Trace日志文件路径
	 */
	public static final String TraceFileDir = Util.getSdCardDir() + "doit/applicationdata/files/";
	
	/**
	 * 屏幕宽度
	 */
	public static int screenWidth = -1;
	/**
	 * 屏幕高度
	 */
	public static int screenHeight = -1;
	/**
	 * 客户区宽度（不含标题栏高度，程序运行起来后才有值）
	 */
	public static int clientWidth = -1;
	/**
	 * 客户区高度（不含标题栏高度，程序运行起来后才有值）
	 */
	public static int clientHeight = -1;

	/**
	 * App缓存目录
	 */
	public static File appCacheDir;
	
	/**
	 * App文件目录
	 */
	public static File appFilesDir;
	
	/**
	 * SDCard的App缓存目录
	 */
	public static File sdcardCacheDir;
	
	/**
	 * SDCard的App文件目录
	 */
	public static File sdcardFilesDir;

	/**
	 * 屏幕类型
	 */
	public static int screenType = GlobalData.INVALID_SCREEN;
	
	/**
	 * INVALID_SCREEN is the starting screenType and means "not yet decided"; setScreenType acts
	 * only while the type still has this value.
	 */
	public static final int INVALID_SCREEN = 1;
	public static final int HVGA_SCREEN = 2;
	public static final int OTHER_SCREEN = 3;
	
    /**
     * An HVGA screen is 320x480 in either orientation.
     */
    public static final int HVGA_WIDTH = 320;
    
    public static final int HVGA_HEIGHT = 480;
    
    /**
     * 是否绑定新浪微博
     */
    public static boolean isBindSina = false;
    
    /**
     * 是否绑定腾讯微博
     */
    public static boolean isBindTencent = false;
    
    /**
     * 是否绑定人人网
     */
    public static boolean isBindRenren = false;
    
    
    /**
     * These fields are public as well as having accessors, so assigning a field directly has the
     * same effect as calling its setter.
     */
    public static String username, gender, realname, jposition,
    address, postcode, email, copyname, telnumber, celnumber, 
    faxnumber, idnumber, city, industrytype, department, province, 
    result;
    /**
     * Unlike the fields above, birthday and imgURL are private and can be reached only through
     * getBirthday/setBirthday and getImgURL/setImgURL.
     */
    private static String birthday, imgURL;
    
    public static boolean getadvert = false;
    
    private static GlobalData mInstance = null;
    /**
     * Readable and writable only through getPassWord and setPassWord.
     */
    private static String passWord;
    
    /**
     * The private constructor means getInstance is the only way to get an instance.
     */
    private GlobalData() {
    }
    
    /**
     * Each accessor reads or writes the static field straight through, with no checking or
     * conversion.
     */
    public static String getFaxnumber() {
		return faxnumber;
	}
	public static void setFaxnumber(String faxnumber) {
		GlobalData.faxnumber = faxnumber;
	}
	public static String getGender() {
		return gender;
	}
	public static void setGender(String gender) {
		GlobalData.gender = gender;
	}
	public static String getAddress() {
		return address;
	}
	public static void setAddress(String address) {
		GlobalData.address = address;
	}

	public static String getProvince() {
		return province;
	}
	public static void setProvince(String province) {
		GlobalData.province = province;
	}
	public static String getIndustrytype() {
		return industrytype;
	}
	public static void setIndustrytype(String industrytype) {
		GlobalData.industrytype = industrytype;
	}
	public static String getDepartment() {
		return department;
	}
	public static void setDepartment(String department) {
		GlobalData.department = department;
	}
	public static String getIdnumber() {
		return idnumber;
	}
	public static void setIdnumber(String idnumber) {
		GlobalData.idnumber = idnumber;
	}
	public static String getResult() {
		return result;
	}
	public static void setResult(String result) {
		GlobalData.result = result;
	}
	public static String getPostcode() {
		return postcode;
	}
	public static void setPostcode(String postcode) {
		GlobalData.postcode = postcode;
	}
	public static String getCelnumber() {
		return celnumber;
	}
	public static void setCelnumber(String celnumber) {
		GlobalData.celnumber = celnumber;
	}
	public static String getRealname() {
		return realname;
	}
	public static void setRealname(String realname) {
		GlobalData.realname = realname;
	}
	public static String getJposition() {
		return jposition;
	}
	public static void setJposition(String jposition) {
		GlobalData.jposition = jposition;
	}
	public static String getUsername() {
		return username;
	}
	public static void setUsername(String username) {
		GlobalData.username = username;
	}
	public static String getEmail() {
		return email;
	}
	public static void setEmail(String email) {
		GlobalData.email = email;
	}
	public static String getCopyname() {
		return copyname;
	}
	public static void setCopyname(String copyname) {
		GlobalData.copyname = copyname;
	}
	public static String getCity() {
		return city;
	}
	public static void setCity(String city) {
		GlobalData.city = city;
	}
	public static String getTelnumber() {
		return telnumber;
	}
	public static void setTelnumber(String telnumber) {
		GlobalData.telnumber = telnumber;
	}
	/**
	 * Only getters exist here for the client size, which stays -1 until something assigns
	 * clientWidth/clientHeight.
	 */
	public static int getClientHeight() {
		return clientHeight;
	}
	public static int getClientWidth() {
		return clientWidth;
	}
	
	public static GlobalData getInstance() {
        // Created on the first call and reused after that.
        if (mInstance == null) {
        	mInstance = new GlobalData();
        }
        return mInstance;
    }
	
	/**
	 * 设置屏幕类型 
	 * @param scnWidth
	 * @param scnHeight
	 */
	public void setScreenType(int scnWidth, int scnHeight) {
		// For example, 320x480 or 480x320 gives HVGA_SCREEN, and 800x480 gives OTHER_SCREEN. A
		// zero or negative dimension leaves INVALID_SCREEN, so a later call can still decide; once
		// a type is set, later calls change nothing.
		if (screenType == INVALID_SCREEN) {
            if ((scnWidth == HVGA_WIDTH && scnHeight == HVGA_HEIGHT) || 
               (scnHeight == HVGA_WIDTH && scnWidth == HVGA_HEIGHT)) {
               screenType = HVGA_SCREEN;
            } else if (scnWidth > 0 && scnHeight > 0) {
            	screenType = OTHER_SCREEN;
            } 
        }
    }
	
	public static String getBirthday() {
		return birthday;
	}
	public static void setBirthday(String birthday) {
		GlobalData.birthday = birthday;
	}
	
	/**获取密码*/
	public static String getPassWord() {
		return passWord;
	}
	/**设置密码*/
	public static void setPassWord(String passWord) {
		GlobalData.passWord = passWord;
	}

	/**获取图像URL*/
	public static String getImgURL() {
		return imgURL;
	}
	/**设置图像URL*/
	public static void setImgURL(String imgURL) {
		GlobalData.imgURL = imgURL;
	}
	
}
