/*
 * Shows the details of one coupon, picked by the "id" extra, and lets the user claim it, call its
 * shop or open the shop page. onCreate injects the annotated views and click handlers with xUtils,
 * then starts getDiscountDetailThread. The thread's HTTP callback copies the response into the
 * string fields and posts message 1 to GetDiscountDetailHandler, which writes those fields into
 * the views and replaces the progress bar with the scroll view. The call and shop handlers read
 * telephone and sid, and getDiscount reads receivenumber, so these fields hold server values only
 * after the details have loaded. Claiming uses a separate AsyncHttpUtil request.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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

public class DiscountDetailsActivity extends BaseActivity {
	
	protected static final String TAG = "DiscountDetailsActivity";
	@ViewInject(R.id.titleText)
	private TextView title;
	/*****************
	 * 返回键
	 *****************/
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	/**
	 * Read from the "isslide" extra; stays 0 when the intent carries no extras.
	 */
	private int isslide = 0;
	/***************************
	 * 商品集自定义布局内容
	 **************************/
	// 商品集的listview
	private ListView lv_shop_goods;
	/**
	 * Created by the first successful page in initData and reused afterwards, so later pages only
	 * call notifyDataSetChanged on the same lvItemList.
	 */
	private LVAdapterGoods mListViewAdapter;
	/**
	 * Backing list for the goods adapter; initData appends to it and the item click listener
	 * indexes it by position, so both must use this same instance.
	 */
	private List<GoodsLvItem> lvItemList = new ArrayList<GoodsLvItem>();
	/****************************
	 * 优惠券
	 ****************************/
	private List<DiscountDetails> discountDetailslist = new ArrayList<DiscountDetails>();
	private String details;
	private String brief;
	private String end;
	private String img;
	private String logo;
	private String name;
	private String number;
	private String receivenumber;
	private String shop;
	private String start;
	private String title1;
	private String telephone;
	/**
	 * Sent as the "sid" parameter by initData; nothing shown assigns it, so it keeps its default
	 * of 0.
	 */
	private int id;
	private String opentime;
	private int orcollect = 1;

	private boolean iscollect = false;
	/**
	 * Page number sent with each goods request in initData.
	 */
	private int page = 0;

	/**
	 * Created in onCreate before the detail thread starts, because the request callbacks post
	 * their results to it.
	 */
	private GetDiscountDetailHandler getDiscountDetailHandler;

	/**
	 * Coupon id from the "id" extra, used by both the detail request and the claim request; 0 if
	 * the intent has no extras.
	 */
	private int co_id;

	private Context context;

	@ViewInject(R.id.ll_progress)
	private LinearLayout progressBar;
	@ViewInject(R.id.scrollView1)
	private ScrollView scrollView;
	/*****************
	 * title  tv_title
	 *****************/
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/************
	 * 有效期  tv_start  tv_end
	 **************/
	@ViewInject(R.id.tv_start)
	private TextView tv_start;
	@ViewInject(R.id.tv_end)
	private TextView tv_end;

	/*********************
	 * 图片 iv_img
	 ******************************/
	@ViewInject(R.id.iv_img)
	private CircularImage iv_img;
	/**
	 * Created in onCreate and used by the handler to load the img URL into iv_img.
	 */
	private BitmapUtils bitmapUtils;

	/********************
	 * 数量  tv_number
	 ****************************/
	@ViewInject(R.id.tv_number)
	private TextView tv_number;
	@ViewInject(R.id.tv_receivenumber)
	private TextView tv_receivenumber;

	/****************
	 * 子title  tv_shop
	 **********************/
	@ViewInject(R.id.tv_shop)
	private TextView tv_shop;
	@ViewInject(R.id.tv_shop1)
	private TextView tv_shop1;

	/*********************
	 * 简介  tv_brief
	 ***********************/
	@ViewInject(R.id.tv_brief)
	private TextView tv_brief;

	/************
	 * 详情  tv_details
	 ***********************/
	@ViewInject(R.id.tv_details)
	private TextView tv_details;

	/*************
	 * 电话  tv_telephone
	 *****************************/
	@ViewInject(R.id.tv_telephone)
	private TextView tv_telephone;
	@ViewInject(R.id.iv_telephone)
	private ImageView iv_telephone;
	/******************
	 * 进入店铺
	 *************/
	@ViewInject(R.id.tv_shop_go)
	private TextView tv_shop_go;
	
	@ViewInject(R.id.bt_get_discount)
	private Button bt_get_discount;
	private CollectShopIdDao dao;
	/**
	 * Shop id as text from the details response; click_tv_shop_go parses it into the "id" extra
	 * for the shop page.
	 */
	private String sid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_details);
		// Injection must run after setContentView so the @ViewInject fields resolve to views in
		// this layout and the @OnClick methods are bound; the fields used below are null until it
		// runs.
		ViewUtils.inject(this);
		Log.i("tag",this.getClass().getSimpleName());
		bitmapUtils = new BitmapUtils(this);
		//初始化标题
		
		title.setText(getResources().getString(R.string.discount_details).toString());
		// 返回键
		back_button.setImageResource(R.drawable.icon_back);
		// With no extras, co_id and isslide keep 0, and the details request is still sent with
		// co_id 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			co_id = bundle.getInt("id");
			isslide = bundle.getInt("isslide");
		}
		//获取优惠券详细信息
		getDiscountDetailHandler = new GetDiscountDetailHandler();
		// The request runs on a background thread, and its results reach the views only through
		// getDiscountDetailHandler.
		new getDiscountDetailThread().start();
		
	}
	/*************************
	 * 打电话事件
	 **************/
	@OnClick(R.id.iv_telephone)
	private void click_iv_telephone(View view) {
		// The number comes from the telephone field filled by the detail request; confirming dials
		// it directly with ACTION_CALL rather than opening the dialer, which requires the
		// CALL_PHONE permission.
		new AlertDialog.Builder(DiscountDetailsActivity.this)
		.setTitle("温馨提示").setMessage("亲！您确定要拨打电话"+telephone+"吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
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
	/*************************
	 * 打电话事件
	 **************/
	@OnClick(R.id.tv_telephone_call)
	private void click_tv_telephone_call(View view) {
		// Same confirmation and direct call as click_iv_telephone, bound to the second telephone
		// view.
		new AlertDialog.Builder(DiscountDetailsActivity.this)
		.setTitle("温馨提示").setMessage("亲！您确定要拨打电话"+telephone+"吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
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
	/*******************
	 * 进入店铺
	 ********************/
	@OnClick(R.id.tv_shop_go)
	private void click_tv_shop_go(View view) {
		Intent intent = new Intent(DiscountDetailsActivity.this, ShopDetailsActivity.class);
		Bundle bundle = new Bundle();
		Log.i("DiscountDetailsActivity","店铺点击   店铺id是*****************sid="+sid);
		// The "id" extra is added only when sid is non-empty; Integer.parseInt needs a decimal
		// integer, so "12" gives 12 and non-numeric text throws NumberFormatException. Without a
		// sid the shop page receives only isslide 1.
		if (!"".equals(sid) && sid!=null) {
			bundle.putInt("id", Integer.parseInt(sid));
		}
		bundle.putInt("isslide", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/*******************
	 * 返回事件
	 ********************/
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}
	// 商品集的itemClick点击事件

	private void initEvent() {
		// Row positions map straight into lvItemList, so the list must not change between a row
		// being shown and tapped; the tapped goods id goes to GoodsDetailsActivity as the "id"
		// extra.
		lv_shop_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				lvItemList.get(position).getName();
				int goodsid = lvItemList.get(position).getId();
				// 跳转到商品详情
				Intent intent = new Intent(DiscountDetailsActivity.this,
						GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", goodsid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	/*************************
	* 领取    优惠券事件
	***********************/
	   @OnClick(R.id.bt_get_discount)
	private void click_bt_get_discount(View view) {
		  //领取优惠券
		   getDiscount();
	}
	
	/*****************领取优惠券***************************/
	private void getDiscount() {
		Log.i("DiscountDetailsActivity","领取优惠券  进入方法.............................");
		RequestParams params = new RequestParams();
		//token
		String plum_session_api = SPUtil.getStringValue(this, "plum_session_api");
		params.put("plum_session_api", plum_session_api);
		params.put("co_id", co_id);
		Log.i("DiscountDetailsActivity"," .................co_id="+co_id);
		AsyncHttpUtil.get("http://fcrapp.example/api.php?map=api_coupon_receive", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i("DiscountDetailsActivity"," 收藏    获取数据成功.............................");
				String josnString=new String(responseBody);
				
				try {
					JSONObject jo=new JSONObject(josnString);
					Log.i("DiscountDetailsActivity","收藏   得到JSONObject jo="+jo.toString());
					//获取错误内容
					String em = jo.optString("em");
					// Success is the string "200" in "ec"; any other code shows the server's "em"
					// text as the toast.
					if("200".equals(jo.optString("ec"))){
						//更改显示的剩余数量
						if (receivenumber!=null) {
							int intreceivenumber = Integer.parseInt(receivenumber);
							tv_receivenumber.setText((intreceivenumber-1)+"");
						}
						Log.i("DiscountDetailsActivity","收藏    200获取数据.............................");
						Toast.makeText(getApplicationContext(), "成功领取优惠券", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), em, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A body that is not valid JSON is only printed, and no toast is shown.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), "联网失败", Toast.LENGTH_SHORT).show();		
			}
		});
	}
	
	/*************************************
	 * 初始化数据
	 *************************************/
	private void initData() {
		Log.i("DiscountDetailsActivity","进入了initData.............................");
		RequestParams params = new RequestParams();
		// Goods are requested for the shop id in this.id and the current page; nothing here
		// advances page.
		params.put("sid", this.id);
		// 上拉加载传入的页数
		params.put("page", page);

		AsyncHttpUtil.get("http://fcrapp.example/api.php?map=api_goods", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i("DiscountDetailsActivity","获取数据成功.............................");
				String josnString = new String(responseBody);
				JSONObject jo;
				try {
					jo = new JSONObject(josnString);
					Log.i("DiscountDetailsActivity","得到JSONObject jo.............................");
					// Only ec "200" with a non-empty "data" array changes the list; other codes
					// and empty pages leave the list and adapter unchanged with no message.
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (ja != null && ja.length() > 0) {
							Log.i("DiscountDetailsActivity","开始循环.............................");
							// Each array element becomes one GoodsLvItem appended after the items
							// from earlier pages.
							for (int i = 0; i < ja.length(); i++) {
								// 获取JsonObject对象
								JSONObject storeObject = ja.getJSONObject(i);
								// 把该json对象解析成一个GoodsLvItem对象
								GoodsLvItem gvItem = new GoodsLvItem(storeObject);
								// 添加到集合里
								lvItemList.add(gvItem);
								Log.i("DiscountDetailsActivity","添加了一个gvitem.............................");
							}
							// 判断适配器是否为空
							if (mListViewAdapter == null) {
								// 如果适配器是空则为listview绑定一个适配器
								mListViewAdapter = new LVAdapterGoods(
										DiscountDetailsActivity.this, lvItemList);
								// The first load attaches the new adapter; later loads take the
								// else branch and only signal the change on the same list.
								lv_shop_goods.setAdapter(mListViewAdapter);
								Log.i("DiscountDetailsActivity"," 适配器为空  赋值后  刚刚设置了gridview的设配器.............................");
							} else {
								mListViewAdapter.notifyDataSetChanged();
								Log.i("DiscountDetailsActivity","适配器不为空    更新了适配器内容 .............................");
							}

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), "获取网络信息失败", Toast.LENGTH_LONG).show();

			}
		});
	}

	/**************************
	 * 获取优惠券详细信息的handler
	 ****************************/
	@SuppressLint("HandlerLeak")
	private class GetDiscountDetailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 reports failure and what 1 renders the loaded fields; other codes are
			// ignored.
			switch (msg.what) {
			case 0://显示加载错误
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				//显示优惠券详情数据
				tv_end.setText(end);
				// The image is requested only when the response carried an img value; otherwise
				// iv_img keeps whatever the layout gave it.
				if (img!=null) {
					bitmapUtils.display(iv_img,img);
				}
				tv_number.setText(number);
				tv_receivenumber.setText(receivenumber);
				// The shop name is shown in both tv_shop and tv_shop1.
				tv_shop.setText(shop);
				tv_start.setText(start);
				tv_telephone.setText(telephone);
				tv_title.setText(title1);
				tv_shop1.setText(shop);
				tv_brief.setText(brief);
				tv_details.setText(details);
				//移除进度条  显示主界面
				progressBar.setVisibility(View.GONE);
				// Only the success case reveals the scroll view; case 0 hides the progress bar
				// without showing it.
				scrollView.setVisibility(View.VISIBLE);
				break;
				
			default:
				break;
			}
		}
	}

	/*******************************************
	 * 异步执行获取优惠券的详情
	 **********************************/
	class getDiscountDetailThread extends Thread {
		@Override
		public void run() {
			HttpUtils http = new HttpUtils();
			// The token and co_id are appended straight to the query string, so co_id 7 adds
			// "co_id=7" to the URL.
			String plum_session_api = SPUtil.getStringValue(DiscountDetailsActivity.this, "plum_session_api");
			//发请求、
			http.send(HttpRequest.HttpMethod.GET, "http://fcrapp.example/api.php?map=api_coupon_details&co_id="+co_id+"&plum_session_api="+plum_session_api, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure is reported through the handler as message 0.
					getDiscountDetailHandler.sendEmptyMessage(0);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					// When Utility.checkResult rejects the body, the toast and progress bar change
					// happen here directly instead of through the handler, so the message 0 toast
					// is not shown.
					if (!Utility.checkResult(result)) {
						Utility.showToast(DiscountDetailsActivity.this, "获取数据失败");
						progressBar.setVisibility(View.GONE);
					} else {
						// Gson maps the body onto DiscountDetailsC; only ec "200" copies the
						// coupon fields, and any other code or a null parse sends message 0.
						if (!"".equals(result) && result != null) {
							Gson gson = new Gson();
							DiscountDetailsC discountDetailsC = gson.fromJson(result, DiscountDetailsC.class);
							if (discountDetailsC != null && "200".equals(discountDetailsC.getEc())) {
								DiscountDetails discountDetails =discountDetailsC.getData();
								// Every field is assigned before the message is sent, so the
								// handler renders values from a single response.
								sid = discountDetails.getSid();
								Log.i("DiscountDetailsActivity","得到优惠券详情    包含店铺 id********************sid="+sid);
								end = discountDetails.getEnd();
								img = discountDetails.getImg();
								number = discountDetails.getNumber();
								receivenumber = discountDetails.getReceivenumber();
								shop = discountDetails.getShop();
								start = discountDetails.getStart();
								telephone = discountDetails.getTelephone();
								title1 = discountDetails.getTitle();
								brief = discountDetails.getBrief();
								details = discountDetails.getDetails();
								//用handler辅助显示
								Message mes = new Message();
								mes.what = 1;
								Bundle b = new Bundle();
								// The attached bundle is empty; the handler reads the activity
								// fields, not the message data.
								mes.setData(b);
								getDiscountDetailHandler.sendMessage(mes);
							} else {
								getDiscountDetailHandler.sendEmptyMessage(0);
							}
						}
					}
				}
			});
		}
	}
}
