/*
 * Shows one article in a WebView and lets the user step through a combined list of top stories and
 * list articles by tapping near the left or right screen edge. The lists, the current index and
 * the current article's id, site, title and summary are static fields that the launching screen
 * fills before this activity starts; onCreate copies top5List and then articleList into allList,
 * so currentIndex points into that combined order. Network work runs on plain threads that post
 * results to the handler, which updates fields and views on the UI thread. The bundled HTML page
 * reads the content and paging state through the "news" JavaScript bridge, and the bottom bar
 * swaps collect/share for the send button while the reply box has focus.
 */
package com.sellelia.doitandroid.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.pojo.Article;
import com.sellelia.doitandroid.pojo.Collection;
import com.sellelia.doitandroid.user.UserLoginActivity;
import com.sellelia.doitandroid.utils.CollectionManager;
import com.sellelia.doitandroid.utils.NetUtil;
import com.sellelia.doitandroid.utils.WelUrlManager;
import com.priromex.common.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻详细页 （顺序列表）
 *
 */
public class NewsDetailActivity1 extends Activity {
	
	private Button gentie;
	/**
	 * Static so the calling screen can fill it before launch; it is read only once, in onCreate,
	 * when it is copied into allList.
	 */
	public static List<Article> articleList = new ArrayList<Article>();
	public static List<Article> top5List = new ArrayList<Article>();
	private List<Article> allList = new ArrayList<Article>();
	/**
	 * Index of the shown article within allList, where top stories come first and list articles
	 * follow.
	 */
	public static int currentIndex = 0;
	private int screenWidth,screenHeigh;
	private WebView wv;
	private ImageButton collect_button,share_button;
	private LinearLayout detail_page_reply;
	private EditText reply_edittext;
	private Button reply_button,left,right;
	/**
	 * Fields of the article on screen, shared statically with the launching screen and overwritten
	 * by goLeft and goRight.
	 */
	public static String newsId,siteId,title,summary;
	private SQLiteDatabase db;
	private CollectionManager cm;
	@SuppressWarnings("unused")
	private boolean has = false;
	private static final int REFRESH_NEWS_DETAIL = 1;
	private static final int SEND = 2;
	private static final int GET_GENTIE = 3;
	@SuppressWarnings("unused")
	private boolean visible = false;
	/**
	 * Hides both edge arrows; it is posted a second after every touch, so an arrow shown by a tap
	 * disappears again.
	 */
	private Runnable buttonGone = new Runnable() {
		
		@Override
		public void run() {
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * Page body, current page and total page count from the last REFRESH_NEWS_DETAIL message,
	 * exposed to the page script through JavaScriptInterface.
	 */
	public String content=null;
	public int pageNo=1;
	public int pageSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_detail);
		cm = new CollectionManager(this);
		initViews();
		registerForContextMenu(wv);
		DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        screenWidth = dm.widthPixels;   
        screenHeigh = dm.heightPixels; 
		// The order fixes what currentIndex means: with 5 top stories, index 5 is the first entry
		// of articleList.
		allList.addAll(top5List);
		allList.addAll(articleList);
		reply_edittext.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					collect_button.setVisibility(View.GONE);
					share_button.setVisibility(View.GONE);
					reply_button.setVisibility(View.VISIBLE);
				}else{
					collect_button.setVisibility(View.VISIBLE);
					share_button.setVisibility(View.VISIBLE);
					reply_button.setVisibility(View.GONE);
				}
			}
		});
		wv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				wv.requestFocus();
				// An ACTION_UP within 40 px of the left edge goes back and within 40 px of the
				// right edge goes forward, and the bottom 40 px belong to neither zone; on a 480
				// px wide screen, only x > 440 counts as a right tap.
				if(event.getAction()==MotionEvent.ACTION_UP&&event.getX()<40&&event.getY()<screenHeigh-40){
					left.setVisibility(View.VISIBLE);
					goLeft();
				}
				if(event.getAction()==MotionEvent.ACTION_UP&&event.getX()>screenWidth-40&&event.getY()<screenHeigh-40){
					right.setVisibility(View.VISIBLE);
					goRight();
				}
				// Posted for every touch event, moves included, so the arrows hide one second
				// after the last one; returning false leaves scrolling and clicks to the WebView.
				handler.postDelayed(buttonGone, 1000);
				return false;
			}
		});
		reply_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null username means no one is logged in, so the login screen opens and nothing
				// is sent.
				if(GlobalData.getUsername()==null){
					startActivity(new Intent(NewsDetailActivity1.this,UserLoginActivity.class));
				}else{
					String comment = reply_edittext.getText().toString().trim();
					// The text is already trimmed, so input made only of spaces counts as empty
					// and is rejected.
					if(comment!=null && !comment.equals("")){
						Map<String,String> params = new HashMap<String,String>();
						params.put("username", GlobalData.getUsername());
						params.put("siteid", siteId);
						params.put("articleid", newsId);
						params.put("content", comment);
						params.put("phoneip", NetUtil.getLocalIpAddress());
						sendComment(params);
					}else{
						Toast.makeText(NewsDetailActivity1.this, "内容不能为空", 1000).show();
					}
				}
			}
		});
		
		share_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(NewsDetailActivity1.this)
														.setTitle(R.string.share);
				String[] shareItems = new String[]{"分享到新浪微博","分享到腾讯微博","分享到人人网","分享到短信","分享到邮箱"};
				builder.setItems(shareItems, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int item) {
						StringBuilder sb = new StringBuilder();
						// Built from the static title and the url last set by the handler, so the
						// shared text always names the article currently on screen.
						sb.append("《").append(title).append("》,").append("与你分享").append(url);
						// Items 0 to 2 go to ShareActivity with the item index so it can pick the
						// target, item 3 opens the SMS app with the text as the body, and item 4
						// offers a mail chooser.
						if(item<3){//新浪微博，腾讯微博，人人网
							Intent share = new Intent(NewsDetailActivity1.this,ShareActivity.class);
							share.putExtra("shareContent", sb.toString());
							share.putExtra("title", title);
							share.putExtra("summary", summary);
							share.putExtra("url", url);
							share.putExtra("item", item);
							startActivity(share);
						}else if(item==3){//短信分享
							Intent mIntent = new Intent(Intent.ACTION_VIEW);    
							mIntent.putExtra("sms_body", sb.toString());
							mIntent.setType("vnd.android-dir/mms-sms");
							startActivity(mIntent);
						}else{//邮箱分享
							Intent intent=new Intent(Intent.ACTION_SEND);
							intent.setType("message/rfc822");
							intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
							Intent mailer = Intent.createChooser(intent, "请选择Email程序");
							startActivity(mailer);
						}
					}
				})
				.show();
			}
		});
		collect_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the saved state: deletes by newsId when collected, otherwise saves a
				// Collection built from the current static fields, then swaps the icon to match
				// has.
				if(has){
					cm.delete(newsId);
					Toast.makeText(NewsDetailActivity1.this, "取消收藏成功", 1000).show();
					has=false;
					collect_button.setImageResource(R.drawable.collect_button);
				}else{
					Collection c = new Collection(newsId, title, summary, 1);
					cm.save(c);
					Toast.makeText(NewsDetailActivity1.this, "收藏成功", 1000).show();
					has=true;
					collect_button.setImageResource(R.drawable.collect_cancel);
				}
			}
		});
		gentie.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// count comes from the last GET_GENTIE reply and is 0 until one arrives, so the
				// comments screen opens only once a positive count is known.
				if(count<1){
					Toast.makeText(NewsDetailActivity1.this, "暂无跟帖", 1000).show();
				}else{
					Intent gt = new Intent(NewsDetailActivity1.this,GentieActivity.class);
					gt.putExtra("newsId", newsId);
					gt.putExtra("siteId", siteId);
					// onActivityResult reloads the count whenever this screen returns, whatever
					// the result code.
					startActivityForResult(gt, 0);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}
			}
		});
		// Starts both loads for the article chosen by the caller; the results come back through
		// the handler.
		loadDetailNews(newsId, 1);
		loadGenTieCount(newsId);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loadGenTieCount(newsId);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Updates the collect icon at once, then fetches page pageNo of article id on a worker thread
	 * and posts it as REFRESH_NEWS_DETAIL. If the fetch throws, the trace is printed and no
	 * message is sent, so the WebView keeps its previous page.
	 */
	public void loadDetailNews(final String id,final int pageNo){
		checkCollection(id);
		Thread loadMoreThread = new Thread(){
			@Override
			public void run() {
				try{
					Message mess = handler.obtainMessage();
					mess.what = REFRESH_NEWS_DETAIL;
					mess.obj = WelUrlManager.getNewsDetail(id, pageNo);
					handler.sendMessage(mess);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		loadMoreThread.start();
	}
	
	/**
	 * Sets has and the collect icon from the collection manager; a null id leaves both unchanged.
	 */
	private void checkCollection(String id){
		if(id!=null){
			if(cm.isCollected(newsId)){
				has = true;
				collect_button.setImageResource(R.drawable.collect_cancel);
			}else{
				has = false;
				collect_button.setImageResource(R.drawable.collect_button);
			}
		}
	}
	
	/**
	 * Steps one article back through allList and does nothing at index 0. It copies the new
	 * article's fields into the static fields, resets to page 1 and reloads both the detail and
	 * the comment count.
	 */
	private void goLeft(){
		if(currentIndex>0){
			currentIndex--;
			String id = allList.get(currentIndex).getId();
			siteId = allList.get(currentIndex).getSiteid();
			title = allList.get(currentIndex).getTitle();
			summary = allList.get(currentIndex).getSummary();
			newsId = id;
			// pageNo must be 1 before the reply arrives so the handler loads the full page
			// template instead of appending.
			pageNo=1;
			loadDetailNews(newsId, 1);
			loadGenTieCount(newsId);
			checkCollection(id);
		}
	}
	
	/**
	 * Same as goLeft in the other direction; with 12 articles, index 11 is the last and further
	 * right taps do nothing.
	 */
	private void goRight(){
		if(currentIndex<(allList.size()-1)){
			currentIndex++;
			String id = allList.get(currentIndex).getId();
			siteId = allList.get(currentIndex).getSiteid();
			title = allList.get(currentIndex).getTitle();
			summary = allList.get(currentIndex).getSummary();
			newsId = id;
			pageNo=1;
			checkCollection(id);
			loadDetailNews(newsId, 1);
			loadGenTieCount(newsId);
		}
	}
	
	private TextView detailTitle;
	private ImageButton goBack;
	private View titlebar;
	private ImageView guide;
	private ViewGroup mContainer;
	/**
	 * Binds the views, preparing the WebView first. The guide overlay is shown until it is tapped
	 * once; the tap stores "detailpageguide" as true so later launches skip it.
	 */
	private void initViews(){
		wv = (WebView)findViewById(R.id.wv);
		setWebView();
		collect_button = (ImageButton)findViewById(R.id.collect_button);
		share_button = (ImageButton)findViewById(R.id.share_button);
		detail_page_reply = (LinearLayout)findViewById(R.id.detail_page_reply);
		reply_edittext = (EditText)findViewById(R.id.reply_edittext);
		reply_button = (Button)findViewById(R.id.reply_button);
		left = (Button)findViewById(R.id.left);
		right = (Button)findViewById(R.id.right);
		gentie = (Button)findViewById(R.id.gentie);
		
		titlebar = findViewById(R.id.detail_titlebar);
		guide = (ImageView)findViewById(R.id.guide);
		goBack=(ImageButton)findViewById(R.id.back);
		mContainer = (ViewGroup) findViewById(R.id.container);
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		
		guide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NewsDetailActivity1.this);
				prefs.edit().putBoolean("detailpageguide", true).commit();
			}
		});
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean guideShown = prefs.getBoolean("detailpageguide", false);
		if(!guideShown){
			guide.setVisibility(View.VISIBLE);
		}
		
		detailTitle = (TextView)findViewById(R.id.detail_title);
		detailTitle.setText("头条");
		goBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(){
		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);
		// Pages are always fetched fresh; JavaScript is enabled and the bridge is registered as
		// "news" so the asset page can call back into the activity.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(new JavaScriptInterface(), "news");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		startActivity(item.getIntent());
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		WebView webview = (WebView)v;
		WebView.HitTestResult result = webview.getHitTestResult(); 
		if (result != null) {
			int type = result.getType();
			final String extra = result.getExtra();
			switch (type) {
			case WebView.HitTestResult.IMAGE_TYPE: {
				MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.web_menu, menu);
					if (type==WebView.HitTestResult.IMAGE_TYPE) {
						menu.setHeaderTitle("");
					}
					Intent intent=new Intent(NewsDetailActivity1.this,ImgDisplayActivity.class);
					intent.putExtra("imgUrl", extra);
					menu.findItem(R.id.view_image_context_menu_id).setIntent(intent);
			}
				break;
			}
		}
	}
	
	/**
	 * Methods the page script calls through the "news" object; they read fields that the handler
	 * last set.
	 */
	private class JavaScriptInterface {
		public int getNowPageNo() {
			return pageNo;
		}
		public int getPageSize() {
			return pageSize;
		}
		public synchronized void goneProgress() {
		}
		public String getContent() {
			return content;
		}
		public void getMore(){
			// called on the bridge thread: the page and the collect button change on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					// Stops at the last page: with pageSize 3, a call made on page 3 loads
					// nothing.
					if(pageNo<pageSize){
						pageNo++;
						loadDetailNews(newsId,pageNo);
					}
				}
			});
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_NEWS_DETAIL:
				// The array holds the content, the share url and the page count as text; parseInt
				// throws if the count is not numeric.
				String[] detail = (String[]) msg.obj;
				content = detail[0];
				url = detail[1];
				pageSize = Integer.parseInt(detail[2]);
				// Page 1 loads the template from assets, which pulls the content through the
				// bridge; later pages call show() on the loaded page so it can add the new content
				// without a reload.
				if(pageNo==1){
					wv.loadUrl("file:///android_asset/shownews.html");
				}
				if(pageNo>1){
					wv.loadUrl("javascript:show()");
				}
				
				break;
			case SEND:
				// Clearing focus fires the focus listener, which restores the collect and share
				// buttons; the keyboard is hidden and the server result text is shown.
				reply_edittext.clearFocus();
				reply_edittext.setText("");
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(reply_edittext.getWindowToken(), 0);
				Toast.makeText(NewsDetailActivity1.this, msg.obj+"", 1000).show();
				break;
			case GET_GENTIE:
				// Stored so the comments button can refuse to open when there are none.
				count=(Integer)msg.obj;
				gentie.setText(count+"跟帖");
				break;
			default:
				break;
			}
		}

	};
	private String url;
	private int count;
	/**
	 * Sends the comment on a worker thread; on success it also starts a count reload so the button
	 * label updates. If the call throws, no SEND message is posted and the typed text stays in the
	 * box.
	 */
	public void sendComment(final Map<String,String> params){
		Thread send = new Thread(){
			public void run() {
				try{
					boolean success = WelUrlManager.sendNewsComment(params);
					Message mess = handler.obtainMessage();
					mess.what=SEND;
					if(success){
						mess.obj="评论成功";
						loadGenTieCount(newsId);
					}else{
						mess.obj="网络繁忙，请稍后再试...";
					}
					handler.sendMessage(mess);
				}catch(Throwable e){
					e.printStackTrace();
				}
			};
		};
		send.start();
	}
	/**
	 * Fetches the comment count on a worker thread; the handler casts the reply to Integer, and on
	 * an exception no message is sent and the label keeps its old value.
	 */
	public void loadGenTieCount(final String id){
		Thread t = new Thread(){
			@Override
			public void run() {
				try{
					Message mess = handler.obtainMessage();
					mess.what = GET_GENTIE;
					mess.obj = WelUrlManager.getGenTieCount(id);
					handler.sendMessage(mess);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
}
