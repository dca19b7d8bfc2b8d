/*
 * Shows one category's sub-page: a header holding an auto-scrolling slide pager and a subcategory
 * grid, above a pull-to-refresh list whose content the type extra selects (the post list for 1 and
 * 5, the shop list for 2, the coupon list for 3). onCreate reads the extras, takes slides from the
 * intent or from the cached slide map, builds the views, then issues one grid request and the
 * first list page. Every response is passed through the file-cache helper, parsed, appended to a
 * list field and shown through an adapter made on first use. Refresh and load-more reuse the same
 * fetch methods, steered by the shared page, count and isrefresh fields.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.lordavio.fangcheng.adapter.GridViewAdapterSub;
import com.lordavio.fangcheng.adapter.GridViewAdapterSub2;
import com.lordavio.fangcheng.adapter.LVAdapterHomeSub;
import com.lordavio.fangcheng.adapter.LVAdapterHomeSub2;
import com.lordavio.fangcheng.adapter.LVAdapterHomeSub3;
import com.lordavio.fangcheng.adapter.LVAdapterHomeSubNew;
import com.lordavio.fangcheng.bean.GvItemSub;
import com.lordavio.fangcheng.bean.GvItemSubDiscount;
import com.lordavio.fangcheng.bean.HomeSubLvItem2;
import com.lordavio.fangcheng.bean.HomeSubLvItem3;
import com.lordavio.fangcheng.bean.HomeSubLvItemNew;
import com.lordavio.fangcheng.bean.HomeSubLvItemNewC;
import com.lordavio.fangcheng.bean.SlHomeItem;
import com.lordavio.fangcheng.bean.SlHomeItemC;
import com.lordavio.fangcheng.bean.SlHomeItemCC;
import com.lordavio.fangcheng.myui.ImgScroll;
import com.lordavio.fangcheng.myui.MyGridView;
import com.lordavio.fangcheng.myui.ReFlashListView;
import com.lordavio.fangcheng.service.FileCache;
import com.lordavio.fangcheng.service.ImageDownloadTask;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.Convert;
import com.lordavio.fangcheng.utils.FileCaheHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReFlashListView.IReflashListener; initView registers the activity through
 * setInterface, after which the list calls onReflash and loadingMore, and both route back into
 * initDoubleListData once page and isrefresh have been set for the kind of reload wanted.
 */
public class HomeActivitySub extends BaseActivity implements ReFlashListView.IReflashListener {
	
	Bitmap defaultbmp;

	
	protected static final String TAG = "HomeActivitySub";
	private static final int fail = 0;
	private static final int success = 1;
	// 最后一次点击的时间
	private long exitTime = 0;
	
	/**
	 * Filled by ViewUtils.inject in onCreate; these fields are null before that call, which is why
	 * the back icon and the title are set only after injecting.
	 */
	@ViewInject(R.id.back_button)
	private ImageView back_button;


	@ViewInject(R.id.titleText)
	private TextView title_tv;


	private MyGridView mGridView;
	private GridViewAdapterSub mGridViewAdapter;
	private GridViewAdapterSub2 mGridViewAdapter2;
	private ProgressBar progressbar;
	/**
	 * Category id from the extras, 0 when the intent carries none. It picks this screen's slides
	 * out of the cached slide map, is sent as a request parameter for the grid, post and shop
	 * requests, and is appended to their cache keys so each category's responses are kept apart,
	 * e.g. category 7 caches the post list under the post URL followed by 7.
	 */
	private int mc_id;
	/**
	 * Screen mode from the extras, checked at every branch point: 1 and 5 use the post list with
	 * different adapters, 2 the shop list, 3 the coupon list plus the discount grid from
	 * initData2. Any other value still issues the subcategory grid request but no list request, so
	 * the list shows only its header.
	 */
	private int type;
	/**
	 * Accumulated post rows for types 1 and 5; both post adapters wrap this exact object, so
	 * appending to it and calling notifyDataSetChanged is how new pages appear. onReflash swaps in
	 * a new list object rather than clearing this one.
	 */
	private List<HomeSubLvItemNew> lvItemList = new ArrayList<HomeSubLvItemNew>();
	/**
	 * Holds only the last page Gson parsed from a post-list response, just before it is appended
	 * to lvItemList; every page overwrites it.
	 */
	private List<HomeSubLvItemNew> newlvItemList = new ArrayList<HomeSubLvItemNew>();
	/**
	 * Shop rows for type 2 and coupon rows for type 3; like lvItemList, each grows page by page
	 * and is replaced by a fresh list object on refresh.
	 */
	private List<HomeSubLvItem2> lvItemList2 = new ArrayList<HomeSubLvItem2>();
	private List<HomeSubLvItem3> lvItemList3 = new ArrayList<HomeSubLvItem3>();

	private ReFlashListView lv_homesub_main;
	private LVAdapterHomeSub mListViewAdapter;
	private LVAdapterHomeSub2 mListViewAdapter2;
	private LVAdapterHomeSub3 mListViewAdapter3;
	private LVAdapterHomeSubNew mListViewAdapter5;
	/**
	 * True while a pull-to-refresh reload is in flight, false for load-more. The response handlers
	 * read it to choose between reflashComplete and loadingMoreComplete, and, on several paths,
	 * whether to show the refresh toast.
	 */
	private boolean isrefresh = false;
	/**
	 * Zero-based page number sent with the next list request. Each non-empty page that gets parsed
	 * increments it, so after pages 0 and 1 have loaded it is 2; an empty page or a JSON error
	 * leaves it unchanged, and onReflash resets it to 0.
	 */
	private int page = 0;
	/**
	 * Number of rows the last list request produced; loadingMore stops paging when it is under 10.
	 * It is zeroed before each list fetch; the post path sets it from the Gson page size, the shop
	 * and coupon paths count inside their loops, and no cache-fallback path touches it, so after a
	 * network failure load-more ends.
	 */
	private int count;
	private boolean haveNet = true;
	/**
	 * Grid cells: gvItemList for every type except 3, gvItemList2 (filled by initData2) for type
	 * 3. The grid click handler indexes whichever list that type filled.
	 */
	private List<GvItemSub> gvItemList = new ArrayList<GvItemSub>();
	private List<GvItemSubDiscount> gvItemList2 = new ArrayList<GvItemSubDiscount>();

	private ScheduledExecutorService scheduledExecutorService;
	private ImgScroll vp_home_main = null;
	private Context context;
	/**
	 * Slides for the header pager: taken from the listobj extra, or from the cached slide map when
	 * that extra is absent or empty. InitViewPagerImage copies each slide's fields into the four
	 * parallel lists below.
	 */
	List<SlHomeItem> imageInfosShow = new ArrayList<SlHomeItem>();
	private int currentItem;
	private ScrollImageDataHandler scrollImageDataHandler;
	private ScrollImageEventHandler scrollImageEventHandler;
	private String scroll_image_result = "";
	private ArrayList<View> dots = new ArrayList<View>();
	private ArrayList<ImageView> images;
	private List<View> listViewsImage;

	private int oldPosition = 0;
	/**
	 * Parallel lists filled together in InitViewPagerImage, one entry per slide, so index i of
	 * titles, imageUrls, types and values all describe slide i; the click listener of page i reads
	 * types and values at that same index.
	 */
	private List<String> titles = new ArrayList<String>();
	private List<String> imageUrls = new ArrayList<String>();
	private List<String> types = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();
	private BitmapUtils bitmapUtils;
	private int loc;
	private String titledname;
	/**
	 * The add extra; only the string "1" reveals the my-post button. It starts as "0" and is
	 * overwritten from the extras when a bundle is present.
	 */
	private String add="0";
	
		
	
	@ViewInject(R.id.iv_mypost)
	private ImageView iv_mypost;


	LayoutInflater inflater;
	/**
	 * Pager and dot container, found inside the list header by initView; InitViewPagerImage relies
	 * on both, so initView has to run before it.
	 */
	ImgScroll  myPager;
	LinearLayout  ovalLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		  // Window features have to be requested before setContentView, so this call cannot move
		  // below the next line.
		  requestWindowFeature ( Window. FEATURE_NO_TITLE ) ; 
		setContentView(R.layout.main_home_sub);
		Log.i("tag", this.getClass().getSimpleName());
	    Bundle b=this.getIntent().getExtras();

	    // getSerializableExtra returns null when no listobj extra was passed; the check below
	    // treats null and an empty list alike and falls back to the cache.
	    imageInfosShow = (ArrayList<SlHomeItem>) this.getIntent().getSerializableExtra("listobj");

		// Extras are read before getSllist because that method looks the slides up by mc_id;
		// without a bundle every field keeps its default (mc_id 0, type 0, add "0", a null title).
		if (b != null) {
		loc=b.getInt("position");
		this.mc_id = b.getInt("id");
		this.type = b.getInt("type");
		this.titledname = b.getString("name");
		this.add = b.getString("add");
	
		}
		// The cached slide map is consulted only when the caller sent no slides; if that also
		// yields nothing, imageInfosShow stays null or empty and no slide pages are built.
		if(imageInfosShow==null||imageInfosShow.size()==0){
			getSllist();
		}
		// Binds the @ViewInject fields and the @OnClick methods; it needs setContentView to have
		// run so the views exist, and it must come before the back button and the title are
		// touched.
		ViewUtils.inject(this);
		// 获取缓存数据帮助类
		bitmapUtils = new BitmapUtils(this);
		scrollImageDataHandler = new ScrollImageDataHandler();
		scrollImageEventHandler = new ScrollImageEventHandler();

