/*
 * Sends authenticated HTTP calls to a JSON API host and fills caller-supplied result objects with
 * either the parsed reply or an error. The OAuth handshake runs in a fixed order. First,
 * getOAuthRequestToken fetches a request token and publishes it with its authorize URL. After the
 * user approves it, getOAuthAccessToken trades it and the verifier for an access token, which
 * becomes the signing token for later calls. sendCommand then routes each WeiboCommand to a GET, a
 * form POST or a multipart POST, each signed with OAuth unless a cached Basic header exists.
 * Token, credentials, Basic header and host are static and shared by every instance, while the
 * cancel flag and the SSL switch belong to one instance.
 */
package com.priromex.sina.blog;

import com.priromex.common.network.ErrorInfo;
import com.priromex.common.network.MultipartEntity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * Función: Esta clase contiene la solicitud de acceso de información (basado en JSON-api), contiene la información de autenticación de acceso.. <br>
 * 
 */
public class WeiboRequest {
	private static String baseURL = "api.t.sina.com.cn";
	private static String searchBaseURL = "api.t.sina.com.cn";
	/**
	 * Added as the "source" parameter to every command request, so it is both sent and covered by
	 * the OAuth signature of those requests.
	 */
	private static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";

	/**
	 * Token that signs OAuth headers, shared by all instances. It is null at start or after
	 * clearRequestToken, the request token while getOAuthAccessToken runs, and the access token
	 * once that call or setAccessToken succeeds.
	 */
	private static OAuthToken oauthToken = null;
	private static String userId;
	private static String password;

	/**
	 * Volatile so a cancel() from another thread is seen by the running request. Nothing in the
	 * class sets it back to false, so once set, every later request on this instance returns false
	 * as soon as its response arrives.
	 */
	private volatile boolean isCanceled = false;
	
	/**
	 * Cached Basic authorization header shared by all instances. While it is non-null, the three
	 * command senders send it instead of computing an OAuth signature.
	 */
	private static String basic ;
	/**
	 * Per-instance scheme switch, true by default, read each time a URL is built.
	 */
	private boolean useSSL = true;

	public WeiboRequest(){
		// Builds the shared Basic header from "userId:password" encoded with BASE64Encoder, but
		// only when both credentials are set and no header is cached yet. A header that already
		// exists is kept as is.
		if(userId != null && password != null && basic ==null ){
			basic = "Basic "+new String((new BASE64Encoder()).encode((userId+":"+password).getBytes()));
		}
	}
	
