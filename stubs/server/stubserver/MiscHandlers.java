// Local stand-in for the app's other server calls: feedback, version check, phone info, pictures (seeded and uploaded), the apk and plain web pages.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;

final class MiscHandlers {
	/** Posted pictures by path (served from mapi.forum.example), and generated ones by path. */
	static final Map<String, byte[]> uploads = new HashMap<>(), pictures = new HashMap<>();
	static final String UPLOAD_HOST = "http://mapi.forum.example";

	static StubServer.Resp handle(String name, StubServer.Req q) throws Exception {
		switch (name) {
		case "more.feedback.do": {
			if (q.get("content").trim().isEmpty()) return json(400, obj("state", 0));
			Map<String, String> f = new LinkedHashMap<>();
			f.put("username", q.get("username"));
			f.put("content", q.get("content"));
			f.put("time", StubServer.time(0));
			StubServer.feedback().add(f);
			return json(obj("state", 1));
		}
		case "more.version.do":
			return json(obj("channel", StubServer.latestVersion()));
		case "more.submit.phoneinfo.do":
			return json(obj("state", 1));
		default:
		}
		String path = q.path().toLowerCase();
		if (uploads.containsKey(q.path())) return picture(uploads.get(q.path()));
		if (path.matches(".*\\.(png|jpe?g|gif)")) return picture(pictures.computeIfAbsent(q.path(), MiscHandlers::png));
		if (path.endsWith(".apk")) return new StubServer.Resp(200, "application/vnd.android.package-archive", "stand-in apk".getBytes(UTF_8));
		if (path.equals("/") || path.endsWith(".html") || path.endsWith(".htm"))
			return StubServer.html("<h1>" + q.host() + "</h1><p>" + q.path() + "</p>");
		return null;
	}

	static StubServer.Resp picture(byte[] b) {
		String type = b.length > 3 && (b[0] & 0xff) == 0xff ? "image/jpeg" : b.length > 3 && b[0] == 'G' ? "image/gif" : "image/png";
		return new StubServer.Resp(200, type, b);
	}

	/** A small picture of one colour, chosen by the path. */
	static byte[] png(String path) {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Keeps a posted imageString (Base64 of the picture's bytes) and gives its URL, or null when there is none. */
	static String upload(String imageString) {
		byte[] b = StubServer.unbase64(imageString);
		if (b == null || b.length == 0) return null;
		String path = "/upload/" + (uploads.size() + 1) + ((b[0] & 0xff) == 0xff ? ".jpg" : ".png");
		uploads.put(path, b);
		return UPLOAD_HOST + path;
	}
}
