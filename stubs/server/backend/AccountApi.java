// Part of the backend replacement (see Backend.java): members and sessions, register and passwords, profiles,
// follows, blacklist, notices, a member's comments, and the pages of the 我 tab and of a profile.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

class AccountApi {

	static void register(final Backend b) {
		b.api("api_user_login", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				if (r.str("mobile").isEmpty() || r.str("pwd").isEmpty()) {
					throw new Backend.Refused(400, "请输入手机号和密码");
				}
				JsonObject m = byMobile(b, r.str("mobile"));
				if (m == null) {
					throw new Backend.Refused(404, "该手机号尚未注册");
				}
				if (!m.get("password").getAsString().equals(r.str("pwd"))) {
					throw new Backend.Refused(403, "密码错误");
				}
				JsonObject data = new JsonObject();
				data.addProperty("plum_session_api", b.openSession(m.get("id").getAsInt()));
				data.addProperty("login_msg", "登录成功");
				data.addProperty("uid", m.get("id").getAsString());
				data.addProperty("ryToken", imToken(m));
				return Backend.ok(data);
			}
		});
		b.api("api_plugin_token", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject data = new JsonObject();
				data.addProperty("token", imToken(b.member(r)));
				return Backend.ok(data);
			}
		});
		b.api("api_member_info", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject m = b.member(r);
				JsonObject data = new JsonObject();
				for (String key : new String[] { "id", "nickname", "avatar", "points", "level" }) {
					data.add(key, m.get(key));
				}
				return Backend.ok(data);
			}
		});
		b.api("api_member_my_count", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject m = b.member(r);
				int id = m.get("id").getAsInt();
				JsonObject data = new JsonObject();
				data.addProperty("fans", Backend.count(b.table("follows"), "to", id));
				data.addProperty("follow", Backend.count(b.table("follows"), "from", id));
				data.addProperty("notice", Backend.count(b.table("notices"), "member_id", id));
				data.addProperty("points", m.get("points").getAsInt());
				data.addProperty("post", Backend.count(b.table("posts"), "member_id", id));
				return Backend.ok(data);
			}
		});
		b.api("api_member_active", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				b.member(r).addProperty("active", System.currentTimeMillis() / 1000);
				return Backend.ok(null);
			}
		});
		// register: a new member for a mobile not yet known; answers its session as login does
		b.api("api_user_mobile_register", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				String mobile = r.str("mobile").trim();
				if (mobile.isEmpty() || r.str("pwd").isEmpty()) {
					throw new Backend.Refused(400, "请输入手机号和密码");
				}
				if (byMobile(b, mobile) != null) {
					throw new Backend.Refused(409, "该手机号已注册");
				}
				JsonObject m = new JsonObject();
				m.addProperty("mobile", mobile);
				m.addProperty("password", r.str("pwd"));
				m.addProperty("nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
				m.addProperty("avatar", "");
				m.addProperty("sex", 1);
				m.addProperty("age", 0);
				m.addProperty("brief", "");
				m.addProperty("points", 0);
				m.addProperty("level", 1);
				m.add("album", new JsonArray());
				b.insert("members", m);
				JsonObject data = new JsonObject();
				data.addProperty("plum_session_api", b.openSession(m.get("id").getAsInt()));
				data.addProperty("msg", "注册成功");
				return Backend.ok(data);
			}
		});
		// forgotten password: the mobile was checked by SMS on the phone
		b.api("api_user_reset_pwd", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				if (r.str("mobile").trim().isEmpty() || r.str("npwd").isEmpty()) {
					throw new Backend.Refused(400, "请输入手机号和新密码");
				}
				JsonObject m = byMobile(b, r.str("mobile").trim());
				if (m == null) {
					throw new Backend.Refused(404, "该手机号尚未注册");
				}
				m.addProperty("password", r.str("npwd"));
				return Backend.ok(new JsonPrimitive("密码重置成功"));
			}
		});
		b.api("api_member_pwd", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject m = b.member(r);
				if (r.str("npwd").isEmpty()) {
					throw new Backend.Refused(400, "请输入新密码");
				}
				if (!m.get("password").getAsString().equals(r.str("pwd"))) {
					throw new Backend.Refused(403, "原密码错误");
				}
				m.addProperty("password", r.str("npwd"));
				return Backend.ok(new JsonPrimitive("密码修改成功"));
			}
		});
		// fid: the member shown, the caller himself when missing; sta: 0 I follow him, 1 I blacklisted him,
		// 2 he blacklisted me, 3 none of these
		b.api("api_member_details", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject me = b.member(r);
				int id = me.get("id").getAsInt();
				JsonObject m = other(b, r.num("fid", id));
				int fid = m.get("id").getAsInt();
				int sta = pair(b, "blacklist", fid, id) != null ? 2 : pair(b, "blacklist", id, fid) != null ? 1
						: pair(b, "follows", id, fid) != null ? 0 : 3;
				return Backend.ok(detail(m, sta));
			}
		});
		b.api("api_user_details", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				return Backend.ok(detail(other(b, r.num("fid", 0)), 3));
			}
		});
		// sta 0 follows fid, 1 stops following
		b.api("api_member_add_friend", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				int id = b.member(r).get("id").getAsInt();
				int fid = other(b, r.num("fid", 0)).get("id").getAsInt();
				if (fid == id) {
					throw new Backend.Refused(400, "不能关注自己");
				}
				if (pair(b, "blacklist", fid, id) != null || pair(b, "blacklist", id, fid) != null) {
					throw new Backend.Refused(403, "已拉黑，无法关注");
				}
				if (r.num("sta", 0) == 1) {
					b.table("follows").remove(pair(b, "follows", id, fid));
					return Backend.ok(Backend.msg("已取消关注"));
				}
				link(b, "follows", id, fid);
				return Backend.ok(Backend.msg("关注成功"));
			}
		});
		// sta 0 blacklists fid (and ends the follows between them), 1 takes him off
		b.api("api_member_defriend", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				int id = b.member(r).get("id").getAsInt();
				int fid = other(b, r.num("fid", 0)).get("id").getAsInt();
				if (fid == id) {
					throw new Backend.Refused(400, "不能拉黑自己");
				}
				if (r.num("sta", 0) == 1) {
					b.table("blacklist").remove(pair(b, "blacklist", id, fid));
					return Backend.ok(Backend.msg("已取消拉黑"));
				}
				link(b, "blacklist", id, fid);
				b.table("follows").remove(pair(b, "follows", id, fid));
				b.table("follows").remove(pair(b, "follows", fid, id));
				return Backend.ok(Backend.msg("已拉黑"));
			}
		});
		b.api("api_member_interest", frdList(b, "follows", "from", "to"));
		b.api("api_member_fans", frdList(b, "follows", "to", "from"));
		b.api("api_member_my_defriend", frdList(b, "blacklist", "from", "to"));
		// the notices to me, newest first: who wrote what (content) on which post (pid) about what of mine (main)
		b.api("api_member_notice", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonArray data = new JsonArray();
				for (JsonElement e : b.page(Backend.newest(Backend.where(b.table("notices"), "member_id", b.member(r).get("id").getAsInt())), r)) {
					JsonObject n = e.getAsJsonObject();
					JsonObject from = b.find("members", n.get("from").getAsInt());
					JsonObject item = new JsonObject();
					item.add("avatar", from.get("avatar"));
					item.add("nickname", from.get("nickname"));
					item.add("content", n.get("content"));
					item.add("time", n.get("time"));
					item.add("main", n.get("main"));
					item.addProperty("mid", from.get("id").getAsString());
					item.addProperty("pid", n.get("pid").getAsString());
					data.add(item);
				}
				return Backend.ok(data);
			}
		});
		b.api("api_member_comment", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				return Backend.ok(comments(b, b.member(r).get("id").getAsInt(), r));
			}
		});
		b.memberAndUserApi("api_member_other_comment", "api_user_other_comment", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				return Backend.ok(comments(b, other(b, r.num("fid", 0)).get("id").getAsInt(), r));
			}
		});
		b.api("api_member_delete_comm", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject c = b.find("comments", r.num("cid", 0));
				if (c == null || c.get("member_id").getAsInt() != b.member(r).get("id").getAsInt()) {
					throw new Backend.Refused(404, "评论不存在");
				}
				b.table("comments").remove(c);
				return Backend.ok(Backend.msg("删除成功"));
			}
		});
		// the latest VIP picture
		b.api("api_index_vip_picture", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonArray rows = b.table("vip_pictures");
				if (rows.size() == 0) {
					throw new Backend.Refused(404, "暂无会员图片");
				}
				return Backend.ok(rows.get(rows.size() - 1));
			}
		});
		pages(b);
	}

	/** The pages of the 我 tab and of a profile: sign-in, points, report, albums and the user agreement. */
	static void pages(final Backend b) {
		// a form posts sign=1: five points, once a day
		b.page("/member/sign", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				JsonObject m = b.memberOrNull(r);
				if (m == null) {
					return Backend.doc("签到", "<p>请先登录</p>");
				}
				String today = Backend.now("yyyy-MM-dd");
				String note = "";
				if (r.str("sign").equals("1")) {
					if (today.equals(Backend.text(m, "signed"))) {
						note = "<p>今天已经签到过了</p>";
					} else {
						m.addProperty("signed", today);
						m.addProperty("points", m.get("points").getAsInt() + 5);
						note = "<p>签到成功，积分+5</p>";
					}
				}
				return Backend.doc("签到", note + "<p>我的积分：" + m.get("points").getAsString() + "</p>"
						+ (today.equals(Backend.text(m, "signed")) ? "<p>今天已签到</p>"
								: "<form method=\"post\"><input type=\"hidden\" name=\"sign\" value=\"1\">"
										+ "<input type=\"submit\" value=\"签到\"></form>"));
			}
		});
		b.page("/member/integral", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				JsonObject m = b.memberOrNull(r);
				return Backend.doc("积分商城", m == null ? "<p>请先登录</p>"
						: "<p>我的积分：" + m.get("points").getAsString() + "</p><p>会员等级：" + m.get("level").getAsString()
								+ "</p><p>每日签到可得5积分</p>");
			}
		});
		// a form posts the reason; the report is kept
		b.page("/member/report/rid/", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				JsonObject m = b.memberOrNull(r);
				JsonObject him = b.find("members", Backend.number(r.path.substring("/member/report/rid/".length()), 0));
				if (m == null || him == null) {
					return Backend.doc("举报", m == null ? "<p>请先登录</p>" : "<p>该用户不存在</p>");
				}
				if (!r.str("reason").trim().isEmpty()) {
					JsonObject report = new JsonObject();
					report.add("member_id", m.get("id"));
					report.add("rid", him.get("id"));
					report.addProperty("reason", r.str("reason").trim());
					b.insert("reports", report);
					return Backend.doc("举报", "<p>举报已提交</p><a href=\"plum://plum;action=navBack\">返回</a>");
				}
				return Backend.doc("举报", "<p>举报 " + Backend.esc(him.get("nickname").getAsString()) + "</p><form method=\"post\">"
						+ "<textarea name=\"reason\"></textarea><input type=\"submit\" value=\"提交\"></form>");
			}
		});
		// my album: the app uploads pictures (uploadImg) and hands their paths to fetchImgsPath, which posts them
		b.page("/member/album", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				JsonObject m = b.memberOrNull(r);
				if (m == null) {
					return Backend.doc("我的相册", "<p>请先登录</p>");
				}
				if (!r.str("paths").isEmpty()) {
					JsonArray album = album(m);
					for (JsonElement path : JsonParser.parseString(r.str("paths")).getAsJsonArray()) {
						album.add(path);
					}
				}
				return Backend.doc("我的相册", pictures(m) + "<a href=\"plum://plum;action=uploadImg;width=0;height=0;multi=9;\">上传照片</a>"
						+ "<form id=\"f\" method=\"post\"><input type=\"hidden\" name=\"paths\" id=\"paths\"></form>"
						+ "<script>function fetchImgsPath(p){document.getElementById('paths').value=p;"
						+ "document.getElementById('f').submit();}</script>");
			}
		});
		b.page("/post/otherAlbum/oid/", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				JsonObject m = b.find("members", Backend.number(r.path.substring("/post/otherAlbum/oid/".length()), 0));
				return Backend.doc("他的相册", m == null ? "<p>该用户不存在</p>" : pictures(m));
			}
		});
		b.page("/index/protocol", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				return Backend.doc("用户协议", "<h3>方城用户协议</h3><p>1. 注册时请使用本人手机号，并妥善保管密码。</p>"
						+ "<p>2. 发布的帖子、评论和图片须遵守法律法规，不得侵犯他人权益。</p>"
						+ "<p>3. 对违反本协议的内容，平台有权删除并视情节限制账号使用。</p>");
			}
		});
	}

	static JsonArray album(JsonObject m) {
		if (!m.has("album")) {
			m.add("album", new JsonArray());
		}
		return m.getAsJsonArray("album");
	}

	static String pictures(JsonObject m) {
		StringBuilder html = new StringBuilder();
		for (JsonElement path : album(m)) {
			html.append("<img src=\"").append(Backend.esc(path.getAsString())).append("\" width=\"100\">");
		}
		return html.length() == 0 ? "<p>还没有照片</p>" : html.toString();
	}

	static JsonObject byMobile(Backend b, String mobile) {
		for (JsonElement e : b.table("members")) {
			if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The member's IM token: the chat stand-in takes the member's id from it. */
	static String imToken(JsonObject m) {
		return "im-" + m.get("id").getAsString();
	}

	/** The member of the id, or a refusal. */
	static JsonObject other(Backend b, int id) {
		return b.existing("members", id, "该用户不存在");
	}

	/** The row of the table from one member to another (follows, blacklist), or null. */
	static JsonObject pair(Backend b, String table, int from, int to) {
		return b.findBy(table, "from", from, "to", to);
	}

	static void link(Backend b, String table, int from, int to) {
		if (pair(b, table, from, to) == null) {
			JsonObject row = new JsonObject();
			row.addProperty("from", from);
			row.addProperty("to", to);
			b.insert(table, row);
		}
	}

	static JsonObject detail(JsonObject m, int sta) {
		JsonObject data = new JsonObject();
		for (String key : new String[] { "nickname", "avatar", "brief", "sex" }) {
			data.add(key, m.get(key));
		}
		data.addProperty("points", m.get("points").getAsString());
		data.addProperty("level", m.get("level").getAsString());
		data.addProperty("sta", sta);
		return data;
	}

	/** The members at the other end of my rows of the table (mine under key), a page of them. */
	static Backend.Api frdList(final Backend b, final String table, final String key, final String other) {
		return new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonArray data = new JsonArray();
				for (JsonElement e : b.page(Backend.where(b.table(table), key, b.member(r).get("id").getAsInt()), r)) {
					JsonObject m = b.find("members", e.getAsJsonObject().get(other).getAsInt());
					JsonObject item = new JsonObject();
					item.add("mid", m.get("id"));
					for (String k : new String[] { "avatar", "nickname", "brief", "sex", "age" }) {
						item.add(k, m.get(k));
					}
					data.add(item);
				}
				return Backend.ok(data);
			}
		};
	}

	/** A page of the member's comments, newest first, each with its post's title. */
	static JsonArray comments(Backend b, int memberId, Backend.Req r) {
		JsonArray data = new JsonArray();
		for (JsonElement e : b.page(Backend.newest(Backend.where(b.table("comments"), "member_id", memberId)), r)) {
			JsonObject c = e.getAsJsonObject();
			JsonObject post = b.find("posts", c.get("post_id").getAsInt());
			JsonObject item = new JsonObject();
			item.addProperty("id", c.get("id").getAsString());
			item.addProperty("pid", c.get("post_id").getAsString());
			item.addProperty("title", post == null ? "" : post.get("title").getAsString());
			item.add("comment", c.get("content"));
			item.add("time", c.get("time"));
			data.add(item);
		}
		return data;
	}
}