	/**
	 * <br>
	 * Función: Cancelar petición actual. Esta función no volver al instante, un corto intervalo de tiempo para hacer efecto.<br>
	 * 
	 */
	public void cancel(){
		// Only raises the flag. The request in progress notices it after execute returns or
		// between chunk reads, so a blocked network call is not interrupted at once.
		this.isCanceled = true;
	}
	/**
	 * <br>
	 * Función: Borrar token. <br>
	 */
	public static void clearRequestToken(){
		// The same field holds whichever token is current, so this also drops an access token. The
		// Basic header is left as it was.
		oauthToken =null;
	}
    public static AccessToken setAccessToken(String token, String tokenSecret){
    	oauthToken=new AccessToken(token, tokenSecret);
    	// Clearing the Basic header makes later commands sign with this token instead of sending
    	// Basic credentials.
    	basic = null;
    	return (AccessToken)oauthToken;
    }
	/**
	 * <br>
	 * Función: Get de autenticación OAuth enlace de acceso. <br>
	 * @param rt   token petición
	 * @return String
	 */
	public String getOAuthAuthorizeURL(RequestToken rt) {
        return useSSL?"https://"+baseURL+"/oauth/authorize?oauth_token=" + rt.getToken():"http://"+baseURL+"/oauth/authorize?oauth_token=" + rt.getToken();
    }
	/**
	 * <br>
	 * Función: Obtener información de token. <br>
	 * @param rt   token petición
	 * @return false sólo si la petición fue cancelada; los errores se guardan en rt
	 */
	public boolean getOAuthRequestToken(RequestToken rt) {
		// hasConsumed records whether the body has been drained, so the finally block drains it
		// only when an exception cut the normal path short.
		HttpEntity entity = null;
		boolean hasConsumed = false;
		try {
			String url = null;
			if(useSSL){
				url = "https://"+baseURL+"/oauth/request_token";
			}else{
				url = "http://"+baseURL+"/oauth/request_token";
			}
			// Signed with whatever token is currently shared, which may be null. No body
			// parameters take part in the signature of this GET.
			AuthorHeadInfo aHeader = OAuth.generateAuthorizationHeader("GET", url,null,oauthToken);
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader(new BasicHeader("Authorization", aHeader.authorization));

			HttpResponse response = httpClient.execute(httpget);
			entity = response.getEntity();
			// First cancel check, made once the response has arrived. The body is drained so the
			// connection is freed, and false is returned without writing anything into rt.
			if (this.isCanceled) {
				if (entity != null) {
					entity.consumeContent();
					hasConsumed = true;
				}
				return false;
			}
			if (entity != null) {
				InputStream instream = entity.getContent();
                // The body is collected into an exact-size array that grows chunk by chunk. With
                // reads of 256 then 100 bytes, the first pass allocates 256 bytes and copies at
                // offset 0. The second allocates 356, copies the old 256, sets curpos to 256 and
                // copies the new 100 there. A read of -1 ends the loop.
                byte[]tmpbuf = new byte[256];
                byte[] contentbytes = null;
                int curpos = 0;
                int readlen = instream.read(tmpbuf);
                while(readlen>=0) {
                    // Checked before each chunk is stored, so a cancel during a long body stops
                    // the read within one buffer's worth of data.
                    if (this.isCanceled) {
                        instream.close();
                        if (entity != null) {
                            entity.consumeContent();
                            hasConsumed = true;
                        }
                        return false;
                    }
                    if (contentbytes==null) {
                        contentbytes = new byte[readlen];
                    } else {
                        byte[] oldbytes = contentbytes;
                        int oldlen = oldbytes.length;
                        contentbytes = new byte[oldlen+readlen];
                        System.arraycopy(oldbytes, 0, contentbytes, 0, oldlen);
                        curpos = oldlen;
                    }
                    System.arraycopy(tmpbuf, 0, contentbytes, curpos, readlen);                
        			readlen = instream.read(tmpbuf);
                }
                instream.close();
				// Draining after close lets HttpClient release the connection. From here on, the
				// finally block has nothing left to do.
				entity.consumeContent();
				hasConsumed = true;
                // contentbytes stays null when the stream ends at once. An empty body, even with
                // status 200, therefore falls to the else branch below and is recorded with only
                // the HTTP status as its code.
                if (contentbytes!=null) {
                    String respstr = new String(contentbytes, "UTF-8");
        			// Only exactly 200 counts as success. Any other status, 201 included, marks rt
        			// as failed.
        			if (response.getStatusLine().getStatusCode() != 200) {
        				ErrorInfo errorInfo = new ErrorInfo();
	                    rt.setError(true);
        				errorInfo.setErrorCode(response.getStatusLine().getStatusCode());
	                    rt.setErrorInfo(errorInfo);
	                    try {
	                        JSONObject jsobj = new JSONObject(respstr);
	                        // optString yields "" for a missing key, so the HTTP status is
	                        // replaced only when the body names an error. For example, status 400
	                        // with {"error_code":"123","error":"x"} stores 123 and message x. With
	                        // only {"error":"x"}, parseInt("") fails and 400 stays. A body that is
	                        // not JSON throws JSONException, which leaves 400 and no message.
	                        String cntobjcode = jsobj.optString("error_code");
	                        String cntobjmsg = jsobj.optString("error");
	                        if ((cntobjcode!=null && cntobjcode.length()>0) ||
	                            (cntobjmsg!=null && cntobjmsg.length()>0)) {
                                int errorcode = response.getStatusLine().getStatusCode();
                                try {
                                    errorcode = Integer.parseInt(cntobjcode);
                                } catch(Exception ignore) {
                                }
                                errorInfo.setErrorCode(errorcode);
                                errorInfo.setErrorMessage(cntobjmsg);
	                        }
	                    } catch(JSONException je) {
	                    }
	                    // True even on failure: the result only says the call was not canceled,
	                    // and the caller reads rt's error flag for the outcome.
	                    return true;
        			}
        			if (respstr!=null) {
	        			// On success rt parses the body itself and is then published, with its
	        			// authorize URL, through GlobalBlogData for the approval step.
	        			rt.parse(respstr);
	        			GlobalBlogData.setRequestToken(rt);
	        			GlobalBlogData.setRequestTokenUrl(this.getOAuthAuthorizeURL(rt));
        			}
        			return true;
                } else {
    				ErrorInfo errorInfo = new ErrorInfo();
                    rt.setError(true);
                    rt.setErrorInfo(errorInfo);
    				errorInfo.setErrorCode(response.getStatusLine().getStatusCode());
                    return true;
                }
			}else{
				ErrorInfo errorInfo = new ErrorInfo();
				rt.setError(true);
				rt.setErrorInfo(errorInfo);
				errorInfo.setErrorCode(response.getStatusLine().getStatusCode());
    			return true;
			}
		}catch (IOException e) {
			ErrorInfo errorInfo = new ErrorInfo();
			rt.setError(true);
			rt.setErrorInfo(errorInfo);
			errorInfo.setErrorCode(3002);
			errorInfo.setErrorMessage(e.getMessage());
			return true;
		} catch (Exception e) {
			ErrorInfo errorInfo = new ErrorInfo();
			rt.setError(true);
			rt.setErrorInfo(errorInfo);
			errorInfo.setErrorCode(3000);
			errorInfo.setErrorMessage(e.getMessage());
			return true;
		} finally {
			// Drains the body when an exception struck after the response arrived but before it
			// was consumed, so the connection is not left held. Errors while draining are
			// swallowed.
			if (!hasConsumed && entity!=null) {
				try {
					entity.consumeContent();
				} catch (Exception ignore){
				}
			}
		}
	}

