// 后端替身: the stand-in for the app's backend — the social circle: posts, comments, likes, follows, the articles
// ("干货") with their comments, likes and collections, share points, and the messages these events leave for
// message/queryNewMessageCount and message/queryByMessageTypeAndTime (State.messages).
package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.action;
import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.page;

/**
 * Registers the social actions with Backend.action and serves them from State's lists. Posts merge
 * the seed's "posts" that are not marked deleted with State.posts, newest first. Comments and
 * likes share State.comments and State.praises, told apart by kind and targetId. Follows are
 * userId-to-partyId rows in State.follows. post() and doc() throw Backend.Fail when nothing
 * matches. Mentions, comments and follows aimed at another user who has an account become
 * State.message entries through message(). Escaped text is decoded only for the emptiness checks
 * and for message text.
 */
class SocialActions {
	/** Message types, as tab 3 numbers them: 1 @, 2 comments, 3 follows, 4 trainer, 5 invitation points, 6 system. */
	static final int AT = 1, COMMENT = 2, FOLLOW = 3, TRAINER = 4;
	/** State.praises kinds: a post liked, an article liked, an article collected. */
	static final String POST = "article", DOC = "doc", COLLECT = "collect";

	static void register() {
		action("/sociality/queryArticle", r -> {
			String me = r.userId();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : posts())
				if (r.num("queryType", 2) != 1 || me.equals(p.get("authorId")) || follows(me, s(p.get("authorId"))))
					list.add(detail(p, me));
			return page("articles", list, r.num("pageNumber", 1), r.num("pageSize", 10));
		});
		action("/sociality/queryEssenceArticle", r -> {
			r.user();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : posts())
				if (!images(p).isEmpty())
					list.add(p);
			// 精选: posts with a picture, the most liked first
			Collections.sort(list, Comparator.comparingInt((Map<String, Object> p) -> -praisers(POST, s(p.get("id"))).size()));
			return page("articles", listInfo(list), r.num("pageNumber", 1), r.num("pageSize", 12));
		});
		action("/sociality/queryArticleById", r -> ok(detail(post(r, r.str("articleId")), r.userId())));
		action("/sociality/queryArticleByUserId", r -> {
			r.user();
			return page("articles", listInfo(State.where(posts(), "authorId", r.str("userId"))), r.num("pageNumber", 1),
					r.num("pageSize", 9));
		});
		action("/sociality/queryArticleByTrainerId", r -> page("articles",
				listInfo(State.where(posts(), "authorId", r.str("trainerId"))), r.num("pageNumber", 1), r.num("pageSize", 9)));
		action("/sociality/addArticle", r -> {
			String me = r.userId(), content = r.str("content", ""), image = r.str("articleImage", "");
			if (decode(content).trim().isEmpty() && image.isEmpty())
				return fail(400, r.t("内容不能为空", "Write something first"));
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			String id = State.nextId();
			p.put("id", id);
			p.put("authorId", me);
			p.put("content", content);
			p.put("address", r.str("address", ""));
			p.put("coordinate", r.str("coordinate", ""));
			p.put("createdTime", State.stamp());
			List<Map<String, Object>> imgs = new ArrayList<Map<String, Object>>();
			if (!image.isEmpty()) {
				// "data:image/jpeg;base64,...." is kept and served back under /sandbag/<imageUrl>
				Map<String, Object> img = new LinkedHashMap<String, Object>();
				img.put("imageUrl", "pictures/uploadPictures/article" + id + ".jpg");
				try {
					State.files.put("/sandbag/" + img.get("imageUrl"), Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1)));
				} catch (IllegalArgumentException e) {
					return fail(400, r.t("图片无法识别", "The picture could not be read"));
				}
				imgs.add(img);
			}
			p.put("images", imgs);
			State.posts.add(p);
			for (String to : r.str("remindedUsers", "").split(","))
				message(to.trim(), me, AT, decode(content), id);
			return ok("articleId", id);
		});
		action("/sociality/deleteArticle", r -> {
			Map<String, Object> p = post(r, r.str("articleId"));
			if (!r.userId().equals(p.get("authorId")))
				return fail(403, r.t("只能删除自己的帖子", "You can only delete your own posts"));
			if (!State.posts.remove(p))
				p.put("deleted", true); // a seed post: gone until the seed is loaded again
			State.comments.removeAll(State.where(State.where(State.comments, "kind", POST), "targetId", p.get("id")));
			State.praises.removeAll(State.where(State.where(State.praises, "kind", POST), "targetId", p.get("id")));
			return ok();
		});
		action("/sociality/accusation", r -> {
			Map<String, Object> p = post(r, r.str("articleId"));
			List<Object> by = list(p, "accusedBy");
			if (!by.contains(r.userId()))
				by.add(r.userId());
			return ok();
		});
		action("/sociality/praise", r -> like(POST, s(post(r, r.str("articleId")).get("id")), r.userId(), true));
		action("/sociality/dispraise", r -> like(POST, s(post(r, r.str("articleId")).get("id")), r.userId(), false));
		action("/sociality/addComment", r -> {
			Map<String, Object> p = post(r, r.str("articleId"));
			Map<String, Object> c = comment(POST, s(p.get("id")), r);
			String me = r.userId(), text = decode(s(c.get("text")));
			// 回复某条评论: that comment's author hears of it too
			Map<String, Object> to = State.find(State.comments, "id", c.get("replyTo"));
			if (to != null)
				message(s(to.get("authorId")), me, COMMENT, text, s(p.get("id")));
			if (to == null || !same(to.get("authorId"), p.get("authorId")))
				message(s(p.get("authorId")), me, COMMENT, text, s(p.get("id")));
			return ok("commentId", c.get("id"));
		});
		action("/sociality/deleteComment", r -> uncomment(r, POST, r.str("commentId")));
		action("/sociality/shareAccumulatePoints", r -> {
			String me = r.userId();
			int platform = r.num("platform", 0);
			if (platform < 1)
				return fail(400, r.t("分享平台不明", "Unknown platform"));
			Map<String, Object> item = State.find(State.list("accumulatePointsItems"), "code", "share");
			if (item == null)
				return fail(404, r.t("没有分享积分项", "No points for sharing"));
			State.addPoints(me, s(State.loc(item, r.lang()).get("itemName")), (int) State.dbl(item.get("accumulatePoints")));
			return ok("accumulatePoints", State.pointsOf(me));
		});

		// follows
		action("/sociality/concern", r -> {
			String me = r.userId(), to = r.str("concernedUserId", "");
			if (to.equals(me) || !exists(to))
				return fail(400, r.t("无法关注", "Cannot follow"));
			if (!follows(me, to)) {
				Map<String, Object> f = new LinkedHashMap<String, Object>();
				f.put("userId", me);
				f.put("partyId", to);
				f.put("time", System.currentTimeMillis());
				State.follows.add(f);
				Map<String, Object> who = person(me);
				message(to, me, FOLLOW, who.get("nickname") + r.t(" 关注了你", " followed you"), "");
			}
			return ok();
		});
		action("/sociality/cancelConcern", r -> {
			String me = r.userId(), to = r.str("concernedUserId", "");
			State.follows.removeAll(State.where(State.where(State.follows, "userId", me), "partyId", to));
			return ok();
		});
		// queryType 1 关注 / 2 粉丝 / 3 教练 of partyId (the caller when absent); 0 is taken as 1
		action("/sociality/queryByUserId", r -> {
			String me = r.userId(), party = r.str("partyId", me);
			int t = r.num("queryType", 1);
			List<String> ids = t == 2 ? fans(party) : t == 3 ? TrainerActions.trainersOf(party) : followed(party);
			return page("concernedPersons", persons(ids, me), r.num("pageNumber", 1), r.num("pageSize", 9));
		});
		// queryType 1 关注 / 2 粉丝 / 3 学员 of a trainer
		action("/sociality/queryByTrainerId", r -> {
			String me = r.userId(), trainer = r.str("trainerId", "");
			int t = r.num("queryType", 2);
			List<String> ids = t == 3 ? TrainerActions.studentsOf(trainer) : t == 1 ? followed(trainer) : fans(trainer);
			return page("concernedPersons", persons(ids, me), r.num("pageNumber", 1), r.num("pageSize", 9));
		});

		// 干货: the articles of the seed (configDocs), filtered by catalogue and tag
		action("/sociality/queryConfigSelection", r -> {
			String me = r.userId(), cat = r.str("selectionCatalogId", ""), tag = r.str("selectionTagName", "");
			List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : State.list("configDocs"))
				if ((cat.isEmpty() || same(d.get("catalogId"), cat)) && (tag.isEmpty() || list(d, "tags").contains(tag))
						&& (r.num("queryType", 1) != 2 || praised(COLLECT, s(d.get("docId")), me)))
					docs.add(d);
			int orderBy = r.num("orderBy", 0);
			if (orderBy == 1)
				Collections.sort(docs, Comparator.comparing((Map<String, Object> d) -> s(d.get("createdTime"))).reversed());
			else if (orderBy == 2)
				Collections.sort(docs, Comparator.comparingInt((Map<String, Object> d) -> -hot(d)));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : docs) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("configDoc", docOut(d, r));
				m.put("configDocAnalytics", analytics(d));
				out.add(m);
			}
			return page("docs", out, r.num("pageNumber", 1), r.num("pageSize", 10));
		});
		action("/sociality/queryConfigDocTagName", r -> {
			String cat = r.str("type", "");
			Set<Object> tags = new LinkedHashSet<Object>();
			for (Map<String, Object> d : State.list("configDocs"))
				if (cat.isEmpty() || same(d.get("catalogId"), cat))
					tags.addAll(list(d, "tags"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Object t : tags) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("tagName", t);
				out.add(m);
			}
			return ok("configDocTagNames", out);
		});
		action("/sociality/queryConfigDocById", r -> {
			String me = r.userId();
			Map<String, Object> d = doc(r, r.str("docId"));
			d.put("viewCount", (int) State.dbl(d.get("viewCount")) + 1);
			String id = s(d.get("docId"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("configDoc", docOut(d, r));
			m.put("docComments", comments(DOC, id));
			m.put("praisedPersons", persons(praisers(DOC, id), me));
			m.put("isCollected", praised(COLLECT, id, me) ? 1 : 0);
			return ok(m);
		});
		action("/sociality/addSelectionComment", r -> ok("commentId", comment(DOC, s(doc(r, r.str("docId")).get("docId")), r).get("id")));
		action("/sociality/deleteSelectionComment", r -> uncomment(r, DOC, r.str("selectionCommentId")));
		action("/sociality/selectionPraise", r -> like(DOC, s(doc(r, r.str("docId")).get("docId")), r.userId(), true));
		action("/sociality/selectionDispraise", r -> like(DOC, s(doc(r, r.str("docId")).get("docId")), r.userId(), false));
		action("/sociality/selectionCollect", r -> like(COLLECT, s(doc(r, r.str("docId")).get("docId")), r.userId(), true));
		action("/sociality/selectionCancelCollection", r -> like(COLLECT, s(doc(r, r.str("docId")).get("docId")), r.userId(), false));
	}

	// ---- posts ----
	/** The seed's "posts" (those not deleted) and State.posts, newest first. */
	static List<Map<String, Object>> posts() {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(State.posts);
		for (Map<String, Object> p : State.list("posts"))
			if (p.get("deleted") == null)
				l.add(p);
		Collections.sort(l, Comparator.comparing((Map<String, Object> p) -> s(p.get("createdTime")))
				.thenComparingLong(p -> (long) State.dbl(p.get("id"))).reversed());
		return l;
	}

	static Map<String, Object> post(Backend.Req r, String id) {
		Map<String, Object> p = State.find(posts(), "id", id);
		if (p == null)
			throw new Backend.Fail(404, r.t("帖子不存在", "No such post"));
		return p;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Map<String, Object> m, String key) {
		if (!(m.get(key) instanceof List))
			m.put(key, new ArrayList<Object>());
		return (List<Object>) m.get(key);
	}

	/** ArticleImage list: post records hold [{imageUrl}]. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> images(Map<String, Object> p) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Object u : list(p, "images"))
			l.add((Map<String, Object>) u);
		return l;
	}

	/** ArticleDetail. */
	static Map<String, Object> detail(Map<String, Object> p, String me) {
		String id = s(p.get("id")), author = s(p.get("authorId"));
		Map<String, Object> a = person(author);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("authorId", author);
		m.put("authorNickname", a.get("nickname"));
		m.put("authorHeadPhotoUrl", a.get("headPhotoUrl"));
		m.put("content", s(p.get("content")));
		m.put("address", s(p.get("address")));
		m.put("createdTime", s(p.get("createdTime")));
		m.put("images", images(p));
		m.put("comments", comments(POST, id));
		m.put("praisedPersons", persons(praisers(POST, id), me));
		m.put("concernedStatus", follows(me, author) ? "1" : "0");
		return m;
	}

	/** ArticleListInfo (the picture grids). */
	static List<Map<String, Object>> listInfo(List<Map<String, Object>> posts) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : posts) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> imgs = images(p);
			m.put("id", s(p.get("id")));
			m.put("imageUrl", imgs.isEmpty() ? "" : imgs.get(0).get("imageUrl"));
			m.put("images", imgs);
			m.put("content", s(p.get("content")));
			m.put("createdTime", s(p.get("createdTime")));
			l.add(m);
		}
		return l;
	}

	/** MessageArticle of a message: {articleId, images}; images empty when the post is gone or has none. */
	static Map<String, Object> articleRef(String articleId) {
		Map<String, Object> p = articleId == null ? null : State.find(posts(), "id", articleId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("articleId", articleId == null ? "" : articleId);
		m.put("images", p == null ? new ArrayList<Object>() : images(p));
		return m;
	}

	// ---- comments and likes (posts and articles alike) ----
	/** Stores a comment sent as "$$name$$commentId$$text" (the reply target) or plain text. */
	static Map<String, Object> comment(String kind, String target, Backend.Req r) {
		String content = r.str("content", ""), replyTo = "", text = content;
		if (content.startsWith("$$")) {
			String[] p = content.split("\\$\\$", -1);
			replyTo = p.length > 2 ? p[2] : "";
			text = p.length > 3 ? p[3] : "";
		}
		if (decode(text).trim().isEmpty())
			throw new Backend.Fail(400, r.t("评论内容不能为空", "Write a comment first"));
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("id", State.nextId());
		c.put("kind", kind);
		c.put("targetId", target);
		c.put("authorId", r.userId());
		c.put("content", content);
		c.put("replyTo", replyTo);
		c.put("text", text);
		c.put("createdTime", State.stamp());
		State.comments.add(c);
		return c;
	}

	static Map<String, Object> uncomment(Backend.Req r, String kind, String id) {
		String me = r.userId();
		Map<String, Object> c = State.find(State.where(State.comments, "kind", kind), "id", id);
		if (c == null)
			return fail(404, r.t("评论不存在", "No such comment"));
		Map<String, Object> p = POST.equals(kind) ? State.find(posts(), "id", c.get("targetId")) : null;
		if (!me.equals(c.get("authorId")) && (p == null || !me.equals(p.get("authorId"))))
			return fail(403, r.t("只能删除自己的评论", "You can only delete your own comments"));
		State.comments.remove(c);
		return ok();
	}

	/** ArticleComment / DocComment, oldest first. */
	static List<Map<String, Object>> comments(String kind, String target) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : State.where(State.where(State.comments, "kind", kind), "targetId", target)) {
			Map<String, Object> a = person(s(c.get("authorId")));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", c.get("id"));
			m.put("authorId", c.get("authorId"));
			m.put("authorNickname", a.get("nickname"));
			m.put("authorHeadPhotoUrl", a.get("headPhotoUrl"));
			m.put("content", c.get("content"));
			m.put("createdTime", c.get("createdTime"));
			l.add(m);
		}
		return l;
	}

	static Map<String, Object> like(String kind, String target, String me, boolean on) {
		List<Map<String, Object>> mine = State.where(State.where(State.where(State.praises, "kind", kind), "targetId", target), "userId", me);
		if (on && mine.isEmpty()) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("kind", kind);
			m.put("targetId", target);
			m.put("userId", me);
			m.put("time", System.currentTimeMillis());
			State.praises.add(m);
		} else if (!on)
			State.praises.removeAll(mine);
		return ok("praiseCount", praisers(kind, target).size());
	}

	static List<String> praisers(String kind, String target) {
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> m : State.where(State.where(State.praises, "kind", kind), "targetId", target))
			l.add(s(m.get("userId")));
		return l;
	}

	static boolean praised(String kind, String target, String me) {
		return praisers(kind, target).contains(me);
	}

	// ---- articles (configDocs) ----
	static Map<String, Object> doc(Backend.Req r, String id) {
		for (Map<String, Object> d : State.list("configDocs"))
			if (same(d.get("docId"), id) || same(d.get("subDocId"), id))
				return d;
		throw new Backend.Fail(404, r.t("文章不存在", "No such article"));
	}

	/** ConfigDoc as sent: the language's texts, {server} made the stand-in's address. */
	static Map<String, Object> docOut(Map<String, Object> d, Backend.Req r) {
		Map<String, Object> m = State.loc(d, r.lang());
		m.put("doc", s(m.get("doc")).replace("{server}", Backend.base()));
		// the app reads a ConfigDoc's createdTime as ddMMyyyy (RecycleArticleMoreAdapter: [2,4]月[0,2]日)
		String t = s(m.get("createdTime"));
		if (t.length() >= 8)
			m.put("createdTime", t.substring(6, 8) + t.substring(4, 6) + t.substring(0, 4) + t.substring(8));
		return m;
	}

	static Map<String, Object> analytics(Map<String, Object> d) {
		String id = s(d.get("docId"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("praiseCount", praisers(DOC, id).size());
		m.put("viewCount", (int) State.dbl(d.get("viewCount")));
		m.put("commentCount", comments(DOC, id).size());
		return m;
	}

	static int hot(Map<String, Object> d) {
		Map<String, Object> a = analytics(d);
		return (Integer) a.get("praiseCount") * 10 + (Integer) a.get("commentCount") * 5 + (Integer) a.get("viewCount");
	}

	// ---- people and follows ----
	static boolean exists(String id) {
		return State.user(id) != null || TrainerActions.trainer(id) != null;
	}

	/** {id, nickname, headPhotoUrl, gender} of a user or a trainer (fields left "" when unknown). */
	static Map<String, Object> person(String id) {
		Map<String, Object> u = State.user(id);
		if (u == null)
			u = TrainerActions.trainer(id);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("nickname", u == null ? "" : s(u.get("nickname") != null ? u.get("nickname") : u.get("nickName")));
		m.put("headPhotoUrl", u == null ? "" : s(u.get("headPhotoUrl")));
		m.put("gender", u == null ? 0 : (int) State.dbl(u.get("gender")));
		return m;
	}

	/** ConcernedPersonListInfo / PraisedPerson rows, concernedStatus as seen by me. */
	static List<Map<String, Object>> persons(List<String> ids, String me) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (String id : ids) {
			Map<String, Object> m = person(id);
			m.put("concernedStatus", follows(me, id) ? "1" : "0");
			l.add(m);
		}
		return l;
	}

	static boolean follows(String a, String b) {
		return !State.where(State.where(State.follows, "userId", a), "partyId", b).isEmpty();
	}

	static List<String> followed(String id) {
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> f : State.where(State.follows, "userId", id))
			l.add(s(f.get("partyId")));
		return l;
	}

	static List<String> fans(String id) {
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> f : State.where(State.follows, "partyId", id))
			l.add(s(f.get("userId")));
		return l;
	}

	// ---- messages ----
	/** A message for user `to` (not for oneself, nor for a trainer who has no account). */
	static void message(String to, String from, int type, String content, String articleId) {
		if (to == null || to.isEmpty() || to.equals(from) || State.user(to) == null)
			return;
		State.message(to, type, from, content, articleId);
	}

	// ---- text ----
	static String s(Object o) {
		return o == null ? "" : State.text(o);
	}

	static boolean same(Object a, Object b) {
		return State.same(a, b);
	}

	/** The app's Utils.string2Unicode text ("\\u4f60...") back to plain text. */
	static String decode(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			if (s.startsWith("\\u", i) && i + 6 <= s.length()) {
				try {
					b.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 5;
					continue;
				} catch (NumberFormatException e) {
					// not an escape
				}
			}
			b.append(s.charAt(i));
		}
		return b.toString();
	}
}