		back_button.setImageResource(R.drawable.icon_back);
		// titledname comes from the name extra, so the title is empty when the intent had no
		// bundle.
		title_tv.setText(titledname);
		
		if(add.equals("1")){
		iv_mypost.setVisibility(View.VISIBLE);	
		}

		inflater =getLayoutInflater(); 
		
        defaultbmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

		// Order matters: initView creates the pager, grid and list references that
		// InitViewPagerImage, both grid requests, the list request and initEvent all use.
		initView();
		InitViewPagerImage();
		// Type 3 fills the grid with discount categories from initData2; every other type uses the
		// subcategory grid from initData. The grid and list requests are independent and their
		// callbacks may arrive in either order.
		if(type == 3){
		    initData2();
		}else{
		    initData();
		}
		// The first list page goes out with page 0 and isrefresh still false, so its response
		// closes the footer indicator through loadingMoreComplete.
		initDoubleListData();
		initEvent();


	}

	/**
	 * Rebuilds imageInfosShow from cached slide data only, with no network request. The cached
	 * text is parsed by Gson into SlHomeItemCC, whose data map holds one slide list per category
	 * key.
	 */
	private void getSllist() {
        String scroll_image_result = "";

        // HomeActivity caches the slides under its portal.example key; with no cache Gson gives null
        scroll_image_result = FileCaheHelper.fileChacheOper(
                "http://portal.example/api.php?map=api_slide_fetch_all",
                scroll_image_result, FileCache.getInstance());
        Log.i(TAG, "执行了缓存拿幻灯片数据的方法****************scroll_image_result=");
        SlHomeItemCC slHomeItemCC = new Gson().fromJson(
                scroll_image_result, SlHomeItemCC.class);
        // Both the null check and the ec string "200" have to pass; otherwise imageInfosShow is
        // left exactly as it was.
        if(slHomeItemCC!=null&&"200".equals(slHomeItemCC.getEc())){

            Map<String, List<SlHomeItem>> map1 = slHomeItemCC.getData();

            // Keys are category ids as strings: with mc_id 12 the lookup key is "12". A missing
            // key gives null, which InitViewPagerImage treats the same as having no slides.
            if (map1 != null) {
                imageInfosShow = map1.get(mc_id+"");
            }
            Log.i(TAG, "执行了缓存拿幻灯片数据的方法****************mc_id=" + mc_id);
            Log.i(TAG, "执行了缓存拿幻灯片数据的方法****************imageInfosShow="
                    + imageInfosShow);
        }
		
	}

	private void initEvent() {

		// Grid position maps straight to the list index because the grid has no header rows of its
		// own. Type 1 opens BbsListActivity, type 2 AroundActivitySub, type 3
		// DiscountListActivity; a tap in any other mode, type 5 included, starts nothing.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Types 1 and 2 pass the cell's id, its mc_id and its name under titlebar, all
				// read from gvItemList.
				if(type == 1){
			        Intent intent = new Intent(HomeActivitySub.this,
                            BbsListActivity.class);
                    Bundle mbundle = new Bundle();
                    mbundle.putInt("id", gvItemList.get(arg2).getId());
                    mbundle.putInt("mc_id", gvItemList.get(arg2).getMc_id());
                    mbundle.putString("titlebar", gvItemList.get(arg2).getName());
                    intent.putExtras(mbundle);
                    startActivity(intent);
                    
					Log.i(TAG, "跳转id=" + gvItemList.get(arg2).getId());
					Log.i(TAG, "跳转mc_id=" + gvItemList.get(arg2).getMc_id());
				}else if(type == 2){
					Intent intent = new Intent(HomeActivitySub.this ,
	                        AroundActivitySub.class);
	                Bundle mbundle = new Bundle();
	                mbundle.putInt("id", gvItemList.get(arg2).getId());
	                mbundle.putInt("mc_id", gvItemList.get(arg2).getMc_id());
	                mbundle.putString("titlebar", gvItemList.get(arg2).getName());
	                intent.putExtras(mbundle);
	                startActivity(intent);
				}else if(type==3){
				    System.out.println("优惠信息列表type=" + type);
	                Intent intent = new Intent(HomeActivitySub.this,
	                        DiscountListActivity.class);
	                Bundle mbundle = new Bundle();
	                // Type 3 reads gvItemList2 because initData2 filled that list, and sends the
	                // id under mid rather than id, with no mc_id.
	                mbundle.putInt("mid", gvItemList2.get(arg2).getId());
	                mbundle.putString("titlebar", gvItemList2.get(arg2).getName());
	                intent.putExtras(mbundle);
	                startActivity(intent);

				}
				

			}
		});

		lv_homesub_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {



            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {

                // List positions 0 and 1 are treated as non-data rows, so the code subtracts 2: a
                // tap at position 2 opens item 0 and a tap at position 5 opens item 3. Types 1 and
                // 5 index lvItemList, type 2 lvItemList2, type 3 lvItemList3.
                int position1 = arg2 - 2;
                if(type == 1||type == 5){
                    // Post details receive the row's id together with its count and like values,
                    // both read from the same row.
                    Intent intent = new Intent(HomeActivitySub.this,
                            BbsDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", lvItemList.get(position1).getId());
                    bundle.putInt("count",
                            lvItemList.get(position1).getCount());
                    bundle.putInt("like",
                            lvItemList.get(position1).getLike());
                    Log.i(TAG, "****************************like="
                            + lvItemList.get(position1).getLike());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if(type == 2){
                    Intent intent = new Intent(HomeActivitySub.this,
                            ShopDetailsActivity.class);
                    Bundle bundle2 = new Bundle();
                    // Every shop field of the row goes into the bundle alongside the id, including
                    // lng and lat as doubles, so the details screen is handed the row's full data.
                    bundle2.putString("address", lvItemList2.get(position1)
                            .getAddress());
                    bundle2.putString("brief", lvItemList2.get(position1)
                            .getBrief());
                    bundle2.putString("closetime", lvItemList2.get(position1)
                            .getClosetime());
                    bundle2.putInt("id",lvItemList2.get(position1)
                            .getId());
                    bundle2.putString("logo", lvItemList2.get(position1)
                            .getLogo());
                    bundle2.putString("name", lvItemList2.get(position1)
                            .getName());
                    bundle2.putString("opentime", lvItemList2.get(position1)
                            .getOpentime());
                    bundle2.putString("telephone", lvItemList2.get(position1)
                            .getTelephone());
                    bundle2.putDouble("lng", lvItemList2.get(position1)
                            .getLng());
                    bundle2.putDouble("lat", lvItemList2.get(position1)
                            .getLat());
                    intent.putExtras(bundle2);
                    startActivity(intent);
                }else if(type == 3){
                    // Coupon details receive only the row id.
                    Intent intent = new Intent(HomeActivitySub.this,
                            DiscountDetailsActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("id", lvItemList3.get(position1)
                            .getId());
                    
                    intent.putExtras(bundle2);
                    startActivity(intent);
                }
                    
            }			
		});

	}
	

	@OnClick({ R.id.back_button })
	private void click_back_button(View view) {
		HomeActivitySub.this.finish();
	}
	
	@OnClick({ R.id.iv_mypost })
	private void click_iv_mypost(View view) {
		// The stored session string decides the route: empty or null opens LoginActivity, anything
		// else opens MyPostActivity for this category.
		String plum_session_api=SPUtil.getStringValue(this, "plum_session_api");

		Log.i(TAG, "测试  是否为空plum_session_api="+("".equals(plum_session_api)||plum_session_api==null));			
	if("".equals(plum_session_api)||	plum_session_api==null){
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);

	}else{
		
		Intent intent = new Intent(this,MyPostActivity.class);
		Bundle bundle=new Bundle();
		// sc_id is always 0 here, matching what the list requests send, and the current type is
		// passed through unchanged.
		bundle.putInt("mc_id", this.mc_id);
		bundle.putInt("sc_id", 0);
		bundle.putInt("type", type);
	
		// post is 1 for the post modes 1 and 5 and 2 for the shop mode; for type 3 no post extra
		// is added at all.
		if(type==1||type==5){
			bundle.putInt("post", 1);
		}else if(type==2){
			bundle.putInt("post", 2);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
	}

	/**
	 * Inflates the list header (pager, dot row, grid) and attaches it to ReFlashListView. The
	 * header goes in here, before any adapter is set in a response callback, which older ListView
	 * versions require for headers to be accepted.
	 */
	private void initView() {
		tvTip = (TextView) findViewById(R.id.tv_tip);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		
		View view = getLayoutInflater().inflate(
				R.layout.main_home_sub_header, null);
		myPager=(ImgScroll)view.findViewById(R.id.myvp);
		ovalLayout=(LinearLayout)view.findViewById(R.id.vb);
		mGridView = (MyGridView) view.findViewById(R.id.gridView);
		lv_homesub_main = (ReFlashListView) findViewById(R.id.lv_homesub_main);
		// A null data object and isSelectable false make the header rows disabled, so taps on the
		// header area do not reach the row click listener set in initEvent.
		lv_homesub_main.addHeaderView(view, null, false);
		// Registers this activity as the refresh listener so pull and load-more gestures call
		// onReflash and loadingMore.
		lv_homesub_main.setInterface(this);
	}
	private TextView tvTip;
	/**
	 * Called by the list on pull-to-refresh. It sets isrefresh, rewinds page to 0, discards the
	 * current type's rows by replacing the list object, and refetches page 0 through
	 * initDoubleListData; the response handler then ends the refresh animation.
	 */
	@Override
	public void onReflash() {
		Log.i(TAG, " 回调了onReflash  方法  .............................");
		if(lvItemList.size()<0){
			// 没有数据  旧显示原本的  使界面刷新停止就可以了
			lv_homesub_main.reflashComplete();
		}else{
			this.isrefresh = true;
			this.page = 0;
			// 并重置 ListView 适配器为空 本类中的 lvItem bean数据和本类中的适配器都为空
			if(type == 1){
	            lvItemList = null;
	            lvItemList = new ArrayList<HomeSubLvItemNew>();

	            // The adapter is dropped together with the list because it still wraps the old
	            // list object; the next response then builds a new adapter over the new list and
	            // calls setAdapter, instead of notifying an adapter that would keep showing the
	            // stale rows.
	            mListViewAdapter = null;
                
            }else if(type == 5){
                lvItemList = null;
                lvItemList = new ArrayList<HomeSubLvItemNew>();

                mListViewAdapter5 = null;
                
            }
            else if(type == 2){
                lvItemList2 = null;
                lvItemList2 = new ArrayList<HomeSubLvItem2>();

                mListViewAdapter2 = null;
            }
            else if(type == 3){
                lvItemList3 = null;
                lvItemList3 = new ArrayList<HomeSubLvItem3>();

                mListViewAdapter3 = null;

            }
			
			// count is zeroed inside initDoubleListData, so the refresh response alone decides
			// whether load-more may continue afterwards.
			initDoubleListData();
		}

	}
	

	/**
	 * Called when the user reaches the bottom of the list. The threshold is 10: a last fetch of 10
	 * rows requests the next page, fewer ends paging, e.g. a page of 7 sets count to 7 and the
	 * next call only closes the footer.
	 */
	@Override
	public void loadingMore() {
		Log.i(TAG, " 回调了loadingMore  方法  .............................");
		if(count<10){
			// 没有更多数据了
			lv_homesub_main.loadingMoreComplete();
		}else{
			// 本页数据已满  继续加载下一页
			this.isrefresh = false;
			// isrefresh false makes the response finish with loadingMoreComplete; page already
			// points at the next page because the previous successful page incremented it.
			initDoubleListData();
		}

	}

	/**
	 * Dispatches the list request for the current type. count is zeroed first, so a request that
	 * fails or comes back empty leaves it at 0 and stops further load-more attempts. Types outside
	 * 1, 2, 3 and 5 send nothing.
	 */
	private void initDoubleListData() {
		count=0;
		if(type == 1||type == 5){
			initListviewData();
		}else if(type == 2){
			initListviewData2();
		}else if(type==3){
		    initListviewData3();
		}	
	}

    /**
     * Fetches the subcategory grid for mc_id. The session string from preferences is appended to
     * the URL; the body goes through the cache helper under a key of the URL plus mc_id, and the
     * parsed rows are appended to gvItemList. The grid is not paged, so page and isrefresh play no
     * part.
     */
    private void initData() {
        Log.i(TAG, "进入了initData.............................");

        RequestParams params = new RequestParams();
        params.put("mc_id", mc_id);

        AsyncHttpUtil
                .get("http://app-server.example/api.php?map=api_category_sub&platform=android&version=1.0&plum_session_api="+SPUtil.getStringValue(getApplicationContext(), "plum_session_api"), params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int code, Header[] arg0, byte[] arg2) {

                                // The byte body becomes a String in the platform default charset,
                                // which is UTF-8 on Android.
                                String josnString = new String(arg2);
                                Log.i(TAG,
                                        "商铺获取子类数据 成功  得到数据.............................josnString="
                                                + josnString);

                                // The helper's return value replaces the network text, so what
                                // gets parsed is whatever FileCaheHelper.fileChacheOper hands back
                                // for this key and body.
                                josnString = FileCaheHelper.fileChacheOper("http://app-server.example/api.php?map=api_category_sub"+mc_id, josnString, FileCache
                                        .getInstance());
                                try {
                                    JSONObject jo = new JSONObject(josnString);
                                    Log.i(TAG, "得到JSONObject jo.............................");
                                    
                                    // ec is read with optString, so a numeric 200 and the string
                                    // "200" both pass; any other or missing ec leaves the grid
                                    // unchanged and no exception is raised.
                                    if("200".equals(jo.optString("ec"))){
                                        JSONArray ja = jo.optJSONArray("data");
                                        if (ja != null && ja.length() > 0) {
                                            Log.i(TAG, "开始循环.............................");
                                            for (int i = 0; i < ja.length(); i++) {
                                                JSONObject storeObject = ja
                                                        .getJSONObject(i);
                                                GvItemSub gvItem = new GvItemSub(
                                                        storeObject);
                                                gvItemList.add(gvItem);
                                                count++;  
                                            }
                                            // The adapter is created once and bound to gvItemList
                                            // itself; later responses only append to that list and
                                            // call notifyDataSetChanged.
                                            if (mGridViewAdapter == null) {
                                                mGridViewAdapter = new GridViewAdapterSub(
                                                        HomeActivitySub.this, gvItemList);
                                                mGridView
                                                        .setAdapter(mGridViewAdapter);
                                                Log.i(TAG,
                                                        "mGridView.setAdapter(mGridViewAdapter);.............................");
                                            } else {
                                                mGridViewAdapter
                                                        .notifyDataSetChanged();
                                                Log.i(TAG,
                                                        "mGridViewAdapter.notifyDataSetChanged();.............................");
                                            }
                                        }  
                                                
                                    }

                                    
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    
                                }
                                
                                

                            }

                            @Override
                            public void onFailure(int code, Header[] arg0,byte[] arg1, Throwable arg2) {

                                // On network failure the same cache key as the success path is
                                // looked up and the grid is filled from what that returns, with
                                // identical parsing; a JSONException here is only printed and the
                                // grid stays as it was.
                                String josnString = "";
                                josnString = FileCaheHelper.fileChacheOper("http://app-server.example/api.php?map=api_category_sub"+mc_id, josnString, FileCache
                                        .getInstance());
                                try {
                                    JSONObject jo = new JSONObject(josnString);
                                    Log.i(TAG, "子类获取网络失败 .............................得到缓存json="+jo);
                                    if("200".equals(jo.optString("ec"))){
                                        JSONArray ja = jo.optJSONArray("data");
                                        if (ja != null && ja.length() > 0) {
                                            Log.i(TAG, "子类获取网络失败  开始循环.............................");
                                            for (int i = 0; i < ja.length(); i++) {
                                                JSONObject storeObject = ja
                                                        .getJSONObject(i);
                                                GvItemSub gvItem = new GvItemSub(
                                                        storeObject);
                                                gvItemList.add(gvItem);
                                                Log.i(TAG,
                                                        "子类获取网络失败   添加了一个gvitem.............................");
                                            }
                                            if (mGridViewAdapter == null) {
                                                mGridViewAdapter = new GridViewAdapterSub(
                                                        HomeActivitySub.this, gvItemList);
                                                mGridView
                                                        .setAdapter(mGridViewAdapter);
                                                Log.i(TAG,
                                                        "子类获取网络失败  mGridView.setAdapter(mGridViewAdapter);.............................");
                                            } else {
                                                mGridViewAdapter
                                                        .notifyDataSetChanged();
                                                Log.i(TAG,
                                                        "mGridViewAdapter.notifyDataSetChanged();.............................");
                                            }
                                        }  
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    
                                }
                            }

                        });

    }
    /**
     * Type 3's grid: requests the main category list with type 2 and fills gvItemList2 through
     * GridViewAdapterSub2. Its cache key carries no mc_id, so every type 3 screen shares one
     * cached grid.
     */
    private void initData2() {
        Log.i(TAG, "进入了initData.............................");

        RequestParams params = new RequestParams();
        params.put("type", 2);

        AsyncHttpUtil
                .get("http://app-server.example/api.php?map=api_category_main&platform=android&version=1.0&plum_session_api="+SPUtil.getStringValue(getApplicationContext(), "plum_session_api"), params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int code, Header[] arg0, byte[] arg2) {
                                Log.i(TAG,
                                        "获取数据成功.............................");

                                String josnString = new String(arg2);

                                // Success and failure both use this one key, so the failure branch
                                // reads back what the helper returns for it.
                                josnString = FileCaheHelper.fileChacheOper("http://app-server.example/api.php?map=api_category_main2", josnString, FileCache
                                        .getInstance());
                                try {
                                    JSONObject jo = new JSONObject(josnString);
                                    Log.i(TAG, "得到JSONObject jo.............................");
                                    
                                    if("200".equals(jo.optString("ec"))){
                                        JSONArray ja = jo.optJSONArray("data");
                                        if (ja != null && ja.length() > 0) {
                                            Log.i(TAG, "开始循环.............................");
                                            for (int i = 0; i < ja.length(); i++) {
                                                JSONObject storeObject = ja
                                                        .getJSONObject(i);
                                                GvItemSubDiscount gvItem = new GvItemSubDiscount(
                                                        storeObject);
                                                gvItemList2.add(gvItem);
                                                Log.i(TAG,
                                                        "添加了一个gvitem.............................");
                                            }
                                            if (mGridViewAdapter2 == null) {
                                                mGridViewAdapter2 = new GridViewAdapterSub2(
                                                        HomeActivitySub.this, gvItemList2);
                                                mGridView
                                                        .setAdapter(mGridViewAdapter2);
                                                Log.i(TAG,
                                                        "mGridView.setAdapter(mGridViewAdapter);.............................");
                                            } else {
                                                mGridViewAdapter2
                                                        .notifyDataSetChanged();
                                                Log.i(TAG,
                                                        "mGridViewAdapter.notifyDataSetChanged();.............................");
                                            }
                                        }  
                                    }

                                    
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code, Header[] arg0,byte[] arg1, Throwable arg2) {

                                String josnString = "";
                                josnString = FileCaheHelper.fileChacheOper("http://app-server.example/api.php?map=api_category_main2", josnString, FileCache
                                        .getInstance());
                                Log.i(TAG,
                                        "联网失败      信息 gridview   获取缓存数据.............................josnString="
                                                + josnString);
                                try {
                                    JSONObject jo = new JSONObject(josnString);
                                    if("200".equals(jo.optString("ec"))){
                                        JSONArray ja = jo.optJSONArray("data");
                                        if (ja != null && ja.length() > 0) {
                                            Log.i(TAG, "子类获取网络失败  开始循环.............................");
                                            for (int i = 0; i < ja.length(); i++) {
                                                JSONObject storeObject = ja
                                                        .getJSONObject(i);
                                                GvItemSubDiscount gvItem = new GvItemSubDiscount(
                                                        storeObject);
                                                gvItemList2.add(gvItem);
                                                Log.i(TAG,
                                                        "子类获取网络失败   添加了一个gvitem.............................");
                                            }
                                            if (mGridViewAdapter2 == null) {
                                                mGridViewAdapter2 = new GridViewAdapterSub2(
                                                        HomeActivitySub.this, gvItemList2);
                                                mGridView
                                                        .setAdapter(mGridViewAdapter2);
                                                Log.i(TAG,
                                                        "子类获取网络失败  mGridView.setAdapter(mGridViewAdapter);.............................");
                                            } else {
                                                mGridViewAdapter2
                                                        .notifyDataSetChanged();
                                                Log.i(TAG,
                                                        "mGridViewAdapter.notifyDataSetChanged();.............................");
                                            }
                                        }  
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    
                                }
                            }

                        });

    }

	
	/**
	 * Loads one coupon page into lvItemList3. Unlike the shop and post lists it sends no mc_id and
	 * uses a fixed cache key, so the coupon rows do not vary by category. Populated pages, empty
	 * pages and JSON errors all hide the spinner and close the pull or footer indicator.
	 */
	private void initListviewData3() {
	    Log.i(TAG,
                "initListviewData3  获取数据方法中  .............................");
        RequestParams params = new RequestParams();
        // Only page is sent as a parameter; it comes from the shared field that onReflash resets
        // and each non-empty page increments.
        params.put("page", page);
        String url = "http://app-server.example/api.php?map=api_coupon_list&platform=android&version=1.0";
        System.out.println("优惠券 url = " +url);
        AsyncHttpUtil
                .get("http://app-server.example/api.php?map=api_coupon_list&platform=android&version=1.0&plum_session_api="+SPUtil.getStringValue(getApplicationContext(), "plum_session_api"), params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int code, Header[] arg0, byte[] arg2) {
                                Log.i(TAG,
                                        " 店铺 listview获取数据成功.............................");

                                String josnString = new String(arg2);

                                josnString = FileCaheHelper.fileChacheOper("http://app-server.example/api.php?map=api_coupon_list", josnString, FileCache
                                        .getInstance());
                                try {
                                    JSONObject jo = new JSONObject(josnString);
                                    Log.i(TAG,
                                            "  店铺  listview得到JSONObject jo.............................");
                                    
                                    if("200".equals(jo.optString("ec"))){
                                        JSONArray ja = jo.optJSONArray("data");
                                        // Rows are built one JSONObject at a time and counted in
                                        // the loop, so count ends equal to the number of coupon
                                        // rows this page appended.
                                        if (ja != null && ja.length() > 0) {
                                            Log.i(TAG,
                                                    "  店铺   listview开始循环.............................");
                                            for (int i = 0; i < ja.length(); i++) {
                                                JSONObject storeObject = ja
                                                        .getJSONObject(i);
                                                HomeSubLvItem3 lvItem = new HomeSubLvItem3(
                                                        storeObject);

                                                lvItemList3.add(lvItem);
                                                count++;
                                                Log.i(TAG,
                                                        "店铺    listview添加了一个item.............................");
                                            }
                                            
                                            if (mListViewAdapter3 == null) {
                                                mListViewAdapter3 = new LVAdapterHomeSub3(
                                                        HomeActivitySub.this, lvItemList3);
                                                lv_homesub_main
                                                        .setAdapter(mListViewAdapter3);
                                                Log.i(TAG,
                                                        " 店铺   listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                                            } else {
                                                mListViewAdapter3
                                                        .notifyDataSetChanged();
                                            }
                                            // page advances only after rows were appended, so a
                                            // reply with no rows leaves the next request pointing
                                            // at the same page number.
                                            page = page + 1;

                                            progressbar.setVisibility(View.GONE);
                                            // isrefresh picks which indicator to close; a refresh
                                            // also shows a short completion toast.
                                            if (isrefresh) {
                                                lv_homesub_main
                                                        .reflashComplete();

                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        "刷新完成", Toast.LENGTH_SHORT)
                                                        .show();
                                            } else {
                                                lv_homesub_main
                                                        .loadingMoreComplete();
                                            }
                                        }else{
                                            // 刷新的时候 也要 适配器赋值
                                            if (mListViewAdapter3 == null) {
                                                mListViewAdapter3 = new LVAdapterHomeSub3(
                                                        HomeActivitySub.this, lvItemList3);
                                                lv_homesub_main
                                                        .setAdapter(mListViewAdapter3);
                                                Log.i(TAG,
                                                        " 店铺   listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                                            } else {
                                                mListViewAdapter3
                                                        .notifyDataSetChanged();
                                            }
                                            // An empty data array still binds the adapter so the
                                            // list shows its current rows, and the indicator is
                                            // closed without advancing page; count stays 0, so
                                            // load-more ends.
                                            progressbar.setVisibility(View.GONE);
                                            if (isrefresh) {
                                                lv_homesub_main
                                                        .reflashComplete();
                                            } else {
                                                lv_homesub_main
                                                        .loadingMoreComplete();
                                            }
                                        }
                                    } 
                                } catch (JSONException e1) {
                                    // A malformed body still has to stop the spinner and the
                                    // indicator, otherwise the list would stay in its loading
                                    // state; rows, count and page are untouched.
                                    progressbar.setVisibility(View.GONE);
                                    if (isrefresh) {
                                        lv_homesub_main
                                                .reflashComplete();
                                    } else {
                                        lv_homesub_main
                                                .loadingMoreComplete();
                                    }

                                    e1.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code, Header[] arg0,byte[] arg1, Throwable arg2) {

                                String josnString = "";
                                // haveNet goes false and the spinner is hidden before the cache
                                // lookup, so the spinner disappears even if the cached text cannot
                                // be parsed.
                                haveNet = false;
                                progressbar.setVisibility(View.GONE);
                                // The fixed coupon key is looked up; cached rows are appended and
                                // page advances as for a live response, but count is not
                                // incremented, so it stays 0 and load-more stops afterwards.
                                josnString = FileCaheHelper.fileChacheOper("http://app-server.example/api.php?map=api_coupon_list", josnString,
                                        FileCache.getInstance());
                                Log.i(TAG,
                                        " 子页面   优惠信息列表 联网失败  得到缓存数据.............................josnString="
                                                + josnString);
                                try {
                                    JSONObject jo = new JSONObject(josnString);
                                    if("200".equals(jo.optString("ec"))){
                                        JSONArray ja = jo.optJSONArray("data");
                                        if (ja != null && ja.length() > 0) {
                                                    Log.i(TAG,
                                                            "  店铺   listview开始循环.............................");
                                                    for (int i = 0; i < ja.length(); i++) {
                                                        JSONObject storeObject = ja
                                                                .getJSONObject(i);
                                                        HomeSubLvItem3 lvItem = new HomeSubLvItem3(
                                                                storeObject);

                                                        lvItemList3.add(lvItem);
                                                        Log.i(TAG,
                                                                "店铺    listview添加了一个item.............................");
                                                    }

                                                    if (mListViewAdapter3 == null) {
                                                        mListViewAdapter3 = new LVAdapterHomeSub3(
                                                                HomeActivitySub.this, lvItemList3);
                                                        lv_homesub_main
                                                                .setAdapter(mListViewAdapter3);
                                                        Log.i(TAG,
                                                                " 店铺   listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                                                    } else {
                                                        mListViewAdapter3
                                                        .notifyDataSetChanged();
                                                        Log.i(TAG,
                                                                "店铺    listview适配器不为空    更新了适配器内容 .............................");
                                                    }
                                                    page = page + 1;

                                                    if (isrefresh) {
                                                        lv_homesub_main
                                                                .reflashComplete();
                                                        Toast.makeText(
                                                                getApplicationContext(),
                                                                "刷新完成", Toast.LENGTH_SHORT)
                                                                .show();
                                                    } else {
                                                        lv_homesub_main
                                                                .loadingMoreComplete();
                                                    }
                                               
                                        }else{
                                            if (isrefresh) {
                                                lv_homesub_main
                                                        .reflashComplete();
                                            } else {
                                                lv_homesub_main
                                                        .loadingMoreComplete();
                                            }
                                        }
                                    }
                                } catch (JSONException e1) {
                                    if (isrefresh) {
                                        lv_homesub_main
                                                .reflashComplete();
                                    } else {
                                        lv_homesub_main
                                                .loadingMoreComplete();
                                    }
                                    e1.printStackTrace();
                                }
                            }


                        });		
	}
	
	/**
	 * Loads one shop page for mc_id into lvItemList2. The last stored coordinates are sent with
	 * the page, and sc_id 0 and flag 1 are fixed values. The success path mirrors the coupon list:
	 * rows counted, adapter made once, page advanced only for non-empty data.
	 */
	private void initListviewData2() {
		Log.i(TAG, "店铺  进入了 listview  获取数据方法中  .............................");
		// Coordinates are read as strings from preferences under geoLng and geoLat and passed
		// through unchanged as request parameters.
		String lng = SPUtil.getStringValue(this, "geoLng");
		String lat = SPUtil.getStringValue(this, "geoLat");
		Log.i(TAG, "店铺  进入了 listview  .............................纬度"+lat);

	      RequestParams params = new RequestParams();
	        params.put("mc_id", mc_id);
	        params.put("sc_id", 0);
	        params.put("page", page);
	        params.put("flag", 1);
	        params.put("lng", lng);
	        params.put("lat", lat);
	        
	      
	        
	      AsyncHttpUtil
          .get("http://app-server.example/api.php?map=api_shop&platform=android&version=1.0&plum_session_api="+SPUtil.getStringValue(getApplicationContext(), "plum_session_api"), params,
                  new AsyncHttpResponseHandler() {
              @Override
              public void onSuccess(int code, Header[] arg0, byte[] arg2) {
                 

                  String josnString = new String(arg2);
                  Log.i(TAG,
                          " 店铺 listview获取数据成功.............................josnString="
                                  + josnString);

                  // The cache key is the shop URL plus mc_id, the same key onFailure reads below.
                  josnString = FileCaheHelper.fileChacheOper("http://app-server.example/api.php?map=api_shop"+mc_id, josnString, FileCache
                          .getInstance());
                  try {
                      JSONObject jo = new JSONObject(josnString);
                      if("200".equals(jo.optString("ec"))){
                          JSONArray ja = jo.optJSONArray("data");

                      
                          if (ja != null && ja.length() > 0) {
                              for (int i = 0; i < ja.length(); i++) {
                                  JSONObject storeObject = ja
                                          .getJSONObject(i);
                                  HomeSubLvItem2 lvItem = new HomeSubLvItem2(
                                          storeObject);

                                  lvItemList2.add(lvItem);
                                  // Counting per appended row gives loadingMore its count, e.g. 10
                                  // shops let the next scroll request page+1.
                                  count++;
                              }
                              
                              if (mListViewAdapter2 == null) {
                                  mListViewAdapter2 = new LVAdapterHomeSub2(
                                          HomeActivitySub.this, lvItemList2);
                                  lv_homesub_main
                                          .setAdapter(mListViewAdapter2);
                                  Log.i(TAG,
                                          " 店铺   listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                              } else {
                                  mListViewAdapter2
                                          .notifyDataSetChanged();
                                  Log.i(TAG,
                                          "店铺    listview适配器不为空    更新了适配器内容 .............................");
                              }
                              progressbar.setVisibility(View.GONE);
                              page = page + 1;

                              if (isrefresh) {
                                  lv_homesub_main
                                          .reflashComplete();
                                  Toast.makeText(
                                          getApplicationContext(),
                                          "刷新完成", Toast.LENGTH_SHORT)
                                          .show();
                              } else {
                                  lv_homesub_main
                                          .loadingMoreComplete();
                              }
                          }else{
                              // 返回数据 格式正确 但为空
                              progressbar.setVisibility(View.GONE);
                              // An ec 200 reply with no rows still binds the adapter so the list
                              // appears, then closes the indicator without advancing page.
                              if (mListViewAdapter2 == null) {
                                  mListViewAdapter2 = new LVAdapterHomeSub2(
                                          HomeActivitySub.this, lvItemList2);
                                  lv_homesub_main
                                          .setAdapter(mListViewAdapter2);
                                  Log.i(TAG,
                                          " 店铺   listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                              } else {
                                  mListViewAdapter2
                                          .notifyDataSetChanged();
                                  Log.i(TAG,
                                          "店铺    listview适配器不为空    更新了适配器内容 .............................");
                              }
                              if (isrefresh) {
                                  lv_homesub_main
                                          .reflashComplete();
                              } else {
                                  lv_homesub_main
                                          .loadingMoreComplete();
                              }
                          }

                
                      }
                  } catch (JSONException e1) {
                      // A JSON error hides the spinner and closes whichever indicator isrefresh
                      // names, leaving rows and page alone.
                      progressbar.setVisibility(View.GONE);
                      if (isrefresh) {
                          lv_homesub_main
                                  .reflashComplete();
                      } else {
                          lv_homesub_main
                                  .loadingMoreComplete();
                      }

                      e1.printStackTrace();
                  }
              }

              @Override
              public void onFailure(int code, Header[] arg0,byte[] arg1, Throwable arg2) {

                  String josnString = "";
                  // Same fallback shape as the coupon list: cached rows are appended, page
                  // advances and a refresh toast can show, while count stays 0 so load-more does
                  // not continue past a cached page.
                  haveNet = false;
                  progressbar.setVisibility(View.GONE);
                  josnString = FileCaheHelper.fileChacheOper("http://app-server.example/api.php?map=api_shop"+mc_id, josnString, FileCache
                          .getInstance());
                  Log.i(TAG,
                          "  店铺列表获取网络数据失败  得到缓存数据  .............................josnString="
                                  + josnString);
                  try {
                      JSONObject jo = new JSONObject(josnString);
                      if("200".equals(jo.optString("ec"))){
                          JSONArray ja = jo.optJSONArray("data");
                          if (ja != null && ja.length() > 0) {
                                      Log.i(TAG,
                                              "  店铺   listview开始循环.............................");
                                      for (int i = 0; i < ja.length(); i++) {
                                          JSONObject storeObject = ja
                                                  .getJSONObject(i);
                                          HomeSubLvItem2 lvItem = new HomeSubLvItem2(
                                                  storeObject);

                                          lvItemList2.add(lvItem);
                                          Log.i(TAG,
                                                  "店铺    listview添加了一个item.............................");
                                      }

                                      if (mListViewAdapter2 == null) {
                                          mListViewAdapter2 = new LVAdapterHomeSub2(
                                                  HomeActivitySub.this, lvItemList2);
                                          lv_homesub_main
                                                  .setAdapter(mListViewAdapter2);
                                          Log.i(TAG,
                                                  " 店铺   listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                                      } else {
                                          mListViewAdapter2
                                          .notifyDataSetChanged();
                                          Log.i(TAG,
                                                  "店铺    listview适配器不为空    更新了适配器内容 .............................");
                                      }
                                      page = page + 1;

                                      if (isrefresh) {
                                          lv_homesub_main
                                                  .reflashComplete();
                                          Toast.makeText(
                                                  getApplicationContext(),
                                                  "刷新完成", Toast.LENGTH_SHORT)
                                                  .show();
                                      } else {
                                          lv_homesub_main
                                                  .loadingMoreComplete();
                                      }
                                 
                          }else{
                              // Cached text without rows only closes the indicator; no adapter is
                              // created here, so a first load that lands here leaves the list
                              // without an adapter.
                              if (isrefresh) {
                                  lv_homesub_main
                                          .reflashComplete();
                              } else {
                                  lv_homesub_main
                                          .loadingMoreComplete();
                              }
                          }
                      }
                  } catch (JSONException e1) {
                      if (isrefresh) {
                          lv_homesub_main
                                  .reflashComplete();
                      } else {
                          lv_homesub_main
                                  .loadingMoreComplete();
                      }
                      e1.printStackTrace();
                  }
              }


          });		
	}
	

	/**
	 * Loads one post page for mc_id into lvItemList, shared by types 1 and 5. Unlike the other
	 * lists, rows are parsed by Gson from the whole body into HomeSubLvItemNewC, and the adapter
	 * class depends on type: LVAdapterHomeSub for 1, LVAdapterHomeSubNew for 5. Every outcome
	 * hides the spinner and closes the pull or footer indicator.
	 */
	private void initListviewData() {
        Log.i(TAG, "  进入了 listview  获取数据方法中  .............................");
        RequestParams params = new RequestParams();
        params.put("mc_id", mc_id);
        // sc_id goes out as the string "0", while the shop request puts the int 0; both end up as
        // the same query text.
        params.put("sc_id", "0");
        params.put("page", page);
        // As in every list request, the session string is appended to the URL itself, while mc_id,
        // sc_id and page travel as RequestParams.
        AsyncHttpUtil
                .get("http://app-server.example/api.php?map=api_post&platform=android&version=1.0&plum_session_api="+SPUtil.getStringValue(getApplicationContext(), "plum_session_api"), params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int code, Header[] arg0, byte[] arg2) {
                                Log.i(TAG,
                                        " listview获取数据成功.............................url=http://app-server.example/api.php?map=api_post&mc_id="+
                                                mc_id+"&sc_id="+0+"&page="+page);

                                String josnString = new String(arg2);

                                Log.i(TAG,
                                        " 帖子列表      获取数据成功..........................josnString="
                                                + josnString);

                                // The post cache key is the post URL followed by mc_id; onFailure
                                // reads back the same key.
                                josnString = FileCaheHelper.fileChacheOper("http://app-server.example/api.php?map=api_post"+mc_id, josnString, FileCache
                                        .getInstance());
                                try {
                                    JSONObject jo = new JSONObject(josnString);
                                    Log.i(TAG,
                                            "listview得到JSONObject jo.............................");
                                    if("200".equals(jo.optString("ec"))){
                                        JSONArray ja = jo.optJSONArray("data");
                                
                                        // The JSONObject only gates on ec and a non-empty data
                                        // array; the rows themselves come from the Gson parse of
                                        // the same text below.
                                        if (ja != null && ja.length() > 0) {
                                            Log.i(TAG,
                                                    "listview开始循环.............................");
                                                // Gson maps the whole response text onto
                                                // HomeSubLvItemNewC, and its data list becomes this
                                                // page's rows.
                                                HomeSubLvItemNewC homeSubLvItemNewC = new Gson().fromJson(josnString, HomeSubLvItemNewC.class);
                                                newlvItemList = null;
                                                newlvItemList = new ArrayList<HomeSubLvItemNew>();
                                               newlvItemList = homeSubLvItemNewC.getData();
                                               // count is the size of this page, e.g. 10 rows let
                                               // loadingMore fetch page+1, while 6 rows end paging.
                                               count=newlvItemList.size();
                                               // addAll appends in server order to the list the
                                               // adapter already wraps, so notifyDataSetChanged
                                               // below shows the new rows after the old ones.
                                               lvItemList.addAll(newlvItemList);
                                            
                                            // Both post adapters wrap lvItemList; only the one
                                            // matching type is created, and the other field stays
                                            // null.
                                            if (type == 1) {
                                                if (mListViewAdapter == null) {
                                                    mListViewAdapter = new LVAdapterHomeSub(
                                                            HomeActivitySub.this, lvItemList);
                                                    lv_homesub_main
                                                            .setAdapter(mListViewAdapter);
                                                    Log.i(TAG,
                                                            " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                                                } else {
                                                    mListViewAdapter
                                                            .notifyDataSetChanged();
                                                    Log.i(TAG,
                                                            "listview适配器不为空    更新了适配器内容 .............................");
                                                }
                                            }else if(type == 5){
                                                if (mListViewAdapter5 == null) {
                                                    mListViewAdapter5 = new LVAdapterHomeSubNew(
                                                            HomeActivitySub.this, lvItemList);
                                                    lv_homesub_main
                                                            .setAdapter(mListViewAdapter5);
                                                    Log.i(TAG,
                                                            " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                                                } else {
                                                    mListViewAdapter5
                                                            .notifyDataSetChanged();
                                                    Log.i(TAG,
                                                            "listview适配器不为空    更新了适配器内容 .............................");
                                                }
                                            }
                               // The spinner is hidden after the adapter work so it stays visible
                               // until the rows are in the list.
                               progressbar.setVisibility(View.GONE);
                                // On the live path page advances only here, after rows were
                                // appended.
                                page = page + 1;

                                if (isrefresh) {
                                    lv_homesub_main.reflashComplete();
                                } else {
                                    lv_homesub_main
                                            .loadingMoreComplete();
                                }  

                            }else{
                                // 返回数据 为空 ， 适配器刷新 列表
                                progressbar.setVisibility(View.GONE);
                                
                            // ec 200 with an empty data array: the adapter for the current type is
                            // still bound so the list appears, page stays unchanged and count
                            // remains 0.
                            if (type == 1) {
                                if (mListViewAdapter == null) {
                                    mListViewAdapter = new LVAdapterHomeSub(
                                            HomeActivitySub.this, lvItemList);
                                    lv_homesub_main
                                            .setAdapter(mListViewAdapter);
                                    Log.i(TAG,
                                            " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                                } else {
                                    mListViewAdapter
                                            .notifyDataSetChanged();
                                    Log.i(TAG,
                                            "listview适配器不为空    更新了适配器内容 .............................");
                                }
                            }else if(type == 5){
                                if (mListViewAdapter5 == null) {
                                    mListViewAdapter5 = new LVAdapterHomeSubNew(
                                            HomeActivitySub.this, lvItemList);
                                    lv_homesub_main
                                            .setAdapter(mListViewAdapter5);
                                    Log.i(TAG,
                                            " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                                } else {
                                    mListViewAdapter5
                                            .notifyDataSetChanged();
                                    Log.i(TAG,
                                            "listview适配器不为空    更新了适配器内容 .............................");
                                }
                            }
                            
                               
                                if (isrefresh) {
                                    lv_homesub_main.reflashComplete();
                                } else {
                                    lv_homesub_main
                                            .loadingMoreComplete();
                                }
                            }
                    }else{
                        // 接口错误  返回数据
                        progressbar.setVisibility(View.GONE);
                        
                    // A reply whose ec is not "200" binds only the type 1 adapter; for type 5 this
                    // branch just hides the spinner and closes the indicator.
                    if (type == 1) {
                        if (mListViewAdapter == null) {
                            mListViewAdapter = new LVAdapterHomeSub(
                                    HomeActivitySub.this, lvItemList);
                            lv_homesub_main
                                    .setAdapter(mListViewAdapter);
                            Log.i(TAG,
                                    " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                        } else {
                            mListViewAdapter
                                    .notifyDataSetChanged();
                            Log.i(TAG,
                                    "listview适配器不为空    更新了适配器内容 .............................");
                        }
                    }
                       
                        if (isrefresh) {
                            lv_homesub_main.reflashComplete();
                        } else {
                            lv_homesub_main
                                    .loadingMoreComplete();
                        }
                    }
                } catch (JSONException e1) {
                    // A body that is not valid JSON only hides the spinner and closes the
                    // indicator; lvItemList, page and the adapters are untouched.
                    progressbar.setVisibility(View.GONE);
                    if (isrefresh) {
                        lv_homesub_main.reflashComplete();
                    } else {
                        lv_homesub_main
                                .loadingMoreComplete();
                    }



                    e1.printStackTrace();
                }
            }

                            @Override
                            public void onFailure(int code, Header[] arg0,
                                    byte[] arg1, Throwable arg2) {

                                // Failure path: haveNet goes false, the spinner is hidden, and the
                                // post cache key for this mc_id is looked up. The outcome branches
                                // mirror the success path, except that count is never set, so it
                                // stays 0 and loadingMore stops after a cached page.
                                String josnString = "";
                                haveNet = false;
                                progressbar.setVisibility(View.GONE);
                                josnString = FileCaheHelper.fileChacheOper("http://app-server.example/api.php?map=api_post"+mc_id, josnString,
                                        FileCache.getInstance());
                                Log.i(TAG,
                                        "帖子列表 联网失败     得到缓存数据.............................josnString="
                                                + josnString);
                                try {
                                    JSONObject jo = new JSONObject(josnString);
                                    if("200".equals(jo.optString("ec"))){
                                        JSONArray ja = jo.optJSONArray("data");
                                        if (ja != null && ja.length() > 0) {
                                            // Cached posts go through the same Gson parse and are
                                            // appended; page advances, and a refresh ends with the
                                            // completion toast.
                                            HomeSubLvItemNewC homeSubLvItemNewC = new Gson().fromJson(josnString, HomeSubLvItemNewC.class);
                                            newlvItemList = null;
                                            newlvItemList = new ArrayList<HomeSubLvItemNew>();
                                           newlvItemList = homeSubLvItemNewC.getData();
                                           lvItemList.addAll(newlvItemList);
                                            Log.i(TAG,
                                                    "listview开始循环.............................");
                                           
                                                if (type == 1) {
                                                    if (mListViewAdapter == null) {
                                                        mListViewAdapter = new LVAdapterHomeSub(
                                                                HomeActivitySub.this, lvItemList);
                                                        lv_homesub_main
                                                                .setAdapter(mListViewAdapter);
                                                        Log.i(TAG,
                                                                " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                                                    } else {
                                                        mListViewAdapter
                                                                .notifyDataSetChanged();
                                                        Log.i(TAG,
                                                                "listview适配器不为空    更新了适配器内容 .............................");
                                                    }
                                                }else if(type == 5){
                                                    if (mListViewAdapter5 == null) {
                                                        mListViewAdapter5 = new LVAdapterHomeSubNew(
                                                                HomeActivitySub.this, lvItemList);
                                                        lv_homesub_main
                                                                .setAdapter(mListViewAdapter5);
                                                        Log.i(TAG,
                                                                " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                                                    } else {
                                                        mListViewAdapter5
                                                                .notifyDataSetChanged();
                                                        Log.i(TAG,
                                                                "listview适配器不为空    更新了适配器内容 .............................");
                                                    }
                                                }
                                          
                                            page = page + 1;

                                            if (isrefresh) {
                                                lv_homesub_main
                                                        .reflashComplete();
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        "刷新完成", Toast.LENGTH_SHORT)
                                                        .show();
                                            } else {
                                                lv_homesub_main
                                                        .loadingMoreComplete();
                                            }
                                        }else{
                                            // In the empty, unexpected-ec and JSON-error cases of
                                            // this path, only the type 1 adapter is bound before
                                            // the indicator is closed.
                                            progressbar.setVisibility(View.GONE);
                                            
                                        if (type == 1) {
                                            if (mListViewAdapter == null) {
                                                mListViewAdapter = new LVAdapterHomeSub(
                                                        HomeActivitySub.this, lvItemList);
                                                lv_homesub_main
                                                        .setAdapter(mListViewAdapter);
                                                Log.i(TAG,
                                                        " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                                            } else {
                                                mListViewAdapter
                                                        .notifyDataSetChanged();
                                                Log.i(TAG,
                                                        "listview适配器不为空    更新了适配器内容 .............................");
                                            }
                                        }
                                          
                                            if (isrefresh) {
                                                lv_homesub_main
                                                        .reflashComplete();
                                            } else {
                                                lv_homesub_main
                                                        .loadingMoreComplete();
                                            }
                                        }
                                    }else{
                                        // response 返回的结构 混乱
                                        progressbar.setVisibility(View.GONE);
                                        
                                    if (type == 1) {
                                        if (mListViewAdapter == null) {
                                            mListViewAdapter = new LVAdapterHomeSub(
                                                    HomeActivitySub.this, lvItemList);
                                            lv_homesub_main
                                                    .setAdapter(mListViewAdapter);
                                            Log.i(TAG,
                                                    " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                                        } else {
                                            mListViewAdapter
                                                    .notifyDataSetChanged();
                                            Log.i(TAG,
                                                    "listview适配器不为空    更新了适配器内容 .............................");
                                        }
                                    }
                                        
                                        if (isrefresh) {
                                            lv_homesub_main.reflashComplete();
                                        } else {
                                            lv_homesub_main
                                                    .loadingMoreComplete();
                                        }
                                    }
                                } catch (JSONException e1) {
                                    progressbar.setVisibility(View.GONE);
                                    
                                    if (type == 1) {
                                        if (mListViewAdapter == null) {
                                            mListViewAdapter = new LVAdapterHomeSub(
                                                    HomeActivitySub.this, lvItemList);
                                            lv_homesub_main
                                                    .setAdapter(mListViewAdapter);
                                            Log.i(TAG,
                                                    " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
                                        } else {
                                            mListViewAdapter
                                                    .notifyDataSetChanged();
                                            Log.i(TAG,
                                                    "listview适配器不为空    更新了适配器内容 .............................");
                                        }
                                    }
                                    if (isrefresh) {
                                        lv_homesub_main.reflashComplete();
                                    } else {
                                        lv_homesub_main
                                                .loadingMoreComplete();
                                    }



                                    e1.printStackTrace();
                                }
                            }


                        });
    }


	/**
	 * Builds the slide pages from imageInfosShow and starts the pager. A single placeholder page
	 * is made from the one-entry drawable array and removed again before real pages are added, so
	 * the pager only receives slide pages; with no slide URLs, myPager.start is never called and
	 * the header shows no slides.
	 */
	private void InitViewPagerImage() {

	
		
		Log.i(TAG, "第二次  进入 方法                    .............................");
		listViewsImage = new ArrayList<View>();
		int[] urls = new int[] {
                R.drawable.ic_launcher
        };
		for (int i = 0; i < urls.length; i++) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ImageView iv = new ImageView(this);
            TextView tv = new TextView(this);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                }
            });

            if("".equals(urls[i])){
                iv.setVisibility(View.GONE);
            }

            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // 参数.宽，参数.高
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, 60);
            // Placeholder sizes are raw pixel values (image 260, caption 60); this page is
            // discarded by remove(0) further down.
            LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, 260);
            ll.addView(iv, ivParams);
            ll.addView(tv, tvParams);
            listViewsImage.add(ll);
        }

        // Each slide contributes one entry to each of the four parallel lists, keeping their
        // indexes aligned for the page loop.
        if (null != imageInfosShow && imageInfosShow.size() > 0) {
            for (SlHomeItem indexSlide : imageInfosShow) {
                Log.i(TAG, "第二次  开始循环  把bean中的值 ............................幻灯url="+indexSlide.getImage());
                imageUrls.add(indexSlide.getImage());
                titles.add(indexSlide.getTitle());
                types.add(indexSlide.getType());
                values.add(indexSlide.getValue());
                
            }
        }

        // Drops the placeholder at index 0; the loop above always adds exactly one entry, so no
        // slide page is ever removed by this.
        listViewsImage.remove(0);
        if(imageUrls!=null&&imageUrls.size()>0){
        for (int i = 0; i < imageUrls.size(); i++) {
        	Log.i(TAG, "第二次   开始循环     填充  图片也文字   和其他数据   .............................");
            
            // Each slide page is a RelativeLayout with the image filling it and a semi-transparent
            // caption bar laid over its bottom edge.
            RelativeLayout relativeLayout = new RelativeLayout(this);
            ImageView imageView = new ImageView(this);
            TextView textView = new TextView(this);
            // Ids 1 and 2 exist so the caption's BELOW rule can point at the image; they repeat
            // across pages, which works because each rule is resolved within its own
            // RelativeLayout.
            imageView.setId(1);
            textView.setId(2);
              RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                      RelativeLayout.LayoutParams.MATCH_PARENT,
                      RelativeLayout.LayoutParams.MATCH_PARENT);
              lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
              lp1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            
              // Three leading spaces keep the caption text off the bar's left edge, since no
              // padding is set on the TextView.
              textView.setText("   "+titles.get(i));

              textView.setTextColor(Color.WHITE);
              textView.setTextSize(14f);  
              textView.setBackgroundColor(Color.BLACK);
              // Alpha is on a 0 to 255 scale, so 100 makes the black bar about 39% opaque and lets
              // the image show through.
              textView.getBackground().setAlpha(100);;
              textView.setGravity(Gravity.CENTER_VERTICAL);

            // 参数.宽，参数.高
              RelativeLayout.LayoutParams lp2;
              // Caption height depends on the title's byte length in the platform charset, UTF-8
              // on Android: a 20-character Chinese title is 60 bytes and gets the 28 bar, a
              // 21-character one is 63 bytes and gets the 38 bar.
              if(titles.get(i).getBytes().length>60){
                  lp2 = new RelativeLayout.LayoutParams(
                          android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                          Convert.dip2px(this, 38));
                  lp2.addRule(RelativeLayout.BELOW, 1);  
                  // BELOW 1 first places the bar under the image, which fills the page; the
                  // negative top margin built from the same number then pulls it back up by its
                  // own height so it sits over the image's bottom edge.
                  lp2.setMargins(0, Convert.dip2px(this, -38), 0, 0);
              }else{
                  lp2 = new RelativeLayout.LayoutParams(
                          android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                          Convert.dip2px(this, 28));
                  lp2.addRule(RelativeLayout.BELOW, 1);  
                  lp2.setMargins(0, Convert.dip2px(this, -28), 0, 0);
              }
              
              final String s=imageUrls.get(i);

              // Each slide gets its own ImageDownloadTask, given the URL string and the ImageView
              // that should show it.
              ImageDownloadTask imgtask = new ImageDownloadTask(this);
              // 参数一.path 参数二.图片View
              imgtask.execute(imageUrls.get(i),imageView);        
              Log.i(TAG, "幻灯   ****************************下载图片  或显示缓存");
              imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
              
              
              // Copied into final locals because the click listener runs later and needs this
              // slide's values, not whatever the loop index points at by then.
              final String mtype = types.get(i);
              final String s1 = titles.get(i);
              final String value = values.get(i);
              imageView.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View v) {
                      
                      Log.i(TAG, "点击了幻灯**************类型是mtype="+mtype);
                      // The slide's type string routes the tap: "1" opens a post and "2" a shop,
                      // both parsing value as an int id (Integer.parseInt throws
                      // NumberFormatException for non-numeric text); "3" opens MoreActivityItem
                      // with value passed as the url string. Other types do nothing.
                      if("1".equals(mtype)){
                          Intent intent = new Intent(HomeActivitySub.this,
                                  BbsDetailsActivity.class);
                          Bundle bundle = new Bundle();
                          bundle.putInt("id", Integer.parseInt(value));
                          Log.i(TAG, "点击了帖子 **************帖子id value="+value);
                          intent.putExtras(bundle);
                          startActivity(intent);
                      }else if("2".equals(mtype)){
                          Intent intent = new Intent(HomeActivitySub.this ,
                                  ShopDetailsActivity.class);
                          Bundle bundle2 = new Bundle();
                         bundle2.putInt("id",Integer.parseInt(value));
                         // Unlike a shop row tap, which copies every shop field, a slide tap sends
                         // only the id plus isslide set to 1.
                         bundle2.putInt("isslide",1);
                          intent.putExtras(bundle2);
                          startActivity(intent);
                      }else if("3".equals(mtype)){
                          Intent intent = new Intent(HomeActivitySub.this,
                              MoreActivityItem.class);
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
            // Started once, after all pages are built, with the page views, 4000, the dot
            // container, and the dot item layout, its view id and the focused and normal dot
            // drawables.
            myPager.start(this, listViewsImage, 4000, ovalLayout,R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused,R.drawable.dot_normal);
            Log.i(TAG, "第二次   幻灯添加适配器      .............................");
        }
	}

	private void getSlDate() {
		Log.i(TAG, "进入异步 获取幻灯数据 .............................");

		RequestParams params = new RequestParams();
		params.put("loc", mc_id);
	    AsyncHttpUtil
                .get("http://app-server.example/api.php?map=api_slide_fetch", params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int code, Header[] arg0, byte[] arg2) {
                                Log.i(TAG,
                                        "获取数据成功.............................");

                                String josnString = new String(arg2);
                                try {
                                    JSONObject jo = new JSONObject(josnString);
                                    Log.i(TAG,
                                            "得到JSONObject jo.............................");
                                    
                                    if("200".equals(jo.optString("ec"))){
                                        JSONArray ja = jo.optJSONArray("data");
                                        if (ja != null&&ja.length()>0) {
                                        	 Log.i(TAG,
                                                     "开始循环.............................");
                                            for (int i = 0; i < ja.length(); i++) {
                                                JSONObject storeObject = ja
                                                        .getJSONObject(i);
                                                SlHomeItem slHomeItem = new SlHomeItem(storeObject);

                                                imageInfosShow.add(slHomeItem);
                                               
                                                Log.i(TAG,
                                                        "添加了一个slHomeItem.............................");
                                            }
                                            
                                            Handler handler = new Handler();
					                        handler.postDelayed(new Runnable() {
					                            @Override
					                            public void run() {
					                            	InitViewPagerImage();
					                            }
					                        }, 3000);

                                            
                                   
                                        }  
                                    }

                                    
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code, Header[] arg0, byte[] arg1,
                                    Throwable arg2) {
                            }


                        });		
		
	}
	

	 /*
     * 获取滚动图片
     */
    private void getSlHomeItem() {
        HttpUtils http = new HttpUtils();
        String loc="16";
        http.send(HttpRequest.HttpMethod.GET, "http://app-server.example/api.php?map=api_slide_fetch&loc="+loc,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        scroll_image_result = responseInfo.result;
                        System.out
                                .println(scroll_image_result + "*************************************************");
                        scroll_image_result = FileCaheHelper.fileChacheOper(
                                "http://app-server.example/api.php?map=api_slide_fetch", scroll_image_result,
                                FileCache.getInstance());
                        SlHomeItemC slHomeItemC = new Gson().fromJson(
                                scroll_image_result, SlHomeItemC.class);
                        if("200".equals(slHomeItemC.getEc())){
                            imageInfosShow = slHomeItemC.getData();
                        }

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // 发送消息到activity 提示获取失败
                        Message mes = new Message();
                        mes.what = fail;
                        scrollImageDataHandler.sendMessage(mes);

                    }
                });
    }

    /**
     * 滚动图片异步请求数据，并显示
     */
    @SuppressLint("HandlerLeak")
    private class ScrollImageDataHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case success:
                // 获取数据成功 并转换成object
              InitViewPagerImage();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 2000);

                break;

            case fail:
                // 获取数据失败 提示
                Toast.makeText(getApplicationContext(), "获取幻灯片数据失败", Toast.LENGTH_SHORT)
                        .show();

                break;

            }
        }

    }

    /**
     * 滚动图片异步请求数据，并显示
     */
    @SuppressLint("HandlerLeak")
    private class ScrollImageEventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case success:
                // 获取数据成功 并转换成object
                if (null != imageInfosShow && imageInfosShow.size() > 0) {
                    for (SlHomeItem indexSlide : imageInfosShow) {
                        imageUrls.add(indexSlide.getImage());
                        titles.add(indexSlide.getTitle());
                        types.add(indexSlide.getType());
                    }
                }

                listViewsImage.remove(0);
                if(imageUrls!=null&&imageUrls.size()>0){
                    for (int i = 0; i < imageUrls.size(); i++) {
                        RelativeLayout relativeLayout = new RelativeLayout(
                                HomeActivitySub.this);
                        ImageView imageView = new ImageView(HomeActivitySub.this);
                        TextView textView = new TextView(HomeActivitySub.this);
                        imageView.setId(1);
                        textView.setId(2);
                          RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                                  RelativeLayout.LayoutParams.MATCH_PARENT,
                                  RelativeLayout.LayoutParams.MATCH_PARENT);
                          lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                          lp1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                        
                          textView.setText("   "+titles.get(i));

                          textView.setTextColor(Color.WHITE);
                          textView.setTextSize(14f);  
                          textView.setBackgroundColor(Color.BLACK);
                          textView.getBackground().setAlpha(100);;
                          textView.setGravity(Gravity.CENTER_VERTICAL);

                        // 参数.宽，参数.高
                          RelativeLayout.LayoutParams lp2;
                          if(titles.get(i).getBytes().length>60){
                              lp2 = new RelativeLayout.LayoutParams(
                                      android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                      Convert.dip2px(HomeActivitySub.this, 38));
                              lp2.addRule(RelativeLayout.BELOW, 1);  
                              lp2.setMargins(0, Convert.dip2px(HomeActivitySub.this, -38), 0, 0);
                          }else{
                              lp2 = new RelativeLayout.LayoutParams(
                                      android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                      Convert.dip2px(HomeActivitySub.this, 28));
                              lp2.addRule(RelativeLayout.BELOW, 1);  
                              lp2.setMargins(0, Convert.dip2px(HomeActivitySub.this, -28), 0, 0);
                          }
                          
                          String splashImageUrl = imageUrls.get(i);

                          if (splashImageUrl.contains("http")) {
                        /* 网络图片由bitmapUtils下载显示 */
                        bitmapUtils.display(imageView, imageUrls.get(i));
                    } else {
                        imageView.setImageBitmap(Convert
                                .getLoacalBitmap(splashImageUrl));
                    }
                          imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                          
                          final String s=types.get(i);
                          final String s1=titles.get(i);

                          imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        
                          relativeLayout.addView(imageView, lp1);
                          relativeLayout.addView(textView, lp2);

                        listViewsImage.add(relativeLayout);

                    }
                    myPager.start(HomeActivitySub.this, listViewsImage, 4000, ovalLayout,R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused,R.drawable.dot_normal);
                }

                break;

            case fail:
                // 获取数据失败 提示
                Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT)
                        .show();

                break;

            }
        }

    }

	
	 /**
     * 异步获取幻灯片数据 结果通过handler通知界面
     */
    private class ScrollImageThread extends Thread {
        @Override
        public void run() {
        	HttpUtils http = new HttpUtils();
            int loc=mc_id;
            http.send(HttpRequest.HttpMethod.GET, "http://app-server.example/api.php?map=api_slide_fetch&loc="+loc,
                    new RequestCallBack<String>() {

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                        	
                            scroll_image_result = responseInfo.result;
                            System.out
                                    .println(scroll_image_result + "*************************************************");
                            scroll_image_result = FileCaheHelper.fileChacheOper(
                                    "http://app-server.example/api.php?map=api_slide_fetch", scroll_image_result,
                                    FileCache.getInstance());
                            SlHomeItemC slHomeItemC = new Gson().fromJson(
                                    scroll_image_result, SlHomeItemC.class);
                            if("200".equals(slHomeItemC.getEc())){
                            	
                                imageInfosShow = slHomeItemC.getData();
                                // 发送消息到activity 通过handler更新 activity界面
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
                            // 发送消息到activity 提示获取失败
                            Message mes = new Message();
                            mes.what = fail;
                            scrollImageDataHandler.sendMessage(mes);

                        }
                    });
            
    
        }

    }
	
    /**
     * Back finishes the activity directly and returns false without passing the event to super;
     * all other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

                    finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
}