    /**
     * Exchanges an approved request token and its verifier for an access token, writing the result
     * or the error into accessToken. As with getOAuthRequestToken, false means only that the call
     * was canceled.
     */
    public boolean getOAuthAccessToken(RequestToken rt, String pin, AccessToken accessToken){
		// The request token must be the shared signing token for this exchange. If the exchange
		// fails it remains so; only a successful reply replaces it.
		oauthToken =rt;
    	HttpEntity entity = null;
		boolean hasConsumed = false;
		try {
			String url = null;
			if(useSSL){
				url = "https://"+baseURL+"/oauth/access_token";
			}else{
				url = "http://"+baseURL+"/oauth/access_token";
			}
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			// The verifier goes into the form body, and the same pairs are copied into
			// PostParameter form below so the signature covers exactly the body that is sent.
			List <NameValuePair> formparams = new LinkedList<NameValuePair>();  
		    formparams.add(new BasicNameValuePair("oauth_verifier", pin));  
		    UrlEncodedFormEntity inputentity = new UrlEncodedFormEntity(formparams, "UTF-8");
		    httppost.setEntity(inputentity);
		    PostParameter[] postparams = new PostParameter[formparams.size()];
		    Iterator<NameValuePair> it = formparams.iterator();
		    int i = 0;
		    while (it.hasNext()) {
		    	NameValuePair param = it.next();
		    	postparams[i++] = new PostParameter(param.getName(), param.getValue());
		    }
			// Signing happens after the body is set but before execute. The header depends on the
			// method, the URL without a query, the body parameters and the request token set
			// above.
			AuthorHeadInfo aHeader = OAuth.generateAuthorizationHeader("POST", url,postparams,oauthToken);
		    httppost.addHeader(new BasicHeader("Authorization", aHeader.authorization));

			HttpResponse response = httpClient.execute(httppost);
			entity = response.getEntity();
			if (this.isCanceled) {
				if (entity != null) {
					entity.consumeContent();
					hasConsumed = true;
				}
				return false;
			}
			if (entity != null) {
				InputStream instream = entity.getContent();
                // Same chunked read and cancel checks as in getOAuthRequestToken, with 256-byte
                // reads.
                byte[]tmpbuf = new byte[256];
                byte[] contentbytes = null;
                int curpos = 0;
                int readlen = instream.read(tmpbuf);
                while(readlen>=0) {
                    if (this.isCanceled) {
                        instream.close();
                        if (entity != null) {
                            entity.consumeContent();
                            hasConsumed = true;
                        }
                        return false;
                    }
                    if (contentbytes==null) {
                        contentbytes = new byte[readlen];
                    } else {
                        byte[] oldbytes = contentbytes;
                        int oldlen = oldbytes.length;
                        contentbytes = new byte[oldlen+readlen];
                        System.arraycopy(oldbytes, 0, contentbytes, 0, oldlen);
                        curpos = oldlen;
                    }
                    System.arraycopy(tmpbuf, 0, contentbytes, curpos, readlen);                
        			readlen = instream.read(tmpbuf);
                }
                instream.close();
				entity.consumeContent();
				hasConsumed = true;
                // An empty body is again treated as a failure carrying only the HTTP status, even
                // when that status is 200.
                if (contentbytes!=null) {
                    String respstr = new String(contentbytes, "UTF-8");
        			// The error code is derived as in getOAuthRequestToken, but the outcome is
        			// recorded on accessToken, and rt is left untouched.
        			if (response.getStatusLine().getStatusCode() != 200) {
        				ErrorInfo errorInfo = new ErrorInfo();
        				accessToken.setError(true);
        				errorInfo.setErrorCode(response.getStatusLine().getStatusCode());
        				accessToken.setErrorInfo(errorInfo);
	                    try {
	                        JSONObject jsobj = new JSONObject(respstr);
	                        String cntobjcode = jsobj.optString("error_code");
	                        String cntobjmsg = jsobj.optString("error");
	                        if ((cntobjcode!=null && cntobjcode.length()>0) ||
	                            (cntobjmsg!=null && cntobjmsg.length()>0)) {
                                int errorcode = response.getStatusLine().getStatusCode();
                                try {
                                    errorcode = Integer.parseInt(cntobjcode);
                                } catch(Exception ignore) {
                                }
                                errorInfo.setErrorCode(errorcode);
                                errorInfo.setErrorMessage(cntobjmsg);
	                        }
	                    } catch(JSONException je) {
	                    }
	                    return true;
        			}
                	// accessToken parses the body and becomes the shared signing token. Unlike the
                	// request-token path, nothing is published through GlobalBlogData. The Basic
                	// header is not cleared here, so a cached one still takes precedence for
                	// commands.
                	accessToken.parse(respstr);
        		    oauthToken=accessToken;
        			return true;
                } else {
    				ErrorInfo errorInfo = new ErrorInfo();
    				accessToken.setError(true);
    				accessToken.setErrorInfo(errorInfo);
    				errorInfo.setErrorCode(response.getStatusLine().getStatusCode());
                	return true;
                }
			} else {
				ErrorInfo errorInfo = new ErrorInfo();
				accessToken.setError(true);
				accessToken.setErrorInfo(errorInfo);
				errorInfo.setErrorCode(response.getStatusLine().getStatusCode());
		    	return true;
			}
		}catch (IOException e) {
			ErrorInfo errorInfo = new ErrorInfo();
			accessToken.setError(true);
			accessToken.setErrorInfo(errorInfo);
			errorInfo.setErrorCode(3002);
			errorInfo.setErrorMessage(e.getMessage());
			return true;
		} catch (Exception e) {
			ErrorInfo errorInfo = new ErrorInfo();
			accessToken.setError(true);
			accessToken.setErrorInfo(errorInfo);
			errorInfo.setErrorCode(3000);
			errorInfo.setErrorMessage(e.getMessage());
			return true;
		} finally {
			// Same cleanup rule as before: drain only if an exception left the body unconsumed.
			if (!hasConsumed && entity!=null) {
				try {
					entity.consumeContent();
				} catch (Exception ignore){
				}
			}
		}
    }

