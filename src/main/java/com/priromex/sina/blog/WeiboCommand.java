/*
 * Describes one API request: an action path, an ordered list of form parameters, and optionally
 * one image with its form key and type. Callers pick a path from the constants, optionally append
 * an id, add parameters and attach an image. The getters then expose these parts to whatever sends
 * the request. Nothing here validates values or performs the request.
 */
package com.priromex.sina.blog;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboCommand {
	/**
	 * Relative paths with no leading slash or extension; setAction(action, id) can append an id
	 * segment to any of them.
	 */
	public static final String oauth_request_token="oauth/request_token";
	public static final String oauth_authorize="oauth/authorize";
	public static final String oauth_access_token="oauth/access_token";
	public static final String logout="account/end_session";
	public static final String get_public_blogs="statuses/public_timeline";
	public static final String get_my_friends_blogs="statuses/friends_timeline";
	public static final String get_blogs_by_user="statuses/user_timeline";
	public static final String get_blog_detail="statuses/show";
	public static final String get_blogs_mentions_me="statuses/mentions";
	public static final String get_comments_of_blog="statuses/comments";
	public static final String get_comments_by_me="statuses/comments_by_me";
	public static final String get_comments_to_me="statuses/comments_to_me";
	public static final String get_my_recv_messages="direct_messages";
	public static final String get_my_sent_messages="direct_messages/sent";
	public static final String get_user_by_id="users/show";
	public static final String get_friends_with_blog_everyone="statuses/friends";
	public static final String get_followers_with_blog_everyone="statuses/followers";
	public static final String get_followers_by_user="followers/ids";
	public static final String get_friendship_of_two_user="friendships/show";
	public static final String get_favorites_by_user="friends/ids";
	public static final String get_my_favorites="favorites";
	public static final String get_comments_resend_counts_of_blogs="statuses/counts";
	public static final String get_my_comments="statuses/comments_timeline";
	public static final String send_blog="statuses/update";
	public static final String send_blog_with_image="statuses/upload";
	public static final String resend_blog_option_comment="statuses/repost";
	public static final String delete_blog="statuses/destroy";
	public static final String send_comment_of_blog="statuses/comment";
	public static final String delete_my_comment_with_id="statuses/comment_destroy";
	public static final String send_message="direct_messages/new";
	public static final String delete_my_recv_message_with_id="direct_messages/destroy";
	public static final String activate_account="account/activate";
	public static final String add_blog_to_favorites="favorites/create";
	public static final String delete_batch_my_comments="statuses/comment_destroy_batch";
	public static final String delete_my_recv_batch_messages="direct_messages/destroy_batch";
	public static final String delete_batch_favorites="favorites/destroy_batch";
	public static final String delete_favorite_with_id="favorites/destroy";
	public static final String register_account="account/register";
	public static final String verify_my_account="account/verify_credentials";
	public static final String update_my_profile_image="account/update_profile_image";
	public static final String get_my_rate_limit="account/rate_limit_status";
	public static final String update_my_profile_info="account/update_profile";
	public static final String get_unread_count="statuses/unread";
	public static final String reset_unread_count="statuses/reset_count";
	public static final String get_hot_users="users/hot";
	public static final String search_blogs="statuses/search";
	public static final String search_users="users/search";
	public static final String send_comment_of_comment="statuses/reply";
	public static final String set_friendship="friendships/create";
	public static final String cancel_friendship="friendships/destroy";
	
	
	private String action;
	/**
	 * Insertion order is kept and duplicate names are allowed, since pairs are simply appended.
	 */
	private List<NameValuePair> params;
	/**
	 * Set by either setImage overload and never cleared, so a command reused after attaching an
	 * image still reports one.
	 */
	private boolean hasImage;
	/**
	 * The array reference is stored as given, so changes the caller makes to it after setImage are
	 * seen by the command.
	 */
	private byte[] imgBytes;
	private String imgKey;
	private String imageType;

	
	/**
	 * params starts empty, so addParameter can append without a null check and getAllParameters
	 * never returns null.
	 */
	public WeiboCommand() {
		 params = new LinkedList<NameValuePair> ();
	}
	
	public void setAction(String action) {
		this.action=action;
		
	}
	
	/**
	 * id is joined with a slash, and a null id becomes the text null in the path.
	 */
	public void setAction(String action,String id) {
		// Example: setAction(get_blog_detail, "123") stores statuses/show/123.
		this.action=action+"/"+id;
		
	}
	
	public String getAction() {
		return this.action;
	}
	
	public void addParameter(String param,String value) {
		NameValuePair pair=new BasicNameValuePair(param, value);
		params.add(pair);
	}
	
	public void addParameter(String param,long value) {
		// The pattern # prints the whole number with no grouping separators or decimals, so
		// 1234567890123 becomes "1234567890123" rather than a grouped or exponent form.
		DecimalFormat df=new DecimalFormat("#");
		String svalue=df.format(value);
		NameValuePair pair=new BasicNameValuePair(param, svalue);
		params.add(pair);
	}
	
	public List<NameValuePair> getAllParameters() {
		// Returns the live list, so changes the caller makes to it affect the command.
		return params;
	}

	public void setImage(String key,byte[] imgbytes,String imagetype) {
		this.hasImage=true;
		this.imgKey=key;
		this.imgBytes=imgbytes;
		this.imageType=imagetype;
		
	}

	/**
	 * Leaves imageType as it was, which is null unless the three-argument overload set it earlier.
	 */
	public void setImage(String key,byte[] imgbytes) {
		this.hasImage=true;
		this.imgKey=key;
		this.imgBytes=imgbytes;
		
	}

	public boolean hasImage() {
		return hasImage;
	}

	public byte[] getImgBytes() {
		return imgBytes;
	}

	public String getImageType() {
		return imageType;
	}

	public String getImgKey() {
		return imgKey;
	}

	
	

}
