// Local stand-in for the app's forum server: boards, sub-boards, topic lists, topic pages, new topics, replies and quotes.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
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

/** bbs.*.do. Board and topic pages count 20 topics and 10 floors a page unless requestNum says otherwise. */
final class ForumHandlers {
	record Post(String pid, String author, String message, String pic, String dateline, Post quote) {}

	static final class Topic {
		String tid, fid, subject, author, dateline;
		int digest, views;
		final List<Post> posts = new ArrayList<>();
	}

	static final Map<String, JSONObject> tops = new LinkedHashMap<>(), subs = new LinkedHashMap<>();
	static final Map<String, List<Topic>> boardTopics = new HashMap<>();
	static final Map<String, Topic> topics = new HashMap<>();
	static final Map<String, Post> posts = new HashMap<>();
	static int pidSeq = 1, tidSeq = 90001;
	static final String LINKS = "http://bbs.newsportal.example/";

	static void init(JSONObject forum) throws Exception {
		JSONArray boards = forum.getJSONArray("boards"), subjects = forum.getJSONArray("subjects"), authors = forum.getJSONArray("authors");
		for (int b = 0; b < boards.length(); b++) {
			JSONObject top = boards.getJSONObject(b);
			tops.put(top.getString("bkid"), top);
			JSONArray s = top.getJSONArray("subs");
			for (int i = 0; i < s.length(); i++) {
				JSONObject sub = s.getJSONObject(i);
				String fid = sub.getString("bkid");
				subs.put(fid, sub);
				List<Topic> list = new ArrayList<>();
				boardTopics.put(fid, list);
				for (int k = 0; k < sub.getInt("topics"); k++) {
					int len = subjects.length();
					String subject = pick(subjects, k + i) + (k < len ? "" : "（" + (k / len + 1) + "）");
					String pic = k == 0 ? StubServer.seed.getString("pictureBase") + "topic" + fid + ".png" : null;
					Topic t = topic(String.valueOf(Integer.parseInt(fid) * 100 + k + 1), fid, subject, pick(authors, k + b),
							pick(forum.getJSONArray("messages"), k), pic, 60L * (5 * k + 3));
					t.digest = k % 5 == 0 ? 1 : 0;
					t.views = 30 + 7 * k;
					int replies = k == 0 ? 14 : k % 4;
					for (int r = 0; r < replies; r++)
						t.posts.add(post(pick(authors, k + r + 1), pick(forum.getJSONArray("replies"), k + r), null, 60L * (5 * k + 3) - 5 * (r + 1), null));
					list.add(t);
				}
			}
		}
	}

	static Topic topic(String tid, String fid, String subject, String author, String message, String pic, long ago) {
		Topic t = new Topic();
		t.tid = tid;
		t.fid = fid;
		t.subject = subject;
		t.author = author;
		t.dateline = time(ago);
		t.posts.add(post(author, message, pic, ago, null));
		topics.put(tid, t);
		return t;
	}

	static Post post(String author, String message, String pic, long ago, Post quote) {
		Post p = new Post(String.valueOf(pidSeq++), author, message, pic, time(ago), quote);
		posts.put(p.pid(), p);
		return p;
	}

	static StubServer.Resp handle(String name, StubServer.Req q) throws Exception {
		JSONArray out = new JSONArray();
		switch (name) {
		case "bbs.bk.list.do":
			for (JSONObject top : tops.values()) out.put(board(top, out.length()));
			return json(out);
		case "bbs.zbk.list.do":
			JSONObject top = tops.get(q.get("bkid"));
			if (top != null) for (int i = 0; i < top.getJSONArray("subs").length(); i++) out.put(board(top.getJSONArray("subs").getJSONObject(i), i));
			return json(out);
		case "bbs.bkname.list.do":
			for (JSONObject t : tops.values()) {
				JSONArray abk = new JSONArray();
				for (int i = 0; i < t.getJSONArray("subs").length(); i++) abk.put(board(t.getJSONArray("subs").getJSONObject(i), i));
				out.put(board(t, out.length()).put("abkObj", abk));
			}
			return json(out);
		case "bbs.forum.detail.do":
			return detail(q);
		case "bbs.topic.list.do":
			for (Topic t : page(listed(q), q.num("page", 1), q.num("requestNum", 20)))
				out.put(obj("tid", t.tid, "replies", String.valueOf(t.posts.size() - 1), "attachment", t.posts.get(0).pic() != null ? "1" : "0",
						"dateline", t.dateline, "views", String.valueOf(t.views), "subejct", t.subject, "digest", String.valueOf(t.digest), "author", t.author));
			return json(out);
		case "bbs.topic.detail.do":
			return thread(q);
		case "bbs.topic.post.do":
		case "bbs.topic.reply.do":
		case "bbs.topic.quote.do":
			return json(obj("state", write(name, q) ? 1 : 0));
		default:
			return null;
		}
	}