    /* Ejecución de comandos. Devuelve false sólo si la petición fue cancelada. */
	public boolean sendCommand(WeiboCommand command, WeiboResponse response) {
        boolean status = false;
        // A command carrying an image always goes out as a multipart POST, whatever its action.
        if (command.hasImage()) {
            status = sendCommandImage(command, response);
        } else {
	        boolean isPostMethed = false;
			// The listed actions are sent by form POST and every other action by GET. The
			// startsWith tests also match actions with a suffix, so "favorites/destroy/42" is
			// posted while "statuses/user_timeline" is fetched with GET. Matching is
			// case-sensitive, and a null action throws NullPointerException from startsWith.
			if ("statuses/reset_count".equals(command.getAction()) ||
			    "statuses/update".equals(command.getAction())||
			    "statuses/destroy".equals(command.getAction())||
			    "statuses/repost".equals(command.getAction())||
			    "statuses/comment".equals(command.getAction())||
			    command.getAction().startsWith("statuses/comment_destroy")||
			    "statuses/comment_destroy_batch".equals(command.getAction())||
			    "statuses/reply".equals(command.getAction())||
			    "direct_messages/new".equals(command.getAction())||
			    command.getAction().startsWith("direct_messages/destroy")||
			    "direct_messages/destroy_batch".equals(command.getAction())||
			    "friendships/create".equals(command.getAction()) ||
			    "friendships/destroy".equals(command.getAction()) ||
			    "account/end_session".equals(command.getAction())||
			    "account/update_profile".equals(command.getAction())||
			    "account/register".equals(command.getAction())||
			    "account/activate".equals(command.getAction()) ||
			    "favorites/create".equals(command.getAction()) ||
			    command.getAction().startsWith("favorites/destroy") ||
			    "favorites/destroy_batch".equals(command.getAction()) ||
			    "oauth/access_token".equals(command.getAction())
			   ) {
				isPostMethed = true;
			}
			if (isPostMethed) {
				status = sendCommandPost(command, response);
			}else{
				status = sendCommandGet(command, response);
			}
        }
		return status;
	}
    
