/*
 * Shows one shop's details, its coupons and its goods, and lets the user call the shop, open its
 * location on a map and toggle a collect mark. When the screen is opened for the user's own shop,
 * it also offers buttons to post new goods or coupons. onCreate takes the shop fields from the
 * Intent extras and either shows them at once or, when isslide is 1, fetches them from the server;
 * it then sets the collect icon from the local CollectShopIdDao. onResume clears the coupon and
 * goods lists and their adapters, then requests both lists again, so returning from the posting
 * screen reloads them. Every request goes through AsyncHttpUtil with the session value stored in
 * SPUtil, and a response counts only when its "ec" field is "200".
 */
package com.lordavio.fangcheng;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lordavio.fangcheng.adapter.LVAdapterGoods;
import com.lordavio.fangcheng.adapter.LVAdapterHomeSub3;
import com.lordavio.fangcheng.adapter.LVAdapterMyGoods;
import com.lordavio.fangcheng.adapter.LVAdapterMyShopDiscount;
import com.lordavio.fangcheng.bean.GoodsLvItem;
import com.lordavio.fangcheng.bean.HomeSubLvItem3;
import com.lordavio.fangcheng.bean.ShopDetails;
import com.lordavio.fangcheng.db.dao.CollectShopIdDao;
import com.lordavio.fangcheng.myui.MyListView;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopDetailsActivity extends BaseActivity{
	protected static final String TAG = "MyShopDetailsActivity";
	private Context context;
	

	private int id;
	private String address;
	private String brief;
	private String closetime;
	private String logo;
	private String name;
	private String opentime;
	private String telephone;
	private double lng;
	private double lat;
	/**
	 * When isslide is 1 the extras are only used for the id and the details are fetched; any other
	 * value, including 0 when extras are missing, means the extras carry every field shown.
	 */
	private int isslide=0; //1:需联网获取店铺详情
	private int myshop=0;  //1:我的店铺
	/**
	 * Sent as the "collect" parameter (1 collects, 0 uncollects); set by click_iv_collect before
	 * each request and read again in the response callback to choose dao.add or dao.delete.
	 */
	private int orcollect=1;
	/**
	 * Mirrors the collect icon; it is flipped on click before the server replies, and neither the
	 * reply nor a failure changes it back.
	 */
	private boolean iscollect=false;
	/**
	 * Sent with the goods request; nothing in this class changes it, so every request asks for
	 * page 0.
	 */
	private int page=0;
	private MyListView lv_shop_goods;
	private MyListView lv_shop_discounts;
	private BitmapUtils bitmapUtils;
	/**
	 * Backs whichever goods adapter is current; replaced by a new list in every onResume, and the
	 * goods item click indexes into it by position.
	 */
	private List<GoodsLvItem> lvItemList = new ArrayList<GoodsLvItem>();
	private LVAdapterGoods mListViewAdapter;
	private LVAdapterMyGoods mListViewAdapter3;
	private List<HomeSubLvItem3> lvItemList2 = new ArrayList<HomeSubLvItem3>();
	/**
	 * Holds either LVAdapterMyShopDiscount or LVAdapterHomeSub3 depending on myshop, hence the
	 * common BaseAdapter type.
	 */
	private BaseAdapter mListViewAdapter4;
	/**
	 * Local record of collected shops, keyed by the shop id turned into a string.
	 */
	private CollectShopIdDao dao;
	/**
	 * Filled by getShopDetailData; only its first entry is ever displayed.
	 */
	private List<ShopDetails> shopdetailslist = new ArrayList<ShopDetails>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshop_details);
		// Injection must run before any @ViewInject field or @OnClick handler is used; title,
		// back_button and the text views are null until then.
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.shop_details).toString());
		Log.i("tag", getClass().getSimpleName()); 
		back_button.setImageResource(R.drawable.icon_back);
		
		// Without extras every field keeps its default: id 0, isslide 0, myshop 0, strings and
		// coordinates unset.
		Bundle bundle=this.getIntent().getExtras();
			if(bundle!=null){
				id=bundle.getInt("id");	
				isslide=bundle.getInt("isslide");
				myshop=bundle.getInt("myshop");
				address=bundle.getString("address");
				brief=bundle.getString("brief");
				closetime=bundle.getString("closetime");
				logo=bundle.getString("logo");
				name=bundle.getString("name");
				opentime=bundle.getString("opentime");
				telephone=bundle.getString("telephone");
				lng=bundle.getDouble("lng");
				lat=bundle.getDouble("lat");
	
				
			}
			// The fetched path fills the views later in getShopDetailData's callback, so until the
			// reply arrives the text views show their layout defaults.
			if(isslide==1){
				Log.i("MyShopDetailsActivity", "..**************************8isslide="+isslide);
				getShopDetailData();
			}else{
				Log.i("MyShopDetailsActivity", "..**************************8isslide="+isslide);
				tv_address.setText(address);
				tv_brief.setText(brief);
				tv_closetime.setText(closetime);
				tv_name.setText(name);
				tv_opentime.setText(opentime);
				tv_mobile.setText(telephone);
				// The logo is loaded into iv_logo only for a non-empty URL, so a missing logo
				// leaves the layout's image in place.
				bitmapUtils = new BitmapUtils(this);
				if(logo!=null && !"".equals(logo)){
					bitmapUtils.display(iv_logo, logo);
				}
				// The add buttons are shown only on this extras path; when isslide is 1 they keep
				// whatever visibility the layout gives them even for the user's own shop.
				if(myshop==1){
					bt_add_goods.setVisibility(View.VISIBLE);
					bt_add_discount.setVisibility(View.VISIBLE);
				}
				
			}
			
		// Collect state comes from the local database, not from the server; the string key id+""
		// matches the keys written in collect().
		dao=new CollectShopIdDao(this);
		if(dao.find(id+"")){
			iscollect=true;
			iv_collect.setImageResource(R.drawable.shop_details_collect_select);
		}else{
			iscollect=false;
			iv_collect.setImageResource(R.drawable.shop_details_collect);
		}

		// initView must run here because onResume, which follows onCreate, calls setAdapter on
		// lv_shop_goods; initEvent also needs that list view.
		initView();
		initEvent();
	}
	@Override
	protected void onResume() {
		// New lists and null adapters make the callbacks in initData2 and initData build fresh
		// adapters over the new lists; an old adapter refreshed with notifyDataSetChanged would
		// still hold the discarded list.
		lvItemList2 = null;
		lvItemList2 = new ArrayList<HomeSubLvItem3>();
		mListViewAdapter4 = null;
		initData2();
		lvItemList = null;
		lvItemList= new ArrayList<GoodsLvItem>();
		mListViewAdapter3= null;
		mListViewAdapter= null;
		// Only the goods list is detached, so it stays empty until the new response arrives; the
		// coupon list keeps its previous adapter until initData2 sets a new one.
		lv_shop_goods.setAdapter(null);
		initData();
		super.onResume();
	}
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@OnClick({R.id.back_button })
	private void click_back_button(View view){
		finish();
	}
	
	
	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@OnClick({R.id.tv_address })
	private void click_tv_address(View view){
		// Sends the shop coordinates to the map screen; they are 0 when neither the extras nor a
		// finished detail request supplied them.
		Intent intent=new Intent(this,MyMapActivity.class);
		Bundle bundle=new Bundle();
		bundle.putDouble("lng", lng);
		bundle.putDouble("lat", lat);
		bundle.putInt("isshopmap", 1);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	
	@ViewInject(R.id.tv_brief)
	private TextView tv_brief;
	@ViewInject(R.id.tv_closetime)
	private TextView tv_closetime;
	
	@ViewInject(R.id.tv_mobile)
	private TextView tv_mobile;
	/**
	 * 打电话
	 * @param view
	 */
	@OnClick({R.id.tv_mobile})
	private void click_tv_mobile(View view){
		//商家电话
		new AlertDialog.Builder(this)
		.setTitle("温馨提示")
		.setMessage("亲！您确定要拨打电话"+telephone+"吗？")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			// The CALL action dials the number directly instead of opening the dialer, and on
			// Android this needs the CALL_PHONE permission.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Intent intent=new Intent();
				intent.setAction("android.intent.action.CALL");
				intent.setData(Uri.parse("tel:"+telephone));
				startActivity(intent);
				
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		})
		.show();
		
	}
	
	
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_opentime)
	private TextView tv_opentime;
	@ViewInject(R.id.iv_logo)
	private ImageView iv_logo;
	
	
	@ViewInject(R.id.bt_add_goods)
	private Button bt_add_goods;
	/**
	 * 发布新的商品
	 * @param view
	 */
	@OnClick({R.id.bt_add_goods})
	private void click_bt_add_goods(View view){
		// Both add buttons open MyPostActivity with the shop id as sid and differ only in the
		// myshop value: 1 here, 2 for the coupon button.
		Intent intent=new Intent(this,MyPostActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("myshop", 1);

		bundle.putInt("sid", id);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@ViewInject(R.id.bt_add_discount)
	private Button bt_add_discount;
	/**
	 * 发布新的优惠券
	 * @param view
	 */
	@OnClick({R.id.bt_add_discount})
	private void click_bt_add_discount(View view){
		Intent intent=new Intent(this,MyPostActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("myshop", 2);
		bundle.putInt("sid", id);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	@ViewInject(R.id.iv_collect)
	private ImageView iv_collect;
	/**
	 * 收藏
	 * @param view
	 */
	@OnClick({R.id.iv_collect})
	private void click_iv_collect(View view){
		// The icon and flag flip at once, before the request; orcollect records which request to
		// send.
		if(!iscollect){
			orcollect=1;
			iv_collect.setImageResource(R.drawable.shop_details_collect_select);
			iscollect=true;
		}else{
			orcollect=0;
			iv_collect.setImageResource(R.drawable.shop_details_collect);
			iscollect=false;
			// Only the uncollect branch writes the "iscollect" preference; collecting leaves it
			// untouched.
			SPUtil.setBooleanValue(this, "iscollect", false);

		}
		// The request goes out after the local flip, so it always carries the new orcollect value.
		collect();

	}
	
	
	private void initView(){
		// These two list views are looked up by hand because they are not injected fields.
		lv_shop_goods=(MyListView)findViewById(R.id.lv_shop_goods);
		lv_shop_discounts=(MyListView)findViewById(R.id.lv_shop_discounts);
	}
	
	private void initEvent(){
		lv_shop_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					android.widget.AdapterView<?> parent,
					View view,
					int position,
					long id) {
				
					// The click position is used directly as an index into lvItemList, so this
					// depends on the adapter's positions matching the list order.
					lvItemList.get(position).getName();
					int goodsid=lvItemList.get(position).getId();
					Intent intent=new Intent(MyShopDetailsActivity.this,GoodsDetailsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("id", goodsid);
					intent.putExtras(bundle);
					startActivity(intent);
			
					
				
				
			}

			
		});
	
		
		
	}

	
	/**
	 * 按orcollect收藏(1)或取消收藏(0)店铺
	 */
	private void collect() {
		Log.i(TAG, "举报    进入方法.............................");
		RequestParams params = new RequestParams();
		// Example: tapping an uncollected shop with id 12 sends id=12 and collect=1, and a "200"
		// reply adds "12" to the dao.
		params.put("id", id);//收藏的店铺id
		params.put("collect", orcollect);//1是收藏，0是取消收藏 
		AsyncHttpUtil.get("http://api.example/api.php?map=api_shop_collect&platform=android&version=1.0&plum_session_api="
						+ SPUtil.getStringValue(getApplicationContext(), "plum_session_api"),
				params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i(TAG, " 收藏    获取数据成功.............................");
						String josnString = new String(responseBody);
						try {
							JSONObject jo = new JSONObject(josnString);
							Log.i(TAG, "收藏   得到JSONObject jo.............................");
							// The dao is updated only on a "200" reply, so the icon shown on the
							// next onCreate follows the confirmed server state.
							if ("200".equals(jo.optString("ec"))) {
								Log.i(TAG, "收藏    200获取数据.............................");
							
									if(orcollect==1){
									Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
									dao.add(id+"");
									}else{
										Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
										dao.delete(id+"");
									}
									
							} else {
								Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A parse failure is only printed: no toast appears and the dao is not
							// updated.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the icon and iscollect keep the new state while the dao is
						// unchanged, so reopening the screen shows the previous state.
						Toast.makeText(getApplicationContext(), "联网失败", Toast.LENGTH_SHORT).show();
					}
				});

	}
	/**
	 * Fetches the shop by id for the isslide path and fills the fields that the call and map
	 * clicks later read, as well as the text views and the logo.
	 */
	private void getShopDetailData() {	
		Log.i(TAG, "店铺  "+"getShopDetailData    获取数据方法中  "+".............................");
	
		RequestParams params = new RequestParams();
		params.put("id", id);
		AsyncHttpUtil.get("http://api.example/api.php?map=api_shop_details&platform=android&version=1.0&plum_session_api="
						+ SPUtil.getStringValue(getApplicationContext(), "plum_session_api"),
				params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i(TAG, " 店铺 listview获取数据成功.............................");
						String josnString = new String(responseBody);
						try {
							JSONObject jo = new JSONObject(josnString);
							Log.i(TAG, "  店铺  listview得到JSONObject jo.............................");
							if ("200".equals(jo.optString("ec"))) {
								JSONArray ja = jo.optJSONArray("data");
								if (ja != null && ja.length() > 0) {
									Log.i(TAG, "  店铺   获取data  开始循环.............................");
									// Every element is appended to shopdetailslist but only index
									// 0 is shown; since the list is never cleared, a repeated call
									// would still show the first shop.
									for (int i = 0; i < ja.length(); i++) {
										JSONObject storeObject = ja.getJSONObject(i);
										ShopDetails item = new ShopDetails(storeObject);
										shopdetailslist.add(item);
										Log.i(TAG, "店铺    shopdetailslist添加了一个item.............................");
									}
									
									ShopDetails shopdetails=shopdetailslist.get(0);
									 // These locals hide the fields of the same names, so only
									 // telephone, lat and lng are stored on the activity; the
									 // other values only reach the views.
									 String address=shopdetails.getAddress();
									 String brief =shopdetails.getBrief();
									 String closetime=shopdetails.getClose_time();
									 String name=shopdetails.getName();
									 String opentime=shopdetails.getOpen_time();
									
									 telephone=shopdetails.getMobile();
									 String logo=shopdetails.getLogo();
									 lat=shopdetails.getLat();
										lng=shopdetails.getLng();
									 Log.i(TAG, "店铺    ......店铺id="+id);
									 Log.i(TAG, "店铺    ......address="+address);
									 Log.i(TAG, "店铺    ......opentime="+opentime);
									 Log.i(TAG, "店铺    ......closetime="+closetime);
									 Log.i(TAG, "店铺    ......logo="+logo);
									 
									 
									 
									 tv_address.setText(address);
								    	tv_brief.setText(brief);
								    	tv_closetime.setText(closetime);
								    	tv_name.setText(name);
								    	tv_opentime.setText(opentime);
								    	tv_mobile.setText(telephone);
								    	bitmapUtils = new BitmapUtils(MyShopDetailsActivity.this);
								    	// As in onCreate, an empty or null logo leaves the
								    	// layout's default image.
								    	if(logo!=null && !"".equals(logo)){
								    	bitmapUtils.display(iv_logo, logo);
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
						
						// A failed detail request leaves the views at their layout defaults and
						// the telephone and coordinates unset.
						Toast.makeText(getApplicationContext(),
								"获取网络信息失败", Toast.LENGTH_LONG).show();
					}
				});

	}
	/**
	 * Loads the shop's coupons for sid=id into lvItemList2; called from onResume after the list
	 * and adapter have been reset.
	 */
	private void initData2() {
		Log.i(TAG, "进入了initData.............................");
		RequestParams params = new RequestParams();
		params.put("sid", id);
		AsyncHttpUtil.get("http://api.example/api.php?map=api_coupon_list&platform=android&version=1.0&plum_session_api="
						+ SPUtil.getStringValue(getApplicationContext(), "plum_session_api"),
				params, new AsyncHttpResponseHandler() {
					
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
								// An empty or missing data array leaves mListViewAdapter4 null and
								// the list view unchanged.
								if (ja != null && ja.length() > 0) {
									Log.i(TAG, "开始循环.............................");
									for (int i = 0; i < ja.length(); i++) {
										JSONObject storeObject = ja.getJSONObject(i);
										HomeSubLvItem3 item = new HomeSubLvItem3(storeObject);
										lvItemList2.add(item);
										Log.i(TAG, "添加了一个gvitem.............................");
									}
									
									
									
								// The own-shop adapter LVAdapterMyShopDiscount is used when myshop
								// is 1, LVAdapterHomeSub3 otherwise; both wrap the same
								// lvItemList2.
								if(myshop==1){
									 // The first reply after onResume builds and attaches a new
									 // adapter; a later reply only refreshes the existing one.
									 if (mListViewAdapter4 == null) {
										 mListViewAdapter4 = new LVAdapterMyShopDiscount(MyShopDetailsActivity.this,lvItemList2);
										 lv_shop_discounts.setAdapter(mListViewAdapter4);
										Log.i(TAG, " 适配器为空  赋值后  刚刚设置了gridview的设配器.............................");
									
									} else {
										mListViewAdapter4.notifyDataSetChanged();
										Log.i(TAG, "适配器不为空    更新了适配器内容 .............................");

									}
									
									
								}else{
									 if (mListViewAdapter4 == null) {
										 mListViewAdapter4 = new LVAdapterHomeSub3(MyShopDetailsActivity.this,lvItemList2);
										 lv_shop_discounts.setAdapter(mListViewAdapter4);
										Log.i(TAG, " 适配器为空  赋值后  刚刚设置了gridview的设配器.............................");
									
									} else {
										mListViewAdapter4.notifyDataSetChanged();
										Log.i(TAG, "适配器不为空    更新了适配器内容 .............................");

									}
								}
								
								
								}
								
							}
						} catch (JSONException e) {
							// Malformed JSON is only printed and leaves the coupon list as it was.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(),
								"获取网络信息失败", Toast.LENGTH_LONG).show();
					}
				});
	}

	
	
	
	/**
	 * Loads one page of the shop's goods for sid=id into lvItemList; like initData2 it relies on
	 * onResume having reset the list and both goods adapters.
	 */
	private void initData() {
		Log.i(TAG, "进入了initData.............................");
		RequestParams params = new RequestParams();
		params.put("sid", id);
		params.put("page", page);
		AsyncHttpUtil.get("http://api.example/api.php?map=api_goods&platform=android&version=1.0&plum_session_api="
						+ SPUtil.getStringValue(getApplicationContext(), "plum_session_api"),
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i(TAG, "获取数据成功.............................");
						String josnString = new String(responseBody);
						try {
							JSONObject jo = new JSONObject(josnString);
							Log.i(TAG, "得到  商品列表数据JSONObject jo.............................jo="+jo);
							if ("200".equals(jo.optString("ec"))) {
								JSONArray ja = jo.optJSONArray("data");
								// With no data the goods list view stays detached, because
								// onResume set its adapter to null.
								if (ja != null && ja.length() > 0) {
									Log.i(TAG, "开始循环.............................");
									for (int i = 0; i < ja.length(); i++) {
										JSONObject storeObject = ja.getJSONObject(i);
										GoodsLvItem item = new GoodsLvItem(storeObject);
										lvItemList.add(item);
										Log.i(TAG, "添加了一个gvitem.............................");
									}
									
									
									
								
								
								
								// The own-shop adapter LVAdapterMyGoods goes in mListViewAdapter3
								// and the regular LVAdapterGoods in mListViewAdapter, each created
								// once per onResume and then refreshed.
								if(myshop==1){
									 if (mListViewAdapter3 == null) {
										 mListViewAdapter3 = new LVAdapterMyGoods(MyShopDetailsActivity.this,lvItemList);
										lv_shop_goods.setAdapter(mListViewAdapter3);
										Log.i(TAG, " 适配器为空  赋值后  刚刚设置了gridview的设配器.............................");
									
									} else {
										mListViewAdapter3.notifyDataSetChanged();
										Log.i(TAG, "适配器不为空    更新了适配器内容 .............................");

									}
									
									
								}else{
									 if (mListViewAdapter == null) {
										 mListViewAdapter = new LVAdapterGoods(MyShopDetailsActivity.this,lvItemList);
										lv_shop_goods.setAdapter(mListViewAdapter);
										Log.i(TAG, " 适配器为空  赋值后  刚刚设置了gridview的设配器.............................");
									
									} else {
										mListViewAdapter.notifyDataSetChanged();
										Log.i(TAG, "适配器不为空    更新了适配器内容 .............................");

									}
								}
								
								
								}
								
							}
						} catch (JSONException e) {
							// Malformed JSON is only printed, leaving the goods list empty after
							// an onResume.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(),
								"获取网络信息失败", Toast.LENGTH_LONG).show();
					}
				});
	}
	

}
