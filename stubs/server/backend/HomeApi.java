// Part of the backend replacement (see Backend.java): the home tab's slides, categories and headlines,
// and the merchant union (unions, their comments, reports and VIP picture views).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.Comparator;

class HomeApi {

	static void register(final Backend b) {
		b.api("api_slide_fetch", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				return Backend.ok(Backend.where(b.table("slides"), "loc", r.num("loc", 0)));
			}
		});
		b.api("api_slide_fetch_all", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject byLoc = new JsonObject();
				for (JsonElement e : b.table("slides")) {
					String loc = e.getAsJsonObject().get("loc").getAsString();
					if (!byLoc.has(loc)) {
						byLoc.add(loc, new JsonArray());
					}
					byLoc.getAsJsonArray(loc).add(e);
				}
				return Backend.ok(byLoc);
			}
		});
		// type: the grid (0 home, 1 services, 2 coupons), in the order of position
		b.api("api_category_main", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonArray rows = Backend.where(b.table("categories"), "grid", r.num("type", 0));
				return Backend.ok(Backend.sorted(rows, new Comparator<JsonElement>() {
					@Override
					public int compare(JsonElement x, JsonElement y) {
						return x.getAsJsonObject().get("position").getAsInt()
								- y.getAsJsonObject().get("position").getAsInt();
					}
				}));
			}
		});
		b.api("api_category_sub", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				return Backend.ok(Backend.where(b.table("subcategories"), "mc_id", r.num("mc_id", -1)));
			}
		});
		// the ticker: the titles of the newest headlines (category 75) posts
		b.api("api_post_news", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonArray posts = Backend.newest(Backend.where(b.table("posts"), "mc_id", 75));
				JsonArray data = new JsonArray();
				for (int i = 0; i < posts.size() && data.size() < 5; i++) {
					JsonObject p = posts.get(i).getAsJsonObject();
					JsonObject news = new JsonObject();
					news.add("id", p.get("id"));
					news.add("title", p.get("title"));
					data.add(news);
				}
				return Backend.ok(data);
			}
		});
		b.api("api_union_list", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonArray data = new JsonArray();
				for (JsonElement e : b.page(b.table("unions"), r)) {
					JsonObject u = e.getAsJsonObject();
					JsonObject item = new JsonObject();
					for (String key : new String[] { "id", "img", "title", "address" }) {
						item.add(key, u.get(key));
					}
					data.add(item);
				}
				return Backend.ok(data);
			}
		});
		// data is an array of one union
		b.api("api_union_details", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject u = union(b, r.num("id", 0));
				String url = "http://fangcheng.example/union/detail?id=" + u.get("id").getAsInt();
				JsonObject d = new JsonObject();
				for (String key : new String[] { "id", "title", "img", "address", "mobile", "vip_img", "lng", "lat" }) {
					d.add(key, u.get(key));
				}
				d.addProperty("comment", String.valueOf(Backend.count(b.table("union_comments"), "union_id",
						u.get("id").getAsInt())));
				d.addProperty("vip_click", u.get("vip_click").getAsString());
				d.addProperty("url", url);
				JsonObject share = new JsonObject();
				share.add("title", u.get("title"));
				share.add("content", u.get("intro"));
				share.addProperty("url", url);
				share.add("imgPath", u.get("img"));
				d.add("share", share);
				JsonArray data = new JsonArray();
				data.add(d);
				return Backend.ok(data);
			}
		});
		// newest first; uc_id is the comment's own id (a reply names it), replyName the replied member's
		b.api("api_union_comment_list", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonArray rows = Backend.newest(Backend.where(b.table("union_comments"), "union_id", r.num("um_id", 0)));
				JsonArray data = new JsonArray();
				for (JsonElement e : b.page(rows, r)) {
					JsonObject c = e.getAsJsonObject();
					JsonObject m = b.find("members", c.get("member_id").getAsInt());
					JsonObject replied = b.find("union_comments", c.get("reply_to").getAsInt());
					JsonObject item = new JsonObject();
					item.addProperty("id", c.get("id").getAsString());
					item.addProperty("mid", m.get("id").getAsString());
					item.add("head", m.get("avatar"));
					item.add("nikename", m.get("nickname"));
					item.add("content", c.get("content"));
					item.addProperty("uc_id", c.get("id").getAsString());
					item.add("time", c.get("time"));
					item.addProperty("replyName", replied == null ? ""
							: b.find("members", replied.get("member_id").getAsInt()).get("nickname").getAsString());
					data.add(item);
				}
				return Backend.ok(data);
			}
		});
		// id: the union; uc_id: the comment replied to
		b.api("api_union_comment", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject m = b.member(r);
				JsonObject replied = b.find("union_comments", r.num("uc_id", 0));
				JsonObject c = new JsonObject();
				c.addProperty("union_id", union(b, r.num("id", 0)).get("id").getAsInt());
				c.addProperty("member_id", m.get("id").getAsInt());
				c.addProperty("content", content(r));
				c.addProperty("reply_to", replied == null ? 0 : replied.get("id").getAsInt());
				c.addProperty("time", Backend.now("yyyy-MM-dd HH:mm"));
				b.insert("union_comments", c);
				return Backend.ok(null);
			}
		});
		b.api("api_union_report", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject m = b.member(r);
				JsonObject report = new JsonObject();
				report.addProperty("union_id", union(b, r.num("id", 0)).get("id").getAsInt());
				report.addProperty("member_id", m.get("id").getAsInt());
				report.addProperty("content", content(r));
				b.insert("union_reports", report);
				return Backend.ok(null);
			}
		});
		// one more view of the union's VIP picture; answers the new count
		b.api("api_union_vip", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject u = union(b, r.num("id", 0));
				u.addProperty("vip_click", u.get("vip_click").getAsInt() + 1);
				JsonObject data = new JsonObject();
				data.addProperty("number", u.get("vip_click").getAsString());
				return Backend.ok(data);
			}
		});
		b.page("/union/detail", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				JsonObject u = b.find("unions", r.num("id", 0));
				if (u == null) {
					return "<html><body>商家不存在</body></html>";
				}
				return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + u.get("title").getAsString()
						+ "</h3><p>" + u.get("intro").getAsString() + "</p></body></html>";
			}
		});
	}

	static JsonObject union(Backend b, int id) {
		return b.existing("unions", id, "商家不存在");
	}

	/** The text of a comment or report: the app URL-encodes it before the form does, so it is decoded once more. */
	static String content(Backend.Req r) {
		String text;
		try {
			text = URLDecoder.decode(r.str("content"), "UTF-8").trim();
		} catch (Exception e) {
			text = r.str("content").trim();
		}
		if (text.isEmpty()) {
			throw new Backend.Refused(400, "内容不能为空");
		}
		return text;
	}
}
