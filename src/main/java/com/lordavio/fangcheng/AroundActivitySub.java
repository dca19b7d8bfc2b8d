/*
 * Shows a paged, pull-to-refresh list of shops loaded from a server, picking the endpoint and
 * query parameters from mode flags passed in the starting Intent: collected shops, own shops,
 * nearby shops, or home-category shops. onCreate reads the extras, then initView wires the list
 * and starts the first load through initListviewData2. The list's refresh and load-more callbacks
 * re-enter the same loader, and all of them share page, count, isrefresh, lvItemList2 and
 * mListViewAdapter2. Each non-empty successful response appends rows, creates or notifies the
 * adapter, advances page, and ends whichever list gesture isrefresh names. Tapping a row opens a
 * detail screen chosen by isaround, and a result code of 30 from a launched screen forces a full
 * reload.
 */
package com.lordavio.fangcheng;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lordavio.fangcheng.adapter.GridViewAdapterSub;
import com.lordavio.fangcheng.adapter.LVAdapterHomeSub2;
import com.lordavio.fangcheng.bean.GvItemSub;
import com.lordavio.fangcheng.bean.HomeSubLvItem2;
import com.lordavio.fangcheng.bean.SlHomeItem;
import com.lordavio.fangcheng.db.dao.CollectShopIdDao;
import com.lordavio.fangcheng.myui.ImgScroll;
import com.lordavio.fangcheng.myui.ReFlashListView;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边-子级(店铺列表)界面
 */
public class AroundActivitySub extends BaseActivity implements ReFlashListView.IReflashListener{
	protected static final String TAG = "AroundActivitySub";
	private static final int success = 1;
	private static final int fail = 0;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;
	@ViewInject(R.id.titleText)
	private TextView title_tv;
	/**
	 * Bound by findViewById in initView rather than by injection, so initView must run before
	 * initEvent, which attaches the row click listener to it.
	 */
	private ReFlashListView lv_aroundsub_main;
	@ViewInject(R.id.iv_postshop)
	private ImageView iv_postshop;
	private GridViewAdapterSub mGridViewAdapter;
	
	private TextView tvTip;
	private Context context;

	private ArrayList<ImageView> images;
	private LVAdapterHomeSub2 mListViewAdapter2;
	private ProgressDialog mypDialog;

	private CollectShopIdDao dao;
	
	/**
	 * Category ids come from the extras; they are sent to the server in the nearby and home modes
	 * and are forwarded to the upload screen.
	 */
	private int mc_id;
	private int sc_id;
	private String titlebar;
	private long exitTime = 0;
	/**
	 * Rows behind the adapter. Each response appends to it, a refresh swaps in a new empty list,
	 * and row clicks index into it.
	 */
	private List<HomeSubLvItem2> lvItemList2 = new ArrayList<HomeSubLvItem2>();
	private List<String> daoids = new ArrayList<String>();
	private List<GvItemSub> gvItemList = new ArrayList<GvItemSub>();
	private GridView mGridView;
	private ViewPager vp_home_main = null;
	
	List<SlHomeItem> imageInfosShow = new ArrayList<SlHomeItem>();
	private ArrayList<View> dots = new ArrayList<View>();;

	LayoutInflater inflater;
	/**
	 * Next page number to request. It starts at 0, is reset to 0 on refresh, and grows only after
	 * a success that returned at least one item.
	 */
	private int page = 0;
	private int mycollect = 0;//0 : 不是点击的我的收藏      1 : 我的收藏过来
	private int myshop = 0;//0 : 不是点击的我的店铺      1 : 我的店铺过来
	private int isaround = 0;//0 : 不是周边过来的      1 : 周边过来
	private String url = "";
	
	/**
	 * Number of items in the most recent response. It is reset to 0 when each request starts, and
	 * loadingMore reads it to decide whether more pages exist.
	 */
	private int count;
	/**
	 * Selects which completion call ends the list gesture, reflashComplete or loadingMoreComplete,
	 * when a request finishes.
	 */
	private boolean isrefresh = false;

