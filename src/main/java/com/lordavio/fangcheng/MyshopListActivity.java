/*
 * Shows a pull-to-refresh list of shops in one of three modes picked from the launching intent's
 * extras: saved shops whose ids come from CollectShopIdDao, the signed-in member's own shops, or
 * shops filtered by mc_id and sc_id. onCreate reads the extras and calls initView, which registers
 * this activity as the list's refresh listener and fetches the first page. onReflash and
 * loadingMore later re-enter the same fetch method. Each fetch appends parsed rows to lvItemList2
 * and advances page, while isrefresh tells every exit path whether to close the list's header or
 * its footer. Tapping a row opens a detail screen chosen by isaround.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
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
import com.lordavio.fangcheng.adapter.LVAdapterMyshopList;
import com.lordavio.fangcheng.bean.GvItemSub;
import com.lordavio.fangcheng.bean.HomeSubLvItem2;
import com.lordavio.fangcheng.bean.SlHomeItem;
import com.lordavio.fangcheng.db.dao.CollectShopIdDao;
import com.lordavio.fangcheng.myui.ImgScroll;
import com.lordavio.fangcheng.myui.ReFlashListView;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 店铺列表 界面
 * 
 *
 */
public class MyshopListActivity extends  BaseActivity  implements ReFlashListView.IReflashListener{

	protected static final String TAG = "MyshopListActivity";
	private static final int fail = 0;
	private static final int success = 1;
	@ViewInject(R.id.back_button)
	private ImageView back_button;


	/**
	 * Filled from the "id" extra and sent as sc_id in the category request; it is also forwarded
	 * to MyPostActivity.
	 */
	private int sc_id;
	private int mc_id;
	private long exitTime=0; 
	/**
	 * When 1, the fetch uses saved shop ids and ignores myshop and the category ids; this check
	 * runs before the others.
	 */
	private int mycollect;
	private ReFlashListView lv_aroundsub_main;	
	private GridView mGridView;
	private LVAdapterMyshopList mListViewAdapter2;
	private GridViewAdapterSub mGridViewAdapter;
	/**
	 * Rows shown by the list. A refresh replaces this with a new list, and the adapter is built on
	 * the same instance, so rows appended in the fetch appear on notifyDataSetChanged.
	 */
	private List<HomeSubLvItem2> lvItemList2 = new ArrayList<HomeSubLvItem2>();//lv列表数据集合
	/**
	 * Ids read from CollectShopIdDao on each fetch in saved-shop mode and sorted before they go
	 * into the query.
	 */
	private List<String> daoids=new ArrayList<String>();
	private CollectShopIdDao dao;
	private List<GvItemSub> gvItemList =  new ArrayList<GvItemSub>();//gv列表数据集合


	private ViewPager vp_home_main = null;
	List<SlHomeItem> imageInfosShow = new ArrayList<SlHomeItem>(); 
	
	private ArrayList<View> dots = new ArrayList<View>();
	
	/**
	 * Zero-based page sent to the server. It rises by one only after a page that returned at least
	 * one row, and onReflash sets it back to zero.
	 */
	private int page = 0;
	
	private String titlebar;
	/**
	 * When 1 (and mycollect is not 1), the member's shops are requested with the stored session;
	 * it is also passed on to MyShopDetailsActivity.
	 */
	private int myshop;
	/**
	 * When 1, rows open AroundShopDetailsActivity instead of MyShopDetailsActivity.
	 */
	private int isaround;
	/**
	 * Rebuilt by each fetch from the current mode before the request is sent.
	 */
	private String url="";
	/**
	 * True while a fetch was started by onReflash and false for loadingMore. The first fetch from
	 * initView runs with the initial false, so it ends with loadingMoreComplete.
	 */
	private boolean isrefresh=false; 
	private ProgressDialog mypDialog;
	private Context context;
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;
	@ViewInject(R.id.titleText)
	private TextView title_tv;
	@ViewInject(R.id.iv_postshop)
	private ImageView iv_postshop;
	private TextView tvTip;

