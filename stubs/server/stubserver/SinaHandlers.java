// Sina Weibo OAuth 1.0 stand-in for api.t.sina.com.cn over TLS on 127.0.0.1:443 (self-signed certificate in stubs/server/sina.p12).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.StubServer.*;

/**
 * Request token (signed by the consumer), authorize (a sign-in form, then a page with the PIN after
 * "授权码"), access token (signed with the request token, verifier = that PIN) and
 * verify_credentials (signed with the access token). Each request's HMAC-SHA1 signature is checked
 * with the consumer secret the app holds and the secret of the token it names.
 */
class SinaHandlers {
	static final String KEYSTORE = "stubs/server/sina.p12", PASS = "stubpass", CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	static final SecureRandom RANDOM = new SecureRandom();
	/** Issued tokens: token to {secret, PIN (request tokens; null before sign-in), user name (access tokens)}. */
	static final Map<String, String[]> requests = new HashMap<>(), access = new HashMap<>();

	static void start() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", KEYSTORE))) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", SinaHandlers::exchange);
		server.setExecutor(Executors.newFixedThreadPool(2, r -> {
			Thread t = new Thread(r, "stubserver-sina");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	static void exchange(HttpExchange x) {
		Resp r;
		try {
			Req q = parse(x);
			synchronized (LOCK) {
				r = handle(q, x.getRequestHeaders().getFirst("Authorization"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = json(500, "{\"error\":\"" + e + "\"}");
		}
		try (OutputStream out = x.getResponseBody()) {
			x.getResponseHeaders().set("Content-Type", r.type());
			x.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
			out.write(r.body());
		} catch (Exception e) {
			// the client went away
		}
	}

	static Resp handle(Req q, String authorization) throws Exception {
		String name = q.path().substring(q.path().lastIndexOf('/') + 1), token = q.get("oauth_token");
		if (name.equals("authorize")) {
			String[] rt = requests.get(token);
			if (rt == null) return html("<p>授权失败：无效的oauth_token</p>");
			// Any non-empty account name and password are accepted, and the name typed becomes the
			// signed-in user; the real Sina sign-in only succeeds for an existing account with its
			// matching password.
			if (q.method().equals("POST") && !q.get("userId").isEmpty() && !q.get("passwd").isEmpty()) {
				rt[1] = String.format("%06d", RANDOM.nextInt(1000000));
				rt[2] = q.get("userId");
				return html("<p>授权成功</p><p>授权码：<span>" + rt[1] + "</span></p><p>请在应用中输入此授权码完成绑定</p>");
			}
			return html("<form method=\"post\" action=\"/oauth/authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + token
					+ "\">帐号<input name=\"userId\">密码<input type=\"password\" name=\"passwd\"><input type=\"submit\" value=\"登录并授权\"></form>");
		}
		Map<String, String> oauth = new TreeMap<>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(authorization));
		while (m.find()) oauth.put(m.group(1), decode(m.group(2)));
		token = oauth.get("oauth_token");
		// request_token may be signed with any token issued before (the app keeps its last one).
		String[] tok = token == null ? null : name.equals("access_token") ? requests.get(token) : access.get(token);
		if (tok == null && token != null && name.equals("request_token")) tok = requests.get(token);
		if (!signed(q, oauth, tok == null ? "" : tok[0])) return error(401, 40107, "signature_invalid");
		switch (name) {
			case "request_token": {
				String t = make(), s = make();
				requests.put(t, new String[] {s, null, null});
				return new Resp(200, "text/plain; charset=utf-8", ("oauth_token=" + t + "&oauth_token_secret=" + s).getBytes(UTF_8));
			}
			case "access_token": {
				if (tok == null || tok[1] == null || !tok[1].equals(q.get("oauth_verifier"))) return error(401, 40118, "oauth_verifier_invalid");
				requests.remove(token);
				// The user_id is the absolute value of the typed name's hash code, so the same
				// name always gets the same id, whereas Sina returns the account's own numeric id.
				String t = make(), s = make(), id = String.valueOf(Math.abs(tok[2].hashCode()));
				access.put(t, new String[] {s, id, tok[2]});
				return new Resp(200, "text/plain; charset=utf-8", ("oauth_token=" + t + "&oauth_token_secret=" + s + "&user_id=" + id).getBytes(UTF_8));
			}
			case "verify_credentials.json":
				if (tok == null) return error(401, 40113, "token_rejected");
				// Apart from id and name, the profile is fixed: gender "m", every count 0 and
				// created_at the current time, where the real verify_credentials reports the
				// signed-in account's actual profile.
				return json(obj("id", tok[1], "screen_name", tok[2], "name", tok[2], "location", "", "description", "", "gender", "m",
						"followers_count", 0, "friends_count", 0, "statuses_count", 0, "favourites_count", 0, "created_at", time(0)));
			default:
				return error(404, 40400, "not_found");
		}
	}

	static Resp error(int code, int errorCode, String error) throws Exception {
		return json(code, obj("error_code", errorCode, "error", error));
	}

	/** The OAuth 1.0 HMAC-SHA1 signature over method, URL and the header's and request's parameters. */
	static boolean signed(Req q, Map<String, String> oauth, String tokenSecret) throws Exception {
		String signature = oauth.remove("oauth_signature");
		if (signature == null || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) return false;
		TreeMap<String, String> all = new TreeMap<>();
		for (Map.Entry<String, String> e : oauth.entrySet()) all.put(enc(e.getKey()) + "=" + enc(e.getValue()), "");
		for (Map.Entry<String, String> e : q.params().entrySet()) all.put(enc(e.getKey()) + "=" + enc(e.getValue()), "");
		String base = q.method() + "&" + enc("https://" + q.host() + q.path()) + "&" + enc(String.join("&", all.keySet()));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((enc(CONSUMER_SECRET) + "&" + enc(tokenSecret)).getBytes(UTF_8), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(UTF_8))).equals(signature);
	}

	static String enc(String s) {
		return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	static String make() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}
}