    /**
     * Sends the command's parameters in the query string of <action>.json and fills response. It
     * returns false only when the request was canceled.
     */
    private boolean sendCommandGet(WeiboCommand command, WeiboResponse response) {
        HttpEntity entity = null;
		boolean hasConsumed = false;
		try {
			List <NameValuePair> qparams = command.getAllParameters();
			// The consumer key is appended to the list getAllParameters returns, so it appears in
			// the query and in the signed parameters alike.
			qparams.add(new BasicNameValuePair("source", CONSUMER_KEY));
			URI uri = null;
			if(useSSL){
				// Port -1 keeps the scheme's default port. The parameters, including source, are
				// form-encoded as UTF-8 into the query part.
				uri=URIUtils.createURI("https", baseURL, -1, "/"+command.getAction()+".json", URLEncodedUtils.format(qparams, "UTF-8"), null);  
			}else{
				uri=URIUtils.createURI("http", baseURL, -1, "/"+command.getAction()+".json", URLEncodedUtils.format(qparams, "UTF-8"), null);  
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri);
		    // Without a cached Basic header the request is signed with OAuth. The signature takes
		    // the URL without its query, plus the same parameters as PostParameter entries, so
		    // every query parameter must also appear in this array.
		    if (basic == null) {
			    PostParameter[] params = new PostParameter[qparams.size()];
			    Iterator<NameValuePair> it = qparams.iterator();
			    int i = 0;
			    while (it.hasNext()) {
			    	NameValuePair param = it.next();
			    	params[i++] = new PostParameter(param.getName(), param.getValue());
			    }
			    String url = null;
				if(useSSL){
					url = "https://"+baseURL+"/"+command.getAction()+".json";
				}else{
					url = "http://"+baseURL+"/"+command.getAction()+".json";
				}
			    httpget.addHeader(new BasicHeader("Authorization", OAuth.generateAuthorizationHeader("GET", url, params, oauthToken).authorization));
		    } else {
		    	httpget.addHeader(new BasicHeader("Authorization", basic));
		    }
			// The Authorization header must be in place before this call; nothing is added to the
			// request afterwards.
			HttpResponse httpResponse = httpClient.execute(httpget);
			entity = httpResponse.getEntity();
			if (this.isCanceled) {
				if (entity != null) {
					entity.consumeContent();
					hasConsumed = true;
				}
				return false;
			}
			if (entity != null) {
				InputStream instream = entity.getContent();
                // Same growing-array read as the OAuth methods, but with 2048-byte reads; the
                // cancel flag is still tested before each chunk.
                byte[]tmpbuf = new byte[2048];
                byte[] contentbytes = null;
                int curpos = 0;
                int readlen = instream.read(tmpbuf);
                while(readlen>=0) {
                    if (this.isCanceled) {
                        instream.close();
                        if (entity != null) {
                            entity.consumeContent();
                            hasConsumed = true;
                        }
                        return false;
                    }
                    if (contentbytes==null) {
                        contentbytes = new byte[readlen];
                    } else {
                        byte[] oldbytes = contentbytes;
                        int oldlen = oldbytes.length;
                        contentbytes = new byte[oldlen+readlen];
                        System.arraycopy(oldbytes, 0, contentbytes, 0, oldlen);
                        curpos = oldlen;
                    }
                    System.arraycopy(tmpbuf, 0, contentbytes, curpos, readlen);                
        			readlen = instream.read(tmpbuf);
                }
                instream.close();
				entity.consumeContent();
				hasConsumed = true;
                // An empty body becomes an error carrying only the HTTP status, whatever that
                // status is.
                if (contentbytes!=null) {
        			String respstr = new String(contentbytes, "UTF-8");
        			// A status other than 200 sets the error on response. As in the token methods,
        			// a JSON error_code or error in the body overrides the HTTP status and adds a
        			// message.
        			if (httpResponse.getStatusLine().getStatusCode() != 200) {
	    		        ErrorInfo errorInfo = new ErrorInfo();
	    		        response.setError(true);
	    		        errorInfo.setErrorCode(httpResponse.getStatusLine().getStatusCode());
	    		        response.setErrorInfo(errorInfo);
	                    try {
	                        JSONObject jsobj = new JSONObject(respstr);
	                        String cntobjcode = jsobj.optString("error_code");
	                        String cntobjmsg = jsobj.optString("error");
	                        if ((cntobjcode!=null && cntobjcode.length()>0) ||
	                            (cntobjmsg!=null && cntobjmsg.length()>0)) {
                                int errorcode = httpResponse.getStatusLine().getStatusCode();
                                try {
                                    errorcode = Integer.parseInt(cntobjcode);
                                } catch(Exception ignore) {
                                }
                                errorInfo.setErrorCode(errorcode);
                                errorInfo.setErrorMessage(cntobjmsg);
	                        }
	                    } catch(JSONException je) {
	                    }
	                   return true;
        			}
    			    // Only a 200 reply with a non-empty body reaches WeiboResponse's own parser.
    			    response.parse(respstr);
        			return true;
                } else {
    		        ErrorInfo errorInfo = new ErrorInfo();
    		        response.setError(true);
    		        response.setErrorInfo(errorInfo);
    		        errorInfo.setErrorCode(httpResponse.getStatusLine().getStatusCode());
                    return true;
                }
			}else{
			    ErrorInfo errorInfo = new ErrorInfo();
			    response.setError(true);
			    response.setErrorInfo(errorInfo);
			    errorInfo.setErrorCode(httpResponse.getStatusLine().getStatusCode());
				return true;
			}
		}catch (IOException e) {
		    ErrorInfo errorInfo = new ErrorInfo();
		    response.setError(true);
		    response.setErrorInfo(errorInfo);
			errorInfo.setErrorCode(3002);
			errorInfo.setErrorMessage(e.getMessage());
			return true;
		} catch (Exception e) {
		    ErrorInfo errorInfo = new ErrorInfo();
		    response.setError(true);
		    response.setErrorInfo(errorInfo);
			errorInfo.setErrorCode(3000);
			errorInfo.setErrorMessage(e.getMessage());
			return true;
		} finally {
			if (!hasConsumed && entity!=null) {
				try {
					entity.consumeContent();
				} catch (Exception ignore){
				}
			}
		}
    }
    
