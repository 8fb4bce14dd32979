/*
 * Shows the follow-up comments for one article and lets a logged-in user post a new one. onCreate
 * reads the article and site ids from the launching Intent, builds the views with a load-more
 * footer, and requests page 1. Network work runs on short-lived threads (initData fetches a page,
 * sendComment posts a comment) that report back through handler, where message codes 1, 2 and 3
 * mean posted, post failed and page loaded. The field pageNo is shared by the footer click, the
 * reply flow and the handler, which uses it to choose between building a new adapter and appending
 * to the existing one.
 */
package com.sellelia.doitandroid.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.adapters.GentieAdapter;
import com.sellelia.doitandroid.pojo.Tiezi;
import com.sellelia.doitandroid.user.UserLoginActivity;
import com.sellelia.doitandroid.utils.NetUtil;
import com.sellelia.doitandroid.utils.WelUrlManager;
import com.sellelia.doitandroid.view.LoadMoreListItem;
import com.priromex.common.GlobalData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GentieActivity extends Activity {
	
	private Button reply_button;//发帖按钮
    private ImageButton collect_button;//收藏按钮
    private ImageButton share_button;
    private EditText reply_edittext;
    private ListView tiezi_lv;
    private String articleId;//文章id
    private String siteId;//文章siteid
    private Button yuanwen;
    /**
     * Last page requested; while it is 1, the next page result replaces the list instead of
     * extending it.
     */
    private int pageNo = 1;//分页
    private GentieAdapter ga;//跟帖listview的adapter
    private LoadMoreListItem footerView;
    
    /**
     * Created during field initialization on the main thread, so handleMessage runs on the UI
     * thread and may touch the views that the worker threads must not.
     */
    private Handler handler = new Handler(){//接收子线程发送过来的消息，执行相应操作
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1://发送跟帖
				reply_edittext.clearFocus();
                reply_edittext.setText("");
                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(reply_edittext.getWindowToken(), 0);//隐藏输入面板
                Toast.makeText(GentieActivity.this, msg.obj+"", 1000).show();
                // Reloads page 1 so the new comment shows up, discarding any extra pages already
                // appended.
                initData(1, siteId, articleId);
                // initData takes the page as a parameter and does not touch the field, so it is
                // reset here; the page 1 result arrives later on this thread and then takes the
                // new-adapter branch below.
                pageNo = 1;
				break;
			case 2://发送跟帖出错
				Toast.makeText(GentieActivity.this, msg.obj+"", 1000).show();
				break;
			case 3://获得跟帖
				List<Tiezi> list = (List<Tiezi>) msg.obj;
				//判断是否是第一次加载，如果是第一次加载则新建适配器，并设置；如果不是第一次加载，则直接调用适配器的分页加载功能。
				if(pageNo == 1){
					ga = new GentieAdapter(list,GentieActivity.this);
					tiezi_lv.setAdapter(ga);
				}else{
					// Any page after the first is appended to the adapter built for page 1.
					ga.addMoreData(list);
				}
				footerView.hideProgress();//让滚动条消失
				break;
			}
		}
	};
    
	public void finish() {
	        super.finish();
	        // Called after super.finish so the fade animations replace the default exit
	        // transition.
	        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gentie);
		Intent i = getIntent();
		articleId = i.getStringExtra("newsId");
		siteId = i.getStringExtra("siteId");
		//调用初始化视图方法
		initViews();
		//初始化应用数据
		initData(1,siteId,articleId);//初始默认加载第1页
		yuanwen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回上一个activity
				finish();
			}
		});
		tiezi_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){//给列表底部组件添加监听
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer was added with addFooterView, so it is an item of the list and its
				// clicks arrive here; with pageNo at 1 a click requests page 2, whose result is
				// appended.
				if(view.equals(footerView)){//如果点击的是底部那个组件
					pageNo++;
					initData(pageNo,siteId,articleId);//根据页数pageNo加载该页数。
				}
			}
		});
		//评论内容
		reply_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("发表", "onclick.......");
				// Trimming makes a whitespace-only comment count as empty.
				String comment = reply_edittext.getText().toString().trim();//编辑框内容
				if(comment == null || comment.equals("")){
					Toast.makeText(GentieActivity.this, "内容不能为空", 1000).show();
				}else{
					//判断用户是否登录，如果未登录则跳转至登录界面
					if(GlobalData.getUsername() == null){
						startActivity(new Intent(GentieActivity.this,UserLoginActivity.class));
					}else{
						//发送跟帖
						Map<String,String> params = new HashMap<String,String>();
						params.put("username", GlobalData.getUsername());
						params.put("siteid",siteId);
						params.put("articleid",articleId);
						params.put("content",comment);
						params.put("phoneip",NetUtil.getLocalIpAddress());
						sendComment(params);//新建线程与服务器交互
					}
				}
			}
		});
	}


	
	public void sendComment(final Map<String,String> params){
		Thread send = new Thread(){
			@Override
			public void run() {
				try {
					// Runs on this worker thread because it talks to the server.
					boolean success = WelUrlManager.sendNewsComment(params);
					Log.e("发表结果",success+"");
					Message mess = handler.obtainMessage();
					// The result string travels in msg.obj and is shown as a toast by the handler.
					if(success){
						mess.what = 1;
						mess.obj = "评论成功";
					}else{
						mess.what = 2;
						mess.obj = "网络繁忙，请稍后再试...";
					}
					handler.sendMessage(mess);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		send.start();
	}
	
	
	/**
     * 初始化应用数据
     */
	private void initData(final int pageNo,final String sid,final String aid){
		//添加加载滚动条
		footerView.showProgress();
		Thread loadMoreThread = new Thread(){
			public void run() {
				try {
					// Uses the pageNo parameter, not the field, so the value requested is the one
					// captured when the thread was created.
					List<Tiezi> list = WelUrlManager.getTiezi(pageNo, sid, aid);
					Message mess = handler.obtainMessage();
					mess.what = 3;
					mess.obj = list;
					handler.sendMessage(mess);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		loadMoreThread.start();
	}

	/**
     * 初始化加载更多的view 
     */
	private void setLoadMoreViews() {
        
        footerView = (LoadMoreListItem) getLayoutInflater().inflate(
                R.layout.load_more, null);
        footerView.showFooterText();
        //为ListView添加底部view
        tiezi_lv.addFooterView(footerView);
    }
	
	/**
     * 初始化页面控件
     */
    private void initViews() {
        collect_button = (ImageButton) findViewById(R.id.collect_button);
        share_button = (ImageButton) findViewById(R.id.share_button);
        reply_edittext = (EditText) findViewById(R.id.reply_edittext);
        reply_button = (Button) findViewById(R.id.reply_button);
        tiezi_lv = (ListView)findViewById(R.id.tiezi_list);
        //隐藏收藏_分享按钮，显示发表按钮
        collect_button.setVisibility(View.GONE);
        share_button.setVisibility(View.GONE);
        reply_button.setVisibility(View.VISIBLE);
        //为listview添加底部加载更多组件
        setLoadMoreViews();
        
        // The gentie button is relabeled as 原文 here and, through the listener in onCreate, closes
        // this screen to return to the article.
        yuanwen = (Button) findViewById(R.id.gentie);
        yuanwen.setText("原文");
    }
}
