/*
 * Keeps one lazily built DefaultHttpClient shared by the process and points its default proxy at
 * the preferred mobile APN's proxy when WiFi is off. setAppInstance must come first, because the
 * WiFi check and the APN lookup go through that activity. createInstance builds the client once
 * with pooled connections, timeouts and a retry policy. getInstance then re-reads the network
 * state on every call and sets or removes the proxy on the shared client's parameters, while
 * setProxy sets a given host.
 */
package com.priromex.common.network;

import android.database.Cursor;
import android.net.Uri;

import com.sellelia.doitandroid.activitys.BaseActivity;
import com.priromex.common.Trace;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class HttpClient {
	private  static  DefaultHttpClient httpclient = null;
	
	/**
	 * Source of the WiFi state and the content resolver; getInstance dereferences it on every
	 * call.
	 */
	private static BaseActivity appInstance;
	private HttpClient(){}

	public static void setAppInstance(BaseActivity aInstance){
		appInstance = aInstance;
	}
	public static DefaultHttpClient getInstance(){

		createInstance();

		// This runs on every call, so a proxy given to setProxy is replaced when the APN lists its
		// own proxy, and it is removed whenever WiFi is active.
		if(!appInstance.isWifiActive()){
			try{
	        	Uri uri = Uri.parse("content://telephony/carriers/preferapn"); 
	        	Cursor mCursor = appInstance.getContentResolver().query(uri, null, null, null, null); 
	        	if(mCursor!=null){
	        		try{
			        	// If the query returns no rows, the getString call below throws and the
			        	// outer catch only logs it, leaving the proxy as it was.
			        	mCursor.moveToNext();
			        	String proxyHost = mCursor.getString(mCursor.getColumnIndex("proxy"));
			        	// The port falls back to 80 when the port column is absent, null or not a
			        	// number, because the parse failure is swallowed.
			        	int port = 80;
			        	try{
				        	String proxyPort = mCursor.getString(mCursor.getColumnIndex("port"));
				        	port = Integer.parseInt(proxyPort);
			        	}catch(Exception e){}
			        	
			        	// A blank or missing proxy host leaves the client's current proxy setting
			        	// untouched.
			        	if(proxyHost!=null && proxyHost.trim().length()>0)
			        	{
			        		HttpHost proxy = new HttpHost(proxyHost, port);
			        		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			        	}
	        		}finally{
	        			mCursor.close();
	        		}
	        	}
        	}catch(Exception ex){
        		Trace.warning(ex);
        	}
		}else{
			try{
				httpclient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}catch(Exception ex){
        		Trace.warning(ex);
        	}
		}

		return httpclient;
	}
	
	public static void setProxy(String host, int port){
		createInstance();
		HttpHost proxy = new HttpHost(host, port);
		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	}
	
	private static synchronized void createInstance(){		
		if(httpclient==null){
			HttpParams params = new BasicHttpParams();
		    
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		    
		    HttpProtocolParams.setContentCharset(params, "UTF-8");
		    HttpProtocolParams.setUseExpectContinue(params, false);
		    
		    if(!appInstance.isWifiActive()){
		        try{
		        	Uri uri = Uri.parse("content://telephony/carriers/preferapn"); 
		        	Cursor mCursor = appInstance.getContentResolver().query(uri, null, null, null, null); 
		        	if(mCursor!=null){
		        		try{
				        	mCursor.moveToNext();
				        	String proxyHost = mCursor.getString(mCursor.getColumnIndex("proxy"));
				        	int port = 80;
				        	try{
					        	String proxyPort = mCursor.getString(mCursor.getColumnIndex("port"));
					        	port = Integer.parseInt(proxyPort);
				        	}catch(Exception e){}
				        	
				        	if(proxyHost!=null && proxyHost.trim().length()>0)
				        	{
				        		HttpHost proxy = new HttpHost(proxyHost, port);
				        		// At first build the proxy goes into the params object, which is
				        		// then handed to the client created below.
				        		params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				        	}
		        		}finally{
		        			mCursor.close();
		        		}
		        	}
	        	}catch(Exception ex){
	        		Trace.warning(ex);
	        	}
		    }   
		    
		    HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
				public boolean retryRequest(IOException exception,int executionCount,HttpContext context) {
					// Do not retry if over max retry count
					if (executionCount >= 5) {
						return false;
					}
					if (exception instanceof NoHttpResponseException) {
						// Retry if the server dropped connection on us
						return true;
					}
					if (exception instanceof ClientProtocolException) {
						// Retry on protocol errors
						return true;
					}
					return false;
				}
			};
			
			// The pool allows 30 connections in total and 30 per route, so one host can use the
			// whole pool. Connect and read each time out after 30 seconds.
			ConnManagerParams.setMaxTotalConnections(params, 30);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(30));
			HttpConnectionParams.setConnectionTimeout(params, 30000);
		    HttpConnectionParams.setSoTimeout(params, 30000);
		    
		    SchemeRegistry schReg = new SchemeRegistry();
		    // Only the http scheme on port 80 is registered, so this registry offers no socket
		    // factory for any other scheme.
		    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		    
		    ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		    
			httpclient = new DefaultHttpClient(conMgr, params);
			httpclient.setHttpRequestRetryHandler(retryHandler);
		}
	}
}
