// Part of the backend replacement (see Backend.java): coupons, the members' receipts of them (each with its
// code), using a code, and the coupon pages (the add / edit form and the verification history).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Comparator;
import java.util.Random;

/**
 * Registers the coupon maps and pages on a Backend, all reading and writing its shared coupons,
 * receipts, shops and categories tables. Receiving adds a receipt with a fresh 12-digit code,
 * refused when the coupon's end date (compared as text with today's yyyy-MM-dd) has passed, when
 * the member already holds one, or when the receipts have reached its number. Using a code marks
 * that receipt used, with the time and the verifying member, whose history page lists such
 * receipts by used_time, latest first. The add/edit page shows the form and, with act=save, checks
 * it and either inserts a new coupon or changes the found one in place, only for the shop's owner.
 */
class CouponApi {

	static void register(final Backend b) {
		// by category (mid), by shop (sid) or all, newest first
		b.api("api_coupon_list", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				int mid = r.num("mid", 0);
				int sid = r.num("sid", 0);
				JsonArray rows = new JsonArray();
				for (JsonElement e : Backend.newest(b.table("coupons"))) {
					JsonObject c = e.getAsJsonObject();
					if ((mid <= 0 || c.get("mid").getAsInt() == mid) && (sid <= 0 || c.get("sid").getAsInt() == sid)) {
						rows.add(item(b, c));
					}
				}
				return Backend.ok(b.page(rows, r));
			}
		});
		b.api("api_coupon_details", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject c = coupon(b, r.num("co_id", 0));
				JsonObject m = b.memberOrNull(r);
				JsonObject mine = m == null ? null : receipt(b, c, m.get("id").getAsInt());
				JsonObject shop = b.find("shops", c.get("sid").getAsInt());
				JsonObject data = item(b, c);
				data.addProperty("sid", c.get("sid").getAsString());
				data.addProperty("details", c.get("details").getAsString());
				data.addProperty("code", mine == null ? "" : mine.get("code").getAsString());
				data.addProperty("telephone", shop == null ? "" : Backend.text(shop, "telephone"));
				data.addProperty("number", c.get("number").getAsString());
				data.addProperty("receivenumber", String.valueOf(left(b, c)));
				return Backend.ok(data);
			}
		});
		b.api("api_coupon_receive", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				int member = b.member(r).get("id").getAsInt();
				JsonObject c = coupon(b, r.num("co_id", 0));
				if (expired(c)) {
					throw new Backend.Refused(410, "优惠券已过期");
				}
				if (receipt(b, c, member) != null) {
					throw new Backend.Refused(409, "您已领取过该优惠券");
				}
				if (left(b, c) <= 0) {
					throw new Backend.Refused(410, "优惠券已领完");
				}
				JsonObject row = new JsonObject();
				row.addProperty("co_id", c.get("id").getAsInt());
				row.addProperty("member_id", member);
				row.addProperty("code", newCode(b));
				row.addProperty("used", 0);
				row.addProperty("time", Backend.now("yyyy-MM-dd HH:mm"));
				row.addProperty("used_time", "");
				row.addProperty("verifier", 0);
				b.insert("receipts", row);
				JsonObject data = new JsonObject();
				data.add("code", row.get("code"));
				return Backend.ok(data);
			}
		});
		// flag 1 未使用, 2 已使用, 3 已过期 (not used by the coupon's end); the id is the coupon's
		b.api("api_coupon_mine", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				int member = b.member(r).get("id").getAsInt();
				int flag = r.num("flag", 1);
				JsonArray rows = new JsonArray();
				for (JsonElement e : Backend.newest(Backend.where(b.table("receipts"), "member_id", member))) {
					JsonObject t = e.getAsJsonObject();
					JsonObject c = b.find("coupons", t.get("co_id").getAsInt());
					if (c == null) {
						continue;
					}
					int state = t.get("used").getAsInt() == 1 ? 2 : expired(c) ? 3 : 1;
					if (state == flag) {
						JsonObject row = item(b, c);
						row.addProperty("id", c.get("id").getAsString());
						rows.add(row);
					}
				}
				return Backend.ok(b.page(rows, r));
			}
		});
		// a shop verifies the code a member shows: accepted once, while the coupon lasts
		b.api("api_coupon_use", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				int member = b.member(r).get("id").getAsInt();
				String code = r.str("code").trim();
				if (code.length() < 12) {
					throw new Backend.Refused(400, "验证码格式不正确");
				}
				JsonObject t = null;
				for (JsonElement e : b.table("receipts")) {
					if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
						t = e.getAsJsonObject();
					}
				}
				if (t == null) {
					throw new Backend.Refused(404, "验证码不存在");
				}
				JsonObject c = coupon(b, t.get("co_id").getAsInt());
				if (t.get("used").getAsInt() == 1) {
					throw new Backend.Refused(409, "该优惠券已使用");
				}
				if (expired(c)) {
					throw new Backend.Refused(410, "该优惠券已过期");
				}
				t.addProperty("used", 1);
				t.addProperty("used_time", Backend.now("yyyy-MM-dd HH:mm"));
				t.addProperty("verifier", member);
				return Backend.ok(new JsonPrimitive(c.get("title").getAsString()));
			}
		});
		// the codes this member has verified, newest first
		b.page("/member/coupon", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				JsonObject m = b.memberOrNull(r);
				if (m == null) {
					return doc("验证记录", "<p>请先登录</p>");
				}
				JsonArray verified = Backend.where(b.table("receipts"), "verifier", m.get("id").getAsInt());
				JsonArray used = Backend.sorted(verified, new Comparator<JsonElement>() {
					@Override
					public int compare(JsonElement x, JsonElement y) {
						return Backend.text(y.getAsJsonObject(), "used_time")
								.compareTo(Backend.text(x.getAsJsonObject(), "used_time"));
					}
				});
				StringBuilder list = new StringBuilder();
				for (JsonElement e : used) {
					JsonObject t = e.getAsJsonObject();
					JsonObject c = b.find("coupons", t.get("co_id").getAsInt());
					list.append("<li>").append(Backend.esc(c == null ? "" : Backend.text(c, "title"))).append(" ")
							.append(Backend.esc(Backend.text(t, "code"))).append(" ")
							.append(Backend.esc(Backend.text(t, "used_time"))).append("</li>");
				}
				return doc("验证记录", list.length() == 0 ? "<p>暂无验证记录</p>" : "<ul>" + list + "</ul>");
			}
		});
		// the form that adds a coupon to a shop (sid) or edits one (co_id); act=save stores it
		b.page("/api.php?map=api_coupon_addnew", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				JsonObject m = b.memberOrNull(r);
				if (m == null) {
					return doc("优惠券", "<p>请先登录</p>");
				}
				JsonObject c = r.num("co_id", 0) > 0 ? b.find("coupons", r.num("co_id", 0)) : null;
				int sid = c != null ? c.get("sid").getAsInt() : r.num("sid", 0);
				JsonObject shop = b.find("shops", sid);
				if ((c == null && r.num("co_id", 0) > 0) || shop == null) {
					return doc("优惠券", "<p>优惠券或店铺不存在</p>");
				}
				if (shop.get("member_id").getAsInt() != m.get("id").getAsInt()) {
					return doc("优惠券", "<p>只有店主可以管理本店的优惠券</p>");
				}
				String error = "";
				if ("save".equals(r.str("act"))) {
					if (r.str("title").trim().isEmpty() || r.str("start").isEmpty() || r.str("end").isEmpty()) {
						error = "请填写标题和有效期";
					} else if (r.str("end").compareTo(r.str("start")) < 0) {
						error = "结束日期不能早于开始日期";
					} else if (r.num("number", 0) <= 0) {
						error = "发放数量须大于0";
					} else {
						JsonObject row = c != null ? c : new JsonObject();
						row.addProperty("sid", sid);
						row.addProperty("mid", r.num("mid", c != null ? c.get("mid").getAsInt() : 90));
						for (String key : new String[] { "title", "img", "brief", "details", "start", "end" }) {
							row.addProperty(key, r.str(key).trim());
						}
						row.addProperty("number", r.num("number", 0));
						if (c == null) {
							b.insert("coupons", row);
						}
						return doc("优惠券", "<p>保存成功</p><a href=\"plum://plum;action=navBack\">返回</a>");
					}
				}
				StringBuilder f = new StringBuilder("<p style=\"color:red\">" + Backend.esc(error) + "</p>"
						+ "<form method=\"post\" action=\"/api.php?map=api_coupon_addnew\">"
						+ "<input type=\"hidden\" name=\"act\" value=\"save\">");
				f.append(hidden("plum_session_api", r.str("plum_session_api"))).append(hidden("sid", String.valueOf(sid)));
				f.append(hidden("co_id", c == null ? "0" : c.get("id").getAsString()));
				f.append("<p>类别 <select name=\"mid\">");
				for (JsonElement e : Backend.where(b.table("categories"), "grid", 2)) {
					JsonObject g = e.getAsJsonObject();
					boolean on = c != null && c.get("mid").getAsInt() == g.get("id").getAsInt();
					f.append("<option value=\"").append(g.get("id").getAsInt()).append(on ? "\" selected>" : "\">")
							.append(Backend.esc(Backend.text(g, "name"))).append("</option>");
				}
				f.append("</select></p>");
				String[][] fields = { { "title", "标题" }, { "brief", "简介" }, { "details", "详情" }, { "start", "开始日期" },
						{ "end", "结束日期" }, { "number", "发放数量" } };
				for (String[] field : fields) {
					String value = r.params.containsKey(field[0]) ? r.str(field[0]) : c == null ? "" : Backend.text(c, field[0]);
					f.append("<p>").append(field[1]).append(" <input name=\"").append(field[0]).append("\" value=\"")
							.append(Backend.esc(value)).append("\"></p>");
				}
				f.append("<p><img id=\"pic\" src=\"").append(Backend.esc(c == null ? "" : Backend.text(c, "img")))
						.append("\" width=\"80\"> ").append("<a href=\"plum://plum;action=uploadImg;width=200;height=200;\">上传图片</a>")
						.append("<input type=\"hidden\" id=\"img\" name=\"img\" value=\"")
						.append(Backend.esc(c == null ? "" : Backend.text(c, "img")))
						.append("\"></p><input type=\"submit\" value=\"保存\"></form>")
						.append("<script>function fetchImgPath(p){document.getElementById('img').value=p;")
						.append("document.getElementById('pic').src=p;}</script>");
				return doc(c == null ? "添加优惠券" : "编辑优惠券", f.toString());
			}
		});
	}

	/** A coupon as the lists show it. */
	static JsonObject item(Backend b, JsonObject c) {
		JsonObject shop = b.find("shops", c.get("sid").getAsInt());
		JsonObject o = new JsonObject();
		o.addProperty("id", c.get("id").getAsInt());
		for (String key : new String[] { "title", "img", "brief", "start", "end" }) {
			o.addProperty(key, Backend.text(c, key));
		}
		o.addProperty("shop", shop == null ? "" : Backend.text(shop, "name"));
		return o;
	}

	static JsonObject coupon(Backend b, int id) {
		return b.existing("coupons", id, "优惠券不存在");
	}

	/** The member's receipt of the coupon, or null. */
	static JsonObject receipt(Backend b, JsonObject c, int member) {
		return b.findBy("receipts", "co_id", c.get("id").getAsInt(), "member_id", member);
	}

	/** How many of the coupon are left to receive. */
	static int left(Backend b, JsonObject c) {
		return c.get("number").getAsInt() - Backend.count(b.table("receipts"), "co_id", c.get("id").getAsInt());
	}

	static boolean expired(JsonObject c) {
		return Backend.text(c, "end").compareTo(Backend.now("yyyy-MM-dd")) < 0;
	}

	/** A new code of 12 digits that no receipt holds. */
	static String newCode(Backend b) {
		Random random = new Random();
		while (true) {
			String code = String.format("%012d", (random.nextLong() & Long.MAX_VALUE) % 1000000000000L);
			boolean taken = false;
			for (JsonElement e : b.table("receipts")) {
				taken |= e.getAsJsonObject().get("code").getAsString().equals(code);
			}
			if (!taken) {
				return code;
			}
		}
	}

	static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + Backend.esc(value) + "\">";
	}

	/** A plain page with its title as a heading. */
	static String doc(String title, String body) {
		return "<!DOCTYPE html>" + Backend.doc(title, "<h3>" + title + "</h3>" + body);
	}
}