    /**
     * Posts the command's parameters as a UTF-8 form body to <action>.json and fills response. It
     * returns false only when the request was canceled.
     */
    private boolean sendCommandPost(WeiboCommand command, WeiboResponse response) {
        HttpEntity entity = null;
		boolean hasConsumed = false;
		try {
			String url = null;
			if(useSSL){
				url = "https://"+baseURL+"/"+command.getAction()+".json";
			}else{
				url = "http://"+baseURL+"/"+command.getAction()+".json";
			}
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			List <NameValuePair> formparams = command.getAllParameters();
			// source is added before both the body and the signature are built, so it is covered
			// by each of them.
			formparams.add(new BasicNameValuePair("source", CONSUMER_KEY));
		    UrlEncodedFormEntity inputentity = new UrlEncodedFormEntity(formparams, "UTF-8");
		    httppost.setEntity(inputentity);
		    // The signed parameters have to match the form body exactly, which is why both come
		    // from the same list.
		    if (basic == null) {
			    PostParameter[] params = new PostParameter[formparams.size()];
			    Iterator<NameValuePair> it = formparams.iterator();
			    int i = 0;
			    while (it.hasNext()) {
			    	NameValuePair param = it.next();
			    	params[i++] = new PostParameter(param.getName(), param.getValue());
			    }
			    httppost.addHeader(new BasicHeader("Authorization", OAuth.generateAuthorizationHeader("POST", url, params, oauthToken).authorization));
		    } else {
		    	httppost.addHeader(new BasicHeader("Authorization", basic));
		    }
			// Executes with either the OAuth header or the cached Basic header, never both.
			HttpResponse httpResponse = httpClient.execute(httppost);
			entity = httpResponse.getEntity();
			if (this.isCanceled) {
				if (entity != null) {
					entity.consumeContent();
					hasConsumed = true;
				}
				return false;
			}
			if (entity != null) {
				InputStream instream = entity.getContent();
                // Reads in 128-byte chunks, with the same growth and cancel handling as the GET
                // path.
                byte[]tmpbuf = new byte[128];
                byte[] contentbytes = null;
                int curpos = 0;
                int readlen = instream.read(tmpbuf);
                while(readlen>=0) {
                    if (this.isCanceled) {
                        instream.close();
                        if (entity != null) {
                            entity.consumeContent();
                            hasConsumed = true;
                        }
                        return false;
                    }
                    if (contentbytes==null) {
                        contentbytes = new byte[readlen];
                    } else {
                        byte[] oldbytes = contentbytes;
                        int oldlen = oldbytes.length;
                        contentbytes = new byte[oldlen+readlen];
                        System.arraycopy(oldbytes, 0, contentbytes, 0, oldlen);
                        curpos = oldlen;
                    }
                    System.arraycopy(tmpbuf, 0, contentbytes, curpos, readlen);                
        			readlen = instream.read(tmpbuf);
                }
                instream.close();
				entity.consumeContent();
				hasConsumed = true;
                if (contentbytes!=null) {
        			String respstr = new String(contentbytes, "UTF-8");
        			// Error handling is the same as for GET: the status code is the default, and a
        			// JSON error_code, when it parses as an int, overrides it.
        			if (httpResponse.getStatusLine().getStatusCode() != 200) {
	    		        ErrorInfo errorInfo = new ErrorInfo();
	    		        response.setError(true);
	    		        errorInfo.setErrorCode(httpResponse.getStatusLine().getStatusCode());
	    		        response.setErrorInfo(errorInfo);
	                    try {
	                        JSONObject jsobj = new JSONObject(respstr);
	                        String cntobjcode = jsobj.optString("error_code");
	                        String cntobjmsg = jsobj.optString("error");
	                        if ((cntobjcode!=null && cntobjcode.length()>0) ||
	                            (cntobjmsg!=null && cntobjmsg.length()>0)) {
                                int errorcode = httpResponse.getStatusLine().getStatusCode();
                                try {
                                    errorcode = Integer.parseInt(cntobjcode);
                                } catch(Exception ignore) {
                                }
                                errorInfo.setErrorCode(errorcode);
                                errorInfo.setErrorMessage(cntobjmsg);
	                        }
	                    } catch(JSONException je) {
	                    }
	                    return true;
        			}
    			    // Successful replies go to response.parse, the same as for GET commands.
    			    response.parse(respstr);
        			return true;
                } else {
    		        ErrorInfo errorInfo = new ErrorInfo();
    		        response.setError(true);
    		        response.setErrorInfo(errorInfo);
    		        errorInfo.setErrorCode(httpResponse.getStatusLine().getStatusCode());
                    return true;
                }
			}else{
			    ErrorInfo errorInfo = new ErrorInfo();
			    response.setError(true);
			    response.setErrorInfo(errorInfo);
			    errorInfo.setErrorCode(httpResponse.getStatusLine().getStatusCode());
				return true;
			}
		}catch (IOException e) {
		    ErrorInfo errorInfo = new ErrorInfo();
		    response.setError(true);
		    response.setErrorInfo(errorInfo);
			errorInfo.setErrorCode(3002);
			errorInfo.setErrorMessage(e.getMessage());
			return true;
		} catch (Exception e) {
		    ErrorInfo errorInfo = new ErrorInfo();
		    response.setError(true);
		    response.setErrorInfo(errorInfo);
			errorInfo.setErrorCode(3000);
			errorInfo.setErrorMessage(e.getMessage());
			return true;
		} finally {
			if (!hasConsumed && entity!=null) {
				try {
					entity.consumeContent();
				} catch (Exception ignore){
				}
			}
		}
    }

