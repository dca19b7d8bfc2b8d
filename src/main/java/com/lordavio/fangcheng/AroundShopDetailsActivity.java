/*
 * Shows one shop's details, its goods list and a collect toggle. onCreate reads the shop fields
 * from the intent extras and may fill the text views from them. It then starts independent async
 * requests: getShopDetailData refreshes the fields and the collect state from the server, and
 * initData loads the goods list. A later button tap calls collect to flip the collect state. The
 * int field collect is the shared state: getShopDetailData sets it, the button handler reads it to
 * choose the request, and the collect response writes it back and mirrors it into
 * CollectShopIdDao.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lordavio.fangcheng.adapter.LVAdapterGoods;
import com.lordavio.fangcheng.bean.GoodsLvItem;
import com.lordavio.fangcheng.bean.ShopDetails;
import com.lordavio.fangcheng.db.dao.CollectShopIdDao;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AroundShopDetailsActivity extends BaseActivity{
	
	protected static final String TAG = "ShopDetailsActivity";
    
    /**
     * Created on the first non-empty goods response and reused afterwards, so later loads only
     * notify it.
     */
    private LVAdapterGoods mListViewAdapter;
    
    @ViewInject(R.id.titleText)
    private TextView title;
    
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    
    @ViewInject(R.id.tv_opentime)
    private TextView tv_opentime;
    
    @ViewInject(R.id.tv_closetime)
    private TextView tv_closetime;
    
    @ViewInject(R.id.tv_mobile)
    private TextView tv_mobile;
    
    @ViewInject(R.id.tv_brief)
    private TextView tv_brief;
    
    @ViewInject(R.id.tv_brief_short)
    private TextView tv_brief_short;
    
     @ViewInject(R.id.bt_around_collect)
     private Button bt_around_collect;
    
    private Context context;
    /**
     * Shop id from the extras; stays 0 when no extras were passed. It is sent as id for the
     * details and collect requests and as sid for the goods request.
     */
    private int id;
    /**
     * When 1, onCreate skips filling the views from extras and waits for the server; any other
     * value, including the default 0, shows the extras first.
     */
    private int isslide = 0;
    private String address;
    private String brief;
    private String closetime;
    private String opentime;
    private String telephone;
    /**
     * Value sent as the collect parameter: 1 asks to collect, 0 asks to cancel. The button handler
     * sets it just before collect() runs.
     */
    private int orcollect = 1;
    /**
     * Current collect state, 0 or 1 as reported by the server. It stays 0 until the details
     * response arrives, so an early tap sends a collect request.
     */
    private int collect;
    private String logo;
    private String name;
    private double lng;
    private double lat;
    private CollectShopIdDao dao;

    
    
    private ListView lv_shop_goods;
	private boolean iscollect =false;
    
    /**
     * Always 0 here, so initData requests only the first page.
     */
    private int page = 0;
    
    private BitmapUtils bitmapUtils;
    
    /**
     * Goods rows in display order; the item click handler indexes it by list position, so it must
     * stay aligned with the adapter's rows.
     */
    private List<GoodsLvItem> lvItemList = new ArrayList<GoodsLvItem>();
    /**
     * Accumulates every shop returned by the details request; only element 0 is displayed.
     */
    private List<ShopDetails> shopdetailslist = new ArrayList<>();

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_shop_details);
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());
		title.setText(getResources().getString(R.string.shop_details).toString());
		back_button.setImageResource(R.drawable.icon_back);
		
		// getExtras returns null when the activity is started without extras; then every field
		// keeps its default and shop id 0 is queried.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
		    id = bundle.getInt("id");
		    isslide = bundle.getInt("isslide");
		    address = bundle.getString("address");
		    brief = bundle.getString("brief");
		    closetime = bundle.getString("closetime");
		    logo = bundle.getString("logo");
		    name = bundle.getString("name");
		    opentime = bundle.getString("opentime");
		    telephone = bundle.getString("telephone");
		    lng = bundle.getDouble("lng");
		    lat = bundle.getDouble("lat");
		}
		
		// Both branches fetch the details; they differ only in whether the extras are shown while
		// the request is in flight.
		if(isslide==1){
		    Log.i("ShopDetailsActivity", "..**************************8isslide="+isslide);
		    getShopDetailData();
		}else{
		    Log.i("ShopDetailsActivity", "..**************************8isslide="+isslide);
		    tv_address.setText(address);
		    tv_brief.setText(brief);
		    tv_brief_short.setText(brief);
		    tv_closetime.setText(closetime);
		    tv_name.setText(name);
		    tv_opentime.setText(opentime);
		    tv_mobile.setText(telephone);
		    getShopDetailData();
		}
		// The DAO must exist before any collect response arrives; that holds because collect() is
		// only reached from a button tap after onCreate finishes.
		dao = new CollectShopIdDao(this);
		// initView must run before initEvent and initData because both use lv_shop_goods, which is
		// only looked up there.
		initView();
		initEvent();
		initData();
	}
    @OnClick(R.id.tv_address)
    private void click_tv_address(View v){
    	// Sends the coordinates from the extras with isshopmap set to 1; without extras both are
    	// 0.0.
    	Intent intent = new Intent(this,MyMapActivity.class);
	    Bundle bundle = new Bundle();
	    bundle.putDouble("lng", lng);
	    bundle.putDouble("lat", lat);
	    bundle.putInt("isshopmap", 1);
	    intent.putExtras(bundle);
		startActivity(intent);
    }
    @OnClick(R.id.tv_mobile)
    private void click_tv_mobile(View v){
    	// Asks for confirmation before dialing; telephone is either the extras value or the number
    	// later replaced by the details response.
    	new AlertDialog.Builder(this).setTitle("温馨提示")
		.setMessage("亲！您确定要拨打电话"+telephone+"吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				intent.setAction("android.intent.action.CALL");
				intent.setData(Uri.parse("tel:" + telephone));
				startActivity(intent);
			    }
		   })
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();	
    }
    
    @OnClick(R.id.back_button)
    private void click_back_button(View v){
    	finish();
    }
    
    private void initView(){
		lv_shop_goods = (ListView) findViewById(R.id.lv_shop_goods);
				
    }
    private void initEvent(){
	lv_shop_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		/*
		 * parent:AdapterView，就是ListView本身
		 * view:就是Item对应的View——布局文件中定义的
		 * position:点击的Item的下标
		 * id:当前Item的ID
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			lvItemList.get(position).getName();
			// The goods id from the row item, not the adapter row id, is what GoodsDetailsActivity
			// receives.
			int goodsid = lvItemList.get(position).getId();
			Intent intent = new Intent(AroundShopDetailsActivity.this, GoodsDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", goodsid);
			intent.putExtras(bundle);
			AroundShopDetailsActivity.this.startActivity(intent);
		}
	    });
    }
    @OnClick(R.id.bt_around_collect)
    private void click_bt_around_collect(View v){
    	// Maps the state to the opposite request: collect 0 gives orcollect 1, and collect 1 gives
    	// orcollect 0. Any other value leaves orcollect at its previous value, initially 1.
    	if(collect == 0){
    		//未收藏，发送收藏
    		orcollect = 1;
    	}else if(collect == 1){
    		//已收藏，发送取消收藏
    		orcollect = 0;
    	}
    	// Disabled until the response returns, so repeated taps cannot send overlapping toggles;
    	// both callbacks turn it back on.
    	bt_around_collect.setClickable(false);
    	collect();
    }
    //收藏
    private void collect() {
	    Log.i("ShopDetailsActivity", "周边 店铺收藏  "+"进入方法.............................");
	    RequestParams params = new RequestParams();
    	params.put("id", id);
    	params.put("collect", orcollect);
	    String baseUrl = "http://api.example/api.php?map=api_shop_collect&platform=android&version=1.0&plum_session_api=";
	    // The live URL carries the session token stored under plum_session_api, while the logged
	    // URL below replaces it with asterisks.
	    String url = baseUrl + SPUtil.getStringValue(getApplicationContext(), "plum_session_api");
	    System.out.println("周边 店铺收藏---orcollect = "+orcollect);
	    // the session value is masked in the printed url
	    System.out.println("周边 店铺收藏---url = "+baseUrl+"***"+"&id="+id+"&collect="+orcollect);
	    AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.i("ShopDetailsActivity", " 收藏    "+"获取数据成功.............................");
				String josnString = new String(responseBody);
				System.out.println("周边店铺收藏---josnString = "+josnString);
				try {
					JSONObject jo = new JSONObject(josnString);
					Log.i("ShopDetailsActivity", "收藏   "+"得到JSONObject jo.............................");
					// optString turns a numeric ec into text too, so both 200 and "200" match.
					if ("200".equals(jo.optString("ec"))) {
						Log.i("ShopDetailsActivity", "收藏    200"+"获取数据.............................");
						// orcollect still holds the value sent with this request, so it tells
						// which toggle succeeded. The local state, the button label and the DAO
						// entry, keyed by the id as a string, are then updated together.
						if(orcollect == 1){
							Toast.makeText(getApplicationContext(), "收藏成功",
									Toast.LENGTH_SHORT).show();
							bt_around_collect.setText(R.string.aroundshop_details_collected);
			    			collect = 1;
			    			dao.add(id+"");
						}else{
							Toast.makeText(getApplicationContext(), "取消收藏成功",
									Toast.LENGTH_SHORT).show();
							bt_around_collect.setText(R.string.aroundshop_details_collect);
			    			collect = 0;
			    			dao.delete(id+"");
						}
					}else{
						//200外的错误信息
						Toast.makeText(getApplicationContext(),
									jo.getString("em"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed body, or a non-200 reply without an em key (getString throws),
					// ends up here with no toast.
					e.printStackTrace();
				}
				// Placed after the try so the button is re-enabled whatever the body contained.
				bt_around_collect.setClickable(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(),
						"联网失败", Toast.LENGTH_SHORT).show();
				bt_around_collect.setClickable(true);
			}
		});
    }
    
  //得到商家的详情数据
    private void getShopDetailData(){
		Log.i("ShopDetailsActivity", "店铺  getShopDetailData    "+"获取数据方法中  .............................");
		RequestParams params = new RequestParams();
		params.put("id", id);
		String baseUrl = "http://api.example/api.php?map=api_shop_details&platform=android&version=1.0&plum_session_api=";
		// the session value is masked in the printed url
		String url = baseUrl+"***"+"&id="+id;
		System.out.println("周边店铺详情url="+url);
		// id travels as a request parameter, not inside the base URL.
		AsyncHttpUtil.get(baseUrl
				+ SPUtil.getStringValue(getApplicationContext(), "plum_session_api"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.i("ShopDetailsActivity", " 店铺 listview获取数据成功.............................");
				String josnString = new String(responseBody);
				try {
					JSONObject jo = new JSONObject(josnString);
					Log.i("ShopDetailsActivity", "  店铺  listview得到JSONObject jo.josnString = "+josnString);
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						// An empty or missing data array, like a non-200 ec, leaves the views
						// showing whatever the extras put there.
						if (ja != null && ja.length() > 0) {
							Log.i("ShopDetailsActivity", "  店铺   listview开始循环.............................");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject storeObject = ja.getJSONObject(i);
								// collect is overwritten for every element, so with several
								// entries the last one's value wins, while the displayed fields
								// come from element 0. A missing collect key throws and skips the
								// view updates.
								collect = storeObject.getInt("collect");
								ShopDetails shopDetails = new ShopDetails(storeObject);
								shopdetailslist.add(shopDetails);
								Log.i("ShopDetailsActivity", "店铺    listview添加了一个item.............................");
							}
							// shopdetailslist is never cleared, so index 0 is the first shop this
							// instance loaded; getShopDetailData runs once per onCreate.
							ShopDetails shopDetails = shopdetailslist.get(0);
							String address = shopDetails.getAddress();
							String brief = shopDetails.getBrief();
							String closetime = shopDetails.getClose_time();
							String name = shopDetails.getName();
							String opentime = shopDetails.getOpen_time();
							// Written to the field rather than a local, so the call dialog uses
							// the server number from now on.
							telephone = shopDetails.getMobile();
							System.out.println("collect = "+collect);
							// Values other than 0 or 1 leave the label as the layout defined it.
							if(collect == 1){
								bt_around_collect.setText(R.string.aroundshop_details_collected);
							}else if(collect == 0){
								bt_around_collect.setText(R.string.aroundshop_details_collect);
							}
							tv_address.setText(address);
							tv_brief.setText(brief);
							tv_brief_short.setText(brief);
							tv_closetime.setText(closetime);
							tv_name.setText(name);
							tv_opentime.setText(opentime);
							tv_mobile.setText(telephone);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.have_no_net).toString(),
						Toast.LENGTH_SHORT).show();
				
			}
		});
    }
    
    private void initData() {
    	Log.i("ShopDetailsActivity", "进入了initData.............................");
	    RequestParams params = new RequestParams();
	    // Goods are requested by shop id as sid with page 0; no session token is appended for this
	    // call.
	    params.put("sid", id);
	    params.put("page", page);
	    AsyncHttpUtil.get("http://api.example/api.php?map=api_goods", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.i("ShopDetailsActivity", "获取数据成功.............................");
				String josnString = new String(responseBody);
				try {
					JSONObject jo = new JSONObject(josnString);
					Log.i("ShopDetailsActivity", "得到JSONObject jo.............................");
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (ja != null && ja.length() > 0) {
							Log.i("ShopDetailsActivity", "开始循环.............................");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject storeObject = ja.getJSONObject(i);
								GoodsLvItem gvItem = new GoodsLvItem(storeObject);
								// Items are appended, so a repeated call would add its rows after
								// the existing ones.
								lvItemList.add(gvItem);
								Log.i("ShopDetailsActivity", "添加了一个gvitem.............................");
							}
							// The first successful load creates the adapter over lvItemList and
							// attaches it; later loads just notify it of appended items.
							if (mListViewAdapter == null) {
								mListViewAdapter = new LVAdapterGoods(AroundShopDetailsActivity.this, 
										lvItemList);
								lv_shop_goods.setAdapter(mListViewAdapter);
								
								Log.i("ShopDetailsActivity",
										" 适配器为空  赋值后  刚刚设置了gridview的设配器.............................");
							} else {
								mListViewAdapter.notifyDataSetChanged();
								Log.i("ShopDetailsActivity",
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
				// Failure only shows a toast; the list stays empty and no retry is made.
				Toast.makeText(getApplicationContext(), "获取网络信息失败", Toast.LENGTH_LONG).show();
			}
	    	});
    	}
}
