/*
 * Sends HTTP requests and turns JSON responses into bean objects for news lists, article details,
 * forum threads and comments. netRequestMethod stores one request's URL, parameters, method and
 * callback in shared fields. It then builds an AsyncThread, which copies those fields when it is
 * constructed, and submits it to a five-thread pool that passes the work to HttpManager.openUrl.
 * The resolve methods are plain parsers that callers run on a response string, usually inside a
 * callback. getArticles and getNewsDetail instead fetch synchronously on the calling thread. The
 * constructor is private, so every caller goes through getInstance and shares the same pool and
 * request fields.
 */
package com.sellelia.netutils;

import android.text.TextUtils;

import com.sellelia.bean.CommendItemBean;
import com.sellelia.bean.NewsDetailBean;
import com.sellelia.bean.NewsItemBean;
import com.sellelia.bean.TipContentBean;
import com.sellelia.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category HTTP网络请求工具类
 */
public class NetUtils {
	/**
	 * getNewsDetail appends the article id directly after this prefix and then adds its own query
	 * parameters, so the prefix must end ready for the id value.
	 */
	public static final String NEWS_DETAIL = "http://mapi.news.example/api/article.show.list.do?actionType=content&id=";
	private static NetUtils netUtils = null;
	private ExecutorService pool = null;//异步请求线程池
	private String baseURL = null;//异步网络请求url
	private ReqParameters parameters = null;//异步网络请求参数
	private String method = null;//异步网络请求方式
	private AsyncHttpHandler asyncHandler = null;//异步网络请求处理
	
	private NetUtils() {
		// With a fixed size, at most five requests run at once; any further submissions wait in
		// the pool's queue.
		pool = Executors.newFixedThreadPool(5);
	}
	
	/**
	 * 单例获取NetUtils实例
	 * @return
	 */
	public static NetUtils getInstance() {
		// The first check skips the lock in the common case; the second check, inside the lock,
		// makes two threads that both passed the first check create only one instance.
		if(netUtils == null) {
			synchronized (NetUtils.class) {
				if(netUtils == null) {
					netUtils = new NetUtils();
				}
			}
		}
		
		return netUtils;
	}
	
	/**
	 * 网络请求,所有在这个函数里完成
	 * @param baseURL 基础URL
	 * @param parameters 参数
	 * @param method 请求方式
	 * @param asyncHandler 异步请求成功处理接口
	 */
	public void netRequestMethod(String baseURL,
			ReqParameters parameters,String method,
			AsyncHttpHandler asyncHandler) {
		// Each call overwrites the previous request's values, so these fields must be set before
		// the AsyncThread below is constructed, because its field initializers read them then.
		this.baseURL = baseURL;
		this.parameters = parameters;
		this.method = method;
		this.asyncHandler = asyncHandler;
		// Constructing the thread takes a snapshot of the four fields just set; the pool runs it
		// as an ordinary task, so start() is never called on it.
		Thread thread = new AsyncThread();
		pool.submit(thread);
	}
	
