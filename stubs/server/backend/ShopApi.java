// Part of the backend replacement (see Backend.java): shops, goods and collected shops, and their pages.
// Tables: shops (mc_id, sc_id, member_id, ..., attachment: the environment pictures' paths joined by ","),
// goods (sid: its shop), collects (member_id, shop_id).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Comparator;

class ShopApi {

	static void register(final Backend b) {
		// flag 1: a category page's shops; flag 2: the 服务 tab's, nearest first. sc_id names a
		// sub-category, or the 服务 grid's category (a main one).
		b.api("api_shop", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				int mc = r.num("mc_id", 0), sc = r.num("sc_id", 0);
				JsonArray rows = new JsonArray();
				for (JsonElement e : b.table("shops")) {
					JsonObject s = e.getAsJsonObject();
					if ((mc > 0 && mc != Backend.num(s, "mc_id"))
							|| (sc > 0 && sc != Backend.num(s, "sc_id") && sc != Backend.num(s, "mc_id"))) {
						continue;
					}
					rows.add(row(b, s, r));
				}
				if (r.num("flag", 1) == 2 && rows.size() > 0 && km(rows.get(0).getAsJsonObject(), r) >= 0) {
					final Backend.Req req = r;
					rows = Backend.sorted(rows, new Comparator<JsonElement>() {
						@Override
						public int compare(JsonElement x, JsonElement y) {
							return Double.compare(km(x.getAsJsonObject(), req), km(y.getAsJsonObject(), req));
						}
					});
				}
				return Backend.ok(b.page(rows, r));
			}
		});
		b.api("api_shop_details", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject s = shop(b, r.num("id", 0));
				JsonObject m = b.memberOrNull(r);
				s.addProperty("click", Backend.num(s, "click") + 1);
				JsonObject owner = b.find("members", Backend.num(s, "member_id"));
				JsonObject d = new JsonObject();
				d.addProperty("id", Backend.num(s, "id"));
				for (String key : new String[] { "name", "logo", "brief", "address", "lng", "lat" }) {
					d.add(key, s.get(key));
				}
				d.add("mobile", s.get("telephone"));
				d.add("open_time", s.get("opentime"));
				d.add("close_time", s.get("closetime"));
				d.addProperty("owner_id", Backend.num(s, "member_id"));
				d.addProperty("owner_name", owner == null ? "" : owner.get("nickname").getAsString());
				d.addProperty("click", String.valueOf(Backend.num(s, "click")));
				d.addProperty("goods_count", String.valueOf(Backend.count(b.table("goods"), "sid", Backend.num(s, "id"))));
				String att = s.get("attachment").getAsString();
				d.addProperty("attach_count", String.valueOf(att.isEmpty() ? 0 : att.split(",").length));
				d.addProperty("number", String.valueOf(Backend.count(b.table("coupons"), "sid", Backend.num(s, "id"))));
				d.addProperty("attachment", att);
				d.addProperty("collect", m != null && collect(b, m, Backend.num(s, "id")) != null ? 1 : 0);
				JsonArray data = new JsonArray();
				data.add(d);
				return Backend.ok(data);
			}
		});
		b.api("api_shop_collect", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonObject m = b.member(r);
				int id = Backend.num(shop(b, r.num("id", 0)), "id");
				JsonObject c = collect(b, m, id);
				if (r.num("collect", 1) == 1) {
					if (c == null) {
						c = new JsonObject();
						c.addProperty("member_id", Backend.num(m, "id"));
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
				for (JsonElement c : Backend.newest(Backend.where(b.table("collects"), "member_id", Backend.num(m, "id")))) {
					JsonObject s = b.find("shops", Backend.num(c.getAsJsonObject(), "shop_id"));
					if (s != null) {
						rows.add(row(b, s, r));
					}
				}
				return Backend.ok(b.page(rows, r));
			}
		});
		b.api("api_member_shop", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				return Backend.ok(b.page(shopsOf(b, Backend.num(b.member(r), "id"), r), r));
			}
		});
		b.memberAndUserApi("api_member_other_shop", "api_user_other_shop", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				return Backend.ok(b.page(shopsOf(b, r.num("fid", 0), r), r));
			}
		});
		b.api("api_goods", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				JsonArray rows = new JsonArray();
				for (JsonElement g : Backend.where(b.table("goods"), "sid", r.num("sid", 0))) {
					JsonObject o = new JsonObject();
					for (String key : new String[] { "id", "name", "img", "brief", "n_price", "o_price" }) {
						o.add(key, g.getAsJsonObject().get(key));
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
					JsonObject g = goods(b, r.num("id", 0));
					owned(b, m, Backend.num(g, "sid"));
					b.table("goods").remove(g);
				} else {
					JsonObject s = owned(b, m, r.num("id", 0));
					b.table("shops").remove(s);
					b.removeWhere("goods", "sid", Backend.num(s, "id"));
					b.removeWhere("collects", "shop_id", Backend.num(s, "id"));
				}
				return Backend.ok(new JsonPrimitive("删除成功"));
			}
		});
		b.api("api_goods_details", new Backend.Api() {
			@Override
			public JsonObject answer(Backend.Req r) {
				return Backend.ok(new JsonPrimitive(goodsHtml(goods(b, r.num("id", 0)))));
			}
		});

		b.page("/shop/goods/sid/", new Backend.Page() {
			@Override
			public String html(Backend.Req r) {
				StringBuilder h = new StringBuilder();
				for (JsonElement g : Backend.where(b.table("goods"), "sid", idAtEnd(r))) {
					h.append(goodsHtml(g.getAsJsonObject())).append("<hr>");
				}
				return Backend.webPage("所有商品", h.length() == 0 ? "<p>该店铺还没有商品</p>" : h.toString());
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
							h.append("<img style='width:100%' src='").append(Backend.escSingle(path)).append("'>");
						}
					}
				}
				return Backend.webPage("店铺环境", h.length() == 0 ? "<p>暂无店铺环境</p>" : h.toString());
			}
		});
		// a new shop (mc_id, sc_id) or my shop's edit (sid); save=1 keeps the form
		b.page("/shop/addnew", new FormPage() {
			@Override
			String body(Backend.Req r) {
				JsonObject m = b.memberOrNull(r);
				if (m == null) {
					return Backend.webPage("发布店铺", "<p>请先登录</p>");
				}
				JsonObject s = r.num("sid", 0) > 0 ? owned(b, m, r.num("sid", 0)) : null;
				String[] keys = { "name", "brief", "address", "telephone", "opentime", "closetime", "logo", "lng", "lat", "attachment" };
				if (r.str("save").equals("1") && !r.str("name").trim().isEmpty()) {
					if (s == null) {
						s = new JsonObject();
						s.addProperty("mc_id", r.num("mc_id", 0));
						s.addProperty("sc_id", r.num("sc_id", 0));
						s.addProperty("member_id", Backend.num(m, "id"));
						s.addProperty("click", 0);
						b.insert("shops", s);
					}
					for (String key : keys) {
						s.addProperty(key, r.str(key).trim());
					}
					s.addProperty("lng", r.coordinate("lng"));
					s.addProperty("lat", r.coordinate("lat"));
					return Backend.savedPage("保存成功");
				}
				return Backend.webPage(s == null ? "发布店铺" : "编辑店铺", form("/shop/addnew", r, s, keys,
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
					return Backend.webPage("发布商品", "<p>请先登录</p>");
				}
				JsonObject g = r.num("id", 0) > 0 ? goods(b, r.num("id", 0)) : null;
				int sid = g == null ? r.num("sid", 0) : Backend.num(g, "sid");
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
					return Backend.savedPage("保存成功");
				}
				return Backend.webPage(g == null ? "发布商品" : "编辑商品", form("/goods/addnew", r, g, keys,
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
				return Backend.webPage("出错啦", "<p>" + Backend.escSingle(e.getMessage()) + "</p>");
			}
		}

		abstract String body(Backend.Req r);
	}

	static JsonObject shop(Backend b, int id) {
		return b.existing("shops", id, "店铺不存在");
	}

	static JsonObject goods(Backend b, int id) {
		return b.existing("goods", id, "商品不存在");
	}

	/** The member's own shop, or a refusal. */
	static JsonObject owned(Backend b, JsonObject m, int sid) {
		return Backend.mine(shop(b, sid), m, "这不是您的店铺");
	}

	static JsonObject collect(Backend b, JsonObject m, int shopId) {
		return b.findBy("collects", "member_id", Backend.num(m, "id"), "shop_id", shopId);
	}

	static JsonArray shopsOf(Backend b, int memberId, Backend.Req r) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : Backend.where(b.table("shops"), "member_id", memberId)) {
			rows.add(row(b, e.getAsJsonObject(), r));
		}
		return rows;
	}

	/** A shop in a list: its count is how many members collected it; distance from the lng/lat sent, if any. */
	static JsonObject row(Backend b, JsonObject s, Backend.Req r) {
		JsonObject o = new JsonObject();
		for (String key : new String[] { "id", "name", "logo", "brief", "address", "telephone", "opentime", "closetime", "lng", "lat" }) {
			o.add(key, s.get(key));
		}
		o.addProperty("count", Backend.count(b.table("collects"), "shop_id", Backend.num(s, "id")));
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
		return "<h3>" + Backend.escSingle(g.get("name").getAsString()) + "</h3>"
				+ (img.isEmpty() ? "" : "<img style='width:100%' src='" + Backend.escSingle(img) + "'>")
				+ "<p>现价 ￥" + Backend.escSingle(g.get("n_price").getAsString())
				+ " <s>原价 ￥" + Backend.escSingle(g.get("o_price").getAsString()) + "</s></p>"
				+ "<p>" + Backend.escSingle(g.get("details").getAsString()) + "</p>";
	}

	/**
	 * The form posts back to its path with save=1. Text inputs for the labelled keys, hidden ones for the
	 * rest and for the ids; the app's bridge fills them through fetchLocation, fetchImgPath, fetchImgsPath.
	 */
	static String form(String action, Backend.Req r, JsonObject row, String[] keys, String[] labels, String... ids) {
		StringBuilder h = new StringBuilder("<form id='f' method='post' action='" + action + "'>"
				+ "<input type='hidden' name='save' value='1'>" + Backend.hidden("plum_session_api", r.str("plum_session_api")));
		for (String id : ids) {
			h.append(Backend.hidden(id, r.str(id)));
		}
		for (int i = 0; i < keys.length; i++) {
			String value = row == null || !row.has(keys[i]) ? "" : row.get(keys[i]).getAsString();
			h.append(i < labels.length ? "<p>" + labels[i] + "<br><input type='text' name='" + keys[i] + "' value='"
					+ Backend.escSingle(value) + "'></p>" : Backend.hidden(keys[i], value));
		}
		return h.append("<p><input type='submit' value='保存'></p></form><script>"
				+ "function set(k,v){var e=document.getElementsByName(k)[0];if(e)e.value=v;}"
				+ "function fetchLocation(lng,lat){set('lng',lng);set('lat',lat);}"
				+ "function fetchImgPath(p){set('logo',p);set('img',p);}"
				+ "function fetchImgsPath(s){set('attachment',JSON.parse(s).join(','));}</script>").toString();
	}
}