	@SuppressLint("InflateParams") LayoutInflater inflater;
	LinearLayout ovalLayout; 
	Bitmap defaultbmp;
	ImgScroll	myPager;  

	private  ArrayList<ImageView> images;

	/***
	 * 发表帖子 提交审核 点击事件
	 */
	@SuppressWarnings("deprecation")
	@OnClick(R.id.iv_postshop)
		private void click_iv_postshop(View v)
		{
		// A stored session means the user is signed in. With a non-empty value the post screen
		// opens with the current mc_id and sc_id and post set to 2; a null or empty value sends
		// the user to LoginActivity instead.
		String plum_session_api=SPUtil.getStringValue(this, "plum_session_api");
		Log.i(TAG, "测试  是否为空plum_session_api="+("".equals(plum_session_api) || plum_session_api==null));
	if(!"".equals(plum_session_api)&& plum_session_api!=null)
			{
				Intent intent=new Intent(this,MyPostActivity.class);
			    Bundle bundle=new Bundle();
			    bundle.putInt("mc_id", mc_id);
			    bundle.putInt("sc_id", sc_id);
				bundle.putInt("post",2);
			    intent.putExtras(bundle);
			    startActivity(intent);
			}else{

				Intent intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_around_sub);		
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());
		// Missing extras leave sc_id, mc_id and the three mode flags at zero and titlebar null,
		// which selects the category request with both ids zero. Bundle.getInt also returns 0 for
		// any absent key.
		Bundle bundle = getIntent().getExtras();
		iv_postshop.setVisibility(View.GONE);
		if(bundle!=null)
		{ 
			sc_id = bundle.getInt("id");
			mc_id = bundle.getInt("mc_id");
			mycollect = bundle.getInt("mycollect");
			myshop = bundle.getInt("myshop");
			isaround = bundle.getInt("isaround");
			titlebar = bundle.getString("titlebar");
			
		}
		// The dao must exist before initView, because the first fetch reads saved ids from it when
		// mycollect is 1.
		dao=new CollectShopIdDao(this);
		title_tv.setText(titlebar);	
		back_button.setImageResource(R.drawable.icon_back);
		inflater = getLayoutInflater();
		defaultbmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// initView starts the first network fetch, and initEvent then attaches the row click
		// handler; both rely on the views injected above.
		initView();		
		initEvent();
			
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View view)
	{
		finish();
	}
	/***
	 * 各种子条目 点击事件
	 */
	@SuppressWarnings("deprecation")
	private void initEvent() {		
		
		lv_aroundsub_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shifted down by one before indexing lvItemList2, so tapped position 1 reads
				// element 0.
				position = position -1;
                // Nearby shops get the basic fields only. Other shops also carry lng and lat, and
                // myshop is added only when it is 1.
                if(isaround == 1)
                {
					Intent intent=new Intent(MyshopListActivity.this,AroundShopDetailsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("brief", lvItemList2.get(position).getBrief());
					bundle.putString("closetime", lvItemList2.get(position).getClosetime());
					bundle.putInt("id", lvItemList2.get(position).getId());
					bundle.putString("logo", lvItemList2.get(position).getLogo());
					bundle.putString("name", lvItemList2.get(position).getName());
					bundle.putString("opentime", lvItemList2.get(position).getOpentime());
					bundle.putString("address", lvItemList2.get(position).getAddress());
					bundle.putString("telephone", lvItemList2.get(position).getTelephone());
					intent.putExtras(bundle);
					startActivity(intent);
				}

                else{
				Intent intent=new Intent(MyshopListActivity.this,MyShopDetailsActivity.class);
				Bundle bundle=new Bundle();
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
				if(myshop==1){
				bundle.putInt("myshop", myshop);
				}
				intent.putExtras(bundle);
				startActivity(intent);

		    }}});
	}
	private void initView() {
		lv_aroundsub_main=(ReFlashListView)findViewById(R.id.lv_aroundsub_main);
		// Registers this activity so the list calls onReflash and loadingMore. The first page is
		// then fetched with page 0 and isrefresh false.
		lv_aroundsub_main.setInterface(this);
		initListviewData2();
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 30 from a child screen triggers a full reload from page 0 behind a spinner
		// dialog.
		if (resultCode == 30) {
			Log.i(TAG, "   返回码是30        回调了onReflash  方法  .............................");
			
			
			// 加载动画
			mypDialog = new android.app.ProgressDialog(MyshopListActivity.this);			
			// 设置进度条风格，风格为圆形，旋转的
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 设置ProgressDialog 提示信息
			mypDialog.setMessage("正在刷新 ······");
			// 设置ProgressDialog 是否明确进度
			mypDialog.setIndeterminate(false);
			// 设置ProgressDialog 是否可以按退回按键取消
			mypDialog.setCancelable(true);
			// 让ProgressDialog显示
			mypDialog.show();
			onReflash();
			// The dialog closes after a fixed 1500 ms, whether or not the reload has finished.
			new Handler().postDelayed(new Runnable(){
				public void run() {
				mypDialog.dismiss();
				}
				}, 1500);
		
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onReflash() {
		
		
		Log.i(TAG, " 回调了onReflash  方法  .............................");
		if (lvItemList2.size() < 0) {  
			lv_aroundsub_main.reflashComplete();
            } else {
			// Starting over: page goes back to 0 and a fresh list replaces the rows. Clearing the
			// adapter makes the next successful fetch build and attach a new LVAdapterMyshopList
			// instead of notifying the old one.
			isrefresh = true; 
			page  = 0; 
			lvItemList2 = null;   
			lvItemList2 = new ArrayList<HomeSubLvItem2>(); 
			mListViewAdapter2 = null;  
			lv_aroundsub_main.setAdapter(null);
			initListviewData2 ();
            }
		}
	@Override
	public void loadingMore() {
		
		
		Log.i(TAG, " 回调了loadingMore  方法  .............................");
		// With fewer than seven rows loaded, the footer is closed without sending a request. For
		// example, five rows after the first page means no further page is asked for.
		if (lvItemList2.size() < 7) {
			lv_aroundsub_main.loadingMoreComplete();
		} else {
			isrefresh = false;
			initListviewData2();
		}

	}
	
	
	
	/**
	 * Builds the request for the current mode and page, then handles the reply asynchronously.
	 * Every path, including the early return when there are no saved shops, hides the progress bar
	 * and closes the header or footer chosen by isrefresh, so the list is not left spinning.
	 */
	private void initListviewData2() {
	
		Log.i(TAG, "店铺  进入获取数据方法中  .....................");
		RequestParams params = new RequestParams();
		if(mycollect == 1)//收藏的店铺   
		{String ids="";
		daoids=dao.getAllIds();
		if(daoids.size()>0)
		{   Collections.sort(daoids);
			for (int i = 0; i < daoids.size(); i++) {
				ids = ids+"&ids[]="+daoids.get(i);

			}
			url = "http://api.example/api.php?map=api_shop" +ids ;
			params.put("page", page);
		}else{
			Toast.makeText(getApplicationContext(), "你还没有收藏店铺哦！ 赶紧去收藏吧！", Toast.LENGTH_SHORT).show();
			progressbar.setVisibility(View.GONE);
			if (isrefresh) {
				lv_aroundsub_main.reflashComplete();
			} else {
				lv_aroundsub_main.loadingMoreComplete();
			}
			return;
		}
		}else if(myshop == 1)//我的店铺 
		{
			Log.i(TAG, " 判断出 我的店铺 url.......myshop="+myshop);
			url = "http://api.example/api.php?map=api_member_shop";
			// The stored session value identifies the member whose shops are listed.
			params.put("plum_session_api", SPUtil.getStringValue(getApplicationContext(),
					"plum_session_api"));
			params.put("page", page);
			Log.i(TAG, " 判断出 我的店铺 url.......url="+url+"&page="+page);
		}else{
		params.put("mc_id", mc_id);
		params.put("sc_id", sc_id);
		params.put("page", page);
		url = "http://api.example/api.php?map=api_shop";
		Log.i(TAG, " 店铺 刷新后  列表.......url="+url);
		Log.i(TAG, " 店铺 刷新后  列表.......mc_id="+mc_id);
		Log.i(TAG, " 店铺 刷新后  列表.......sc_id="+sc_id);
		Log.i(TAG, " 店铺 刷新后  列表.......page="+page);
		}
	
		AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
			
		
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.i(TAG, " 店铺 listview获取数据成功.............................");
			
				// The body is decoded with the platform default charset before JSON parsing.
				String josnString = new String(responseBody);
                JSONObject jo;	

				try {
					jo=new JSONObject(josnString);
				

				Log.i(TAG, "  店铺  得到json数据是.............................jo=" + jo);
				// Only an ec value of "200" counts as success. Any other code is thrown as a
				// JSONException so it shares the catch block's cleanup.
				String code=jo.optString("ec");
				if("200".equals(code))
				{
					JSONArray ja = jo.optJSONArray("data");
                    if (ja != null && ja.length() > 0) {
                                       
                    Log.i(TAG, "  店铺   listview开始循环.............................");
					

					// Each element becomes a HomeSubLvItem2 appended after the rows already
					// loaded, so loadingMore extends the list rather than replacing it.
					for (int i = 0; i < ja.length(); i++) {
                       JSONObject storeObject = ja.getJSONObject(i);
                      
                       HomeSubLvItem2 lvItem = new HomeSubLvItem2(storeObject);
						lvItemList2.add(lvItem);
						Log.i(TAG, "店铺    listview添加了一个item.............................");
					
					}

					// A null adapter means this is the first page or a refresh, so a new one is
					// attached. Otherwise the existing adapter already holds lvItemList2 and only
					// needs notifying.
					if (mListViewAdapter2 == null) {
						mListViewAdapter2 = new LVAdapterMyshopList(
								MyshopListActivity.this, lvItemList2);
						lv_aroundsub_main.setAdapter(mListViewAdapter2);
						Log.i(TAG, " 店铺   listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
					} else {
						mListViewAdapter2.notifyDataSetChanged();
                        Log.i(TAG, "店铺    listview适配器不为空    更新了适配器内容 .............................");
					}
					
				progressbar.setVisibility(View.GONE);
				
				if (isrefresh) {
				lv_aroundsub_main.reflashComplete();
				} else {
				lv_aroundsub_main.loadingMoreComplete();
					}
			   // page moves on only here, so an empty or failed page is requested again on the
			   // next loadingMore.
			   page++;
			
				
                    }else{
				progressbar.setVisibility(View.GONE);
				if (isrefresh) {
				// An empty reply after a refresh still attaches an adapter over the now empty
				// list, since onReflash had cleared the list's adapter.
				mListViewAdapter2 = new LVAdapterMyshopList(MyshopListActivity.this, lvItemList2);
				lv_aroundsub_main.setAdapter(mListViewAdapter2);
				lv_aroundsub_main.reflashComplete();
				} else {
				lv_aroundsub_main.loadingMoreComplete();
					}
					           
					}} else {
					throw new JSONException("ec=" + code);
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
				// Any transport failure shows the no-network message, whatever the status code.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.have_no_net).toString(), Toast.LENGTH_SHORT).show();
				progressbar.setVisibility(View.GONE);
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
	        // Back ends the activity directly and returns false, so the key never reaches
	        // super.onKeyDown.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	finish();
	        	return false;
	        }
	return super.onKeyDown(keyCode, event);
	}

	
}
