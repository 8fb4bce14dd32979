/*
 * Shows an authorization page in a WebView and scrapes a six-digit code from later pages so
 * BindSinaView can finish binding. The first loadUrl call remembers the starting URL. After each
 * other page finishes, injected JavaScript hands the page HTML to JavaScriptInterface.getHTML,
 * which searches it with getPinCode. A found code is posted to bindView.bind, while repeated
 * misses reload the starting URL and, after too many rounds, post bindView.returnPreView. The
 * retry counters and flags are shared between the page callback and the JavaScript callback.
 */
package com.priromex.sina.blog;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class SinaOAuthView extends WebView {
	private boolean isOrigin=true;
	private String originUrl;
	private BindSinaView bindView;
	private int retrytimes=0;
	private int retryround=0;
	private Activity activity;
	private boolean hasgotpincode=false;

	public SinaOAuthView(Activity activity,BindSinaView bindView) {
		super(activity);
		this.bindView=bindView;
		this.activity=activity;
    	// The name Methods must match window.Methods in the script that ContentProcessor injects.
    	this.addJavascriptInterface(new JavaScriptInterface(), "Methods"); 
    	this.setWebViewClient(new ContentProcessor());
    	this.setFocusable(true);
        WebSettings webSettings=this.getSettings();
        webSettings.setJavaScriptEnabled(true);
         
	}
	
	// Returns the first run of six digits following the "授权码" label, or null
	private String getPinCode(String content) {
		String pincode=null;
		int contentindex=content.indexOf("授权码");
		if (contentindex>=0) {
			String cntstr=content.substring(contentindex);
			String istr=null;
			int digitnum=0;
			for (int i=0; i<cntstr.length(); ++i) {
				istr=cntstr.substring(i,i+1);
				boolean isdigit=false;
				if ("0".equals(istr)) isdigit=true;
				else if ("1".equals(istr)) isdigit=true;
				else if ("2".equals(istr)) isdigit=true;
				else if ("3".equals(istr)) isdigit=true;
				else if ("4".equals(istr)) isdigit=true;
				else if ("5".equals(istr)) isdigit=true;
				else if ("6".equals(istr)) isdigit=true;
				else if ("7".equals(istr)) isdigit=true;
				else if ("8".equals(istr)) isdigit=true;
				else if ("9".equals(istr)) isdigit=true;
				if (isdigit) {
					digitnum++;
					if (digitnum==6) {
						// Example: for "授权码: 12a345678" the run of digits resets at 'a', and the
						// next six digits give "345678"; a longer run yields its first six digits.
						pincode=cntstr.substring(i-5, i+1);
						break;
					}
				} else {
					digitnum=0;
				}
			}
		}
		return pincode;
	}
	
    private class ContentProcessor extends WebViewClient {  
        @Override  
        public void onPageFinished(WebView view, String url) {  
        	// Skipping the starting URL, and stopping once a code is found, keeps the script off
        	// the first page and stops further getHTML calls after bind is posted.
        	if (!url.equals(originUrl) && !hasgotpincode) view.loadUrl("javascript:window.Methods.getHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");  
        	super.onPageFinished(view, url);  
        }  
   } 
	
    class JavaScriptInterface {      
    	public void getHTML(String html) {
    		String pincode=getPinCode(html);
    		isOrigin=false;
    		try {
    			retrytimes++;
    			if (pincode!=null) {
    				hasgotpincode=true;
    				bindView.post(new Runnable() {
        				 @Override
        				 public void run() {
        					 bindView.bind(pincode);
        				 }
        		    });
    			} else {
    				// Trace: every second miss reloads the start page and bumps retryround. After
    				// three reloads, the next miss (the seventh overall) gives up.
    				if (retrytimes>=3 || retryround>=3) {
    					Toast.makeText(activity, "授权失败", Toast.LENGTH_LONG).show();
    		        	SinaOAuthView.this.post(new Runnable() {     
   		       			 @Override
   		       			 public void run() {
   		       				bindView.returnPreView();  
   		       			 }
   		       		 });
    				} else {
    					if (retrytimes>1) {
    						Toast.makeText(activity, "授权失败，请检查新浪微博帐号是否正确，然后重试", Toast.LENGTH_LONG).show();
        					SinaOAuthView.this.loadUrl(originUrl);
        					retrytimes=0;
        					retryround++;
    					}
    				}
    			}
    		} catch (Exception e) {
    			Toast.makeText(activity, "授权失败: "+e.getMessage(), Toast.LENGTH_LONG).show();
    			SinaOAuthView.this.post(new Runnable() {     
      		       @Override
      		       public void run() {     
      		    	 bindView.returnPreView();  
      		       }
      		    });
    		}
        }
    }  
	
	@Override
	public void loadUrl(String url) {
		// Only the first call is recorded, so the reload in getHTML reuses the same originUrl.
		if (isOrigin) {
			originUrl=url;
			isOrigin=false;
		}
		super.loadUrl(url);
	}
	
	public boolean isOriginUrl() {
		return isOrigin;
	}
	

}
