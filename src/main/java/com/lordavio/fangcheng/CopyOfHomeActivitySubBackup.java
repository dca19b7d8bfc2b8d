/*
 * Shows a category sub-page with three parts: an auto-advancing slideshow of banner images with
 * dot indicators, a grid of sub-categories, and a list of either forum posts or shops. onCreate
 * reads the extras "position", "id" and "type", binds views, and fires asynchronous HTTP requests;
 * each success callback parses a JSON body whose "ec" must be "200", appends items to a field list
 * and sets or refreshes an adapter over that list. A scheduled background task advances
 * currentItem and messages mHandler, which moves the pager on the main thread. Item clicks open
 * detail screens with fields copied from the list entry at the clicked position. onDestroy stops
 * the scheduler.
 */
package com.lordavio.fangcheng;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.lordavio.fangcheng.adapter.LVAdapterHomeSubNew;
import com.lordavio.fangcheng.bean.GvItemSub;
import com.lordavio.fangcheng.bean.HomeSubLvItem2;
import com.lordavio.fangcheng.bean.HomeSubLvItemNew;
import com.lordavio.fangcheng.bean.SlHomeItem;
import com.lordavio.fangcheng.tools.AsyncImageLoader;
import com.lordavio.fangcheng.tools.FileCache;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfHomeActivitySubBackup extends BaseActivity{
	
	protected static final String TAG = "HomeActivitySub";
	private GridView mGridView;
	private GridViewAdapterSub mGridViewAdapter;
	private ListView lv_homesub_main;//列表（论坛帖子）
	private LVAdapterHomeSubNew mListViewAdapter;//列表适配器
	private LVAdapterHomeSub2 mListViewAdapter2;//列表店铺适配器
	private Context context;//上下文
	private int loc;
	/**
	 * Sent as the "mc_id" request parameter by the grid request and by both list requests; stays 0
	 * when the Intent carries no extras.
	 */
	private int mc_id;//从上一个界面传过来 
	/**
	 * Filled by initListviewData's callback and shared by reference with its list adapter, so a
	 * clicked position indexes the same entry the row shows.
	 */
	private List<HomeSubLvItemNew> lvItemList=new ArrayList<HomeSubLvItemNew>();//列表项目资源集合
	private List<HomeSubLvItem2> lvItemList2=new ArrayList<HomeSubLvItem2>();//列表项目资源集合
	private List<GvItemSub> gvItemList=new ArrayList<GvItemSub>();//grid项目资源集合
	private ViewPager vp_home_main = null;
	private ViewPagerAdapter adapter = null;
	/**
	 * Shared slide data: the pager adapter, the dots, ViewPagerTask on the executor thread and
	 * mHandler all read this one list, so its size sets the page count, dot count and rotation
	 * modulus.
	 */
	List<SlHomeItem> imageInfosShow= new ArrayList<SlHomeItem>();//幻灯资源集合
	private ArrayList<ImageView> images;//幻灯图片
	/**
	 * Indexed by page position in onPageSelected, so it must hold one dot per page before the user
	 * can swipe.
	 */
	private ArrayList<View> dots = new ArrayList<View>();//底部图点集合
	private int oldPosition = 0;//记录上一次点的位置
	/**
	 * Written by onPageSelected on the main thread and by ViewPagerTask on the executor thread,
	 * then read by mHandler to choose the page and title.
	 */
	private int currentItem;//当前位置
	private ScheduledExecutorService scheduledExecutorService;
	private TextView title;
	private TextView tvTip;
	LayoutInflater inflater;
	Bitmap defaultbmp; 
	AsyncImageLoader asyncImageLoader;
	/**
	 * onCreate loads posts only for 1 and shops for any other value, while the click listener acts
	 * only on 1 or 2.
	 */
	private int type;//代表帖子（1）还是店铺（2）
	/**
	 * Null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.back_button)private ImageView back_button;
	@ViewInject(R.id.titleText)private TextView title_tv;//设置标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_home_sub);
		Log.i("tag", getClass().getSimpleName());
		// Without extras mc_id and type stay 0, so the page requests data for category 0 and takes
		// the shop branch below.
		Bundle bundle = getIntent().getExtras();//获取上一个界面传过来的数据
		if (bundle != null) {
			loc = bundle.getInt("position");//获取主界面传过来的  position信息
			mc_id = bundle.getInt("id");//获取主界面传过来的  mc_id信息
			type = bundle.getInt("type");
		}
		
		// Injection looks up the annotated views in the inflated layout, so it must follow
		// setContentView and precede the use of back_button on the next line.
		ViewUtils.inject(this);
		//设置返回键图片
		back_button.setImageResource(R.drawable.icon_back);
		inflater = getLayoutInflater();
		// Placeholder shown in a slide when neither the file cache nor the image loader supplies a
		// picture.
		defaultbmp = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
		
		asyncImageLoader = new AsyncImageLoader();//图片异步加载初始化
		
		// initView must run before the requests start, because their callbacks write to mGridView,
		// lv_homesub_main, tvTip and title.
		initView();//控件初始化
		initData();//每个分类下的页面初始信息获取
		
		// Only one list request is made per screen: posts fill lvItemList and shops fill
		// lvItemList2, and the click listener reads the matching list by the same type test.
		if (type==1) {
			title_tv.setText(getResources().getString(R.string.homesub_bbs).toString());
			initListviewData();
		}else {
			title_tv.setText(getResources().getString(R.string.homesub_shop).toString());
			initListviewData2();
		}
		
		
		// Moves the selected dot from oldPosition to the new page and syncs currentItem, so the
		// timer resumes from a page the user swiped to.
		vp_home_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				System.out.println("position   " + position);
				dots.get(oldPosition).setBackgroundResource(R.drawable.dxt_point_nomral);
				dots.get(position).setBackgroundResource(R.drawable.dxt_point_selected);
				oldPosition = position;
				currentItem = position;
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				System.out.println("onPageScrolled       arg0-->" + arg0 + "  ,arg1-->" + arg1 + "   ,arg2-->" + arg2);
			}

			public void onPageScrollStateChanged(int arg0) {
				System.out.println("onPageScrollStateChanged    arg0 -->" + arg0);
			}
		});
		// Started after the listener is attached, so the first timed page change also updates the
		// dots.
		getDatas();

		initEvent();
	}
		
	//初始化监听器
	private void initEvent(){
		// The clicked position is used directly as an index into the list for the current type,
		// which matches the rows because each adapter was built on that same list.
		lv_homesub_main.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
					long arg3) {
				if (type==1) {
					Intent intent = new Intent(CopyOfHomeActivitySubBackup.this, BbsDetailsActivity.class);
					Bundle bundle = new Bundle();
					// The post's id, count and like values travel as extras; BbsDetailsActivity
					// reads them by these keys.
					bundle.putInt("id", lvItemList.get(position).getId());
					bundle.putInt("count", lvItemList.get(position).getCount());
					bundle.putInt("like", lvItemList.get(position).getLike());
					intent.putExtras(bundle);
					startActivity(intent);
				}else if (type==2) {
					Intent intent = new Intent(CopyOfHomeActivitySubBackup.this, ShopDetailsActivity.class);
					Bundle bundle = new Bundle();
					// Every shop field shown in the row is copied into extras, so
					// ShopDetailsActivity can draw its header without another request.
					bundle.putString("brief", lvItemList2.get(position).getBrief());
					bundle.putString("closetime", lvItemList2.get(position).getClosetime());
					bundle.putInt("id", lvItemList2.get(position).getId());
					bundle.putString("logo", lvItemList2.get(position).getLogo());
					bundle.putString("name", lvItemList2.get(position).getName());
					bundle.putString("opentime", lvItemList2.get(position).getOpentime());
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});	
		
	}
	
	//返回按钮点击监听
	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		finish();
	}
	
		//初始化控件
		private void initView() {
			
			// Views not covered by @ViewInject are looked up by hand; these lookups require the
			// layout set in onCreate.
			vp_home_main = (ViewPager) findViewById(R.id.vp_home_main);
		
			mGridView= (GridView) findViewById(R.id.gridView);
			lv_homesub_main = (ListView) findViewById(R.id.lv_homesub_main);
			tvTip = (TextView) findViewById(R.id.tv_tip);
			title = (TextView) findViewById(R.id.title);
		}


		//获取子分类数据
		private void initData(){
			Log.i(TAG,"进入了initData.............................");
			RequestParams params = new RequestParams();
			// The sub-category grid is keyed only by the category id from the previous screen.
			params.put("mc_id", mc_id);
			AsyncHttpUtil.get("http://api.example/api.php?map=api_category_sub", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Log.i(TAG,"获取数据成功.............................");
					// The body is decoded with the platform default charset before JSON parsing.
					String josnString = new String(responseBody);
					boolean dealFlag = true;
					try {
						JSONObject jo = new JSONObject(josnString);
						Log.i(TAG,"得到JSONObject jo.............................");
						//返回200代表成功，其他都是失败
						if("200".equals(jo.optString("ec"))){
							JSONArray ja = jo.optJSONArray("data");
							if(ja!=null && ja.length() > 0){
								Log.i(TAG,"开始循环.............................");
								// getJSONObject throws JSONException on a non-object entry; the
								// catch below then ends the loop, and items added before it stay
								// in gvItemList.
								for(int i= 0;i<ja.length();i++){
									JSONObject storeObject= ja.getJSONObject(i);
									GvItemSub gvItem = new GvItemSub(storeObject);
									gvItemList.add(gvItem);
									Log.i(TAG,"添加了一个gvitem.............................");
								}
								// The adapter is created once around gvItemList; a later response
								// only appends to that same list and calls notifyDataSetChanged.
								if(mGridViewAdapter==null){
									mGridViewAdapter = new GridViewAdapterSub(CopyOfHomeActivitySubBackup.this,gvItemList);
									mGridView.setAdapter(mGridViewAdapter);
									Log.i(TAG,"mGridView.setAdapter(mGridViewAdapter);.............................");
								}else{
									//刷新当前页
									mGridViewAdapter.notifyDataSetChanged();
									Log.i(TAG,"mGridViewAdapter.notifyDataSetChanged();.............................");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(!dealFlag){
						tvTip.setText(getResources().getString(R.string.http_error_reload_data));
						tvTip.setVisibility(View.VISIBLE);
						tvTip.setClickable(true);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// On a failed request the tip text becomes a visible, clickable reload prompt.
					tvTip.setText(getResources().getString(R.string.http_error_reload_data));
					tvTip.setVisibility(View.VISIBLE);
					tvTip.setClickable(true);
				}
			});
		}
		
		private void initListviewData2() {
			Log.i(TAG,"店铺  "
					+ "进入了 listview  获取数据方法中  .............................");
			RequestParams params = new RequestParams();
			
			params.put("mc_id", mc_id);
			// sc_id is sent as the string "0", which requests shops across the whole category
			// rather than one sub-category.
			params.put("sc_id", "0");

			AsyncHttpUtil.get("http://api.example/api.php?map=api_shop",
					params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] responseBody) {
							Log.i(TAG, " 店铺 listview"
									+ "获取数据成功.............................");
							String josnString = new String(responseBody);

							try {
								JSONObject jo = new JSONObject(josnString);
								Log.i(TAG, "  店铺  listview得到JSONObject jo.............................");
								if ("200".equals(jo.optString("ec"))) {
									JSONArray ja = jo.optJSONArray("data");
									if (ja != null && ja.length() > 0) {
										Log.i(TAG, "  店铺   listview开始循环.............................");
										for (int i = 0; i < ja.length(); i++) {
											JSONObject storeObject = ja
													.getJSONObject(i);
											// Each data entry becomes one shop row, kept in
											// response order so list positions match click
											// positions.
											HomeSubLvItem2 lvItem = new HomeSubLvItem2(
													storeObject);
											lvItemList2.add(lvItem);
											Log.i(TAG, "店铺    listview添加了一个item.............................");
										}
										if (mListViewAdapter == null) {
											mListViewAdapter2 = new LVAdapterHomeSub2(
													CopyOfHomeActivitySubBackup.this,lvItemList2);
											lv_homesub_main.setAdapter(mListViewAdapter2);
											Log.i(TAG, " 店铺   listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
										} else {
											//刷新当前页
											mListViewAdapter2.notifyDataSetChanged();
											Log.i(TAG, "店铺    listview适配器不为空    更新了适配器内容 .............................");
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							// A failed shop request only shows a long toast; the list keeps
							// whatever rows it already has.
							Toast.makeText(getApplicationContext(), "获取网络信息失败", Toast.LENGTH_LONG).show();
						}
					});
		}
		
		
		
		
		
		private void initListviewData() {
			Log.i(TAG,"  进入了 listview  获取数据方法中  .............................");
			RequestParams params = new RequestParams();
			params.put("mc_id", mc_id);
			// Same parameters as the shop request, but answered from the posts endpoint and parsed
			// into HomeSubLvItemNew.
			params.put("sc_id", "0");

			AsyncHttpUtil.get("http://api.example/api.php?map=api_post",
					params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] responseBody) {
							Log.i(TAG, " listview"
									+ "获取数据成功.............................");
							String josnString = new String(responseBody);

							try {
								JSONObject jo = new JSONObject(josnString);
								Log.i(TAG, "listview"
										+ "得到JSONObject jo.............................");
								if ("200".equals(jo.optString("ec"))) {
									JSONArray ja = jo.optJSONArray("data");
									if (ja != null && ja.length() > 0) {
										Log.i(TAG, "listview开始循环.............................");
										for (int i = 0; i < ja.length(); i++) {
											JSONObject storeObject = ja
													.getJSONObject(i);
											HomeSubLvItemNew gvItem = new HomeSubLvItemNew(
													storeObject);
											lvItemList.add(gvItem);
											Log.i(TAG, "listview添加了一个item.............................");
										}
										// The first successful response binds a new adapter to
										// lvItemList; later ones append to that list and refresh
										// the existing adapter.
										if (mListViewAdapter == null) {
											mListViewAdapter = new LVAdapterHomeSubNew(
													CopyOfHomeActivitySubBackup.this,lvItemList);
											lv_homesub_main.setAdapter(mListViewAdapter);
											Log.i(TAG, " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
										} else {
											//刷新当前页
											mListViewAdapter.notifyDataSetChanged();
											Log.i(TAG, "listview适配器不为空    更新了适配器内容 .............................");
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							// A failed post request only shows a toast and leaves the list as it
							// was.
							Toast.makeText(getApplicationContext(), "获取网络信息失败", Toast.LENGTH_LONG).show();
						}
					});
		}

				
		//获取幻灯片
		private void getSlHomeItem(){
			Log.i(TAG,"进入了                      获取幻灯资源的方法中                                               getSlHomeItem()............................." );
			RequestParams params = new RequestParams();
			//获取图片的位置，此处固定为0
			params.put("loc", 0);
		

			AsyncHttpUtil.get("http://api.example/api.php?map=api_slide_fetch", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					
					Log.i(TAG,"幻灯   获取数据成功.............................");
					String josnString = new String(responseBody);
					try {
						JSONObject jo = new JSONObject(josnString);
						Log.i(TAG,"幻灯     得到JSONObject jo.............................");
						//返回200代表成功，其他都是失败
						if("200".equals(jo.optString("ec"))){
							JSONArray ja = jo.optJSONArray("data");
							if(ja!=null && ja.length() > 0){
								Log.i(TAG,"幻灯     开始循环.............................");
								for(int i= 0;i<ja.length();i++){
									JSONObject storeObject= ja.getJSONObject(i);
									SlHomeItem slHomeItem = new SlHomeItem(storeObject);
									imageInfosShow.add(slHomeItem);
									Log.i(TAG,"   幻灯      添加了一个slHomeItem.............................");
								}
								// One ImageView is created per slide entry on each successful
								// fetch.
								images = new ArrayList<ImageView>();
								for(int i=0;i<imageInfosShow.size()	;i++) {
									
									ImageView item = new ImageView(CopyOfHomeActivitySubBackup.this);
									images.add(item);
									Log.i(TAG,"幻灯    加了一个ImageView  .............................");
								}
								// Dots are built after the slide list is filled, so their count
								// equals the page count the adapter will report.
								initDots();
								// Only the first successful load binds the adapter and shows the
								// first slide's title; a later load is logged and not bound again.
								if(adapter==null){
									
									//初次加载
									adapter = new ViewPagerAdapter(CopyOfHomeActivitySubBackup.this,imageInfosShow);
									vp_home_main.setAdapter(adapter);
									title.setText(imageInfosShow.get(0).getTitle());
									Log.i(TAG,"幻灯    为空   实例化适配器     设置了设配器    .............................");
								} 
								else{
									Log.i(TAG,"幻灯    不为空   什么都没有干   .............................");
								}
							}
						}
	
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error shows a toast, and any slides added before the failing
						// entry stay in imageInfosShow.
						Toast.makeText(getApplicationContext(), "解析幻灯信息失败", Toast.LENGTH_LONG).show();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(getApplicationContext(), "获取幻灯网络信息失败", Toast.LENGTH_LONG).show();
				}
			});
		}
		
		
		// 获取幻灯数据并启动定时轮播
		private void getDatas() {
			// The request only starts here; vpChangeTask begins ticking at once without waiting
			// for it, and the task skips ticks until slides arrive.
			getSlHomeItem();
			vpChangeTask();
		}
		// 初始化底部圆点
		private void initDots() {
			// Dots are appended to this container, and only the first gets the selected drawable,
			// matching page 0.
			LinearLayout ll_vp_point = (LinearLayout) findViewById(R.id.ll_vp_point);		
			// 根据图片的数量来初始化滚动点个数,同时设置第一个点为选中状态
			for (int i = 0; i < imageInfosShow.size(); i++) {
				ImageView iv_image = (ImageView) inflater.inflate(R.layout.item_dots, null);
				if (i == 0) {
					iv_image.setBackgroundResource(R.drawable.dxt_point_selected);
				}
				// Each dot carries its slide item as a tag.
				iv_image.setTag(imageInfosShow.get(i));
				ll_vp_point.addView(iv_image);
				dots.add(iv_image);
			}
		}
		
		// 定时切换幻灯
		private void vpChangeTask() {
			// A single worker thread runs the ticks one after another; the first tick comes 2
			// seconds after scheduling and each later one 3 seconds after the previous tick ends.
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(),
					2, 3, TimeUnit.SECONDS);
		}
		
		private class ViewPagerTask implements Runnable {
			@Override
			public void run() {
				// 幻灯数据尚未加载时跳过本次切换
				if (imageInfosShow.size() == 0) {
					return;
				}
				// Wraps around the slide count: with 4 slides and currentItem 3, (3 + 1) % 4 gives
				// 0, back to the first slide. The empty check above keeps the modulus from being
				// zero.
				currentItem = (currentItem + 1) % imageInfosShow.size();

				// Views may only be changed on the main thread, so the tick posts an empty message
				// and mHandler applies currentItem there.
				mHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
		 
		//幻灯适配器
		private class ViewPagerAdapter extends PagerAdapter {
			/**
			 * Holds the same list object as the activity field, so getCount reflects whatever the
			 * fetch callback has appended.
			 */
			private List<SlHomeItem> imageInfosShow;
			private Context mContext;

			public ViewPagerAdapter(Context context,List<SlHomeItem> imageInfosShow) {
				mContext = context;
				this.imageInfosShow = imageInfosShow;
			}

			/**
			 * Removes the page view that instantiateItem added; the object passed in is that view
			 * because instantiateItem returns it as the page key.
			 */
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public int getCount() {
				return imageInfosShow.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Page keys are the page views themselves, so identity with the returned layout is
				// the whole test.
				return view.equals(object);
			}

			/**
			 * Builds one slide page: inflates the page layout, tags the image with its URL and
			 * fills it from the file cache, the async loader or the placeholder, then adds it to
			 * the pager.
			 */
			public Object instantiateItem(View container, int position) {
				
				SlHomeItem item = imageInfosShow.get(position);
				
				View imageLayout ;
				
				imageLayout = inflater.inflate(R.layout.item_pager_image, null);

				final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
				TextView titleView = (TextView) imageLayout.findViewById(R.id.title);
				ProgressBar bar = (ProgressBar) imageLayout.findViewById(R.id.loading);
				final String imgUrl = item.getImage();
				String title = item.getTitle();
				// The URL tag lets the loader callback find this view again with findViewWithTag.
				imageView.setTag(imgUrl);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					//点击头条事件监听
					@Override
					public void onClick(View v) {
					}
				});
				final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
				
				//如果网络有连接就加载处理后的图片，没有就直接从sd卡里读
				if(checkConnection()){
					//加载网络图片，
					Bitmap bmpFromSD = FileCache.getInstance().getBmp(imgUrl);
					if(bmpFromSD!=null){
						imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bmpFromSD.getHeight()));
						imageView.setImageBitmap(bmpFromSD);
						progressBar.setVisibility(View.INVISIBLE);
					}else{
						// The callback converts the delivered drawable, saves it to FileCache
						// under the URL so later pages and offline opens can reuse it, then sizes
						// and shows it.
						Drawable cachedImage = asyncImageLoader.loaDrawable(imgUrl, new AsyncImageLoader.ImageCallBack() {
							@Override
							public void imageLoaded(Drawable imageDrawable) {
								Bitmap bitmap = drawToBmp(imageDrawable);
								FileCache.getInstance().savaBmpData(imgUrl, bitmap);
								ImageView imageViewByTag = null;
								if(bitmap!=null){
									 // findViewWithTag also checks the view it is called on, so
									 // with the tag set above this returns imageView itself.
									 imageViewByTag = (ImageView) imageView.findViewWithTag(imgUrl);
									 //先设置宽度和高度，之后在调整
									 imageViewByTag.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, bitmap.getHeight()));
								}
								if (imageViewByTag != null) {
									
									// On Wi-Fi the view keeps the bitmap's own height; on other
									// networks it is given full width with wrapped height and
									// drawn with MATRIX scaling.
									if(isWifi(CopyOfHomeActivitySubBackup.this)){
										imageViewByTag.setImageBitmap(bitmap);
										progressBar.setVisibility(View.INVISIBLE);
									}else{
										if(bitmap!=null){
											imageViewByTag.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
											imageViewByTag.setImageBitmap(bitmap);
											imageViewByTag.setScaleType(ImageView.ScaleType.MATRIX);
											progressBar.setVisibility(View.INVISIBLE);
										}
									}
								}
							}
						});
						// A null return means no drawable is available yet, so the placeholder
						// stays until the callback supplies the picture.
						if (cachedImage == null) {
							imageView.setImageBitmap(defaultbmp);
						}else{
							if(isWifi(CopyOfHomeActivitySubBackup.this)){
								Bitmap bitmap = drawToBmp(cachedImage);
								imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,bitmap.getHeight()));
								imageView.setImageBitmap(bitmap);
							}else{
								imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
								Bitmap bitmap = drawToBmp(cachedImage);
								imageView.setImageBitmap(bitmap);
							}
							progressBar.setVisibility(View.INVISIBLE);
						}
					}
				}else{
					//如果网络没有连接，从sd卡里加载上次存的的
					Bitmap bmpFromSD = FileCache.getInstance().getBmp(imgUrl);
					if(bmpFromSD!=null){
						ImageView imageViewByTag = (ImageView) imageView.findViewWithTag(imgUrl);
						imageViewByTag.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, bmpFromSD.getHeight()));
						imageViewByTag.setImageBitmap(bmpFromSD);
						progressBar.setVisibility(View.INVISIBLE);
					}else{
						imageView.setImageBitmap(defaultbmp);
						progressBar.setVisibility(View.GONE);
						
					}
				}
				((ViewPager) container).addView(imageLayout, 0);
				return imageLayout;
			}
		}
		
		/**
		 * Built as an activity field on the main thread, so this Handler is bound to the main
		 * looper and can change the pager and title.
		 */
		private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The enter animation is reloaded and restarted on each tick before the page
				// changes.
				Animation animation = AnimationUtils.loadAnimation(CopyOfHomeActivitySubBackup.this,R.anim.enter);
				vp_home_main.startAnimation(animation);
				vp_home_main.setAnimationCacheEnabled(false);
				vp_home_main.setAnimation(animation);
				
				vp_home_main.setCurrentItem(currentItem);
				// currentItem always comes from the modulo in ViewPagerTask or from a selected
				// page, so it is within the slide list.
				title.setText(imageInfosShow.get(currentItem).getTitle());
			}
		};
		
		// 将获得的图片转换成bitmap
		public Bitmap drawToBmp(Drawable d) {
			// A null d gives a null bitmap; a drawable that is not a BitmapDrawable makes this
			// cast throw ClassCastException.
			final BitmapDrawable bd = (BitmapDrawable) d;
			Bitmap bitmap = null;
			if (d != null) {
				bitmap = bd.getBitmap();
			}
			return bitmap;
		}
		 
		//检查网络连接
		public boolean checkConnection() {
			// Reports true only when there is an active network and it says it is available.
			ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo != null) {
				return netInfo.isAvailable();
			} else {
				return false;
			}
		}
		
		/**
		 * 判断手机是否连接wifi
		 */
		public boolean isWifi(Context mContext) {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			// The active network's type name is compared with "WIFI"; any other type, or no active
			// network, returns false.
			if (activeNetInfo != null
					&& activeNetInfo.getTypeName().equals("WIFI")) {
				return true;
			}
			return false;
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back finishes the activity and returns false, so the key is reported as not
				// consumed.
				finish();
				return false;
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Stops further scheduled slide ticks; the executor exists here because onCreate
			// always creates it through getDatas.
			scheduledExecutorService.shutdown();
		}
}
