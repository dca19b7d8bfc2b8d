// Part of the backend replacement (see Backend.java): the forum's posts, comments, likes, reports, shares and
// picture uploads, and the pages that write, edit and show a post.
// Tables: posts (member_id, mc_id, sc_id, title, content, img: the cover, attachment: the pictures' URLs,
// lng, lat, time), comments (post_id, member_id, content, reply_id: the comment replied to or 0, time),
// likes (post_id, member_id), reports (pid, cid, member_id: 0 when logged out), shares (member_id, type, sta).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ForumApi {
	/** The host uploads are served back from. */
	static final String IMAGES = "http://images.example";

	static void register(final Backend b) {
		// a category's posts (mc_id), or one sub-category's (sc_id); 0 takes any
		b.api("api_post", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				int mc = r.num("mc_id", 0), sc = r.num("sc_id", 0);
				JsonArray posts = new JsonArray();
				for (JsonElement e : Backend.newest(b.table("posts"))) {
					JsonObject p = e.getAsJsonObject();
					if ((mc == 0 || mc == Backend.num(p, "mc_id")) && (sc == 0 || sc == Backend.num(p, "sc_id"))) {
						posts.add(p);
					}
				}
				return Backend.ok(rows(b, b.page(posts, r)));
			}
		});
		b.api("api_post_details", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject p = post(b, r.num("id", 0));
				JsonObject m = b.memberOrNull(r);
				int id = Backend.num(p, "id");
				JsonObject d = new JsonObject();
				d.addProperty("count", Backend.count(b.table("comments"), "post_id", id));
				d.addProperty("like", Backend.count(b.table("likes"), "post_id", id));
				d.addProperty("mylike", m != null && like(b, id, Backend.num(m, "id")) != null ? 1 : 0);
				d.addProperty("html", Backend.webPage(str(p, "title"), html(b, p)));
				JsonObject share = new JsonObject();
				share.add("title", p.get("title"));
				String content = str(p, "content");
				share.addProperty("content", content.length() > 60 ? content.substring(0, 60) : content);
				share.addProperty("url", "http://fangcheng.example/post/view/id/" + id);
				share.addProperty("imgPath", cover(p));
				d.add("share", share);
				return Backend.ok(d);
			}
		});
		// like=1 likes the post, like=0 takes the like back; answers the post's likes
		b.api("api_post_like", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject m = b.member(r);
				int id = Backend.num(post(b, r.num("id", 0)), "id");
				JsonObject like = like(b, id, Backend.num(m, "id"));
				boolean liking = r.num("like", 1) == 1;
				if (liking && like == null) {
					like = new JsonObject();
					like.addProperty("post_id", id);
					like.addProperty("member_id", Backend.num(m, "id"));
					b.insert("likes", like);
				} else if (!liking && like != null) {
					b.table("likes").remove(like);
				}
				JsonObject data = Backend.msg(liking ? "已添加到喜欢" : "已取消喜欢");
				data.addProperty("count", Backend.count(b.table("likes"), "post_id", id));
				return Backend.ok(data);
			}
		});
		// pid: the item reported (a post, or goods); cid: a comment of it, or 0
		b.api("api_post_report", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				if (r.num("pid", 0) <= 0) {
					throw new Backend.Refused(400, "举报的内容不存在");
				}
				JsonObject m = b.memberOrNull(r);
				JsonObject report = new JsonObject();
				report.addProperty("pid", r.num("pid", 0));
				report.addProperty("cid", r.num("cid", 0));
				report.addProperty("member_id", m == null ? 0 : Backend.num(m, "id"));
				b.insert("reports", report);
				return Backend.ok(Backend.msg("举报成功"));
			}
		});
		// a post's comments, newest first; floor counts them from the first
		b.api("api_post_comment", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				int id = Backend.num(post(b, r.num("id", 0)), "id");
				JsonArray all = Backend.newest(Backend.where(b.table("comments"), "post_id", id));
				JsonArray items = new JsonArray();
				for (int i = 0; i < all.size(); i++) {
					JsonObject c = all.get(i).getAsJsonObject();
					JsonObject m = b.find("members", Backend.num(c, "member_id"));
					JsonObject replied = b.find("comments", Backend.num(c, "reply_id"));
					JsonObject item = new JsonObject();
					item.add("id", c.get("id"));
					item.add("mid", m.get("id"));
					item.add("nikename", m.get("nickname"));
					item.add("head", m.get("avatar"));
					item.add("content", c.get("content"));
					item.add("createtime", c.get("time"));
					item.addProperty("isreply", replied == null ? "0" : "1");
					item.addProperty("reply_name", replied == null ? ""
							: str(b.find("members", Backend.num(replied, "member_id")), "nickname"));
					item.addProperty("floor", all.size() - i);
					items.add(item);
				}
				return Backend.ok(b.page(items, r));
			}
		});
		// p_id: the post; c_id: the comment replied to, or 0
		b.api("api_comment_submit", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject m = b.member(r);
				int id = Backend.num(post(b, r.num("p_id", 0)), "id");
				String content = r.str("comment").trim();
				if (content.isEmpty()) {
					throw new Backend.Refused(400, "评论内容不能为空");
				}
				int reply = r.num("c_id", 0);
				if (reply > 0 && b.find("comments", reply) == null) {
					throw new Backend.Refused(404, "回复的评论不存在");
				}
				JsonObject c = new JsonObject();
				c.addProperty("post_id", id);
				c.addProperty("member_id", Backend.num(m, "id"));
				c.addProperty("content", content);
				c.addProperty("reply_id", Math.max(reply, 0));
				c.addProperty("time", Backend.now("yyyy-MM-dd HH:mm"));
				b.insert("comments", c);
				return Backend.ok(Backend.msg("评论成功"));
			}
		});
		// a share done through the share panel (sta 1: done; type 2: a post)
		b.api("api_member_share", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject share = new JsonObject();
				share.addProperty("member_id", Backend.num(b.member(r), "id"));
				share.addProperty("type", r.num("type", 0));
				share.addProperty("sta", r.num("sta", 0));
				b.insert("shares", share);
				return Backend.ok(Backend.msg("分享成功"));
			}
		});
		// the posts the member likes, the last liked first
		b.api("api_member_like_list", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				int mid = Backend.num(b.member(r), "id");
				JsonArray posts = new JsonArray();
				for (JsonElement like : Backend.newest(Backend.where(b.table("likes"), "member_id", mid))) {
					JsonObject p = b.find("posts", Backend.num(like.getAsJsonObject(), "post_id"));
					if (p != null) {
						posts.add(p);
					}
				}
				return Backend.ok(rows(b, b.page(posts, r)));
			}
		});
		b.api("api_member_post", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				return Backend.ok(postsOf(b, Backend.num(b.member(r), "id"), r));
			}
		});
		// another member's (fid) posts, logged in or not
		b.memberAndUserApi("api_member_other_post", "api_user_other_post", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				return Backend.ok(postsOf(b, r.num("fid", 0), r));
			}
		});
		// pid: one of the member's own posts, taken away with its comments and likes
		b.api("api_post_delete", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject p = own(b, b.member(r), r.num("pid", 0));
				b.table("posts").remove(p);
				for (String table : new String[] { "comments", "likes" }) {
					b.removeWhere(table, "post_id", Backend.num(p, "id"));
				}
				return Backend.ok(Backend.msg("删除成功"));
			}
		});
		// one picture (the part "file"); answers the URL it is served from
		b.api("api_img_upload", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject data = new JsonObject();
				data.addProperty("path", uploads(b, r).get(0));
				return Backend.ok(data);
			}
		});
		// several pictures (the parts "file[]"); answers their URLs in order, and the time
		b.api("api_img_uploads", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonArray paths = new JsonArray();
				for (String path : uploads(b, r)) {
					paths.add(path);
				}
				JsonObject data = new JsonObject();
				data.add("path", paths);
				JsonObject answer = Backend.ok(data);
				answer.addProperty("timesec", System.currentTimeMillis() / 1000);
				return answer;
			}
		});
		// a new post (mc_id, sc_id; sc_id 0 lets the member pick one) or the edit of one's own (pid);
		// the form posts back here with save=1
		b.page("/post/addnew", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				JsonObject m = b.memberOrNull(r);
				if (m == null) {
					return Backend.webPage("发帖", "<p>请先登录</p>");
				}
				JsonObject p = null;
				String error = "";
				try {
					p = r.num("pid", 0) > 0 ? own(b, m, r.num("pid", 0)) : null;
				} catch (Backend.Refused e) {
					return Backend.webPage("编辑帖子", "<p>" + e.getMessage() + "</p>");
				}
				if (r.str("save").equals("1")) {
					if (r.str("title").trim().isEmpty()) {
						error = "<p style='color:red'>请填写标题</p>";
					} else {
						save(b, m, p, r);
						return Backend.savedPage("发布成功");
					}
				}
				return Backend.webPage(p == null ? "发帖" : "编辑帖子", error + form(b, r, p));
			}
		});
		// the page a share links to
		b.page("/post/view/id/", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				JsonObject p = b.find("posts", Integer.parseInt("0" + r.path.substring(14).replaceAll("\\D", "")));
				return p == null ? Backend.webPage("帖子", "<p>帖子不存在</p>")
						: Backend.webPage(str(p, "title"), ForumApi.html(b, p));
			}
		});
	}

	static String str(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	static JsonObject post(Backend b, int id) {
		return b.existing("posts", id, "帖子不存在");
	}

	/** One of the member's own posts, or a refusal. */
	static JsonObject own(Backend b, JsonObject m, int id) {
		return Backend.mine(post(b, id), m, "只能修改自己的帖子");
	}

	static JsonObject like(Backend b, int postId, int memberId) {
		return b.findBy("likes", "post_id", postId, "member_id", memberId);
	}

	/** The picture a list shows: the cover, else the first of the pictures. */
	static String cover(JsonObject p) {
		JsonArray att = p.getAsJsonArray("attachment");
		return !str(p, "img").isEmpty() || att.size() == 0 ? str(p, "img") : att.get(0).getAsString();
	}

	static JsonArray postsOf(Backend b, int memberId, Backend.Req r) {
		return rows(b, b.page(Backend.newest(Backend.where(b.table("posts"), "member_id", memberId)), r));
	}

	/** Posts as the lists read them. */
	static JsonArray rows(Backend b, JsonArray posts) {
		JsonArray out = new JsonArray();
		for (JsonElement e : posts) {
			JsonObject p = e.getAsJsonObject();
			JsonObject m = b.find("members", Backend.num(p, "member_id"));
			JsonObject row = new JsonObject();
			row.add("id", p.get("id"));
			row.add("mid", m.get("id"));
			row.add("title", p.get("title"));
			row.addProperty("img", cover(p));
			row.add("content", p.get("content"));
			row.add("nickname", m.get("nickname"));
			row.add("avatar", m.get("avatar"));
			row.add("time", p.get("time"));
			row.addProperty("date", str(p, "time").substring(0, 10));
			row.addProperty("count", Backend.count(b.table("comments"), "post_id", Backend.num(p, "id")));
			row.addProperty("like", Backend.count(b.table("likes"), "post_id", Backend.num(p, "id")));
			row.add("attachment", p.get("attachment"));
			out.add(row);
		}
		return out;
	}

	static List<String> uploads(Backend b, Backend.Req r) {
		if (r.files.isEmpty()) {
			throw new Backend.Refused(400, "请选择要上传的图片");
		}
		List<String> paths = new ArrayList<String>();
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			paths.add(IMAGES + b.store(f.getKey(), f.getValue()));
		}
		return paths;
	}

	/** A post's page: its title, author, text and pictures. */
	static String html(Backend b, JsonObject p) {
		StringBuilder h = new StringBuilder("<h3>" + Backend.escSingle(str(p, "title")) + "</h3><p style='color:#999'>"
				+ Backend.escSingle(str(b.find("members", Backend.num(p, "member_id")), "nickname")) + " " + str(p, "time")
				+ "</p><p>" + Backend.escSingle(str(p, "content")).replace("\n", "<br>") + "</p>");
		JsonArray pictures = p.getAsJsonArray("attachment");
		if (pictures.size() == 0 && !str(p, "img").isEmpty()) {
			pictures = new JsonArray();
			pictures.add(str(p, "img"));
		}
		for (JsonElement e : pictures) {
			h.append("<img style='width:100%' src='").append(Backend.escSingle(e.getAsString())).append("'>");
		}
		return h.toString();
	}

	static void save(Backend b, JsonObject m, JsonObject p, Backend.Req r) {
		if (p == null) {
			p = new JsonObject();
			p.addProperty("member_id", Backend.num(m, "id"));
			p.addProperty("mc_id", r.num("mc_id", 0));
			p.addProperty("time", Backend.now("yyyy-MM-dd HH:mm"));
			b.insert("posts", p);
		}
		p.addProperty("sc_id", r.num("sc_id", 0));
		p.addProperty("title", r.str("title").trim());
		p.addProperty("content", r.str("content").trim());
		p.addProperty("img", r.str("img").trim());
		JsonArray att = new JsonArray();
		for (String path : r.str("attachment").split(",")) {
			if (!path.trim().isEmpty()) {
				att.add(path.trim());
			}
		}
		p.add("attachment", att);
		p.addProperty("lng", r.coordinate("lng"));
		p.addProperty("lat", r.coordinate("lat"));
	}

	/**
	 * The post's form. The app's bridge fills the hidden fields: fetchLocation(lng, lat) after getLocation,
	 * fetchImgPath(url) after the cover's upload, fetchImgsPath(a JSON array's text) after the pictures'.
	 */
	static String form(Backend b, Backend.Req r, JsonObject p) {
		StringBuilder h = new StringBuilder("<form method='post' action='/post/addnew'><input type='hidden' name='save' value='1'>");
		h.append(Backend.hidden("plum_session_api", r.str("plum_session_api"))).append(Backend.hidden("pid", r.str("pid")))
				.append(Backend.hidden("mc_id", r.str("mc_id")));
		int sc = p != null ? Backend.num(p, "sc_id") : r.num("sc_id", 0);
		if (p == null && sc == 0) {
			h.append("<p>分类<br><select name='sc_id'>");
			for (JsonElement e : Backend.where(b.table("subcategories"), "mc_id", r.num("mc_id", 0))) {
				JsonObject s = e.getAsJsonObject();
				h.append("<option value='").append(Backend.num(s, "id")).append("'>").append(Backend.escSingle(str(s, "name")))
						.append("</option>");
			}
			h.append("</select></p>");
		} else {
			h.append(Backend.hidden("sc_id", String.valueOf(sc)));
		}
		String title = p != null ? str(p, "title") : r.str("title"), content = p != null ? str(p, "content") : r.str("content");
		StringBuilder pictures = new StringBuilder(), shown = new StringBuilder();
		if (p != null) {
			for (JsonElement e : p.getAsJsonArray("attachment")) {
				pictures.append(pictures.length() == 0 ? "" : ",").append(e.getAsString());
			}
			for (String u : (str(p, "img") + "," + pictures).split(",")) {
				shown.append(u.isEmpty() ? "" : "<img width='80' src='" + Backend.escSingle(u) + "'>");
			}
		}
		h.append("<p>标题<br><input type='text' name='title' value='").append(Backend.escSingle(title)).append("'></p>")
				.append("<p>内容<br><textarea name='content' rows='6'>").append(Backend.escSingle(content)).append("</textarea></p>")
				.append(Backend.hidden("img", p != null ? str(p, "img") : r.str("img")))
				.append(Backend.hidden("attachment", p != null ? pictures.toString() : r.str("attachment")))
				.append(Backend.hidden("lng", p != null ? str(p, "lng") : r.str("lng")))
				.append(Backend.hidden("lat", p != null ? str(p, "lat") : r.str("lat")))
				.append("<p id='loc'></p><p><a href='plum://plum;action=getLocation;plumend'>选择位置</a> ")
				.append("<a href='plum://plum;action=uploadImg;width=200;height=200;multi=1;plumend'>上传封面</a> ")
				.append("<a href='plum://plum;action=uploadImg;width=600;height=600;multi=9;plumend'>上传图片</a></p>")
				.append("<div id='pics'>").append(shown).append("</div><p><input type='submit' value='发布'></p></form><script>")
				.append("function set(k,v){document.getElementsByName(k)[0].value=v;}")
				.append("function get(k){return document.getElementsByName(k)[0].value;}")
				.append("function show(u){var i=document.createElement('img');i.src=u;i.width=80;")
				.append("document.getElementById('pics').appendChild(i);}")
				.append("function fetchLocation(lng,lat){set('lng',lng);set('lat',lat);")
				.append("document.getElementById('loc').innerHTML='位置：'+lng+','+lat;}")
				.append("function fetchImgPath(u){set('img',u);show(u);}")
				.append("function fetchImgsPath(s){var a=JSON.parse(s);for(var i=0;i<a.length;i++){")
				.append("set('attachment',get('attachment')?get('attachment')+','+a[i]:a[i]);show(a[i]);}}</script>");
		return h.toString();
	}
}
