// Local stand-in for the app's passport server: registration (reg_ios.jsp, reg.jsp) and login (login_ios.jsp) over kept accounts.
package stubserver;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;

/** Accounts live in StubServer.users(), with the plain password (reg.jsp's DES layer undone with the app's key). */
final class AccountHandlers {
	/** The profile keys reg.jsp answers with besides result. */
	static final String[] PROFILE = {"faxnumber", "gender", "address", "province", "industrytype", "department", "idnumber", "postcode",
			"celnumber", "realname", "jposition", "username", "email", "copyname", "city", "telnumber", "birthday"};

	static void init(JSONArray seedUsers) throws Exception {
		for (int i = 0; i < seedUsers.length(); i++) {
			JSONObject u = seedUsers.getJSONObject(i);
			if (!StubServer.users().containsKey(u.getString("username")))
				register(u.getString("username"), u.getString("password"), u.getString("email"), "");
		}
	}

	static StubServer.Resp handle(String name, StubServer.Req q) throws Exception {
		switch (name) {
		case "login_ios.jsp": {
			Map<String, String> u = StubServer.users().get(text(q.get("loginname")));
			if (u == null || !u.get("password").equals(text(q.get("password")))) return json(obj("result", "用户名或密码错误"));
			return json(obj("result", "success", "email", u.get("email"), "headerimg", u.get("headerimg"), "username", u.get("username")));
		}
		case "reg_ios.jsp":
			return json(obj("result", check(text(q.get("username")), text(q.get("password")), text(q.get("email")), "")));
		case "reg.jsp":
			return regJsp(q.get("authStr"));
		default:
			return null;
		}
	}

	/** A Base64 parameter as UTF-8 text ("" when absent or not Base64). */
	static String text(String b64) {
		byte[] b = StubServer.unbase64(b64);
		return b == null ? "" : new String(b, UTF_8).trim();
	}

	/** "success" after keeping the account, else the message the app shows. */
	static String check(String username, String password, String email, String tel) {
		if (username.isEmpty() || password.isEmpty() || email.isEmpty()) return "用户名、密码和邮箱不能为空";
		if (StubServer.users().containsKey(username)) return "用户名已存在";
		register(username, password, email, tel);
		return "success";
	}

	static void register(String username, String password, String email, String tel) {
		Map<String, String> u = new LinkedHashMap<>();
		u.put("username", username);
		u.put("password", password);
		u.put("email", email);
		u.put("telnumber", tel);
		u.put("headerimg", "/upload/avatar/" + (StubServer.users().size() + 1) + ".png");
		StubServer.users().put(username, u);
	}

	static XStream xstream() {
		XStream xs = new XStream(new DomDriver());
		xs.addPermission(NoTypePermission.NONE);
		xs.addPermission(NullPermission.NULL);
		xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xs.allowTypes(new Class<?>[] {Map.class, HashMap.class, LinkedHashMap.class, String.class});
		return xs;
	}

	/**
	 * reg.jsp?authStr=Base64(XStream XML of a HashMap: username, password, email[, telnumber]); answers
	 * Base64 of the GBK bytes of the XStream XML of a HashMap: result ("success" or the message) and the profile.
	 * The root is written <java.util.HashMap>, not XStream's <map>: the app's decoder allows HashMap and String
	 * only, and <map> resolves to the interface java.util.Map, which that decoder refuses.
	 */
	@SuppressWarnings("unchecked")
	static StubServer.Resp regJsp(String authStr) throws Exception {
		Map<String, String> in = new HashMap<>(), out = new HashMap<>();
		byte[] xml = StubServer.unbase64(authStr);
		try {
			if (xml != null) in = (Map<String, String>) xstream().fromXML(new String(xml, UTF_8));
		} catch (RuntimeException e) {
			in = new HashMap<>();
		}
		String tel = in.get("telnumber") == null ? "" : in.get("telnumber");
		String result = check(str(in.get("username")), undes(str(in.get("password"))), str(in.get("email")), tel);
		Map<String, String> u = StubServer.users().get(str(in.get("username")));
		for (String k : PROFILE) out.put(k, result.equals("success") && u.containsKey(k) ? u.get(k) : "");
		out.put("result", result);
		String answer = Base64.getEncoder().encodeToString(xstream().toXML(out).replaceFirst("^<map>", "<java.util.HashMap>")
				.replaceFirst("</map>$", "</java.util.HashMap>").getBytes("GBK"));
		return new StubServer.Resp(200, "text/plain; charset=gbk", answer.getBytes(UTF_8));
	}

	/** The password as the app's DESHelper sent it (DES/ECB/PKCS5, Base64, its key), in plain text; "" when it isn't. */
	static String undes(String b64) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes(UTF_8))));
			return new String(c.doFinal(Base64.getDecoder().decode(b64)), UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	static String str(String s) {
		return s == null ? "" : s.trim();
	}
}
