/*
 * Shows the details of one coupon, chosen by the id passed in the launching intent, and lets the
 * user claim it, call the shop or open the shop page. onCreate reads the id, creates a Handler on
 * the UI thread and starts a thread that requests the coupon details. The response callback copies
 * the parsed fields into this activity and posts message 1, or message 0 on failure. The handler
 * then fills the views from those shared fields. Claiming sends co_id with the stored session
 * token and shows a toast with the server's answer; a goods loader feeds lvItemList through
 * LVAdapterGoods.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lordavio.fangcheng.adapter.LVAdapterGoods;
import com.lordavio.fangcheng.bean.DiscountDetails;
import com.lordavio.fangcheng.bean.DiscountDetailsC;
import com.lordavio.fangcheng.bean.GoodsLvItem;
import com.lordavio.fangcheng.db.dao.CollectShopIdDao;
import com.lordavio.fangcheng.myui.CircularImage;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.SPUtil;
import com.lordavio.fangcheng.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的   优惠券   详情页面
 */
public class MyDiscountDetailsActivity extends BaseActivity {
	protected static final String TAG = "DiscountDetailsActivity";

	/**
	 * 顶部标题
	 */
	@ViewInject(R.id.titleText)
	private TextView title;
	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	// 参数id
	private int co_id;
	private int isslide = 0;
	private int id;
	private int orcollect = 1;
	private boolean iscollect = false;
	private int page = 0;
	private Context context;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.iv_img)
	private CircularImage iv_img;
	private BitmapUtils bitmapUtils;
	@ViewInject(R.id.tv_end)
	private TextView tv_end;
	@ViewInject(R.id.tv_telephone)
	private TextView tv_telephone;
	@ViewInject(R.id.tv_shop)
	private TextView tv_shop;
	@ViewInject(R.id.tv_start)
	private TextView tv_start;
	@ViewInject(R.id.tv_shop1)
	private TextView tv_shop1;
	@ViewInject(R.id.tv_brief)
	private TextView tv_brief;
	@ViewInject(R.id.tv_details)
	private TextView tv_details;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	@ViewInject(R.id.tv_number)
	private TextView tv_number;
	@ViewInject(R.id.tv_receivenumber)
	private TextView tv_receivenumber;
	@ViewInject(R.id.bt_get_discount)
	private Button bt_get_discount;

	/**
	 * Created in onCreate before the detail thread starts, because the request callbacks post to
	 * it; it is the only route by which downloaded values reach the views.
	 */
	private GetDiscountDetailHandler getDiscountDetailHandler;
	private String sid;// 店铺id
	private String img;// 头像
	private String title1;// 标题
	private String brief;// 简介
	private String details;// 详情
	private String code;// 优惠码
	private String end;// 结束时间
	private String number;// 发放数量
	private String receivenumber;// 已领取数量
	private String shop;// 所属店铺
	private String start;// 开始时间
	private String telephone;// 电话
	private String opentime;
	// 商品列表
	private ListView lv_shop_goods;
	/**
	 * Shared by the adapter and the item click listener, so a list position maps directly to an
	 * element here.
	 */
	private List<GoodsLvItem> lvItemList = new ArrayList<GoodsLvItem>();
	private LVAdapterGoods mListViewAdapter;
	// 拨打电话
	@ViewInject(R.id.tv_telephone_call)
	private TextView tv_telephone_call;
	// 手机拨号
	@ViewInject(R.id.iv_telephone)
	private ImageView iv_telephone;
	// 点击进入店铺
	@ViewInject(R.id.tv_shop_go)
	private TextView tv_shop_go;

	private CollectShopIdDao dao;

	private List<DiscountDetails> discountDetailslist = new ArrayList<DiscountDetails>();
	private String name;
	private String logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydiscount_details);
		// Must run after setContentView so the @ViewInject fields find their views and the
		// @OnClick methods get bound; the title and back_button calls below depend on it.
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());

		// Loads the coupon image from its URL into iv_img once the handler receives message 1.
		bitmapUtils = new BitmapUtils(this);

		title.setText(getResources().getString(R.string.discount_details)
				.toString());
		back_button.setImageResource(R.drawable.icon_back);

		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so co_id and isslide stay 0 when the caller
		// omits them.
		if (bundle != null) {
			co_id = bundle.getInt("id");
			isslide = bundle.getInt("isslide");
		}

		// Built on the UI thread, so it is tied to the main looper and handleMessage may touch
		// views even when messages come from another thread.
		getDiscountDetailHandler = new GetDiscountDetailHandler();

		new getDiscountDetailThread().start();
	}

	@OnClick(R.id.iv_telephone)
	private void click_iv_telephone(View v) {
		// telephone is set only after the details load succeeds; before that it is null, and the
		// concatenation puts the text null into both the message and the tel: URI.
		new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("亲！您确定要拨打电话" + telephone + "吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which needs the CALL_PHONE permission.
						intent.setAction("android.intent.action.CALL");
						intent.setData(Uri.parse("tel:" + telephone));
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 拨打店铺电话
	 */
	@OnClick(R.id.tv_telephone_call)
	private void click_tv_telephone_call(View v) {
		new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("亲！您确定要拨打电话" + telephone + "吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.CALL");
						intent.setData(Uri.parse("tel:" + telephone));
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@OnClick(R.id.tv_shop_go)
	private void click_tv_shop_go(View v) {
		Intent intent = new Intent(this, ShopDetailsActivity.class);
		Bundle bundle = new Bundle();
		Log.i(TAG, "店铺点击" + "   店铺id是" + "*****************sid=" + sid);
		// The empty check runs first, but null is still caught by the second test; sid must be a
		// plain integer string, since Integer.parseInt throws NumberFormatException otherwise.
		// When it is null or empty, no id is put and the shop page gets only isslide.
		if (!("".equals(sid)) && sid != null) {
			bundle.putInt("id", Integer.parseInt(sid));
		}
		bundle.putInt("isslide", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 点击返回按钮
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	/*
	 * 给listView绑定事件
	 */

	private void initEvent() {
		lv_shop_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 单击进入  商品详情页面
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// position indexes lvItemList, the same list the adapter displays,
								// so the clicked row and the goods id stay in step.
								String name = lvItemList.get(position).getName();
								int goodsid = lvItemList.get(position).getId();
								Intent intent = new Intent(
										MyDiscountDetailsActivity.this,
										GoodsDetailsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("id", goodsid);
								intent.putExtras(bundle);
								startActivity(intent);
							}

						});
	}

	/*
	 * 点击"领取优惠券"按钮
	 */
	@OnClick(R.id.bt_get_discount)
	private void click_bt_get_discount(View v) {
		getDiscount();
	}

	/*
	 * 优惠券 --- 领取
	 */
	private void getDiscount() {
		Log.i(TAG, "领取优惠券  进入方法.............................");
		RequestParams params = new RequestParams();
		// The session token saved under plum_session_api identifies the user to the claim
		// endpoint.
		String plum_session_api = SPUtil.getStringValue(this,
				"plum_session_api");
		params.put("plum_session_api", plum_session_api);
		params.put("co_id", co_id);
		Log.i(TAG, " .................co_id=" + co_id);
		AsyncHttpUtil.get("http://app.example/api.php?map=api_coupon_receive",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i(TAG, " 收藏    获取数据成功.............................");
						String josnString = new String(responseBody);
						try {
							JSONObject jo = new JSONObject(josnString);
							Log.i(TAG, "收藏   得到JSONObject jo=" + jo);
							String em = jo.optString("em");
							// ec is compared as a string; optString gives an empty string when ec
							// is missing, so such a reply takes the else branch and toasts em,
							// which may also be empty.
							if ("200".equals(jo.optString("ec"))) {
								Log.i(TAG,
										"收藏    200获取数据.............................");
								Toast.makeText(getApplicationContext(),
										"成功领取优惠券", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), em,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Only transport or HTTP failures reach here; a reply that is not valid
						// JSON is logged in the catch above and shows no toast.
						Toast.makeText(getApplicationContext(), "联网失败",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	private void initData() {
		Log.i(TAG, "进入了initData.............................");
		RequestParams params = new RequestParams();
		// The shop id is taken from id and the page from page; both stay 0 unless assigned
		// elsewhere.
		params.put("sid", id);
		params.put("page", page);
		AsyncHttpUtil.get("http://app.example/api.php?map=api_goods", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i(TAG, "获取数据成功.............................");
						String josnString = new String(responseBody);
						try {
							JSONObject jo = new JSONObject(josnString);
							Log.i(TAG, "得到JSONObject jo.............................");
							if ("200".equals(jo.optString("ec"))) {
								JSONArray ja = jo.optJSONArray("data");

								// A missing or empty data array changes nothing, so the list keeps
								// whatever it already held.
								if (ja != null && ja.length() > 0) {
									Log.i(TAG,
											"开始循环.............................");
									for (int i = 0; i < ja.length(); i++) {
										JSONObject storeObject = ja
												.getJSONObject(i);
										GoodsLvItem gvItem = new GoodsLvItem(
												storeObject);// 把每一个JsonObject封装成JsonBean
										// Items are appended and the list is not cleared here, so
										// each call adds one more page after the earlier ones.
										lvItemList.add(gvItem);// 把每一个JsonBean加入到集合中
										Log.i(TAG,
												"添加了一个gvitem.............................");
									}
									// The adapter is made once, on the first non-empty page; later
									// pages only notify it, because it holds this same list.
									if (mListViewAdapter == null) {
										mListViewAdapter = new LVAdapterGoods(
												MyDiscountDetailsActivity.this,
												lvItemList);
										lv_shop_goods
												.setAdapter(mListViewAdapter);
										Log.i(TAG,
												" 适配器为空  赋值后  刚刚设置了gridview的设配器.............................");
									} else {
										mListViewAdapter.notifyDataSetChanged();
										Log.i(TAG,
												"适配器不为空    更新了适配器内容 .............................");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(), "获取网络信息失败",
								Toast.LENGTH_LONG).show();
					}

				});
	}

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private class GetDiscountDetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 0 signals any failure from the detail thread; what 1 means the fields were
			// filled just before the message was sent.
			switch (msg.what) {
			case 0:// 获取信息失败时
				Toast.makeText(getApplicationContext(), "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				tv_end.setText(end);
				// bitmapUtils.display is skipped when the reply had no image, so iv_img keeps its
				// layout default.
				if (img != null) {
					bitmapUtils.display(iv_img, img);
				}
				tv_shop.setText(shop);
				tv_start.setText(start);
				tv_telephone.setText(telephone);
				tv_title.setText(title1);
				tv_shop1.setText(shop);
				tv_brief.setText(brief);
				tv_details.setText(details);
				tv_code.setText(code);

				break;

			}
		}

	}

	/**
	 * 获取优惠券详情的线程
	 * 
	 */
	class getDiscountDetailThread extends Thread {

		public void run() {
			HttpUtils http = new HttpUtils();
			String plum_session_api = SPUtil.getStringValue(
					MyDiscountDetailsActivity.this, "plum_session_api");
			// co_id and the session token are concatenated into the query string as they are,
			// without encoding.
			http.send(HttpRequest.HttpMethod.GET,
					"http://app.example/api.php?map=api_coupon_details&co_id="
							+ co_id + "&plum_session_api=" + plum_session_api,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							getDiscountDetailHandler.sendEmptyMessage(0);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// Only a result that Utility.checkResult accepts is parsed; any other
							// reply posts the failure message.
							if (Utility.checkResult(result)) {
								DiscountDetailsC discountDetailsC = new Gson()
										.fromJson(result,
												DiscountDetailsC.class);
								// If Gson yields null, for example on empty input, no message is
								// posted at all, so the screen keeps its defaults and no failure
								// toast appears.
								if (discountDetailsC != null) {
									if ("200".equals(discountDetailsC.getEc())) {
										// 成功
										DiscountDetails discountDetails = discountDetailsC
												.getData();

										// All fields are written before the message is sent, so
										// when the handler runs for what 1 it reads the values
										// from this reply.
										sid = discountDetails.getSid();
										end = discountDetails.getEnd();
										img = discountDetails.getImg();
										number = discountDetails.getNumber();
										receivenumber = discountDetails
												.getReceivenumber();
										shop = discountDetails.getShop();
										start = discountDetails.getStart();
										telephone = discountDetails
												.getTelephone();
										title1 = discountDetails.getTitle();
										brief = discountDetails.getBrief();
										details = discountDetails.getDetails();
										code = discountDetails.getCode();
										
										// The attached bundle is empty; the handler reads the
										// activity fields, not the message data.
										Message mes = new Message();
										mes.what = 1;
										Bundle bundle = new Bundle();
										mes.setData(bundle);
										getDiscountDetailHandler
												.sendMessage(mes);
									} else {
										// Any ec other than 200 is reported through the same
										// failure toast as a network error.
										getDiscountDetailHandler.sendEmptyMessage(0);
									}
								}

							} else {
								getDiscountDetailHandler.sendEmptyMessage(0);
							}

						}
					});
		}

	}


}