	static JSONObject board(JSONObject b, int i) throws Exception {
		return obj("bname", b.getString("bname"), "bkid", b.getString("bkid"), "id", String.valueOf(i + 1));
	}

	/** The board's topics, newest posted first; digest=1 keeps the digest ones. */
	static List<Topic> listed(StubServer.Req q) {
		List<Topic> all = boardTopics.getOrDefault(q.get("fid"), List.of()), out = new ArrayList<>();
		for (Topic t : all) if (!q.get("digest").equals("1") || t.digest > 0) out.add(t);
		return out;
	}

	/** bbs.forum.detail.do: pageSize is the page count (the code pages on while it is above the page shown). */
	static StubServer.Resp detail(StubServer.Req q) throws Exception {
		JSONObject sub = subs.get(q.get("fid"));
		if (sub == null) return json(404, obj("error", "no such board"));
		List<Topic> all = boardTopics.get(q.get("fid")), shown = listed(q);
		int postCount = 0;
		for (Topic t : all) postCount += t.posts.size();
		return json(obj("threads", String.valueOf(all.size()), "rowCount", String.valueOf(shown.size()), "description", sub.getString("description"),
				"pageSize", String.valueOf(Math.max(1, (shown.size() + 19) / 20)), "posts", String.valueOf(postCount),
				"moderators", sub.getString("moderators"), "name", sub.getString("bname"), "pageNum", "20"));
	}

	/**
	 * bbs.topic.detail.do: one page of floors as HTML. The older topic screen acts on a link's last six
	 * characters: "?pid=N&type=0" replies to floor N, "type=1" shares, "type=2" saves the topic.
	 */
	static StubServer.Resp thread(StubServer.Req q) throws Exception {
		Topic t = topics.get(q.get("tid"));
		if (t == null) return json(404, obj("error", "no such topic"));
		int size = q.num("requestNum", 10), n = Math.max(1, q.num("page", 1)), first = (n - 1) * size;
		if (n == 1) t.views++;
		StringBuilder h = new StringBuilder("<div class=\"thread\"><h3>").append(t.subject).append("</h3>");
		List<Post> floors = page(t.posts, n, size);
		for (int i = 0; i < floors.size(); i++) {
			Post p = floors.get(i);
			h.append("<div class=\"post\"><p><b>").append(p.author()).append("</b> ").append(first + i + 1).append("楼 ").append(p.dateline()).append("</p>");
			if (p.quote() != null) h.append("<blockquote>引用 ").append(p.quote().author()).append("：").append(p.quote().message()).append("</blockquote>");
			h.append("<p>").append(p.message()).append("</p>");
			if (p.pic() != null) h.append("<p><img src=\"").append(p.pic()).append("\"/></p>");
			h.append("<p><a href=\"").append(LINKS).append("post?pid=").append(p.pid()).append("&type=0\">回复</a></p></div>");
		}
		h.append("<p><a href=\"").append(LINKS).append("thread?tid=").append(t.tid).append("&type=1\">分享</a> <a href=\"")
				.append(LINKS).append("thread?tid=").append(t.tid).append("&type=2\">收藏</a></p></div>");
		return json(obj("pageSize", String.valueOf(Math.max(1, (t.posts.size() + size - 1) / size)), "threadMessage", h.toString()));
	}

	/** post: fid, subject, message, author, useip, imageString; reply: tid instead of subject; quote: also pid. */
	static boolean write(String name, StubServer.Req q) {
		String message = q.get("message").trim(), author = q.get("author").isEmpty() ? "游客" : q.get("author");
		if (message.isEmpty()) return false;
		if (name.equals("bbs.topic.post.do")) {
			if (q.get("subject").trim().isEmpty() || !subs.containsKey(q.get("fid"))) return false;
			boardTopics.get(q.get("fid")).add(0, topic(String.valueOf(tidSeq++), q.get("fid"), q.get("subject").trim(), author, message, MiscHandlers.upload(q.get("imageString")), 0));
			return true;
		}
		Topic t = topics.get(q.get("tid"));
		Post quoted = posts.get(q.get("pid"));
		if (t == null || name.equals("bbs.topic.quote.do") && quoted == null) return false;
		t.posts.add(post(author, message, MiscHandlers.upload(q.get("imageString")), 0, name.equals("bbs.topic.quote.do") ? quoted : null));
		return true;
	}
}
