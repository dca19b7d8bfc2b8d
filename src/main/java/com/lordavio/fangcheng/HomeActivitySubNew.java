/*
 * Shows one category screen: a header holding a sliding image banner and a category grid, above a
 * paged list whose content depends on the integer type passed in the launching intent. onCreate
 * reads the extras, builds the header and fills the banner from the serialized slide list. It then
 * requests grid data (initData2 for type 3, initData otherwise) and fills the list through
 * initDoubleListData for types 2 and 3, or through a LoaderStoryAdapter for the rest, before
 * wiring the click handlers. Each network request appends parsed items to a list field, creating
 * its adapter on the first batch and only notifying it afterwards. On failure it parses whatever
 * FileCaheHelper returns for the same key instead. Grid and list clicks index into those same
 * lists, and two Handler subclasses receive fail/success messages from the banner requests and
 * rebuild the banner on the main thread.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.king.refresh.widget.PageAndRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lordavio.fangcheng.adapter.GridViewAdapterSub;
import com.lordavio.fangcheng.adapter.GridViewAdapterSub2;
import com.lordavio.fangcheng.adapter.LVAdapterHomeSub;
import com.lordavio.fangcheng.adapter.LVAdapterHomeSub2;
import com.lordavio.fangcheng.adapter.LVAdapterHomeSub3;
import com.lordavio.fangcheng.adapter.LVAdapterHomeSubNew;
import com.lordavio.fangcheng.adapter.LoaderStoryAdapter;
import com.lordavio.fangcheng.bean.GvItemSub;
import com.lordavio.fangcheng.bean.GvItemSubDiscount;
import com.lordavio.fangcheng.bean.HomeSubLvItem2;
import com.lordavio.fangcheng.bean.HomeSubLvItem3;
import com.lordavio.fangcheng.bean.HomeSubLvItemNew;
import com.lordavio.fangcheng.bean.HomeSubLvItemNewC;
import com.lordavio.fangcheng.bean.SlHomeItem;
import com.lordavio.fangcheng.bean.SlHomeItemC;
import com.lordavio.fangcheng.myui.ImgScroll;
import com.lordavio.fangcheng.myui.MyGridView;
import com.lordavio.fangcheng.service.FileCache;
import com.lordavio.fangcheng.service.ImageDownloadTask;
import com.lordavio.fangcheng.tools.StoryReuqest;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.Convert;
import com.lordavio.fangcheng.utils.FileCaheHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivitySubNew extends BaseActivity {
	protected static final String TAG = "HomeActivitySubNew";
	/**
	 * Message what codes shared by ScrollImageDataHandler, ScrollImageEventHandler and the banner
	 * request callbacks; a message with any other value matches neither switch and is ignored.
	 */
	private static final int fail = 0;
	private static final int success = 1;
	private PageAndRefreshListView lv_homesub_main;
	private MyGridView mGridView;
	private LVAdapterHomeSub mListViewAdapter;
	private LVAdapterHomeSubNew mListViewAdapter5;

	private LVAdapterHomeSub2 mListViewAdapter2;
	private LVAdapterHomeSub3 mListViewAdapter3;
	/**
	 * Screen mode from the intent: 3 selects the second grid endpoint and the
	 * DiscountListActivity/DiscountDetailsActivity screens, 2 the shop screens, and 1 and 5 the
	 * post screens; clicks in any other mode open nothing.
	 */
	private int type;
	/**
	 * Category id from the intent; sent as mc_id in most requests and appended to most cache keys,
	 * so each category's cached reply is looked up on its own.
	 */
	private int mc_id;
	private long exitTime = 0;
	/**
	 * Accumulated rows for types 1 and 5; LVAdapterHomeSub and LVAdapterHomeSubNew are both built
	 * over this same list, so new rows must be appended here and the adapter notified, not the
	 * list replaced.
	 */
	private List<HomeSubLvItemNew> lvItemList = new ArrayList<HomeSubLvItemNew>();
	/**
	 * Holds only the latest Gson-parsed batch in initListviewData before it is appended to
	 * lvItemList.
	 */
	private List<HomeSubLvItemNew> newlvItemList = new ArrayList<HomeSubLvItemNew>();
	/**
	 * Shop rows; the list click handler reads this list by adjusted position, so its order must
	 * match what the adapter shows.
	 */
	private List<HomeSubLvItem2> lvItemList2 = new ArrayList<HomeSubLvItem2>();
	private List<HomeSubLvItem3> lvItemList3 = new ArrayList<HomeSubLvItem3>();

	private boolean isrefresh = false;
	/**
	 * Zero-based page index sent with list requests; it advances only after a batch with at least
	 * one item, so an empty reply asks for the same page next time.
	 */
	private int page = 0;
	private boolean haveNet = true;

	/**
	 * Grid items for every type except 3; the grid click handler indexes this list for types 1, 2
	 * and 5.
	 */
	private List<GvItemSub> gvItemList = new ArrayList<GvItemSub>();
	private GridViewAdapterSub mGridViewAdapter;
	/**
	 * Grid items used only when type is 3, indexed by the grid click handler in that mode.
	 */
	private List<GvItemSubDiscount> gvItemList2 = new ArrayList<GvItemSubDiscount>();
	private GridViewAdapterSub2 mGridViewAdapter2;
	private ImgScroll vp_home_main = null;			//得到viewpager的布局
	List<SlHomeItem> imageInfosShow = new ArrayList<SlHomeItem>();			//保存图片的信息 包括 图片网址 类型
	/**
	 * Raw banner JSON from the xUtils requests, reassigned with the FileCaheHelper result before
	 * Gson parses it.
	 */
	private String scroll_image_result = "";
	private ScrollImageDataHandler scrollImageDataHandler;
	private ScrollImageEventHandler scrollImageEventHandler;

	private ScheduledExecutorService scheduledExecutorService;
	private ArrayList<ImageView> images;
	private ArrayList<View> dots = new ArrayList<View>();
	private int oldPosition = 0;
	private Context context;
	private List<View> listViewsImage;				//保存多个 图片控件 也文字控件
	/**
	 * titles, imageUrls, types and values are parallel lists: index i of each describes the same
	 * slide, which is why they are filled in one loop and read with the same i.
	 */
	private List<String> titles = new ArrayList<String>();
	private List<String> imageUrls = new ArrayList<String>();
	private List<String> types = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();
	private TextView tvTip;
	private int currentItem;
	private ProgressBar progressbar;
	private int loc;
	private String titledname;
	@ViewInject(R.id.titleText)
	private TextView title_tv;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.iv_mypost)
	private ImageView iv_mypost;
	// home滚动广告

	ImgScroll myPager;
	LinearLayout ovalLayout;
	LayoutInflater inflater;

	Bitmap defaultbmp;
	/**
	 * Defaults to "0"; only the value "1" from the intent makes the post button visible.
	 */
	private String add = "0";
	/**
	 * Used by ScrollImageEventHandler to load banner images whose address contains http.
	 */
	private BitmapUtils bitmapUtils;		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; requesting a window feature
		// after content is set makes the framework throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_home_sub_new);
		// 获取上个Activity传递过来的值
		Bundle bundle = getIntent().getExtras();
		Log.i("tag", this.getClass().getSimpleName());
		// Replaces the field's empty list with the caller's serialized slide list; it is null when
		// the extra is absent, which InitViewPagerImage checks before reading it.
		imageInfosShow = (ArrayList<SlHomeItem>) getIntent().getSerializableExtra("listobj");
		// Without extras, type and mc_id stay 0, so no type branch matches and the list falls to
		// the story loader for mc_id 0.
		if (bundle != null) {
			loc = bundle.getInt("position");
			mc_id = bundle.getInt("id");
			type = bundle.getInt("type");
			titledname = bundle.getString("name");
			add = bundle.getString("add");
		}
		// Binds the @ViewInject fields and @OnClick methods; it must run before back_button,
		// title_tv and iv_mypost are touched below.
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);
		
		scrollImageDataHandler = new ScrollImageDataHandler();
		scrollImageEventHandler = new ScrollImageEventHandler();

		back_button.setImageResource(R.drawable.icon_back);
		title_tv.setText(titledname);
		if (add.equals("1")) {
			iv_mypost.setVisibility(View.VISIBLE);
		}
		inflater = getLayoutInflater();
		defaultbmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// initView must come before InitViewPagerImage and the data loads, because they use
		// myPager, ovalLayout, mGridView and lv_homesub_main, which it looks up.
		initView();

	
		InitViewPagerImage();		//显示图片	
		// Type 3 fills gvItemList2 through GridViewAdapterSub2; every other type fills gvItemList,
		// which the grid click handler expects for types 1, 2 and 5.
		if (type == 3) {		//折扣数据
			initData2();
		} else {
			initData();
		}
		// The requests above are asynchronous, so this hides the bar at once instead of after data
		// arrives; the list callbacks hide it again when they finish.
		progressbar.setVisibility(View.GONE);
		// Types 2 and 3 load the list here starting at page 0; every other type gets a
		// LoaderStoryAdapter built over a StoryReuqest for mc_id, which then drives the list.
		if (type == 2 || type == 3) {
			initDoubleListData();
		} else {
			LoaderStoryAdapter sAdapter = new LoaderStoryAdapter(HomeActivitySubNew.this, new StoryReuqest(HomeActivitySubNew.this, mc_id));

			lv_homesub_main.setAdapter(sAdapter);
		}

		// Listeners are attached last; they read the item lists at click time, so later batches
		// are seen without registering again.
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Registers the grid and list item listeners; both branch on type and pass the tapped item's
	 * ids to the next activity.
	 */
	private void initEvent() {

		// Grid positions map straight to list indices because the grid has no header rows; tapping
		// the third cell reads index 2.
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Types 1 and 5 open BbsListActivity with the sub-category id, its mc_id and its
				// name as the title bar text.
				if (type == 1 || type == 5) {
					Intent intent = new Intent(HomeActivitySubNew.this, BbsListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", gvItemList.get(position).getId());
					bundle.putInt("mc_id", gvItemList.get(position).getMc_id());
					bundle.putString("titlebar", gvItemList.get(position).getName());
					intent.putExtras(bundle);
					startActivity(intent);
					Log.i(TAG, "跳转id=" + gvItemList.get(position).getId());
					Log.i(TAG, "跳转mc_id=" + gvItemList.get(position).getMc_id());
				} else if (type == 2) {
					Intent intent = new Intent(HomeActivitySubNew.this, AroundActivitySub.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", gvItemList.get(position).getId());
					bundle.putInt("mc_id", gvItemList.get(position).getMc_id());
					bundle.putString("titlebar", gvItemList.get(position).getName());
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (type == 3) {
					Intent intent = new Intent(HomeActivitySubNew.this, DiscountListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("mid", gvItemList2.get(position).getId());
					bundle.putString("titlebar", gvItemList2.get(position).getName());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// List positions include header rows, so they are shifted before indexing the data lists.
		lv_homesub_main.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 减去列表的两个头部
				position--;
				position--;
				// Types 1 and 5 ignore position: the post id is read from the bbs_id TextView
				// inside the tapped row and parsed as an int, so the row must contain that view
				// holding a plain number.
				if (type == 1 || type == 5) {
					Intent intent = new Intent(HomeActivitySubNew.this, BbsDetailsActivity.class);
					Bundle bundle = new Bundle();
					TextView bbs_id = (TextView) view.findViewById(R.id.bbs_id);
					bundle.putInt("id", Integer.parseInt((String) bbs_id.getText()));
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (type == 2) {
					Intent intent = new Intent(HomeActivitySubNew.this, ShopDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("address", lvItemList2.get(position).getAddress());
					bundle.putString("brief", lvItemList2.get(position).getBrief());
					bundle.putString("closetime", lvItemList2.get(position).getClosetime());
					bundle.putInt("id", lvItemList2.get(position).getId());
					bundle.putString("logo", lvItemList2.get(position).getLogo());
					bundle.putString("name", lvItemList2.get(position).getName());
					bundle.putString("opentime", lvItemList2.get(position).getOpentime());
					bundle.putString("telephone", lvItemList2.get(position).getTelephone());
					bundle.putDouble("lng", lvItemList2.get(position).getLng());
					bundle.putDouble("lat", lvItemList2.get(position).getLat());
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (type == 3) {
					Intent intent = new Intent(HomeActivitySubNew.this, DiscountDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", lvItemList3.get(position).getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * 按钮点击事件处理
	 * 
	 * @param view
	 */
	@OnClick({ R.id.back_button })
	private void click_back_button(View view) {
		finish();
	}

	// 点击+号事件
	@OnClick(R.id.iv_mypost)
	private void click_iv_mypost(View view) {
		// An empty or missing session string sends the user to LoginActivity instead of the post
		// screen.
		String plum_session_api = SPUtil.getStringValue(this, "plum_session_api");
		// The log shows only whether a session exists, printing three stars in place of its value.
		Log.i(TAG, "测试  是否为空plum_session_api=" + ("".equals(plum_session_api) || plum_session_api == null ? "" : "***"));
		if ("".equals(plum_session_api) || plum_session_api == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MyPostActivity.class);
			// sc_id is fixed at 0; post is 1 for types 1 and 5, 2 for type 2, and left unset for
			// any other type.
			Bundle bundle = new Bundle();
			bundle.putInt("mc_id", mc_id);
			bundle.putInt("sc_id", 0);
			bundle.putInt("type", type);
			if (type == 1 || type == 5) {
				bundle.putInt("post", 1);
			} else if (type == 2) {
				bundle.putInt("post", 2);
			}
			intent.putExtras(bundle);
			// Request code 6 is used here, but onActivityResult decides only on the result code.
			startActivityForResult(intent, 6);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 30 builds a new story adapter, reloading the list for mc_id from scratch;
		// types 2 and 3 are excluded because their lists come from initListviewData2 and
		// initListviewData3, not the loader.
		if (resultCode == 30 && type != 2 && type != 3) {
			Log.i(TAG, "*****************进入结果码处理");
			progressbar.setVisibility(View.GONE);
			LoaderStoryAdapter sAdapter = new LoaderStoryAdapter(HomeActivitySubNew.this, new StoryReuqest(HomeActivitySubNew.this, mc_id));
			lv_homesub_main.setAdapter(sAdapter);
		}
	}

	/**
	 * 初始化页面组建引用
	 */
	private void initView() {
		tvTip = (TextView) findViewById(R.id.tv_tip);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		// The header is inflated without a parent and holds the banner pager, its dot layout and
		// the category grid, so all three scroll with the list.
		View main_home_sub_header = getLayoutInflater().inflate(R.layout.main_home_sub_header, null);
		myPager = (ImgScroll) main_home_sub_header.findViewById(R.id.myvp);
		ovalLayout = (LinearLayout) main_home_sub_header.findViewById(R.id.vb);
		mGridView = (MyGridView) main_home_sub_header.findViewById(R.id.gridView);
		lv_homesub_main = (PageAndRefreshListView) findViewById(R.id.lv_homesub_main);
		// Passing false makes the header unselectable, so taps on it do not reach the list item
		// listener; it is added before any setAdapter call, which older ListView versions require.
		lv_homesub_main.addHeaderView(main_home_sub_header, null, false);
	}

	/**
	 * 初始化列表数据
	 */
	private void initDoubleListData() {
		// Chooses the list loader for the current type; types outside 1, 2, 3 and 5 load nothing
		// here.
		if (type == 1 || type == 5) {
			initListviewData();
		} else if (type == 2) {
			initListviewData2();
		} else if (type == 3) {
			initListviewData3();
		}
	}

	/**
	 * 初始化子类网格数据
	 */
	private void initData() {
		Log.i(TAG, "进入了initData.............................");
		RequestParams params = new RequestParams();
		// mc_id goes through RequestParams while the session value is concatenated into the query
		// string; both travel on the same GET.
		params.put("mc_id", mc_id);
		AsyncHttpUtil.get("http://app.example/api.php?map=api_category_sub&platform=android&version=1.0&plum_session_api=" + SPUtil.getStringValue(getApplicationContext(), "plum_session_api"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Bytes are decoded with the platform default charset, which is UTF-8 on Android.
				String josnString = new String(responseBody);
				Log.i(TAG, "商铺获取子类数据 成功  得到数据.............................josnString=" + josnString);
				// The reply is replaced by what FileCaheHelper returns for this key, and that
				// returned string is what gets parsed; the key matches the one onFailure uses, so
				// the two must change together.
				josnString = FileCaheHelper.fileChacheOper("http://app.example/api.php?map=api_category_sub" + mc_id, josnString, FileCache.getInstance());
				try {
					JSONObject jo = new JSONObject(josnString);
					Log.i(TAG, "得到JSONObject jo.............................");
					// optString turns a numeric ec into text as well, so both "200" and 200 in the
					// reply pass; any other code leaves the grid unchanged.
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (null != ja && ja.length() > 0) {
							Log.i(TAG, "开始循环.............................");
							// Items are appended and never cleared, so every reply adds its
							// categories after the ones already shown.
							for (int i = 0; i < ja.length(); i++) {
								JSONObject storeObject = ja.getJSONObject(i);
								GvItemSub gvItem = new GvItemSub(storeObject);
								gvItemList.add(gvItem);
								Log.i(TAG, "添加了一个gvitem.............................");
							}
							// The adapter is created on the first non-empty batch and only
							// notified afterwards, since it keeps a reference to gvItemList.
							if (mGridViewAdapter == null) {
								mGridViewAdapter = new GridViewAdapterSub(HomeActivitySubNew.this, gvItemList);
								mGridView.setAdapter(mGridViewAdapter);
								Log.i(TAG, "mGridView.setAdapter(mGridViewAdapter);.............................");
							} else {
								mGridViewAdapter.notifyDataSetChanged();
								Log.i(TAG, "mGridViewAdapter.notifyDataSetChanged();.............................");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {// 进入到这里说明是网络异常了
				// On failure the same key is looked up with an empty string; if nothing usable
				// comes back, new JSONObject throws and the catch leaves the grid empty.
				String josnString = "";
				josnString = FileCaheHelper.fileChacheOper("http://app.example/api.php?map=api_category_sub" + mc_id, josnString, FileCache.getInstance());
				try {
					JSONObject jo = new JSONObject(josnString);
					Log.i(TAG, "子类获取网络失败 .............................得到缓存json=" + jo);
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (null != ja && ja.length() > 0) {
							Log.i(TAG, "子类获取网络失败  开始循环.............................");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject storeObject = ja.getJSONObject(i);
								GvItemSub gvItem = new GvItemSub(storeObject);
								gvItemList.add(gvItem);
								Log.i(TAG, "子类获取网络失败   添加了一个gvitem.............................");
							}
							if (mGridViewAdapter == null) {
								mGridViewAdapter = new GridViewAdapterSub(HomeActivitySubNew.this, gvItemList);
								mGridView.setAdapter(mGridViewAdapter);
								Log.i(TAG, "子类获取网络失败  mGridView.setAdapter(mGridViewAdapter);.............................");
							} else {
								mGridViewAdapter.notifyDataSetChanged();
								Log.i(TAG, "mGridViewAdapter.notifyDataSetChanged();.............................");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads the grid for type 3 by requesting the main category endpoint with parameter type=2;
	 * its cache key has no mc_id, so every type 3 screen shares one cached reply.
	 */
	private void initData2() {
		Log.i(TAG, "进入了initData.............................");
		RequestParams params = new RequestParams();
		params.put("type", 2);
		AsyncHttpUtil.get("http://app.example/api.php?map=api_category_main&platform=android&version=1.0&plum_session_api=" + SPUtil.getStringValue(getApplicationContext(), "plum_session_api"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, "获取数据成功.............................");
				String josnString = new String(responseBody);
				josnString = FileCaheHelper.fileChacheOper("http://app.example/api.php?map=api_category_main2", josnString, FileCache.getInstance());

				try {
					JSONObject jo = new JSONObject(josnString);
					Log.i(TAG, "得到JSONObject jo.............................");
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (null != ja && ja.length() > 0) {
							Log.i(TAG, "开始循环.............................");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject storeObject = ja.getJSONObject(i);
								GvItemSubDiscount gvItem = new GvItemSubDiscount(storeObject);
								gvItemList2.add(gvItem);
								Log.i(TAG, "添加了一个gvitem.............................");
							}
							// Mirrors initData but feeds gvItemList2 and GridViewAdapterSub2, the
							// pair the grid click handler reads when type is 3.
							if (mGridViewAdapter2 == null) {
								mGridViewAdapter2 = new GridViewAdapterSub2(HomeActivitySubNew.this, gvItemList2);
								mGridView.setAdapter(mGridViewAdapter2);
								Log.i(TAG, "mGridView.setAdapter(mGridViewAdapter);.............................");
							} else {
								mGridViewAdapter2.notifyDataSetChanged();
								Log.i(TAG, "mGridViewAdapter.notifyDataSetChanged();.............................");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				// Network failure falls back to the text returned for the fixed key; an empty or
				// non-JSON result ends in the catch with no grid items added.
				String josnString = "";
				josnString = FileCaheHelper.fileChacheOper("http://app.example/api.php?map=api_category_main2", josnString, FileCache.getInstance());
				Log.i(TAG, "联网失败      信息 gridview   获取缓存数据.............................得到缓存josnString=" + josnString);

				try {
					JSONObject jo = new JSONObject(josnString);
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (null != ja && ja.length() > 0) {
							Log.i(TAG, "子类获取网络失败  开始循环.............................");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject storeObject = ja.getJSONObject(i);
								GvItemSubDiscount gvItem = new GvItemSubDiscount(storeObject);
								gvItemList2.add(gvItem);
								Log.i(TAG, "子类获取网络失败   添加了一个gvitem.............................");
							}
							if (mGridViewAdapter2 == null) {
								mGridViewAdapter2 = new GridViewAdapterSub2(HomeActivitySubNew.this, gvItemList2);
								mGridView.setAdapter(mGridViewAdapter2);
								Log.i(TAG, "子类获取网络失败  mGridView.setAdapter(mGridViewAdapter);.............................");
							} else {
								mGridViewAdapter2.notifyDataSetChanged();
								Log.i(TAG, "mGridViewAdapter.notifyDataSetChanged();.............................");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化列表数据 优惠
	 */

	private void initListviewData3() {
		Log.i(TAG, "店铺  进入了 listview  获取数据方法中  .............................");
		RequestParams params = new RequestParams();
		// Only page is sent, so this list does not depend on mc_id, and its cache key has no mc_id
		// either.
		params.put("page", page);
		AsyncHttpUtil.get("http://app.example/api.php?map=api_coupon_list&platform=android&version=1.0&plum_session_api=" + SPUtil.getStringValue(getApplicationContext(), "plum_session_api"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, " 店铺 listview获取数据成功.............................");
				String josnString = new String(responseBody);
				josnString = FileCaheHelper.fileChacheOper("http://app.example/api.php?map=api_coupon_list", josnString, FileCache.getInstance());
				try {
					JSONObject jo = new JSONObject(josnString);
					Log.i(TAG, "  店铺  listview得到JSONObject jo.............................");
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (null != ja && ja.length() > 0) {
							Log.i(TAG, "  店铺   listview开始循环.............................");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject storeObject = ja.getJSONObject(i);
								HomeSubLvItem3 lvItem = new HomeSubLvItem3(storeObject);
								lvItemList3.add(lvItem);
								Log.i(TAG, "店铺    listview添加了一个item.............................");
							}
							if (mListViewAdapter3 == null) {
								mListViewAdapter3 = new LVAdapterHomeSub3(HomeActivitySubNew.this, lvItemList3);
								lv_homesub_main.setAdapter(mListViewAdapter3);
								Log.i(TAG, " 店铺   listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
							} else {
								mListViewAdapter3.notifyDataSetChanged();
								Log.i(TAG, "店铺    listview适配器不为空    更新了适配器内容 .............................");
							}
							// page advances only after a non-empty batch, so the next call asks
							// for the following page.
							page++;
							progressbar.setVisibility(ProgressBar.GONE);
						}
					}
				} catch (JSONException e) {
					progressbar.setVisibility(ProgressBar.GONE);
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {// 进入到这里说明是网络异常了
				String josnString = "";
				// haveNet records that the last list request failed.
				haveNet = false;
				progressbar.setVisibility(ProgressBar.GONE);
				josnString = FileCaheHelper.fileChacheOper("http://app.example/api.php?map=api_coupon_list", josnString, FileCache.getInstance());
				Log.i(TAG, " 子页面   优惠信息列表 联网失败  得到缓存数据.............................josnString=" + josnString);
				try {
					JSONObject jo = new JSONObject(josnString);
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (null != ja && ja.length() > 0) {
							Log.i(TAG, "  店铺   listview开始循环.............................");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject storeObject = ja.getJSONObject(i);
								HomeSubLvItem3 lvItem = new HomeSubLvItem3(storeObject);
								lvItemList3.add(lvItem);
								Log.i(TAG, "店铺    listview添加了一个item.............................");
							}
							if (mListViewAdapter3 == null) {
								mListViewAdapter3 = new LVAdapterHomeSub3(HomeActivitySubNew.this, lvItemList3);
								lv_homesub_main.setAdapter(mListViewAdapter3);
								Log.i(TAG, " 店铺   listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
							} else {
								mListViewAdapter3.notifyDataSetChanged();
								Log.i(TAG, "店铺    listview适配器不为空    更新了适配器内容 .............................");
							}
							// A cached batch also advances page, so a later request continues
							// after it.
							page++;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 初始化列表数据 店铺
	 */

	private void initListviewData2() {
		Log.i(TAG, "店铺  进入了 listview  获取数据方法中  .............................");
		// Coordinates are read back as strings from SPUtil and sent as lng and lat alongside the
		// paging fields.
		String lng = SPUtil.getStringValue(this, "geoLng");
		String lat = SPUtil.getStringValue(this, "geoLat");		
		Log.i(TAG, "店铺  进入了 listview  .............................纬度" + lat);
		RequestParams params = new RequestParams();
		params.put("mc_id", mc_id);
		params.put("sc_id", 0);
		params.put("page", page);
		// sc_id 0 and flag 1 stay fixed for this screen; only page changes between calls.
		params.put("flag", 1);
		params.put("lng", lng);
		params.put("lat", lat);
		AsyncHttpUtil.get("http://app.example/api.php?map=api_shop&platform=android&version=1.0&plum_session_api=" + SPUtil.getStringValue(getApplicationContext(), "plum_session_api"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, " 店铺 listview获取数据成功.............................");
				String josnString = new String(responseBody);
				// The cache key includes mc_id, so each category's shop list is kept apart.
				josnString = FileCaheHelper.fileChacheOper("http://app.example/api.php?map=api_shop" + mc_id, josnString, FileCache.getInstance());
				try {
					JSONObject jo = new JSONObject(josnString);
					Log.i(TAG, "  店铺  listview得到JSONObject jo.............................");
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (null != ja && ja.length() > 0) {
							Log.i(TAG, "  店铺   listview开始循环.............................");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject storeObject = ja.getJSONObject(i);
								HomeSubLvItem2 lvItem = new HomeSubLvItem2(storeObject);
								lvItemList2.add(lvItem);
								Log.i(TAG, "店铺    listview添加了一个item.............................");
							}
							if (mListViewAdapter2 == null) {
								mListViewAdapter2 = new LVAdapterHomeSub2(HomeActivitySubNew.this, lvItemList2);
								lv_homesub_main.setAdapter(mListViewAdapter2);
								Log.i(TAG, " 店铺   listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
							} else {
								mListViewAdapter2.notifyDataSetChanged();
								Log.i(TAG, "店铺    listview适配器不为空    更新了适配器内容 .............................");
							}
							// The bar is hidden after a batch, after an empty data array and in
							// the catch, so a reply with ec 200 never leaves it spinning.
							progressbar.setVisibility(ProgressBar.GONE);
							page++;
						} else {
							progressbar.setVisibility(ProgressBar.GONE);
						}
					}
				} catch (JSONException e) {
					progressbar.setVisibility(ProgressBar.GONE);
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {// 进入到这里说明是网络异常了
				String josnString = "";
				// The bar is hidden before the cache lookup so it does not stay visible if the
				// cached text fails to parse.
				haveNet = false;
				progressbar.setVisibility(ProgressBar.GONE);
				josnString = FileCaheHelper.fileChacheOper("http://app.example/api.php?map=api_shop" + mc_id, josnString, FileCache.getInstance());
				Log.i(TAG, "  店铺列表获取网络数据失败  得到缓存数据  .............................josnString=" + josnString);
				try {
					JSONObject jo = new JSONObject(josnString);
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (null != ja && ja.length() > 0) {
							Log.i(TAG, "  店铺   listview开始循环.............................");

							for (int i = 0; i < ja.length(); i++) {
								JSONObject storeObject = ja.getJSONObject(i);
								HomeSubLvItem2 lvItem = new HomeSubLvItem2(storeObject);
								lvItemList2.add(lvItem);
								Log.i(TAG, "店铺    listview添加了一个item.............................");

							}
							if (mListViewAdapter2 == null) {
								mListViewAdapter2 = new LVAdapterHomeSub2(HomeActivitySubNew.this, lvItemList2);
								lv_homesub_main.setAdapter(mListViewAdapter2);
								Log.i(TAG, " 店铺   listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
							} else {
								mListViewAdapter2.notifyDataSetChanged();
								Log.i(TAG, "店铺    listview适配器不为空    更新了适配器内容 .............................");
							}
							page++;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 初始化列表数据 帖子
	 */

	private void initListviewData() {
		Log.i(TAG, "  进入了 initListviewData  获取数据方法中  .............................");
		RequestParams params = new RequestParams();
		params.put("mc_id", mc_id);
		// sc_id is fixed at "0"; page selects the batch.
		params.put("sc_id", "0");
		params.put("page", page);
		System.out.println("mmmmmmmmmmmm=" + "http://app.example/api.php?map=api_post&platform=android&version=1.0" + "&mc_id=" + mc_id + "&sc_id=" + 0);
		AsyncHttpUtil.get("http://app.example/api.php?map=api_post&platform=android&version=1.0&plum_session_api=" + SPUtil.getStringValue(getApplicationContext(), "plum_session_api"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// page in this log is still the requested value, since it is incremented only
				// further down.
				Log.i(TAG, " listview获取数据成功.............................url=http://app.example/api.php?map=api_post&mc_id=" + mc_id + "&sc_id=0&page=" + page);
				String josnString = new String(responseBody);
				Log.i(TAG, " 帖子列表      获取数据成功..........................josnString=" + josnString);
				try {
					JSONObject jo = new JSONObject(josnString);
					// The reply is parsed twice: JSONObject only checks ec and that data is
					// non-empty, then Gson maps the whole text into HomeSubLvItemNewC, whose
					// getData list is appended.
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (null != ja && ja.length() > 0) {
							Log.i(TAG, "listview开始循环.............................");
							HomeSubLvItemNewC homeSubLvItemNewC = new Gson().fromJson(josnString, HomeSubLvItemNewC.class);
							newlvItemList = null;
							newlvItemList = new ArrayList<HomeSubLvItemNew>();
							newlvItemList = homeSubLvItemNewC.getData();
							lvItemList.addAll(newlvItemList);
							// Types 1 and 5 use different adapters over the same lvItemList; only
							// the adapter matching type is created or notified.
							if (type == 1) {
								if (mListViewAdapter == null) {
									mListViewAdapter = new LVAdapterHomeSub(HomeActivitySubNew.this, lvItemList);
									lv_homesub_main.setAdapter(mListViewAdapter);
									Log.i(TAG, " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
								} else {
									mListViewAdapter.notifyDataSetChanged();
									Log.i(TAG, "listview适配器不为空    更新了适配器内容 .............................");
								}
							} else if (type == 5) {
								System.out.println("为bbs设置");
								if (mListViewAdapter5 == null) {
									mListViewAdapter5 = new LVAdapterHomeSubNew(HomeActivitySubNew.this, lvItemList);
									lv_homesub_main.setAdapter(mListViewAdapter5);
									Log.i(TAG, " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
								} else {
									mListViewAdapter5.notifyDataSetChanged();
									Log.i(TAG, "listview适配器不为空    更新了适配器内容 .............................");
								}
							}
							progressbar.setVisibility(ProgressBar.GONE);
							page++;
						} else {
							progressbar.setVisibility(ProgressBar.GONE);
						}
					}
				} catch (JSONException e) {
					progressbar.setVisibility(ProgressBar.GONE);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {// 进入到这里说明是网络异常了
				String josnString = "";
				haveNet = false;
				progressbar.setVisibility(ProgressBar.GONE);
				// Network failure reads the text returned for the api_post key plus mc_id and runs
				// the same Gson path; page still advances for a cached batch.
				josnString = FileCaheHelper.fileChacheOper("http://app.example/api.php?map=api_post" + mc_id, josnString, FileCache.getInstance());
				Log.i(TAG, "帖子列表 联网失败     得到缓存数据.............................josnString=" + josnString);
				try {
					JSONObject jo = new JSONObject(josnString);
					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (null != ja && ja.length() > 0) {
							HomeSubLvItemNewC homeSubLvItemNewC = new Gson().fromJson(josnString, HomeSubLvItemNewC.class);
							newlvItemList = null;
							newlvItemList = new ArrayList<HomeSubLvItemNew>();
							newlvItemList = homeSubLvItemNewC.getData();
							lvItemList.addAll(newlvItemList);
							Log.i(TAG, "listview开始循环.............................");
							if (type == 1) {
								if (mListViewAdapter == null) {
									mListViewAdapter = new LVAdapterHomeSub(HomeActivitySubNew.this, lvItemList);
									lv_homesub_main.setAdapter(mListViewAdapter);
									Log.i(TAG, " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
								} else {
									mListViewAdapter.notifyDataSetChanged();
									Log.i(TAG, "listview适配器不为空    更新了适配器内容 .............................");
								}
							} else if (type == 5) {
								if (mListViewAdapter5 == null) {
									mListViewAdapter5 = new LVAdapterHomeSubNew(HomeActivitySubNew.this, lvItemList);
									lv_homesub_main.setAdapter(mListViewAdapter5);
									Log.i(TAG, " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
								} else {
									mListViewAdapter5.notifyDataSetChanged();
									Log.i(TAG, "listview适配器不为空    更新了适配器内容 .............................");
								}
							}
							page++;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 初始化页面信息  viewpager-显示图片
	 */
	private void InitViewPagerImage() {
		Log.i(TAG, "第二次  进入 方法                    .............................");
		// Starts a fresh page list on each call; pages handed to myPager come only from this list.
		listViewsImage = new ArrayList<View>();
		int[] urls = new int[1];
		urls[0] = R.drawable.ic_launcher;
		for (int i = 0; i < urls.length; i++) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			ImageView imageView = new ImageView(this);
			TextView textView = new TextView(this);
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			if ("".equals(urls[i])) {
				imageView.setVisibility(View.GONE);
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 60);
			// Placeholder sizes are raw pixels, 260 for the image and 60 for the caption, since
			// they are not converted from dp.
			LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 260);
			linearLayout.addView(imageView, imageViewParams);
			linearLayout.addView(textView, textviewParams);
			listViewsImage.add(linearLayout);
		}
		// Copies each slide's image, title, type and value into the parallel lists; those lists
		// are fields and are not cleared here, so a second call appends after the first call's
		// slides.
		if (imageInfosShow != null && imageInfosShow.size() > 0) {
			for (SlHomeItem indexSlide : imageInfosShow) {
				Log.i(TAG, "第二次  开始循环  把bean中的值 ............................幻灯url=" + indexSlide.getImage());
				imageUrls.add(indexSlide.getImage());
				titles.add(indexSlide.getTitle());
				types.add(indexSlide.getType());
				values.add(indexSlide.getValue());
			}
		}
		// Removes the single placeholder page: urls has one entry, so the loop above added exactly
		// one page and the list is empty again after this.
		listViewsImage.remove(0);
		// The pager is built and started only when at least one image address exists; otherwise
		// the header banner stays empty.
		if (imageUrls != null && imageUrls.size() > 0) {
			for (int i = 0; i < imageUrls.size(); i++) {
				Log.i(TAG, "第二次   开始循环     填充  图片也文字   和其他数据   .............................");
				RelativeLayout relativeLayout = new RelativeLayout(this);
				ImageView imageView = new ImageView(this);
				TextView textView = new TextView(this);
				// Fixed ids give the caption a sibling to be placed BELOW; each slide has its own
				// RelativeLayout, so reusing the ids across slides does not clash within a layout.
				imageView.setId(1);
				textView.setId(2);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

				// Three leading spaces indent the caption text from the left edge.
				textView.setText("   " + titles.get(i));
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(14);
				textView.setBackgroundColor(Color.BLACK);
				// Alpha 100 of 255 makes the black caption strip translucent over the picture.
				textView.getBackground().setAlpha(100);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				RelativeLayout.LayoutParams lp2;
				// Caption height depends on the title's byte length, not its character count: in
				// UTF-8, 21 Chinese characters are 63 bytes and get 38dp, while 20 are 60 bytes
				// and get 28dp.
				if (titles.get(i).getBytes().length > 60) {
					lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Convert.dip2px(this, 38));
					lp2.addRule(RelativeLayout.BELOW, imageView.getId());
					// A negative top margin equal to the caption height pulls it back up over the
					// image, so the caption sits on the picture's bottom edge instead of below it.
					lp2.setMargins(0, Convert.dip2px(this, -38), 0, 0);
				} else {
					lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Convert.dip2px(this, 28));
					lp2.addRule(RelativeLayout.BELOW, imageView.getId());
					lp2.setMargins(0, Convert.dip2px(this, -28), 0, 0);
				}
				String imageUrl = imageUrls.get(i);
				ImageDownloadTask imgtask = new ImageDownloadTask(this);
				// ImageDownloadTask receives the address and target view and fills the image
				// asynchronously; the loop does not wait for it.
				imgtask.execute(imageUrls.get(i), imageView);
				Log.i(TAG, "幻灯   ****************************下载图片  或显示缓存");

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Final copies are captured by the click listener, so each slide keeps its own
				// type and value after the loop moves on.
				final String mtype = types.get(i);
				final String imageTitle = titles.get(i);
				final String value = values.get(i);

				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i(TAG, "点击了幻灯**************类型是mtype=" + mtype);
						// Slide type "1" opens a post and "2" a shop, both parsing value as an
						// int, so a non-numeric value throws NumberFormatException on tap; "3"
						// passes value unchanged to MoreActivityItem; other types do nothing.
						if ("1".equals(mtype)) {
							Intent intent = new Intent(HomeActivitySubNew.this, BbsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("id", Integer.parseInt(value));
							Log.i(TAG, "点击了帖子 **************帖子id value=" + value);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if ("2".equals(mtype)) {
							Intent intent = new Intent(HomeActivitySubNew.this, ShopDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("id", Integer.parseInt(value));
							// 标记从幻灯接入
							bundle.putInt("isslide", 1);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if ("3".equals(mtype)) {
							Intent intent = new Intent(HomeActivitySubNew.this, MoreActivityItem.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", value);
							intent.putExtras(bundle);
							startActivity(intent);
						}

					}
				});

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				relativeLayout.addView(imageView, lp1);
				relativeLayout.addView(textView, lp2);

				listViewsImage.add(relativeLayout);
				Log.i(TAG, "第二次   单次循环结束     填充  图片也文字   和其他数据   .............................");
			}

			// The pager receives all slide pages plus the dot container and the layout, id and two
			// drawables it uses for the indicator dots.
			myPager.start(this, listViewsImage, 4000, ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
			Log.i(TAG, "第二次   幻灯添加适配器      .............................");
		}
	}

	// 网络返回获取滚动图片数据
	private void getSlDate() {
		Log.i(TAG, "进入异步 获取幻灯数据 .............................");
		RequestParams params = new RequestParams();
		// mc_id is sent as loc, so slides are fetched for the current category.
		params.put("loc", mc_id);
		AsyncHttpUtil.get("http://app.example/api.php?map=api_slide_fetch", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, "获取数据成功.............................");
				String josnString = new String(responseBody);
				try {
					JSONObject jo = new JSONObject(josnString);
					Log.i(TAG, "得到JSONObject jo.............................");

					if ("200".equals(jo.optString("ec"))) {
						JSONArray ja = jo.optJSONArray("data");
						if (null != ja && ja.length() > 0) {
							Log.i(TAG, "开始循环.............................");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject storeObject = ja.getJSONObject(i);
								SlHomeItem slHomeItem = new SlHomeItem(storeObject);
								// New slides are appended to imageInfosShow, which must be
								// non-null here; it is the list the onCreate extra may have
								// replaced.
								imageInfosShow.add(slHomeItem);
								Log.i(TAG, "添加了一个slHomeItem.............................");

							}
							// InitViewPagerImage runs 3000 ms later through a new Handler; the
							// failure callback is empty, so a failed fetch leaves the banner as it
							// was.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									InitViewPagerImage();
								}
							}, 3000);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {// 进入到这里说明是网络异常了

			}

		});
	}

	// 网络返回获取滚动图片数据
	private void getSlHomeItem() {
		HttpUtils http = new HttpUtils();
		// loc is fixed at "16" here, while getSlDate and ScrollImageThread use mc_id.
		String loc = "16";
		http.send(HttpMethod.GET, "http://app.example/api.php?map=api_slide_fetch&loc=" + loc, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				scroll_image_result = responseInfo.result;
				System.out.println(scroll_image_result + "*************************************************");
				// The FileCaheHelper result replaces the raw reply before Gson parses it.
				scroll_image_result = FileCaheHelper.fileChacheOper("http://app.example/api.php?map=api_slide_fetch", scroll_image_result, FileCache.getInstance());
				SlHomeItemC slHomeItemC = new Gson().fromJson(scroll_image_result, SlHomeItemC.class);
				if ("200".equals(slHomeItemC.getEc())) {
					// Only imageInfosShow is replaced; no success message is sent, so the banner
					// is not rebuilt by this call.
					imageInfosShow = slHomeItemC.getData();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure posts fail to ScrollImageDataHandler, which shows a toast.
				Message mes = new Message();
				mes.what = fail;
				scrollImageDataHandler.sendMessage(mes);
			}

		});
	}

	/**
	 * 处理广告栏图片数据
	 */
	@SuppressLint("HandlerLeak")
	private class ScrollImageDataHandler extends Handler {

		/**
		 * Created in onCreate on the main thread, so messages from the request callbacks are
		 * handled there: fail shows a toast, success rebuilds the banner through
		 * InitViewPagerImage.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case fail:
				Toast.makeText(getApplicationContext(), "获取幻灯片数据失败", Toast.LENGTH_SHORT).show();
				break;
			case success:
				InitViewPagerImage();// 加载viewpage数据

				new Handler().postDelayed(new Runnable() {
					public void run() {
					}
				}, 2000);

				break;
			}
		}
	}

	/**
	 * 广告栏
	 */
	private class ScrollImageThread extends Thread {

		@Override
		public void run() {
			// run only starts the xUtils request; the callbacks, not this thread's body, update
			// imageInfosShow and message the handler.
			HttpUtils http = new HttpUtils();
			int loc = mc_id;
			http.send(HttpMethod.GET, "http://app.example/api.php?map=api_slide_fetch&loc=" + loc, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					scroll_image_result = responseInfo.result;
					System.out.println(scroll_image_result + "*************************************************");
					scroll_image_result = FileCaheHelper.fileChacheOper("http://app.example/api.php?map=api_slide_fetch", scroll_image_result, FileCache.getInstance());
					SlHomeItemC slHomeItemC = new Gson().fromJson(scroll_image_result, SlHomeItemC.class);
					if ("200".equals(slHomeItemC.getEc())) {
						// With ec 200 the whole slide list is replaced and success is sent, making
						// ScrollImageDataHandler rebuild the banner; any other ec sends nothing.
						imageInfosShow = slHomeItemC.getData();
						Message mes = new Message();
						mes.what = success;
						scrollImageDataHandler.sendMessage(mes);
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Message mes = new Message();
					mes.what = fail;
					scrollImageDataHandler.sendMessage(mes);
				}

			});
		}
	}

	/**
	 * 处理广告栏图片数据并显示
	 */
	@SuppressLint("HandlerLeak")
	private class ScrollImageEventHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// On success builds banner pages straight from imageInfosShow; it fills imageUrls,
			// titles and types but not values, and sets no click listeners on the images.
			super.handleMessage(msg);
			switch (msg.what) {
			case fail:
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case success:
				if (imageInfosShow != null && imageInfosShow.size() > 0) {
					for (SlHomeItem indexSlide : imageInfosShow) {
						imageUrls.add(indexSlide.getImage());
						titles.add(indexSlide.getTitle());
						types.add(indexSlide.getType());
					}
				}
				// Drops the first page before adding new ones; listViewsImage must already hold at
				// least one page, or remove(0) throws IndexOutOfBoundsException.
				listViewsImage.remove(0);
				if (imageUrls != null && imageUrls.size() > 0) {
					for (int i = 0; i < imageUrls.size(); i++) {
						RelativeLayout relativeLayout = new RelativeLayout(HomeActivitySubNew.this);
						ImageView imageView = new ImageView(HomeActivitySubNew.this);
						TextView textView = new TextView(HomeActivitySubNew.this);
						imageView.setId(1);
						textView.setId(2);
						RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

						textView.setText("   " + titles.get(i));
						textView.setTextColor(Color.WHITE);
						textView.setTextSize(14);
						textView.setBackgroundColor(Color.BLACK);
						textView.getBackground().setAlpha(100);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						RelativeLayout.LayoutParams lp2;
						// Same caption sizing as InitViewPagerImage: more than 60 bytes gives a
						// 38dp caption, otherwise 28dp, each pulled up over the image by its own
						// height.
						if (titles.get(i).getBytes().length > 60) {
							lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Convert.dip2px(HomeActivitySubNew.this, 38));
							lp2.addRule(RelativeLayout.BELOW, imageView.getId());
							lp2.setMargins(0, Convert.dip2px(HomeActivitySubNew.this, -38), 0, 0);
						} else {
							lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Convert.dip2px(HomeActivitySubNew.this, 28));
							lp2.addRule(RelativeLayout.BELOW, imageView.getId());
							lp2.setMargins(0, Convert.dip2px(HomeActivitySubNew.this, -28), 0, 0);
						}
						String splashImageUrl = imageUrls.get(i);
						// Addresses containing http are loaded by BitmapUtils; anything else is
						// treated as a local file path and decoded through
						// Convert.getLoacalBitmap.
						if (splashImageUrl.contains("http")) {
							bitmapUtils.display(imageView, imageUrls.get(i));
						} else {
							Bitmap bmp = Convert.getLoacalBitmap(splashImageUrl);
							imageView.setImageBitmap(bmp);
						}
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						final String imageType = types.get(i);
						final String imageTitle = titles.get(i);

						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

						relativeLayout.addView(imageView, lp1);
						relativeLayout.addView(textView, lp2);
						listViewsImage.add(relativeLayout);
					}
					// Restarts the pager with the rebuilt page list, using the same dot resources
					// as InitViewPagerImage.
					myPager.start(HomeActivitySubNew.this, listViewsImage, 4000, ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
				}
				break;
			}
		}
	}

	// 重写回退键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and returns false instead of delegating; every other
		// key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
