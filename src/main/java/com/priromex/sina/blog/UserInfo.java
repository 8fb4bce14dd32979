/*
 * Holds a user profile decoded from a JSON object. It is used on its own, as the nested sender or
 * recipient of ShortMessage, and as the elements of UserInfoList. Strings are copied with
 * optString, counters are parsed from their string form, and flags are set only by the exact text
 * true. Callers can also set a profile image Drawable and the id afterwards, and the error fields
 * are plain holders.
 */
package com.priromex.sina.blog;

import android.graphics.drawable.Drawable;

import com.priromex.common.network.ErrorInfo;

import org.json.JSONObject;

public class UserInfo implements WeiboResponse {

	private String id;
	private String screen_name;
	private String name;
	private String province;
	private String city;
	private String location;
	private String description;
	private String url;
	private String profile_image_url;
	private String domain;
	private String gender;
	private int followers_count;
	private int friends_count;
	private int statuses_count;
	private int favourites_count;
	private String created_at;
	private boolean following;
	private boolean allow_all_act_msg;
	private boolean geo_enabled;
	private boolean verified; 
	private ErrorInfo errorInfo;
	private boolean isError;
	/**
	 * Filled only through setDw_profile_image, for example by UserInfoList.getAllUsersPhoto; parse
	 * leaves it untouched.
	 */
	private Drawable dw_profile_image;
	
	
	@Override
	public void parse(String jsonstr) throws Exception {
		JSONObject jsobj = new JSONObject(jsonstr);
		this.parse(jsobj);
		
	}
	
	/**
	 * Missing keys become empty strings, so the string getters return non-null after parse.
	 */
	public void parse(JSONObject jsobj) throws Exception {
		id=jsobj.optString("id");
		screen_name=jsobj.optString("screen_name");
		name=jsobj.optString("name");
		province=jsobj.optString("province");
		city=jsobj.optString("city");
		location=jsobj.optString("location");
		description=jsobj.optString("description");
		url=jsobj.optString("url");
		profile_image_url=jsobj.optString("profile_image_url");
		domain=jsobj.optString("domain");
		gender=jsobj.optString("gender");
		// Each count is parsed separately so one bad value cannot stop the rest. A JSON number 12
		// reads as "12" and gives 12, while a missing key gives "" and a value like 1.5 fails;
		// either failure leaves the field at its previous value, which is 0 on a fresh object.
		try {followers_count=Integer.parseInt(jsobj.optString("followers_count"));} catch(Exception e) {}
		try {friends_count=Integer.parseInt(jsobj.optString("friends_count"));} catch(Exception e) {}
		try {statuses_count=Integer.parseInt(jsobj.optString("statuses_count"));} catch(Exception e) {}
		try {favourites_count=Integer.parseInt(jsobj.optString("favourites_count"));} catch(Exception e) {}
		created_at=jsobj.optString("created_at");
		String sallow_all_act_msg=jsobj.optString("allow_all_act_msg");
		// Only the exact string true sets a flag, and nothing here resets it to false, so a second
		// parse on the same object keeps any flag that is already true.
		if ("true".equals(sallow_all_act_msg)) allow_all_act_msg=true;
		String sgeo_enabled=jsobj.optString("geo_enabled");
		if ("true".equals(sgeo_enabled)) geo_enabled=true;
		String sverified=jsobj.optString("verified");
		if ("true".equals(sverified)) verified=true;
		
	}
	
	
	@Override
	public void setError(boolean isError) {
		this.isError=isError;
		
	}

	@Override
	public boolean isError() {
		return this.isError;
	}

	@Override
	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo=errorInfo;	
	}

	@Override
	public ErrorInfo getErrorInfo() {
		return this.errorInfo;
	}

	public String getId() {
		return id;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public String getName() {
		return name;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getDomain() {
		return domain;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	public String getGender() {
		return gender;
	}

	public int getFriends_count() {
		return friends_count;
	}

	public int getStatuses_count() {
		return statuses_count;
	}

	public int getFavourites_count() {
		return favourites_count;
	}

	public String getCreated_at() {
		return created_at;
	}

	public boolean isAllow_all_act_msg() {
		return allow_all_act_msg;
	}

	public boolean isGeo_enabled() {
		return geo_enabled;
	}

	public boolean isFollowing() {
		return following;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setDw_profile_image(Drawable dw_profile_image) {
		this.dw_profile_image = dw_profile_image;
	}

	public Drawable getDw_profile_image() {
		return dw_profile_image;
	}

	/**
	 * Lets callers set the id directly without parsing JSON.
	 */
	public void setId(String id) {
		this.id = id;	
	}

	

}
