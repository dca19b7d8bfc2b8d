// Part of the backend replacement (see Backend.java): shops, goods and collected shops, and their pages.
// Tables: shops (mc_id, sc_id, member_id, ..., attachment: the environment pictures' paths joined by ","),
// goods (sid: its shop), collects (member_id, shop_id).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ShopApi {

	static void register(final Backend b) {
		// flag 1: a category page's shops; flag 2: the 服务 tab's, nearest first. sc_id names a
		// sub-category, or the 服务 grid's category (a main one).
		b.api("api_shop", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				int mc = r.num("mc_id", 0), sc = r.num("sc_id", 0);
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonElement e : b.table("shops")) {
					JsonObject s = e.getAsJsonObject();
					if ((mc > 0 && mc != num(s, "mc_id")) || (sc > 0 && sc != num(s, "sc_id") && sc != num(s, "mc_id"))) {
						continue;
					}
					rows.add(row(b, s, r));
				}
				if (r.num("flag", 1) == 2 && !rows.isEmpty() && km(rows.get(0), r) >= 0) {
					final Backend.Req req = r;
					Collections.sort(rows, new Comparator<JsonObject>() {
						@Override
						public int compare(JsonObject x, JsonObject y) {
							return Double.compare(km(x, req), km(y, req));
						}
					});
				}
				JsonArray out = new JsonArray();
				for (JsonObject o : rows) {
					out.add(o);
				}
				return Backend.ok(b.page(out, r));
			}
		});
		b.api("api_shop_details", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject s = shop(b, r.num("id", 0));
				JsonObject m = b.memberOrNull(r);
				s.addProperty("click", num(s, "click") + 1);
				JsonObject owner = b.find("members", num(s, "member_id"));
				JsonObject d = new JsonObject();
				d.addProperty("id", num(s, "id"));
				for (String key : new String[] { "name", "logo", "brief", "address", "lng", "lat" }) {
					d.add(key, s.get(key));
				}
				d.add("mobile", s.get("telephone"));
				d.add("open_time", s.get("opentime"));
				d.add("close_time", s.get("closetime"));
				d.addProperty("owner_id", num(s, "member_id"));
				d.addProperty("owner_name", owner == null ? "" : owner.get("nickname").getAsString());
				d.addProperty("click", String.valueOf(num(s, "click")));
				d.addProperty("goods_count", String.valueOf(AccountApi.count(b.table("goods"), "sid", num(s, "id"))));
				String att = s.get("attachment").getAsString();
				d.addProperty("attach_count", String.valueOf(att.isEmpty() ? 0 : att.split(",").length));
				d.addProperty("number", String.valueOf(AccountApi.count(b.table("coupons"), "sid", num(s, "id"))));
				d.addProperty("attachment", att);
				d.addProperty("collect", m != null && collect(b, m, num(s, "id")) != null ? 1 : 0);
				JsonArray data = new JsonArray();
				data.add(d);
				return Backend.ok(data);
			}
		});
		b.api("api_shop_collect", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject m = b.member(r);
				int id = num(shop(b, r.num("id", 0)), "id");
				JsonObject c = collect(b, m, id);
				if (r.num("collect", 1) == 1) {
					if (c == null) {
						c = new JsonObject();
						c.addProperty("member_id", num(m, "id"));
						c.addProperty("shop_id", id);
						b.insert("collects", c);
					}
					return Backend.ok(new JsonPrimitive("收藏成功"));
				}
				b.table("collects").remove(c);
				return Backend.ok(new JsonPrimitive("取消收藏成功"));
			}
		});
		b.api("api_member_collect_list", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject m = b.member(r);
				JsonArray rows = new JsonArray();
				JsonArray collects = b.table("collects");
				for (int i = collects.size() - 1; i >= 0; i--) {
					JsonObject c = collects.get(i).getAsJsonObject();
					JsonObject s = b.find("shops", num(c, "shop_id"));
					if (num(c, "member_id") == num(m, "id") && s != null) {
						rows.add(row(b, s, r));
					}
				}
				return Backend.ok(b.page(rows, r));
			}
		});
		b.api("api_member_shop", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				return Backend.ok(b.page(shopsOf(b, num(b.member(r), "id"), r), r));
			}
		});
		Backend.Api otherShops = new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				if (r.str("map").equals("api_member_other_shop")) {
					b.member(r);
				}
				return Backend.ok(b.page(shopsOf(b, r.num("fid", 0), r), r));
			}
		};
		b.api("api_member_other_shop", otherShops);
		b.api("api_user_other_shop", otherShops);
		b.api("api_goods", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonArray rows = new JsonArray();
				for (JsonObject g : goodsOf(b, r.num("sid", 0))) {
					JsonObject o = new JsonObject();
					for (String key : new String[] { "id", "name", "img", "brief", "n_price", "o_price" }) {
						o.add(key, g.get(key));
					}
					rows.add(o);
				}
				return Backend.ok(b.page(rows, r));
			}
		});
		// type 1: a goods item, type 2: a shop with its goods and collects; only the shop's owner may
		b.api("api_goods_delete", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject m = b.member(r);
				if (r.num("type", 0) == 1) {
					JsonObject g = b.find("goods", r.num("id", 0));
					if (g == null) {
						throw new Backend.Refused(404, "商品不存在");
					}
					owned(b, m, num(g, "sid"));
					b.table("goods").remove(g);
				} else {
					JsonObject s = owned(b, m, r.num("id", 0));
					b.table("shops").remove(s);
					for (JsonObject g : goodsOf(b, num(s, "id"))) {
						b.table("goods").remove(g);
					}
					JsonArray collects = b.table("collects");
					for (int i = collects.size() - 1; i >= 0; i--) {
						if (num(collects.get(i).getAsJsonObject(), "shop_id") == num(s, "id")) {
							collects.remove(i);
						}
					}
				}
				return Backend.ok(new JsonPrimitive("删除成功"));
			}
		});
		b.api("api_goods_details", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject g = b.find("goods", r.num("id", 0));
				if (g == null) {
					throw new Backend.Refused(404, "商品不存在");
				}
				return Backend.ok(new JsonPrimitive(goodsHtml(g)));
			}
		});

		b.page("/shop/goods/sid/", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				StringBuilder h = new StringBuilder();
				for (JsonObject g : goodsOf(b, idAtEnd(r))) {
					h.append(goodsHtml(g)).append("<hr>");
				}
				return page("所有商品", h.length() == 0 ? "<p>该店铺还没有商品</p>" : h.toString());
			}
		});
		b.page("/shop/environ/sid/", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				JsonObject s = b.find("shops", idAtEnd(r));
				StringBuilder h = new StringBuilder();
				if (s != null) {
					for (String path : s.get("attachment").getAsString().split(",")) {
						if (!path.isEmpty()) {
							h.append("<img style='width:100%' src='").append(esc(path)).append("'>");
						}
					}
				}
				return page("店铺环境", h.length() == 0 ? "<p>暂无店铺环境</p>" : h.toString());
			}
		});
		// a new shop (mc_id, sc_id) or my shop's edit (sid); save=1 keeps the form
		b.page("/shop/addnew", new FormPage() {
			@Override
			String body(Backend.Req r) {
				JsonObject m = b.memberOrNull(r);
				if (m == null) {
					return page("发布店铺", "<p>请先登录</p>");
				}
				JsonObject s = r.num("sid", 0) > 0 ? owned(b, m, r.num("sid", 0)) : null;
				String[] keys = { "name", "brief", "address", "telephone", "opentime", "closetime", "logo", "lng", "lat", "attachment" };
				if (r.str("save").equals("1") && !r.str("name").trim().isEmpty()) {
					if (s == null) {
						s = new JsonObject();
						s.addProperty("mc_id", r.num("mc_id", 0));
						s.addProperty("sc_id", r.num("sc_id", 0));
						s.addProperty("member_id", num(m, "id"));
						s.addProperty("click", 0);
						b.insert("shops", s);
					}
					for (String key : keys) {
						s.addProperty(key, r.str(key).trim());
					}
					s.addProperty("lng", r.str("lng").isEmpty() ? 0 : Double.parseDouble(r.str("lng")));
					s.addProperty("lat", r.str("lat").isEmpty() ? 0 : Double.parseDouble(r.str("lat")));
					return saved();
				}
				return page(s == null ? "发布店铺" : "编辑店铺", form("/shop/addnew", r, s, keys,
						new String[] { "店铺名称", "简介", "地址", "电话", "营业时间", "打烊时间" }, "mc_id", "sc_id", "sid")
						+ "<p><a href='plum://plum;action=getLocation;plumend'>选择位置</a> "
						+ "<a href='plum://plum;action=uploadImg;width=300;height=300;multi=1;plumend'>上传招牌</a> "
						+ "<a href='plum://plum;action=uploadImg;width=600;height=400;multi=9;plumend'>上传店铺环境</a></p>");
			}
		});
		// a new goods item of my shop (sid) or its edit (id)
		b.page("/goods/addnew", new FormPage() {
			@Override
			String body(Backend.Req r) {
				JsonObject m = b.memberOrNull(r);
				if (m == null) {
					return page("发布商品", "<p>请先登录</p>");
				}
				JsonObject g = r.num("id", 0) > 0 ? b.find("goods", r.num("id", 0)) : null;
				if (g == null && r.num("id", 0) > 0) {
					throw new Backend.Refused(404, "商品不存在");
				}
				int sid = g == null ? r.num("sid", 0) : num(g, "sid");
				owned(b, m, sid);
				String[] keys = { "name", "brief", "n_price", "o_price", "details", "img" };
				if (r.str("save").equals("1") && !r.str("name").trim().isEmpty()) {
					if (g == null) {
						g = new JsonObject();
						g.addProperty("sid", sid);
						b.insert("goods", g);
					}
					for (String key : keys) {
						g.addProperty(key, r.str(key).trim());
					}
					return saved();
				}
				return page(g == null ? "发布商品" : "编辑商品", form("/goods/addnew", r, g, keys,
						new String[] { "商品名称", "简介", "现价", "原价", "详情" }, "sid", "id")
						+ "<p><a href='plum://plum;action=uploadImg;width=300;height=300;multi=1;plumend'>上传图片</a></p>");
			}
		});
	}

	/** A form page: a refusal shows as the page. */
	abstract static class FormPage implements Backend.Page {
		@Override
		public String html(Backend.Req r) {
			try {
				return body(r);
			} catch (Backend.Refused e) {
				return page("出错啦", "<p>" + esc(e.getMessage()) + "</p>");
			}
		}

		abstract String body(Backend.Req r);
	}

	static int num(JsonObject o, String key) {
		return o.get(key).getAsInt();
	}

	static JsonObject shop(Backend b, int id) {
		JsonObject s = b.find("shops", id);
		if (s == null) {
			throw new Backend.Refused(404, "店铺不存在");
		}
		return s;
	}

	/** The member's own shop, or a refusal. */
	static JsonObject owned(Backend b, JsonObject m, int sid) {
		JsonObject s = shop(b, sid);
		if (num(s, "member_id") != num(m, "id")) {
			throw new Backend.Refused(403, "这不是您的店铺");
		}
		return s;
	}

	static JsonObject collect(Backend b, JsonObject m, int shopId) {
		for (JsonElement e : b.table("collects")) {
			JsonObject c = e.getAsJsonObject();
			if (num(c, "member_id") == num(m, "id") && num(c, "shop_id") == shopId) {
				return c;
			}
		}
		return null;
	}

	static JsonArray shopsOf(Backend b, int memberId, Backend.Req r) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : b.table("shops")) {
			if (num(e.getAsJsonObject(), "member_id") == memberId) {
				rows.add(row(b, e.getAsJsonObject(), r));
			}
		}
		return rows;
	}

	static List<JsonObject> goodsOf(Backend b, int sid) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : b.table("goods")) {
			if (num(e.getAsJsonObject(), "sid") == sid) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	/** A shop in a list: its count is how many members collected it; distance from the lng/lat sent, if any. */
	static JsonObject row(Backend b, JsonObject s, Backend.Req r) {
		JsonObject o = new JsonObject();
		for (String key : new String[] { "id", "name", "logo", "brief", "address", "telephone", "opentime", "closetime", "lng", "lat" }) {
			o.add(key, s.get(key));
		}
		o.addProperty("count", AccountApi.count(b.table("collects"), "shop_id", num(s, "id")));
		double km = km(o, r);
		o.addProperty("distance", km < 0 ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
		return o;
	}

	/** Kilometres from the request's lng/lat to the row's place; -1 without a place sent. */
	static double km(JsonObject o, Backend.Req r) {
		double lng, lat;
		try {
			lng = Double.parseDouble(r.str("lng"));
			lat = Double.parseDouble(r.str("lat"));
		} catch (NumberFormatException e) {
			return -1;
		}
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(o.get("lat").getAsDouble());
		double dl = Math.toRadians(o.get("lng").getAsDouble() - lng);
		double c = Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl);
		return 6371 * Math.acos(Math.max(-1, Math.min(1, c)));
	}

	static int idAtEnd(Backend.Req r) {
		try {
			return Integer.parseInt(r.path.substring(r.path.lastIndexOf('/') + 1));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String goodsHtml(JsonObject g) {
		String img = g.get("img").getAsString();
		return "<h3>" + esc(g.get("name").getAsString()) + "</h3>"
				+ (img.isEmpty() ? "" : "<img style='width:100%' src='" + esc(img) + "'>")
				+ "<p>现价 ￥" + esc(g.get("n_price").getAsString()) + " <s>原价 ￥" + esc(g.get("o_price").getAsString()) + "</s></p>"
				+ "<p>" + esc(g.get("details").getAsString()) + "</p>";
	}

	/**
	 * The form posts back to its path with save=1. Text inputs for the labelled keys, hidden ones for the
	 * rest and for the ids; the app's bridge fills them through fetchLocation, fetchImgPath, fetchImgsPath.
	 */
	static String form(String action, Backend.Req r, JsonObject row, String[] keys, String[] labels, String... ids) {
		StringBuilder h = new StringBuilder("<form id='f' method='post' action='" + action + "'>"
				+ "<input type='hidden' name='save' value='1'>"
				+ "<input type='hidden' name='plum_session_api' value='" + esc(r.str("plum_session_api")) + "'>");
		for (String id : ids) {
			h.append("<input type='hidden' name='").append(id).append("' value='").append(esc(r.str(id))).append("'>");
		}
		for (int i = 0; i < keys.length; i++) {
			String value = row == null || !row.has(keys[i]) ? "" : row.get(keys[i]).getAsString();
			h.append(i < labels.length ? "<p>" + labels[i] + "<br><input type='text' name='" : "<input type='hidden' name='")
					.append(keys[i]).append("' value='").append(esc(value)).append(i < labels.length ? "'></p>" : "'>");
		}
		return h.append("<p><input type='submit' value='保存'></p></form><script>"
				+ "function set(k,v){var e=document.getElementsByName(k)[0];if(e)e.value=v;}"
				+ "function fetchLocation(lng,lat){set('lng',lng);set('lat',lat);}"
				+ "function fetchImgPath(p){set('logo',p);set('img',p);}"
				+ "function fetchImgsPath(s){set('attachment',JSON.parse(s).join(','));}</script>").toString();
	}

	static String saved() {
		return page("保存成功", "<p>保存成功 <a href='plum://plum;action=navBack;plumend'>返回</a></p>"
				+ "<script>location.href='plum://plum;action=navBack;plumend';</script>");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
				+ "<title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
}
