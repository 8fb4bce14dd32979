/*
 * Builds the request addresses of a news, forum and survey server and fetches JSON from them. Most
 * addresses are built from BASE_PATH, while a few are absolute. Some templates hold the literal
 * tokens parameter1 and parameter2, which this class never replaces, so the getters return them
 * unchanged. Each fetch method opens a GET HttpURLConnection, reads the whole body through
 * StreamTool, and maps each JSON element to an Article or Tiezi. Failures are handled in three
 * ways: the article list fetchers swallow them and return what they parsed, the single-value
 * fetchers throw, and getPushMsg returns null.
 */
package com.sellelia.doitandroid.utils;

import com.sellelia.doitandroid.pojo.Article;
import com.sellelia.doitandroid.pojo.Tiezi;
import com.priromex.common.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelUrlManager {

	/**
	 * Evaluated once when the class is initialised, so every template built from it keeps the base
	 * it had at that moment.
	 */
	public static final String BASE_PATH = Util.getUrlBase();

	// for news comments
	private static final String NEWS_COMMENT = BASE_PATH + "article.show.list.do?actionType=comment&requestNum=20&siteId=parameter1&articleId=parameter2&page=";
	
	private static final String NEWS_SUBMIT_COMMENT = BASE_PATH + "article.post.comment.do";
	
	// for bbs
	private static final String BBS_BK = BASE_PATH + "bbs.bk.list.do";
	
	private static final String BBS_ZBK = BASE_PATH + "bbs.zbk.list.do?bkid=parameter1";
	
	/**
	 * Ends with an empty digest value, while BBS_BKJHJS below is the same request with digest=1.
	 */
	private static final String BBS_BKJS = BASE_PATH + "bbs.forum.detail.do?fid=parameter1&digest=";
	
	private static final String BBS_BKJHJS = BASE_PATH + "bbs.forum.detail.do?fid=parameter1&digest=1";
	
	/**
	 * Same pairing as the forum detail templates: an empty digest here and digest=1 in
	 * BBS_JHTOPICLIST.
	 */
	private static final String BBS_TOPICLIST = BASE_PATH +
						"bbs.topic.list.do?fid=parameter1&page=parameter2&requestNum=20&digest=";
	
	private static final String BBS_JHTOPICLIST = BASE_PATH +
						"bbs.topic.list.do?fid=parameter1&page=parameter2&requestNum=20&digest=1";
	
	private static final String BBS_TOPICJS = BASE_PATH + "bbs.topic.detail.do?tid=parameter1";
	
	private static final String BBS_TOPICREPLYLIST = BASE_PATH + "bbs.topic.replylist.do?tid=parameter1&page=parameter2&requestNum=20" ;
	
	private static final String BBS_POST = BASE_PATH + "bbs.topic.post.do";
	
	private static final String BBS_REPLY = BASE_PATH + "bbs.topic.reply.do";
	
	// for quest
	private static final String IT_LIST = BASE_PATH + "quest.it.list.do?page=parameter1&requestNum=10";
	
	private static final String IT_VOTESHOW = BASE_PATH + "quest.it.votelist.do?id=parameter1";
	
	private static final String IT_QUESTSHOW = BASE_PATH + "quest.it.questlist.do?id=parameter1" ;
	
	private static final String IT_SUBMIT_METTING = BASE_PATH + "quest.it.meeting.do";
	
	private static final String IT_SUBMIT_QUEST = BASE_PATH + "quest.it.survey.do";
	
	/**
	 * Absolute addresses, not built from BASE_PATH, so they do not follow the configured base.
	 */
	public static final String DOWNLOAD_URL = "http://file.newsportal.example/3g/newsportal.apk";
	
	// phone message url
	public static final String PhoneInfo = "http://m.newsportal.example:80/api/more.submit.phoneinfo.do";
	
	// feedback url
	public static final String FEEDBACK = "http://m.newsportal.example/api/more.feedback.do";
	
	// push message url
	public static final String PUSH_MSG = "http://m.newsportal.example:80/api/article.show.list.do?actionType=notice";
	
	public static final String CHECK_VERSION_PATH = BASE_PATH + "more.version.do";
	
	public static final String NEWS_DETAIL = BASE_PATH + "article.show.list.do?actionType=content&id=";
	
	/**
	 * Public, static and mutable, so every caller sees and can change the same list instance.
	 */
	public static List<Article> aList = new ArrayList<Article>();
	
	public static List<Article> top5 = new ArrayList<Article>();
	
	/**
	 * Already complete, including clienttype=1, so it fits getArticles(String), which appends
	 * nothing to the path.
	 */
	public static final String TOP5 = BASE_PATH + "article.show.list.do?actionType=ttfocus&clienttype=1";
	
	// headlines
	public static final String NEWS_TOUTIAO = BASE_PATH + 
		"article.show.list.do?actionType=ttlist&requestNum=5&page=";
	
	// storage
	public static final String NEWS_STORAGE = BASE_PATH + 
		"article.show.list.do?actionType=storage&requestNum=10&page=";

	// server
	public static final String NEWS_SERVER = BASE_PATH + 
		"article.show.list.do?actionType=server&requestNum=10&page=";
	
	// cloud
	public static final String NEWS_CLOUD = BASE_PATH +
		"article.show.list.do?actionType=cloud&requestNum=10&page=";
	
	// security
	public static final String NEWS_SECU = BASE_PATH + 
		"article.show.list.do?actionType=security&requestNum=10&page=";
	
	// cio
	public static final String NEWS_CIO = BASE_PATH + 
		"article.show.list.do?actionType=industry&requestNum=10&page=";
	
	/**
	 * Not final, so any caller may reassign it, and getGenTieCount reads the current value. The
	 * article id is appended directly after the trailing '='.
	 */
	public static String GENTIE_SUM = "http://m.newsportal.example/api/article.show.list.do?actionType=commentNum&articleId=";
	
	/**
	 * Prefix for getTiezi, which appends page, requestNum, siteId and articleId in that order.
	 */
	private static final String GEN_TIE = BASE_PATH +
		"article.show.list.do?actionType=comment";
	
	public static String getNewsComment() {
		return NEWS_COMMENT;
	}
	
	public static String getNewsSubmitComment() {
		return NEWS_SUBMIT_COMMENT;
	}
	
	public static String getBbsBk() {
		return BBS_BK;
	}
	
	public static String getBbsZbk() {
		return BBS_ZBK;
	}
	
	public static String getBbsBkjs() {
		return BBS_BKJS;
	}
	
	public static String getBbsBkjhjs() {
		return BBS_BKJHJS;
	}
	
	public static String getBbsTopiclist() {
		return BBS_TOPICLIST;
	}
	
	public static String getBbsJhtopiclist() {
		return BBS_JHTOPICLIST;
	}
	
	public static String getBbsTopicjs() {
		return BBS_TOPICJS;
	}

	public static String getBbsTopicreplylist() {
		return BBS_TOPICREPLYLIST;
	}
	
	public static String getBbsPost() {
		return BBS_POST;
	}
	
	public static String getBbsReply() {
		return BBS_REPLY;
	}
	
	public static String getItList() {
		return IT_LIST;
	}
	
	public static String getItVoteshow() {
		return IT_VOTESHOW;
	}
	
	public static String getItQuestshow() {
		return IT_QUESTSHOW;
	}
	
	public static String getItSubmitMetting() {
		return IT_SUBMIT_METTING;
	}
	
	public static String getItSubmitQuest() {
		return IT_SUBMIT_QUEST;
	}
	
	/**
	 * 给定一个路径和页码，获取文章列表
	 */
	public static List<Article> getArticles(int pageNo, String path) {
		// Created before the try, so the finally block always has a list to return, even when the
		// request fails at once.
		List<Article> newses = new ArrayList<Article>();
		try {
			// String.valueOf turns a null path into "null", giving a MalformedURLException that is
			// caught below instead of a NullPointerException. Example: NEWS_STORAGE with pageNo 2
			// becomes "...actionType=storage&requestNum=10&page=2&clienttype=1".
			StringBuilder urlBuilder = new StringBuilder(String.valueOf(path));
			urlBuilder.append(pageNo);
			urlBuilder.append("&clienttype=1");
			URL url = new URL(urlBuilder.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			InputStream inStream = conn.getInputStream();
			byte[] data = StreamTool.readInputStream(inStream);
			// Decodes with the platform default charset.
			String json = new String(data);
			JSONArray array = new JSONArray(json);
			int len = array.length();
			// A missing key or wrong type makes getString or getInt throw JSONException, which
			// ends the loop. Articles added before the bad element stay in the result.
			for (int i = 0; i < len; i++) {
				JSONObject item = array.getJSONObject(i);
				String id = item.getString("id");
				String title = item.getString("title");
				String picture = item.getString("picture");
				String summary = item.getString("summary");
				String siteid = item.getString("siteid");
				int type = item.getInt("articletype");
				Article article = new Article(id, title, picture, summary, siteid);
				// Only the value 1 is copied; any other articletype leaves the Article's own
				// default in place.
				if (type == 1) {
					article.type = type;
				}
				newses.add(article);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Returning from finally discards any exception or error raised in the try, so callers
			// get an empty or partial list and never a failure.
			return newses;
		}
	}
	
	/**
	 * Uses the path verbatim, with no page number or client type appended. Each element must also
	 * carry an integer adType, which is stored on the Article as a string.
	 */
	public static List<Article> getArticles(String path) {
		List<Article> newses = new ArrayList<Article>();
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			InputStream inStream = conn.getInputStream();
			byte[] data = StreamTool.readInputStream(inStream);
			String json = new String(data);
			JSONArray array = new JSONArray(json);
			int len = array.length();
			
			for (int i = 0; i < len; i++) {
				JSONObject item = array.getJSONObject(i);
				String id = item.getString("id");
				String title = item.getString("title");
				String picture = item.getString("picture");
				String summary = item.getString("summary");
				String siteid = item.getString("siteid");
				int type = item.getInt("articletype");
				int adtype = item.getInt("adType");
				Article article = new Article(id, title, picture, summary, siteid);
				article.setAdType(String.valueOf(adtype));
				if (type == 1) {
					article.type = type;
				}
				newses.add(article);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return newses;
		}
	}
	
	/**
	 * Unlike getArticles, this lets every network and parsing exception reach the caller. Example:
	 * page 1, siteId s, articleId a gives GEN_TIE + "&page=1&requestNum=10&siteId=s&articleId=a".
	 */
	public static List<Tiezi> getTiezi(int pageNo, String siteId, String articleId) throws Exception {
		// 先拿到一个json
		List<Tiezi> tiezilist = new ArrayList<Tiezi>();
    	StringBuilder sb = new StringBuilder(GEN_TIE);
    	sb.append("&page=" + pageNo);
    	sb.append("&requestNum=10");
    	sb.append("&siteId=" + siteId);
    	sb.append("&articleId=" + articleId);
    	URL url = new URL(sb.toString());
    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    	conn.setRequestMethod("GET");
    	conn.setDoInput(true);
    	InputStream inStream = conn.getInputStream();
    	byte[] data = StreamTool.readInputStream(inStream);
    	String json = new String(data);
    	JSONArray array = new JSONArray(json);
    	int len = array.length();
    	for(int i = 0; i < len; i++) {
    		JSONObject item = array.getJSONObject(i);
    		String id = item.getString("id");
    		String guestname = item.getString("guestname");
    		String pubtime = item.getString("pubtime");
    		String content = item.getString("content");
    		tiezilist.add(new Tiezi(id, guestname, pubtime, content));
    	}
    	return tiezilist;
	}
	
	/**
	 * Sets only a 5-second read timeout and does not check the status code. An error status
	 * therefore surfaces as an IOException from getInputStream, and a missing commentNum surfaces
	 * as a JSONException.
	 */
	public static int getGenTieCount(String id) throws Exception {
		String path = GENTIE_SUM + id;
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();                
		conn.setReadTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		byte[] data = StreamTool.readInputStream(inStream);
		String json = new String(data);
		JSONObject object = new JSONObject(json);
		int count = object.getInt("commentNum");
		return count;
	}
	
	/**
	 * The result array is ordered content, url, pageSize, and all three are read as strings. The
	 * id is appended right after the trailing "id=" of NEWS_DETAIL.
	 */
	public static String[] getNewsDetail(String newsId, int requestNum) throws Exception {
		String path = NEWS_DETAIL + newsId + "&requestNum=" + requestNum + "&clienttype=1";
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();                
		conn.setReadTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		InputStream inStream = conn.getInputStream();
		byte[] data = StreamTool.readInputStream(inStream);
		String json = new String(data);
		JSONObject obj = new JSONObject(json);
		String content = obj.getString("content");
		String newsUrl = obj.getString("url");
		String pageSize = obj.getString("pageSize");
		String[] result = {content, newsUrl, pageSize};
		return result;
	}
	
	/**
	 * Returns 0 when the status is not 200, so callers cannot tell a refused check from version 0.
	 * Connection and parsing exceptions still propagate.
	 */
	public static int getLatestVersion() throws Exception {
		int version = 0;
		URL url = new URL(CHECK_VERSION_PATH);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();                
		conn.setReadTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream inStream = conn.getInputStream();
			byte[] data = StreamTool.readInputStream(inStream);
			String json = new String(data);
			JSONObject object = new JSONObject(json);
			version = object.getInt("channel");
		}
		return version;
	}
	
	/**
	 * 通过post提交评论到服务器
	 */
	public static boolean sendNewsComment(Map<String, String> params) throws Throwable {
		// Delegates to NetUtil with UTF-8 as the form encoding and passes its boolean result
		// through unchanged.
		return NetUtil.sendPostRequest(NEWS_SUBMIT_COMMENT, params, "UTF-8");
	}
	
	public static boolean sendFeedback(Map<String, String> params) throws Throwable {
		return NetUtil.sendPostRequest(WelUrlManager.FEEDBACK, params, "UTF-8");
	}
	
	public static boolean sendPhoneMessage(Map<String, String> params) throws Throwable {
		return NetUtil.sendPostRequest(WelUrlManager.PhoneInfo, params, "UTF-8");
	}
	
	/**
	 * Returns null in three cases: the GET fails, the body is not a JSON array of the expected
	 * objects, or the array is empty. Callers must therefore check for null before iterating.
	 */
	public static ArrayList<Article> getPushMsg() {
		byte[] data = null;
		try {
			data = NetUtil.sendGetRequest(PUSH_MSG);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// data stays null only when sendGetRequest threw, since it is not reassigned elsewhere.
		if (data != null) {
			ArrayList<Article> list = new ArrayList<Article>();
			String json = new String(data);
			try {
				JSONArray array = new JSONArray(json);
				int len = array.length();
				// An empty array skips the return below and falls through to null, not an empty
				// list.
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						JSONObject item = array.getJSONObject(i);
						String id = item.getString("id");
						String title = item.getString("title");
						String summary = item.getString("summary");
						String siteid = item.getString("siteid");
						// Push messages carry no picture, so null is passed for it.
						list.add(new Article(id, title, null, summary, siteid));
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