	/**
	 * JSONArray文章数据解析并存入集合对象中
	 * @param resp
	 * @return
	 */
	public List<NewsItemBean> newsResolve(String resp) {
		List<NewsItemBean> listTemp;
		// Null or empty input returns null, and so do an empty array and any JSON error, so
		// callers need only one null check for "no data".
		if(TextUtils.isEmpty(resp)) {
			listTemp = null;
		} else {
			listTemp = new ArrayList<NewsItemBean>();
			
			NewsItemBean newsItemBean = null;
			
			try {
				JSONArray jsonArray = new JSONArray(resp);
				int len = jsonArray.length();
				if (len == 0) {//获取不到数据
					listTemp = null;
					return listTemp;
				}
				
				JSONObject jsonObject = null;
				String id = "";
				String title = "";
				String picture = "";
				String summary = "";
				String siteid = "";
				String time = "";
				int type = -1;
				int adtype = -1;
				for(int i = 0; i < len; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					// These five fields are required: if any item lacks one of them, a
					// JSONException drops the whole page and the method returns null.
					id = jsonObject.getString("id");
					title = jsonObject.getString("title");
					picture = jsonObject.getString("picture");
					summary = jsonObject.getString("summary");
					siteid = jsonObject.getString("siteid");
					
					try {
						//无该字段
						time = jsonObject.getString("pubtime");
					} catch (JSONException e) {
						time = "";
					}
					// These values are reset for each item so a value from the previous item never
					// carries over. For example, an item with articletype 2 but no adType keeps
					// type 2 and adType -1, while an item without articletype gets -1 for both,
					// because adType is then never read.
					type = -1;
					adtype = -1;
					try {
						//无该字段
						type = jsonObject.getInt("articletype");
						adtype = jsonObject.getInt("adType");
					} catch (JSONException e) {
						//保留已解析出的值
					}
					
					newsItemBean = new NewsItemBean();
					newsItemBean.id = id;
					newsItemBean.title = title;
					newsItemBean.picURL = picture;
					newsItemBean.summary = summary;
					newsItemBean.siteid = siteid;
					newsItemBean.type = type;
					newsItemBean.adType = adtype;
					newsItemBean.time = time;
					
					listTemp.add(newsItemBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listTemp = null;
			}
		}
		
		return listTemp;
	}
	
	/**
	 * 详细文章data详细解析
	 * @param resp
	 * @return
	 */
	public NewsDetailBean newsDetailResolve(String resp) {
		NewsDetailBean newsDetailBean;
		// Returns null for empty input, or when any of the six fields is missing or commentNum is
		// not an integer; otherwise every field is filled.
		if(TextUtils.isEmpty(resp)) {
			newsDetailBean = null;
		} else {
			newsDetailBean = new NewsDetailBean();
			
			try {
				JSONObject jsonObject = new JSONObject(resp);
				String url = jsonObject.getString("url");
				int cmtnum = jsonObject.getInt("commentNum");
				String summary = jsonObject.getString("summary");
				String content = jsonObject.getString("content");
				String pageSize = jsonObject.getString("pageSize");
				String siteid = jsonObject.getString("siteid");
				
				newsDetailBean.url = url;
				newsDetailBean.commentNum = cmtnum;
				newsDetailBean.summary = summary;
				newsDetailBean.content = content;
				newsDetailBean.pageSize = pageSize;
				newsDetailBean.siteid = siteid;
			} catch (JSONException e) {
				e.printStackTrace();
				newsDetailBean = null;
			}
		}
		
		return newsDetailBean;
	}
	
	/**
	 * 微论坛帖子列表data详细解析
	 * @param resp
	 * @return
	 */
	public TipContentBean tipDetailResolve(String resp) {
		TipContentBean tipContentBean;
		if(TextUtils.isEmpty(resp)) {
			tipContentBean = null;
		} else {
			// Unlike the other parsers, this one still returns the bean when parsing fails, only
			// partly filled: if pageSize is missing or not a number, threadMessage is never set
			// either.
			tipContentBean = new TipContentBean();
			try {
				JSONObject jsonObject = new JSONObject(resp);
				String pageSize = jsonObject.getString("pageSize");
				int pageSizeInt = Integer.parseInt(pageSize);
				// A page count of 0 is raised to 1, so a pageSize of "0" is stored as 1.
				if(pageSizeInt == 0) {
					pageSizeInt = 1;
				}
				tipContentBean.setPageSize(pageSizeInt);

				String threadMessage = jsonObject.getString("threadMessage");
				tipContentBean.setThreadMessage(threadMessage);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tipContentBean;
	}
	
	/**
	 * JSONArray评论数据解析并存入集合对象中
	 * @param resp
	 * @return
	 */
	public List<CommendItemBean> commentResolve(String resp) {
		List<CommendItemBean> tempList;
		// The same null rules as newsResolve apply: empty input, an empty array, or any item
		// missing content, guestname, id or pubtime gives null rather than a partial list.
		if(TextUtils.isEmpty(resp)) {
			tempList = null;
		} else {
			tempList = new ArrayList<CommendItemBean>();
			
			try {
				JSONArray jsonArray = new JSONArray(resp);
				int len = jsonArray.length();
				if (len == 0) {//获取不到数据
					tempList = null;
					return tempList;
				}
				
				JSONObject jsonObject = null;
				CommendItemBean commendItemBean = null;
				for(int i = 0; i < len; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					String content = jsonObject.getString("content");
					String guestname = jsonObject.getString("guestname");
					String id = jsonObject.getString("id");
					String pubtime = jsonObject.getString("pubtime");
					
					commendItemBean = new CommendItemBean();
					commendItemBean.content = content;
					commendItemBean.guestname = guestname;
					commendItemBean.id = id;
					commendItemBean.pubtime = pubtime;
					
					tempList.add(commendItemBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				tempList = null;
			}
		}
		
		return tempList;
	}
	
	/**
	 * 专题内容获取
	 * @param pageNo
	 * @param path
	 * @return 
	 */
	public List<NewsItemBean> getArticles(int pageNo,String path) {
		// Runs on the caller's thread and blocks until the response is read; any exception, from a
		// malformed URL to a failed connection, ends with the finally block returning null.
		List<NewsItemBean> tempList = null;
		try {
			URL url;
			try {
				// The page number is appended directly to path, so path must end ready for its
				// value; for example, a path ending in "page=" with pageNo 3 gives
				// "...page=3&clienttype=1".
				url = new URL(path + pageNo+"&clienttype=1");
			} catch (Exception e) {
				e.printStackTrace();
				return tempList;
			}
			
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoOutput(true);
				InputStream inStream = conn.getInputStream();
				byte[] data = Utils.readInputStream(inStream);
				// The bytes are decoded with the platform's default charset.
				String json = new String(data);
				tempList = newsResolve(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}finally{
			return tempList;
		}
	}
	
	/**
	 * 获取文章详细信息
	 * @param newsId
	 * @param requestNum
	 * @return
	 * @throws Exception
	 */
	public String[] getNewsDetail(String newsId,int requestNum) throws Exception{
		String path = NEWS_DETAIL+newsId+"&requestNum="+requestNum+"&clienttype=1";
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Unlike getArticles, this method sets a five-second read timeout and throws every error
		// to its caller.
		conn.setReadTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		conn.setDoOutput(true);
		InputStream inStream = conn.getInputStream();
		byte[] data = Utils.readInputStream(inStream);
		String json = new String(data);
		
		JSONObject obj = new JSONObject(json);
		String content=obj.getString("content");
		String pageUrl = obj.getString("url");
		String pageSize = obj.getString("pageSize");
		// Callers read the result by position: 0 is the content, 1 the page URL and 2 the page
		// size as a string.
		return new String[] {content,pageUrl,pageSize};
	}
	
	/**
	 * @category 异步请求Thread
	 */
	private class AsyncThread extends Thread {
		//提交时保存本次请求参数,避免被之后的请求覆盖
		private final String reqBaseURL = baseURL;
		private final String reqMethod = method;
		private final ReqParameters reqParameters = parameters;
		private final AsyncHttpHandler reqHandler = asyncHandler;

		@Override
		public void run() {
			// Thread's own run does nothing here because this thread was created without a
			// Runnable; the real work is the openUrl call, which receives the callback captured
			// for this request.
			super.run();
			HttpManager.openUrl(reqBaseURL, reqMethod, reqParameters, reqHandler);
		}
		
	}
}
