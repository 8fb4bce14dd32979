// Local stand-in for the app's news servers: channel lists, focus items, article pages, comments, comment counts and push items.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.time;

/** article.show.list.do (by actionType) and article.post.comment.do. */
final class NewsHandlers {
	/** An article: the list item the code parses, its page count and the paragraphs it starts from. */
	record Article(JSONObject item, int pages, int seq) {
		String id() {
			return item.optString("id");
		}
	}

	static final Map<String, List<Article>> channels = new LinkedHashMap<>();
	static final Map<String, Article> articles = new HashMap<>();
	static final Map<String, List<JSONObject>> comments = new HashMap<>();
	static JSONArray paragraphs, push;
	static String articleBase;
	static int commentSeq = 1;

	static void init(JSONObject seed) throws Exception {
		paragraphs = seed.getJSONArray("paragraphs");
		push = seed.getJSONArray("push");
		articleBase = seed.getString("articleBase");
		String pic = seed.getString("pictureBase");
		JSONObject chans = seed.getJSONObject("channels");
		int seq = 0;
		for (Iterator<String> it = chans.keys(); it.hasNext();) {
			String type = it.next();
			JSONObject c = chans.getJSONObject(type);
			JSONArray items = c.optJSONArray("items"), titles = c.optJSONArray("titles");
			int n = items != null ? items.length() : c.getInt("count");
			List<Article> list = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				String id = String.valueOf(c.getInt("base") + i + 1), title, summary;
				JSONObject from = items != null ? items.getJSONObject(i) : null;
				if (from != null) {
					title = from.getString("title");
					summary = from.getString("summary");
				} else {
					title = String.format(titles.getString(i % titles.length()), i + 1);
					summary = String.format(c.getString("summary"), title);
				}
				boolean ad = from != null && from.has("ad");
				JSONObject item = obj("id", id, "title", title, "picture", pic + id + ".png", "summary", summary,
						"siteid", ad ? from.getString("ad") : c.getString("siteid"), "pubtime", time(60L * (2 * i + 1) + seq % 7),
						"articletype", !ad && i % 5 == 2 ? 1 : 0, "adType", ad ? 1 : 0);
				Article a = new Article(item, i % 4 == 0 ? 3 : 1, seq++);
				list.add(a);
				articles.put(id, a);
				// the first article of a list has more than a page of comments, the second a few
				int k = i == 0 ? 12 : i == 1 ? 3 : 0;
				for (int j = 0; j < k; j++) addComment(id, pick(seed.getJSONArray("commenters"), j),
						pick(seed.getJSONArray("comments"), j + i), time(30L * (k - j)));
			}
			channels.put(type, list);
		}
	}

	static void addComment(String articleId, String name, String content, String when) throws Exception {
		comments.computeIfAbsent(articleId, k -> new ArrayList<>()).add(0,
				obj("id", String.valueOf(commentSeq++), "guestname", name, "pubtime", when, "content", content));
	}

	static StubServer.Resp handle(String name, StubServer.Req q) throws Exception {
		if (name.equals("article.post.comment.do")) return postComment(q);
		if (q.path().startsWith("/article/") && name.endsWith(".html")) return webPage(articles.get(name.replace(".html", "")));
		if (!name.equals("article.show.list.do")) return null;
		String type = q.get("actionType");
		JSONArray out = new JSONArray();
		switch (type) {
		case "content":
			return content(q);
		case "commentNum":
			return json(obj("commentNum", comments.getOrDefault(q.get("articleId"), List.of()).size()));
		case "comment":
			for (JSONObject c : page(comments.getOrDefault(q.get("articleId"), List.of()), q.num("page", 1), q.num("requestNum", 10))) out.put(c);
			return json(out);
		case "androidPushNotic":
		case "notice":
			for (int i = 0; i < push.length() && i < q.num("requestNum", 5); i++) {
				JSONObject a = articles.get(push.getString(i)).item();
				out.put(type.equals("notice")
						? obj("id", a.get("id"), "title", a.get("title"), "summary", a.get("summary"), "siteid", a.get("siteid"))
						: obj("id", a.get("id"), "siteid", a.get("siteid"), "pushTitle", a.get("title"), "pushContent", a.get("summary")));
			}
			return json(out);
		default:
			List<Article> list = channels.getOrDefault(type, List.of());
			// the focus list is one page; the others page by requestNum (10 in the main version, 5 or 10 in the older)
			if (!type.equals("ttfocus")) list = page(list, q.num("page", 1), q.num("requestNum", 10));
			for (Article a : list) out.put(a.item());
			return json(out);
		}
	}

	/** actionType=content: requestNum is the page wanted (the code's convention), pageSize the page count. */
	static StubServer.Resp content(StubServer.Req q) throws Exception {
		Article a = articles.get(q.get("id"));
		if (a == null) return json(404, obj("error", "no such article"));
		int n = Math.max(1, Math.min(a.pages(), q.num("requestNum", 1)));
		JSONObject it = a.item();
		return json(obj("url", articleBase + a.id() + ".html", "commentNum", comments.getOrDefault(a.id(), List.of()).size(),
				"summary", it.get("summary"), "content", html(a, n), "pageSize", String.valueOf(a.pages()), "siteid", it.get("siteid")));
	}

	static String html(Article a, int n) throws Exception {
		StringBuilder h = new StringBuilder();
		if (n == 1) h.append("<p><img src=\"").append(a.item().getString("picture")).append("\"/></p>");
		h.append("<p><b>").append(a.item().getString("title")).append("</b>");
		if (a.pages() > 1) h.append("（第").append(n).append("页，共").append(a.pages()).append("页）");
		h.append("</p>");
		for (int k = 0; k < 3; k++) h.append("<p>").append(pick(paragraphs, a.seq() + 3 * (n - 1) + k)).append("</p>");
		return h.toString();
	}

	static StubServer.Resp webPage(Article a) throws Exception {
		if (a == null) return null;
		StringBuilder h = new StringBuilder();
		for (int n = 1; n <= a.pages(); n++) h.append(html(a, n));
		return StubServer.html(h.toString());
	}

	/** article.post.comment.do: username, siteid, articleid, content, phoneip (GET in the main version, POST form in the older). */
	static StubServer.Resp postComment(StubServer.Req q) throws Exception {
		String id = q.get("articleid"), content = q.get("content").trim();
		if (content.isEmpty() || !articles.containsKey(id)) return json(400, obj("state", 0));
		addComment(id, q.get("username").isEmpty() ? "网友" : q.get("username"), content, time(0));
		return json(obj("state", 1));
	}
}
