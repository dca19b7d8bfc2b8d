/*
 * Shows one shop's details: onCreate reads the shop id from the intent extras and calls
 * getShopDetailData. That method's response callback fills the text views, the three counters, the
 * logo, the favourite icon and the environment web page. The values kept from that response (sid,
 * telephone, mid, lat/lng, the counts and collect) are what the click handlers read later. Taps
 * made before the response arrives therefore see the defaults: 0, null or -1. Tapping the heart
 * sends the opposite of collect through collect(), and collect changes only when the server
 * answers with ec 200.
 */
package com.lordavio.fangcheng;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.lordavio.fangcheng.adapter.GoodsAdapter;
import com.lordavio.fangcheng.adapter.LVAdapterGoods;
import com.lordavio.fangcheng.adapter.LVAdapterMyGoods;
import com.lordavio.fangcheng.bean.GoodsBean;
import com.lordavio.fangcheng.bean.GoodsLvItem;
import com.lordavio.fangcheng.bean.ShopDetails;
import com.lordavio.fangcheng.db.dao.CollectShopIdDao;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺详情 界面
 */
public class ShopDetailsActivity extends BaseActivity {
	protected static final String TAG = "ShopDetailsActivity";
	@ViewInject(R.id.ev_webview)
	private WebView ev_webview;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_brief)
	private TextView tv_brief;
	@ViewInject(R.id.tv_closetime)
	private TextView tv_closetime;
	@ViewInject(R.id.tv_mobile)
	private TextView tv_mobile;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_opentime)
	private TextView tv_opentime;
	@ViewInject(R.id.tv_dainzhu)
	private TextView tv_dainzhu;
	@ViewInject(R.id.tv_click_count)
	private TextView tv_click_count;
	@ViewInject(R.id.bt_add_goods)
	private Button bt_add_goods;
	@ViewInject(R.id.bt_add_discount)
	private Button bt_add_discount;

	private Context context;
	private WebSettings settings;

	private String name, address, closetime, brief, opentime, logo,
			dianzhu, click, mid;
	protected String dName;
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;
	protected String sid;
	@ViewInject(R.id.ll_shop_evt)
	private LinearLayout ll_shop_evt;
	private BitmapUtils bitmapUtils;
	private ImageView iv_logo;
	private String telephone;
	private double lat, lng;
	private WebSettings goodsettings;
	@ViewInject(R.id.iv_pic1)
	private ImageView iv_pic1;
	@ViewInject(R.id.iv_pic2)
	private ImageView iv_pic2;
	@ViewInject(R.id.ct_button)
	private ImageView ct_button;
	/**
	 * Shop id taken from the "id" extra; it stays -1 only when the intent has no extras at all. It
	 * is sent with both requests and built into the goods and environment page addresses.
	 */
	private int id = -1;
	private int isslide = 0;// 是否是从滑动面板过来的
	private int myshop = 0; // 是否是自己的店铺过来的
	/**
	 * Value sent as the collect parameter: 1 asks the server to add the favourite, 0 to remove it.
	 * click_ct_button sets it from the current collect just before collect() runs.
	 */
	private int orcollect = 1;
	private boolean iscollect = false;
	@ViewInject(R.id.tv_discount_count)
	private TextView tv_discount_count;// 优惠券总数
	@ViewInject(R.id.tv_attach_count)
	private TextView tv_attach_count;// 店铺环境文章数
	@ViewInject(R.id.tv_goods_count)
	private TextView tv_goods_count;// 所有商品总数
	/**
	 * Filled from the response's number field; it decides whether the coupon row opens
	 * DiscountListActivity or only shows a toast.
	 */
	private int discountCount; // 优惠券总数
	@ViewInject(R.id.ll_discount)
	private LinearLayout ll_discount;// 优惠券
	@ViewInject(R.id.ll_all_goods)
	private LinearLayout ll_all_goods;// 所有商品
	@ViewInject(R.id.iv_collect)
	private ImageView iv_collect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after the content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_details);
		// Fills the @ViewInject fields and binds the @OnClick methods, so every injected view used
		// below stays null until this has run.
		ViewUtils.inject(this);
		settings = ev_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// Giving the WebView its own client keeps the pages it opens inside this view instead of
		// handing them to a browser.
		ev_webview.setWebViewClient(new MyWebViewClient());
		ct_button.setVisibility(View.VISIBLE);
		Log.i("tag", this.getClass().getSimpleName());
		title.setText(getResources().getString(R.string.shop_details)
				.toString());
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		back_button.setImageResource(R.drawable.icon_back);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 for a missing key, so an intent that has extras but no id requests
			// shop 0 rather than -1.
			id = bundle.getInt("id");
			isslide = bundle.getInt("isslide");
		}
		bitmapUtils = new BitmapUtils(this);
		// Both branches end by requesting the shop details; the add-goods and add-discount buttons
		// are shown only when myshop is 1.
		if (isslide == 1) {
			getShopDetailData();
		} else {
			if (myshop == 1) {
				bt_add_goods.setVisibility(View.VISIBLE);
				bt_add_discount.setVisibility(View.VISIBLE);
			} 
			getShopDetailData();
		}
	}

	/**
	 * 地址
	 */
	@OnClick(R.id.tv_address)
	private void click_tv_address(View view) {
		// lat and lng are 0.0 until the details response has been parsed.
		Intent intent = new Intent(this, MyMapActivity.class);
		Bundle bundle = new Bundle();
		bundle.putDouble("lng", lng);
		bundle.putDouble("lat", lat);
		bundle.putInt("isshopmap", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 电话
	 */
	@OnClick(R.id.tv_mobile)
	private void click_tv_mobile(View view) {
		// The number comes from the response's mobile field; confirming fires ACTION_CALL, which
		// dials at once rather than opening the dialer, and needs the CALL_PHONE permission.
		new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("亲！您确定要拨打电话" + telephone + "吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + telephone));
						startActivity(intent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).show();

	}

	/**
	 * 店主
	 */
	@OnClick(R.id.tv_dainzhu)
	private void click_tv_dainzhu(View view) {
		// mid holds the owner id as text and is set only after the details load, so a tap before
		// then is ignored.
		if (mid != null)
			PersonalDetailAty.startPersonalDetailAty(this, Integer.parseInt(mid));
	}

	/**
	 * 优惠券
	 */
	@OnClick(R.id.ll_discount)
	public void click_ll_discount(View view) {
		// The coupon list is keyed by sid, the id read back from the response, and is titled with
		// the shop name when it is known.
		if (discountCount > 0) {
			Intent intent = new Intent(this, DiscountListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("titlebar", dName == null ? "优惠券" : dName);
			bundle.putString("sid", sid);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Toast.makeText(this, "该店铺还没有优惠券哦", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 所有商品
	 */
	@OnClick(R.id.ll_all_goods)
	private void click_ll_all_goods(View view) {
		// goodsCount stays 0 until the response gives non-empty goods and environment counts.
		if (goodsCount > 0) {
			WebViewAty.startWebViewAty(this, "所有商品", "http://app.example/shop/goods/sid/" + id, id);
		} else {
			Toast.makeText(this, "该店铺还没有商品哦", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 店铺环境
	 */
	@OnClick(R.id.ll_shop_evt)
	private void click_ll_shop_evt(View view) {
		// ShopEnvironmentAty loads nothing unless this id is above 0.
		Intent intent = new Intent(this, ShopEnvironmentAty.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	/**
	 * 收藏
	 */
	@OnClick(R.id.ct_button)
	private void click_ct_button(View view) {
		System.out.println("点击收藏按钮");
		// The icon is switched before the request so the tap shows at once; collect itself changes
		// only in the success callback of collect().
		if (collect == 0) {
			orcollect = 1;
			ct_button.setImageResource(R.drawable.ic_xin_selected);
		} else if (collect == 1) {
			orcollect = 0;
			ct_button.setImageResource(R.drawable.ic_xin_select_normal);
		}
		// Stays disabled until the request's callback enables it again, so repeated taps cannot
		// send overlapping toggles.
		ct_button.setClickable(false);
		collect();
	}

	/**
	 * 收藏 (orcollect: 0取消, 1收藏)
	 */
	private void collect() {
		Log.i(TAG, "收藏    进入方法.............................");
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("collect", orcollect);
		HttpUtils httpTuils = new HttpUtils();
		// The id and collect values travel in the query string, together with the session token
		// stored in preferences.
		String url = "http://app.example/api.php?map=api_shop_collect&platform=android&version=1.0&plum_session_api="
				+ SPUtil.getStringValue(getApplicationContext(), "plum_session_api") + "&id=" + id + "&collect="
				+ orcollect;
		// A cache size of 0 keeps an earlier answer for the same address from being reused, so
		// every toggle reaches the server.
		httpTuils.configHttpCacheSize(0);
		httpTuils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error,
							String arg1) {
						Toast.makeText(ShopDetailsActivity.this, "操作失败，请重试",
								Toast.LENGTH_SHORT).show();
						ct_button.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						Log.i(TAG, " 收藏    获取数据成功.............................");
						String josnString = new String(res.result);
						System.out.println("收藏---josnString=" + josnString);
						JSONObject jo;
						try {
							jo = new JSONObject(josnString);
							Log.i(TAG, "收藏   得到JSONObject jo.............................");
							// ec "200" marks success; any other code shows the server's em text
							// instead.
							if ("200".equals(jo.optString("ec"))) {
								Log.i(TAG, "收藏    200获取数据.............................");
								// orcollect still holds the value that was sent, so it tells which
								// state the server confirmed.
								if (orcollect == 1) {
									Toast.makeText(
											getApplicationContext(), "收藏成功",
											Toast.LENGTH_SHORT).show();
									ct_button
											.setImageResource(R.drawable.ic_xin_selected);
									collect = 1;
								} else {
									Toast.makeText(
											getApplicationContext(),
											"取消收藏成功", Toast.LENGTH_SHORT)
											.show();
									ct_button
											.setImageResource(R.drawable.ic_xin_select_normal);
									collect = 0;
								}
							}else{
								Toast.makeText(
										getApplicationContext(),
										jo.getString("em"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after both the parsed path and the JSONException path, so the
						// button always becomes usable again once a response arrives.
						ct_button.setClickable(true);
						progressbar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 获取数据
	 */
	private void getShopDetailData() {
		Log.i(TAG, "店铺  详情  获取数据方法中  .............................id=" + id);
		RequestParams params = new RequestParams();
		params.put("id", id);
		HttpUtils httpTuils = new HttpUtils();
		String url = "http://app.example/api.php?map=api_shop_details&platform=android&version=1.0&plum_session_api="
				+ SPUtil.getStringValue(getApplicationContext(), "plum_session_api") + "&id=" + id;
		// the session token is masked before printing
		System.out.println("店铺详情url = "+url.replaceAll("plum_session_api=[^&]*", "plum_session_api=***"));
		httpTuils.configHttpCacheSize(0);
		httpTuils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						progressbar.setVisibility(View.GONE);
						Toast.makeText(ShopDetailsActivity.this, "获取数据失败,请重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String josnString = new String(responseInfo.result);
						System.out.println("店铺详情---josnString = "
								+ josnString);
						JSONObject jo;
						try {
							jo = new JSONObject(josnString);
							if ("200".equals(jo.optString("ec"))) {
								JSONArray ja = jo.optJSONArray("data");
								// An empty or missing data array leaves every view as laid out and
								// only hides the progress bar.
								if (ja != null && ja.length() > 0) {
									for (int i = 0; i < ja.length(); i++) {
										JSONObject storeObject = ja
												.getJSONObject(i);
										// This is read from every element, so with several
										// elements the last element's flag wins. The views below
										// show only the first element.
										collect = storeObject
												.getInt("collect");
										ShopDetails shopDetails = new ShopDetails(
												storeObject);
										shopdetailslist.add(shopDetails);
										shopDetails.getAttachment().length();
									}
									ShopDetails shopDetails = shopdetailslist
											.get(0);
									String address = shopDetails.getAddress();
									String brief = shopDetails.getBrief();
									String closetime = shopDetails
											.getClose_time();
									String name = shopDetails.getName();
									String opentime = shopDetails
											.getOpen_time();
									sid = String.valueOf(shopDetails.getId());
									telephone = shopDetails.getMobile();
									dianzhu = shopDetails.getOwner_name();
									// Concatenation turns the owner id into text, so mid is never
									// null after this point.
									mid = shopDetails.getOwner_id()+"";
									String logo = shopDetails.getLogo();
									lat = shopDetails.getLat();
									lng = shopDetails.getLng();
									// Kept as the title for the coupon list screen.
									dName = name;
									click = shopDetails.getClick();
									tv_address.setText(address);
									tv_brief.setText(brief);
									tv_closetime.setText(closetime);
									tv_name.setText(name);
									tv_opentime.setText(opentime);
									tv_mobile.setText(telephone);
									tv_dainzhu.setText(dianzhu);

									String goods_count = shopDetails
											.getGoods_count();// 所有商品
									String attach_count = shopDetails
											.getAttach_count();// 店铺环境
									String number = shopDetails.getNumber();// 店铺优惠券
									// Counts are parsed only when both the environment count and
									// the goods count are present; otherwise all three keep their
									// earlier values, which are 0 on first load. Example:
									// goods_count "3", attach_count "0" and number null give
									// goodsCount 3, attachCount 0 and discountCount 0. The web
									// view is then hidden and the goods row reads 所有商品(3).
									if (!TextUtils.isEmpty(attach_count)
											&& !TextUtils.isEmpty(goods_count)) {
										goodsCount = Integer
												.parseInt(goods_count);
										attachCount = Integer
												.parseInt(attach_count);
										discountCount = Integer.parseInt(number == null ? "0" : number);
									}
									tv_discount_count.setText("优惠券(" + discountCount
											+ ")");
									tv_attach_count.setText("店铺环境(" + attachCount
											+ ")");
									tv_goods_count.setText("所有商品(" + goodsCount
											+ ")");
									// The environment page is loaded inline only when there are
									// articles and the intent carried an id.
									if (attachCount > 0) {
										if (id != -1)
											ev_webview.loadUrl("http://app.example/shop/environ/sid/" + id);
									} else {
										ev_webview.setVisibility(View.GONE);
									}
									if (goodsCount > 0) {
										ll_all_goods
												.setVisibility(View.VISIBLE);
									} else {
										ll_all_goods.setVisibility(View.GONE);
									}

									tv_click_count.setText("" + click);
									// A collect value other than 0 or 1 leaves the icon as laid
									// out.
									if (collect == 0) {
										ct_button.setImageResource(R.drawable.ic_xin_select_normal);
									}else if (collect == 1) {
										ct_button.setImageResource(R.drawable.ic_xin_selected);
									}
									bitmapUtils = new BitmapUtils(
											ShopDetailsActivity.this);
									// The logo is fetched only when its address is non-empty.
									if (logo != null && !"".equals(logo)) {
										bitmapUtils
												.display(iv_logo, logo);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Hidden on every success outcome, including an empty array and a parse
						// error.
						progressbar.setVisibility(View.GONE);
					}
				});
	}

	private List<GoodsLvItem> lvItemList = new ArrayList<GoodsLvItem>();
	private LVAdapterMyGoods mListViewAdapter3;
	private List<ShopDetails> shopdetailslist = new ArrayList<ShopDetails>();
	private List<GoodsBean> goodsBeanlist = new ArrayList<GoodsBean>();
	private GoodsAdapter goodadapter;
	private List<String> piclist = new ArrayList<String>();
	private LVAdapterGoods mListViewAdapter;
	private int page = 0;
	/**
	 * Filled with the environment count only when both counts are present, and gates the all-goods
	 * row and tap.
	 */
	private int goodsCount = 0;// 所有商品总数
	private int attachCount = 0;// 店铺环境文章数
	private CollectShopIdDao dao;
	/**
	 * Current favourite state from the server, 0 or 1. It is set while parsing the details and
	 * after each confirmed toggle, and click_ct_button reads it to choose the next request.
	 */
	protected int collect;

	/**
	 * Only calls the base onPageStarted; having any client set is what keeps navigation inside
	 * ev_webview.
	 */
	private class MyWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}
}