    /**
     * Posts the text parameters and one image as a multipart body to <action>.json. It returns
     * false only when the request was canceled.
     */
    private boolean sendCommandImage(WeiboCommand command, WeiboResponse response) {
        HttpEntity entity = null;
		boolean hasConsumed = false;
		try {
			String url = null;
			if(useSSL){
				url = "https://"+baseURL+"/"+command.getAction()+".json";
			}else{
				url = "http://"+baseURL+"/"+command.getAction()+".json";
			}
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			List <NameValuePair> postparams = command.getAllParameters();
			postparams.add(new BasicNameValuePair("source", CONSUMER_KEY));
		    // Each text parameter, the consumer key included, becomes its own part. The image is
		    // added last, under the command's key and type.
		    MultipartEntity inputentity = new MultipartEntity();
			Iterator<NameValuePair> pit = postparams.iterator();
			while (pit.hasNext()) {
				NameValuePair pnv = pit.next();
				inputentity.addPart(pnv.getName(), pnv.getValue());
			}
			inputentity.addImagePart(command.getImgKey(), command.getImgBytes(), command.getImageType());
		    httppost.setEntity(inputentity);
		    // Only the text parameters go into the OAuth signature; the image bytes are not part
		    // of it.
		    if (basic == null) {
			    PostParameter[] params = new PostParameter[postparams.size()];
			    Iterator<NameValuePair> it = postparams.iterator();
			    int i = 0;
			    while (it.hasNext()) {
			    	NameValuePair param = it.next();
			    	params[i++] = new PostParameter(param.getName(), param.getValue());
			    }
			    httppost.addHeader(new BasicHeader("Authorization", OAuth.generateAuthorizationHeader("POST", url, params, oauthToken).authorization));
		    } else {
		    	httppost.addHeader(new BasicHeader("Authorization", basic));
		    }
			// The multipart body is fully built before execute, since the entity is attached
			// before the header is added.
			HttpResponse httpResponse = httpClient.execute(httppost);
			entity = httpResponse.getEntity();
			if (this.isCanceled) {
				if (entity != null) {
					entity.consumeContent();
					hasConsumed = true;
				}
				return false;
			}
			if (entity != null) {
				InputStream instream = entity.getContent();
                // Uses 128-byte reads, like the form POST. Only the response is read in chunks
                // here; the uploaded image is not.
                byte[]tmpbuf = new byte[128];
                byte[] contentbytes = null;
                int curpos = 0;
                int readlen = instream.read(tmpbuf);
                while(readlen>=0) {
                    if (this.isCanceled) {
                        instream.close();
                        if (entity != null) {
                            entity.consumeContent();
                            hasConsumed = true;
                        }
                        return false;
                    }
                    if (contentbytes==null) {
                        contentbytes = new byte[readlen];
                    } else {
                        byte[] oldbytes = contentbytes;
                        int oldlen = oldbytes.length;
                        contentbytes = new byte[oldlen+readlen];
                        System.arraycopy(oldbytes, 0, contentbytes, 0, oldlen);
                        curpos = oldlen;
                    }
                    System.arraycopy(tmpbuf, 0, contentbytes, curpos, readlen);                
        			readlen = instream.read(tmpbuf);
                }
                instream.close();
				entity.consumeContent();
				hasConsumed = true;
                // An empty reply counts as a failure carrying only the HTTP status, as in the
                // other senders.
                if (contentbytes!=null) {
        			String respstr = new String(contentbytes, "UTF-8");
        			if (httpResponse.getStatusLine().getStatusCode() != 200) {
	    		        ErrorInfo errorInfo = new ErrorInfo();
	    		        response.setError(true);
	    		        errorInfo.setErrorCode(httpResponse.getStatusLine().getStatusCode());
	    		        response.setErrorInfo(errorInfo);
	                    try {
	                        JSONObject jsobj = new JSONObject(respstr);
	                        String cntobjcode = jsobj.optString("error_code");
	                        String cntobjmsg = jsobj.optString("error");
	                        if ((cntobjcode!=null && cntobjcode.length()>0) ||
	                            (cntobjmsg!=null && cntobjmsg.length()>0)) {
                                int errorcode = httpResponse.getStatusLine().getStatusCode();
                                try {
                                    errorcode = Integer.parseInt(cntobjcode);
                                } catch(Exception ignore) {
                                }
                                errorInfo.setErrorCode(errorcode);
                                errorInfo.setErrorMessage(cntobjmsg);
	                        }
	                    } catch(JSONException je) {
	                    }
	                    return true;
        			}
    			    response.parse(respstr);
        			return true;
                } else {
    		        ErrorInfo errorInfo = new ErrorInfo();
    		        response.setError(true);
    		        response.setErrorInfo(errorInfo);
    		        errorInfo.setErrorCode(httpResponse.getStatusLine().getStatusCode());
                    return true;
                }
			}else{
			    ErrorInfo errorInfo = new ErrorInfo();
			    response.setError(true);
			    response.setErrorInfo(errorInfo);
			    errorInfo.setErrorCode(httpResponse.getStatusLine().getStatusCode());
				return true;
			}
		}catch (IOException e) {
		    // An I/O failure while uploading or reading is recorded as code 3002, and any other
		    // exception as 3000.
		    ErrorInfo errorInfo = new ErrorInfo();
		    response.setError(true);
		    response.setErrorInfo(errorInfo);
			errorInfo.setErrorCode(3002);
			errorInfo.setErrorMessage(e.getMessage());
			return true;
		} catch (Exception e) {
		    ErrorInfo errorInfo = new ErrorInfo();
		    response.setError(true);
		    response.setErrorInfo(errorInfo);
			errorInfo.setErrorCode(3000);
			errorInfo.setErrorMessage(e.getMessage());
			return true;
		} finally {
			if (!hasConsumed && entity!=null) {
				try {
					entity.consumeContent();
				} catch (Exception ignore){
				}
			}
		}
    }
    
    public void setBaseURL(String _baseURL){
    	// The field is static, so the new host applies to requests from every instance, including
    	// ones created earlier.
    	baseURL = _baseURL;
    }
    public String getBaseURL(){
    	return baseURL;
    }
    public void setSearchBaseURL(String _searchBaseURL){
    	// Also static, so the value is shared by all instances.
    	searchBaseURL = _searchBaseURL;
    }
    public String getSearchBaseURL(){
    	return searchBaseURL;
    }
    public void setUseSSL(boolean _useSSL){
    	// Only this instance changes scheme; other instances keep their own setting.
    	useSSL = _useSSL;
    }
    public boolean isUseSSL(){
    	return useSSL;
    }
}
