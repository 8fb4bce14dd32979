/*
 * Holds the key names used to store and read persisted settings, login values and third-party
 * token values, plus one server root address and file paths under the SD card directory. DOIT_DIR
 * and the two picture paths are built when the class first loads, by calling Utils.getSDCardDir
 * and appending fixed folder and file names. They therefore keep whatever that call returned at
 * that moment.
 */
package com.sellelia.bean;

import com.sellelia.utils.Utils;

/**
 * 保存一些持久化key
 */
public class Constance {
	/**
	 * 用户登陆时用户名
	 */
	public static final String LOGIN_USERNAME = "LOGINUSERNAME";
	/**
	 * 用户登陆时密码
	 */
	public static final String PASS_WORD = "PASSWORD";
	/**
	 * 是否推送数据
	 */
	public static final String IS_PUSH_DATA = "ISPUSHDATA"; 
	
	/**
	 * 第一次安装程序时为true
	 */
	public static final String IS_FIRST_INSTALL = "isfirstinstall";
	
	/**
	 * 是否显示图片
	 */
	public static final String IS_SHOW_IMAGE =  "ISSHOWIMAGE";
	
	
	/**
	 * The only constant here that holds an address rather than a storage key name.
	 */
	public static final String DOIT_ROOT_URL = "http://passport.newsportal.example";
	
	/**
	 * 默认选择哪个模块
	 */
	public static final String CURRENT_APP_PLATE = "current_app_plate";
	
	/**
	 * 存储当前用户的昵称
	 */
	public static final String USER_NAME = "USERNAME";
	/**
	 * 存储当前用户的头像链接地址
	 */
	public static final String USER_ICON_IMAGE = "IMAGEURL";
	
	/**
	 * 新浪授权类中的key值，获取和存储新浪token
	 */
	public static final String SINA_TOKEN = "token";
	/**
	 * 新浪授权类中的key值，获取和存储新浪token过期时间
	 */
	public static final String SINA_EXPIRES_TIME = "expiresTime";
	/**
	 * 新浪授权类中的key值，获取和存新浪帐号的UID值
	 */
	public static final String SINA_UID = "sinauid";
				
	/**
	 * QQ access_token,expires_in,openid
	 */
	public static final String QQ_TOKEN = "QQTOKEN";
	/**
	 * QQ_EXPIRES_TIME
	 */
	public static final String QQ_EXPIRES_TIME = "QQ_EXPIRES_TIME";
	/**
	 * QQ_CLIENDID
	 */
	public static final String QQ_CLIENDID = "QQCLIENDID";
	
	/**
	 * doit路径
	 */
	public static final String DOIT_DIR = Utils.getSDCardDir()+"doit/img/";
	/**
	 * 照相机相片
	 */
	public static final String DOIT_CAMERA_PIC = Constance.DOIT_DIR+"camare.jpg";
	/**
	 * 分享时临时保存的相片
	 */
	public static final String DOIT_TEMP_PIC = Constance.DOIT_DIR+"shareTemp";
}