	Bitmap defaultbmp;
	LinearLayout ovalLayout;
	ImgScroll myPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_around_sub);
		ViewUtils.inject(this);
		
		Bundle bundle = getIntent().getExtras();
		Log.i("tag", getClass().getSimpleName());
		
		// Without extras, every flag stays 0 and both ids stay 0, so the screen falls into home
		// mode with a null title.
		if (bundle !=null) {
			sc_id = bundle.getInt("id");
			mc_id = bundle.getInt("mc_id");
			mycollect = bundle.getInt("mycollect");
			myshop = bundle.getInt("myshop");
			isaround = bundle.getInt("isaround");
			titlebar = bundle.getString("titlebar");
		}
		// The upload button is hidden when the list shows collected shops.
		if (mycollect == 1) {
			iv_postshop.setVisibility(View.GONE);
		}
		dao = new CollectShopIdDao(AroundActivitySub.this);
		title_tv.setText(titlebar);
		back_button.setImageResource(R.drawable.icon_back);
		inflater=getLayoutInflater();
		
		defaultbmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		
		initView();
		initEvent();
	}
	//我要上货
	@OnClick(R.id.iv_postshop)
	private void click_iv_postshop(View v){
		// A missing or empty saved session sends the user to the login screen instead of the
		// upload screen.
		String plum_session_api = SPUtil.getStringValue(AroundActivitySub.this, "plum_session_api");
		Log.i(TAG, "测试  是否为空plum_session_api=" + (plum_session_api == null || "".equals(plum_session_api)));
		if (!"".equals(plum_session_api) && plum_session_api != null) {
			Intent intent = new Intent(AroundActivitySub.this, MyPostActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("mc_id", mc_id);
			bundle.putInt("sc_id", sc_id);//中级id
			bundle.putInt("post", 2);
			intent.putExtras(bundle);
			// Request code 7 is not checked on return; onActivityResult reacts only to result code
			// 30.
			startActivityForResult(intent, 7);
		} else {
			Intent intent = new Intent(AroundActivitySub.this, LoginActivity.class);
			startActivity(intent);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any launched screen that finishes with result code 30 triggers a full reload behind a
		// spinner dialog.
		if (resultCode == 30) {
			mypDialog = new ProgressDialog(AroundActivitySub.this);
			// 实例化
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 设置ProgressDialog提示信息
			mypDialog.setMessage("正在刷新 ·······");
			// 设置ProgressDialog 的进度条是否不明确
			mypDialog.setIndeterminate(false);
			// 设置ProgressDialog 是否可以按退回按键取消
			mypDialog.setCancelable(true);
			// 让ProgressDialog显示
			mypDialog.show();
			
			onReflash();
			
			// The dialog closes after a fixed 1.5 seconds, whether or not the reload has finished
			// by then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mypDialog.dismiss();
				}
			}, 1500);//1.5秒
		}
	}
	//返回
	@OnClick(R.id.back_button)
	private void click_back_button(View v){
		this.finish();
	}
	private void initEvent() {
		lv_aroundsub_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shifts the clicked position down by one, so list position 1 maps to index 0 of
				// lvItemList2. This assumes exactly one row sits before the shops.
				position = position-1;
				// Nearby mode opens AroundShopDetailsActivity; every other mode opens
				// ShopDetailsActivity with the same fields.
				if (isaround == 1) {
						Intent intent = new Intent(AroundActivitySub.this, AroundShopDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("brief", lvItemList2.get(position).getBrief());
						bundle.putString("closetime", lvItemList2.get(position).getClosetime());
						bundle.putInt("id", lvItemList2.get(position).getId());
						bundle.putString("logo", lvItemList2.get(position).getLogo());
						bundle.putString("name", lvItemList2.get(position).getName());
						bundle.putString("opentime", lvItemList2.get(position).getOpentime());
						bundle.putString("address", lvItemList2.get(position).getAddress());
						bundle.putString("telephone", lvItemList2.get(position).getTelephone());
						bundle.putDouble("lng", lvItemList2.get(position).getLng());
						bundle.putDouble("lat", lvItemList2.get(position).getLat());
						intent.putExtras(bundle);
						startActivity(intent);
				} else {
					Intent intent = new Intent(AroundActivitySub.this, ShopDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("brief", lvItemList2.get(position).getBrief());
					bundle.putString("closetime", lvItemList2.get(position).getClosetime());
					bundle.putInt("id", lvItemList2.get(position).getId());
					bundle.putString("logo", lvItemList2.get(position).getLogo());
					bundle.putString("name", lvItemList2.get(position).getName());
					bundle.putString("opentime", lvItemList2.get(position).getOpentime());
					bundle.putString("address", lvItemList2.get(position).getAddress());
					bundle.putString("telephone", lvItemList2.get(position).getTelephone());
					bundle.putDouble("lng", lvItemList2.get(position).getLng());
					bundle.putDouble("lat", lvItemList2.get(position).getLat());
					// The myshop extra is added only in own-shop mode, so the detail screen sees
					// it only when the user came from there.
					if (myshop == 1) {
						bundle.putInt("myshop", myshop);
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	private void initView() {
		lv_aroundsub_main = (ReFlashListView) findViewById(R.id.lv_aroundsub_main);
		// Registers this activity as the receiver of the list's onReflash and loadingMore
		// callbacks.
		lv_aroundsub_main.setInterface(this);
		initListviewData2();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	
	//下拉刷新
	@Override
	public void onReflash() {
		Log.i(TAG, " 回调了onReflash  方法  .............................");
		
		if (lvItemList2.size() < 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					lv_aroundsub_main.reflashComplete();	
				}
			}, 2000);//两秒之后  结束刷新
		
		} else {
			// Marks the load as a refresh so the response ends it with reflashComplete, and
			// restarts from page 0.
			isrefresh = true;
			page = 0;
			lvItemList2 = null;
			lvItemList2 = new ArrayList<HomeSubLvItem2>();
			// Drops the adapter and detaches it from the list, so the next successful response
			// builds a fresh adapter over the new empty list.
			mListViewAdapter2 = null;
			lv_aroundsub_main.setAdapter(null);
			initListviewData2();
		}
	
	}
	//加载更多
	@Override
	public void loadingMore() {
		Log.i(TAG, " 回调了loadingMore  方法  .............................");
		// A previous response with fewer than 10 items is treated as the last page; for example, 7
		// items ends the gesture without a request. Because count is 0 while a request is in
		// flight, load-more also stops then.
		if (count < 10) {
			lv_aroundsub_main.loadingMoreComplete();
			return;
		}
		isrefresh = false;
		initListviewData2();
	}
	
	private void initListviewData2() {
		// Cleared before each request so that count reflects only this response's items.
		count = 0;
		RequestParams params = new RequestParams();
		// Coordinates are read as saved strings and passed through unchanged as query values.
		String lng = SPUtil.getStringValue(AroundActivitySub.this, "geoLng");
		String lat = SPUtil.getStringValue(AroundActivitySub.this, "geoLat");
		// The modes are checked in a fixed order: collection, then own shops, then nearby, then
		// home. If several flags are set, the first one wins. Nearby and home differ only in flag
		// (2 vs 1) and in the endpoint.
		if (mycollect == 1) {//我的收藏
			url = "http://shopapp.example/api.php?map=api_member_collect_list&plum_session_api=" +SPUtil.getStringValue(getApplicationContext(),"plum_session_api")+ "&platform=android&version=1.0";
			params.put("page", page);
			params.put("lng", lng);
			params.put("lat", lat);
		} else if (myshop == 1) {//我的店铺
			Log.i(TAG, " 判断出 我的店铺 url.......myshop=" + myshop);
			url = "http://shopapp.example/api.php?map=api_member_shop&platform=android&version=1.0";
			// In own-shop mode the session goes in the query parameters; the other logged-in modes
			// append it to the URL.
			params.put("plum_session_api", SPUtil.getStringValue(getApplicationContext(),"plum_session_api"));
			params.put("page", page);
		} else if (isaround == 1) {//周边发过来的店铺
			Log.i(TAG, " 店铺   经度.......lng=" + lng);
			params.put("mc_id", mc_id);
			params.put("sc_id", sc_id);
			params.put("page", page);
			params.put("flag", 2);
			params.put("lng", lng);
			params.put("lat", lat);
			url = "http://shopapp.example/api.php?map=api_shop&platform=android&version=1.0&plum_session_api=" + SPUtil.getStringValue(getApplicationContext(),"plum_session_api");
		} else {//首页过来的店铺
		
			Log.i(TAG, " 店铺   经度.......lng=" + lng);
			params.put("mc_id", mc_id);
			params.put("sc_id", sc_id);
			params.put("page", page);
			params.put("flag", 1);
			params.put("lng", lng);
			params.put("lat", lat);
		
			url = "http://shopapp.example/api.php?map=api_shop";
		}
		
		AsyncHttpUtil.get(url, params,  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String josnString = new String(responseBody);
				try {
					JSONObject jo = new JSONObject(josnString);
					Log.i(TAG, "  店铺  listview得到JSONObject jo............................." + "jo=" + jo);
					// Success requires ec to equal the string "200". Any other value is thrown as
					// a JSONException, so it reaches the same catch that ends the list gesture.
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (ja != null && ja.length() > 0) {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject storeObject = ja.getJSONObject(i);
								// Each array element is parsed into a row and counted, so count
								// equals the length of the returned array.
								HomeSubLvItem2 lvItem = new HomeSubLvItem2(
										storeObject);
								lvItemList2.add(lvItem);
								count++;
							}
							// The adapter is null on the first load and after a refresh; on later
							// pages it already exists and only needs notifying.
							if (mListViewAdapter2 == null) {
								mListViewAdapter2= new LVAdapterHomeSub2(
										AroundActivitySub.this, lvItemList2);
								lv_aroundsub_main.setAdapter(mListViewAdapter2);
								Log.i(TAG, " 店铺   listview适配器为空  赋值后  刚刚设置了listview的设置器.............................");
								
							} else {
								/**4 如果适配器存在,就更新适配器内容*/
								mListViewAdapter2.notifyDataSetChanged();
								Log.i(TAG, "店铺    listview适配器不为空    更新了适配器内容 .............................");
							}
							progressbar.setVisibility(View.GONE);
							if (isrefresh) {
								lv_aroundsub_main.reflashComplete();
							} else {
								lv_aroundsub_main.loadingMoreComplete();
							}
							// The page advances only here, so an empty or failed response retries
							// the same page next time.
							page++;
						} else {
							progressbar.setVisibility(View.GONE);
							if (isrefresh) {
								lv_aroundsub_main.reflashComplete();
							} else {
								lv_aroundsub_main.loadingMoreComplete();
							}
						}
					} else {
						throw new JSONException("ec=" + jo.optString("ec"));
					}
				} catch (JSONException e) {
					progressbar.setVisibility(View.GONE);
					if (isrefresh) {
						lv_aroundsub_main.reflashComplete();
					} else {
						lv_aroundsub_main.loadingMoreComplete();
					}
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				progressbar.setVisibility(View.GONE);
				Log.i(TAG, "获取数据失败***************************************arg0=" + statusCode);
				// Every HTTP failure shows the no-network message, whatever its status code.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.have_no_net).toString(), Toast.LENGTH_SHORT).show();
				if (isrefresh) {
					lv_aroundsub_main.reflashComplete();
				} else {
					lv_aroundsub_main.loadingMoreComplete();
				}
			}
			
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen directly and reports the event as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
