// Part of the backend replacement (see Backend.java): the forum's posts, comments, likes, reports, shares and
// picture uploads, and the pages that write, edit and show a post.
// Tables: posts (member_id, mc_id, sc_id, title, content, img: the cover, attachment: the pictures' URLs,
// lng, lat, time), comments (post_id, member_id, content, reply_id: the comment replied to or 0, time),
// likes (post_id, member_id), reports (pid, cid, member_id: 0 when logged out), shares (member_id, type, sta).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
				for (JsonObject p : newest(b.table("posts"))) {
					if ((mc == 0 || mc == num(p, "mc_id")) && (sc == 0 || sc == num(p, "sc_id"))) {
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
				int id = num(p, "id");
				JsonObject d = new JsonObject();
				d.addProperty("count", AccountApi.count(b.table("comments"), "post_id", id));
				d.addProperty("like", AccountApi.count(b.table("likes"), "post_id", id));
				d.addProperty("mylike", m != null && like(b, id, num(m, "id")) != null ? 1 : 0);
				d.addProperty("html", page(str(p, "title"), html(b, p)));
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
				int id = num(post(b, r.num("id", 0)), "id");
				JsonObject like = like(b, id, num(m, "id"));
				boolean liking = r.num("like", 1) == 1;
				if (liking && like == null) {
					like = new JsonObject();
					like.addProperty("post_id", id);
					like.addProperty("member_id", num(m, "id"));
					b.insert("likes", like);
				} else if (!liking && like != null) {
					b.table("likes").remove(like);
				}
				JsonObject data = msg(liking ? "已添加到喜欢" : "已取消喜欢");
				data.addProperty("count", AccountApi.count(b.table("likes"), "post_id", id));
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
				report.addProperty("member_id", m == null ? 0 : num(m, "id"));
				b.insert("reports", report);
				return Backend.ok(msg("举报成功"));
			}
		});
		// a post's comments, newest first; floor counts them from the first
		b.api("api_post_comment", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				int id = num(post(b, r.num("id", 0)), "id");
				List<JsonObject> all = new ArrayList<JsonObject>();
				for (JsonObject c : newest(b.table("comments"))) {
					if (num(c, "post_id") == id) {
						all.add(c);
					}
				}
				JsonArray items = new JsonArray();
				for (int i = 0; i < all.size(); i++) {
					JsonObject c = all.get(i);
					JsonObject m = b.find("members", num(c, "member_id"));
					JsonObject replied = b.find("comments", num(c, "reply_id"));
					JsonObject item = new JsonObject();
					item.add("id", c.get("id"));
					item.add("mid", m.get("id"));
					item.add("nikename", m.get("nickname"));
					item.add("head", m.get("avatar"));
					item.add("content", c.get("content"));
					item.add("createtime", c.get("time"));
					item.addProperty("isreply", replied == null ? "0" : "1");
					item.addProperty("reply_name", replied == null ? ""
							: str(b.find("members", num(replied, "member_id")), "nickname"));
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
				int id = num(post(b, r.num("p_id", 0)), "id");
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
				c.addProperty("member_id", num(m, "id"));
				c.addProperty("content", content);
				c.addProperty("reply_id", Math.max(reply, 0));
				c.addProperty("time", now());
				b.insert("comments", c);
				return Backend.ok(msg("评论成功"));
			}
		});
		// a share done through the share panel (sta 1: done; type 2: a post)
		b.api("api_member_share", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject share = new JsonObject();
				share.addProperty("member_id", num(b.member(r), "id"));
				share.addProperty("type", r.num("type", 0));
				share.addProperty("sta", r.num("sta", 0));
				b.insert("shares", share);
				return Backend.ok(msg("分享成功"));
			}
		});
		// the posts the member likes, the last liked first
		b.api("api_member_like_list", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				int mid = num(b.member(r), "id");
				JsonArray posts = new JsonArray();
				for (JsonObject like : newest(b.table("likes"))) {
					JsonObject p = b.find("posts", num(like, "post_id"));
					if (num(like, "member_id") == mid && p != null) {
						posts.add(p);
					}
				}
				return Backend.ok(rows(b, b.page(posts, r)));
			}
		});
		b.api("api_member_post", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				return Backend.ok(postsOf(b, num(b.member(r), "id"), r));
			}
		});
		// another member's (fid) posts, logged in or not
		b.api("api_member_other_post", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				b.member(r);
				return Backend.ok(postsOf(b, r.num("fid", 0), r));
			}
		});
		b.api("api_user_other_post", new Backend.Api() {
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
					for (JsonObject row : newest(b.table(table))) {
						if (num(row, "post_id") == num(p, "id")) {
							b.table(table).remove(row);
						}
					}
				}
				return Backend.ok(msg("删除成功"));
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
					return page("发帖", "<p>请先登录</p>");
				}
				JsonObject p = null;
				String error = "";
				try {
					p = r.num("pid", 0) > 0 ? own(b, m, r.num("pid", 0)) : null;
				} catch (Backend.Refused e) {
					return page("编辑帖子", "<p>" + e.getMessage() + "</p>");
				}
				if (r.str("save").equals("1")) {
					if (r.str("title").trim().isEmpty()) {
						error = "<p style='color:red'>请填写标题</p>";
					} else {
						save(b, m, p, r);
						return page("发布成功", "<p>发布成功 <a href='plum://plum;action=navBack;plumend'>返回</a></p>"
								+ "<script>location.href='plum://plum;action=navBack;plumend';</script>");
					}
				}
				return page(p == null ? "发帖" : "编辑帖子", error + form(b, r, p));
			}
		});
		// the page a share links to
		b.page("/post/view/id/", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				JsonObject p = b.find("posts", Integer.parseInt("0" + r.path.substring(14).replaceAll("\\D", "")));
				return p == null ? page("帖子", "<p>帖子不存在</p>") : page(str(p, "title"), ForumApi.html(b, p));
			}
		});
	}

	static int num(JsonObject o, String key) {
		return o.get(key).getAsInt();
	}

	static String str(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	static JsonObject msg(String msg) {
		JsonObject data = new JsonObject();
		data.addProperty("msg", msg);
		return data;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** The rows, the last added first. */
	static List<JsonObject> newest(JsonArray rows) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			out.add(rows.get(i).getAsJsonObject());
		}
		return out;
	}

	static JsonObject post(Backend b, int id) {
		JsonObject p = b.find("posts", id);
		if (p == null) {
			throw new Backend.Refused(404, "帖子不存在");
		}
		return p;
	}

	/** One of the member's own posts, or a refusal. */
	static JsonObject own(Backend b, JsonObject m, int id) {
		JsonObject p = post(b, id);
		if (num(p, "member_id") != num(m, "id")) {
			throw new Backend.Refused(403, "只能修改自己的帖子");
		}
		return p;
	}

	static JsonObject like(Backend b, int postId, int memberId) {
		for (JsonElement e : b.table("likes")) {
			JsonObject like = e.getAsJsonObject();
			if (num(like, "post_id") == postId && num(like, "member_id") == memberId) {
				return like;
			}
		}
		return null;
	}

	/** The picture a list shows: the cover, else the first of the pictures. */
	static String cover(JsonObject p) {
		JsonArray att = p.getAsJsonArray("attachment");
		return !str(p, "img").isEmpty() || att.size() == 0 ? str(p, "img") : att.get(0).getAsString();
	}

	static JsonArray postsOf(Backend b, int memberId, Backend.Req r) {
		JsonArray posts = new JsonArray();
		for (JsonObject p : newest(b.table("posts"))) {
			if (num(p, "member_id") == memberId) {
				posts.add(p);
			}
		}
		return rows(b, b.page(posts, r));
	}

	/** Posts as the lists read them. */
	static JsonArray rows(Backend b, JsonArray posts) {
		JsonArray out = new JsonArray();
		for (JsonElement e : posts) {
			JsonObject p = e.getAsJsonObject();
			JsonObject m = b.find("members", num(p, "member_id"));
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
			row.addProperty("count", AccountApi.count(b.table("comments"), "post_id", num(p, "id")));
			row.addProperty("like", AccountApi.count(b.table("likes"), "post_id", num(p, "id")));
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
		StringBuilder h = new StringBuilder("<h3>" + esc(str(p, "title")) + "</h3><p style='color:#999'>"
				+ esc(str(b.find("members", num(p, "member_id")), "nickname")) + " " + str(p, "time") + "</p><p>"
				+ esc(str(p, "content")).replace("\n", "<br>") + "</p>");
		JsonArray pictures = p.getAsJsonArray("attachment");
		if (pictures.size() == 0 && !str(p, "img").isEmpty()) {
			pictures = new JsonArray();
			pictures.add(str(p, "img"));
		}
		for (JsonElement e : pictures) {
			h.append("<img style='width:100%' src='").append(esc(e.getAsString())).append("'>");
		}
		return h.toString();
	}

	static void save(Backend b, JsonObject m, JsonObject p, Backend.Req r) {
		if (p == null) {
			p = new JsonObject();
			p.addProperty("member_id", num(m, "id"));
			p.addProperty("mc_id", r.num("mc_id", 0));
			p.addProperty("time", now());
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
		p.addProperty("lng", r.str("lng").isEmpty() ? 0 : Double.parseDouble(r.str("lng")));
		p.addProperty("lat", r.str("lat").isEmpty() ? 0 : Double.parseDouble(r.str("lat")));
	}

	/**
	 * The post's form. The app's bridge fills the hidden fields: fetchLocation(lng, lat) after getLocation,
	 * fetchImgPath(url) after the cover's upload, fetchImgsPath(a JSON array's text) after the pictures'.
	 */
	static String form(Backend b, Backend.Req r, JsonObject p) {
		StringBuilder h = new StringBuilder("<form method='post' action='/post/addnew'><input type='hidden' name='save' value='1'>");
		h.append(hidden("plum_session_api", r.str("plum_session_api"))).append(hidden("pid", r.str("pid")))
				.append(hidden("mc_id", r.str("mc_id")));
		int sc = p != null ? num(p, "sc_id") : r.num("sc_id", 0);
		if (p == null && sc == 0) {
			h.append("<p>分类<br><select name='sc_id'>");
			for (JsonElement e : b.table("subcategories")) {
				JsonObject s = e.getAsJsonObject();
				if (num(s, "mc_id") == r.num("mc_id", 0)) {
					h.append("<option value='").append(num(s, "id")).append("'>").append(esc(str(s, "name"))).append("</option>");
				}
			}
			h.append("</select></p>");
		} else {
			h.append(hidden("sc_id", String.valueOf(sc)));
		}
		String title = p != null ? str(p, "title") : r.str("title"), content = p != null ? str(p, "content") : r.str("content");
		StringBuilder pictures = new StringBuilder(), shown = new StringBuilder();
		if (p != null) {
			for (JsonElement e : p.getAsJsonArray("attachment")) {
				pictures.append(pictures.length() == 0 ? "" : ",").append(e.getAsString());
			}
			for (String u : (str(p, "img") + "," + pictures).split(",")) {
				shown.append(u.isEmpty() ? "" : "<img width='80' src='" + esc(u) + "'>");
			}
		}
		h.append("<p>标题<br><input type='text' name='title' value='").append(esc(title)).append("'></p>")
				.append("<p>内容<br><textarea name='content' rows='6'>").append(esc(content)).append("</textarea></p>")
				.append(hidden("img", p != null ? str(p, "img") : r.str("img")))
				.append(hidden("attachment", p != null ? pictures.toString() : r.str("attachment")))
				.append(hidden("lng", p != null ? str(p, "lng") : r.str("lng")))
				.append(hidden("lat", p != null ? str(p, "lat") : r.str("lat")))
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

	static String hidden(String name, String value) {
		return "<input type='hidden' name='" + name + "' value='" + esc(value) + "'>";
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
				+ "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
}
