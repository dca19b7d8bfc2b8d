/*
 * Home screen that fills a category grid and an auto-advancing slide carousel from two server
 * requests made in onCreate. The grid request appends GvItem objects to gvItemList, and a tap
 * opens HomeActivitySub with that item's fields. The slide request fills imageInfosShow and then
 * builds the indicator dots and the ViewPagerAdapter, which holds the same list object. A
 * single-thread scheduled executor advances currentItem every five seconds and posts to mHandler,
 * which moves the pager and title on the main thread. Each page image is taken from FileCache, the
 * async loader or a placeholder bitmap, depending on connectivity and whether the network is
 * Wi-Fi.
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
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lordavio.fangcheng.adapter.GridViewAdapter;
import com.lordavio.fangcheng.bean.GvItem;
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

/**
 * 首页
 */
public class HomeActivityBackup extends BaseActivity {
	
    protected static final String TAG = "HomeActivity";
    /**
     * Used only by ViewPagerAdapter.instantiateItem, for images that FileCache does not already
     * hold.
     */
    AsyncImageLoader asyncImageLoader;//图片异步加载类（自定义类）
	/**
	 * Placeholder decoded from the launcher icon in onCreate and shown while an image is missing.
	 */
	Bitmap defaultbmp;
    LayoutInflater inflater;//布局解析器
    private ArrayList<ImageView> images;
	private Context context;
	private TextView title;
    /**
     * Created in vpChangeTask and shut down in onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Starts at 0, so the first back press always shows the toast, because the current time minus
	 * 0 is far more than 2000 ms.
	 */
	private long exitTime = 0;
	private GridView mGridView;
	private GridViewAdapter mGridViewAdapter;
	/**
	 * Shared with GridViewAdapter as the same list, so a grid position indexes straight into it in
	 * the click handler.
	 */
	private List<GvItem> gvItemList = new ArrayList<GvItem>();
	private TextView tvTip;

	private ViewPager vp_home_main = null;
	private ViewPagerAdapter adapter = null;
	/**
	 * Shared by the slide callback that fills it, the timer task, mHandler and ViewPagerAdapter,
	 * which keeps a reference to this same list.
	 */
	List<SlHomeItem> imageInfosShow = new ArrayList<SlHomeItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_home);
		Log.i("tag", this.getClass().getSimpleName());
		
		
	    inflater = getLayoutInflater();
		defaultbmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// 创建一个图片异步加载的实例
		asyncImageLoader = new AsyncImageLoader();
	
		// initView has to run first, because initData's callbacks and the listener below use the
		// views it looks up.
		initView();
		initData();
		vp_home_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				//底部小圆点图片的改变
				System.out.println("position   "+position);
				// oldPosition starts at 0, which matches dot 0 being marked selected in initDots,
				// so the first swipe clears the right dot.
				dots.get(oldPosition).setBackgroundResource(R.drawable.dxt_point_nomral);
				dots.get(position).setBackgroundResource(R.drawable.dxt_point_selected);
				oldPosition = position;
				// Keeps the timer in step with manual swipes: after a swipe to page 2 of 4, the
				// next tick shows page 3.
				currentItem = position;
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				System.out.println("onPageScrolled       arg0-->"+position+"  ,arg1-->"+positionOffset+"   ,arg2-->"+positionOffsetPixels);
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
				System.out.println("onPageScrollStateChanged    arg0 -->"+position);
			}
		});
		// Starts the slide request and the timer together, so the timer can tick before any slides
		// arrive; ViewPagerTask skips those ticks.
		getDatas();
		initEvent();
	}

	private void initView() {
		vp_home_main = (ViewPager) findViewById(R.id.vp_home_main);
		mGridView = (GridView) findViewById(R.id.gridView);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		title=(TextView)findViewById(R.id.title);

	}

	private void initEvent() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Valid because the adapter draws from gvItemList itself, so grid positions and
				// list indexes match.
				GvItem gvItem = gvItemList.get(position);
				if (gvItem != null) {
					Intent intent = new Intent(HomeActivityBackup.this, HomeActivitySub.class);
					Bundle bundle = new Bundle();
					//把GvItem传过去 
					bundle.putInt("id",gvItem.getId());
					// Only these three int fields are passed on, as extras under the keys "id",
					// "type" and "position".
					bundle.putInt("type",gvItem.getType());
					bundle.putInt("position",gvItem.getPosition());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		Log.i(TAG, "进入了initData.............................");
		
		RequestParams params = new RequestParams();
		// Query parameter mc_isshow=1 is sent along with the category request.
		params.put("mc_isshow", 1);
		AsyncHttpUtil.get("http://api.example/api.php?map=api_category_main", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i(TAG, "获取数据成功.............................");

						// Decoded with the platform default charset.
						String josnString = new String(responseBody);
						boolean dealFlag = true;
						try {
							JSONObject jo = new JSONObject(josnString);
							Log.i(TAG, "得到JSONObject jo.............................");
							// Only an "ec" value of "200" with a non-empty "data" array changes
							// the grid; any other reply is silently ignored.
							if ("200".equals(jo.optString("ec"))) {
								JSONArray ja = jo.optJSONArray("data");
								if (ja != null && ja.length() > 0) {
									Log.i(TAG, "开始循环.............................");
									// If getJSONObject throws partway, items already added stay in
									// gvItemList, but the adapter step below is skipped for this
									// reply.
									for (int i = 0; i < ja.length(); i++) {
										JSONObject storeObject = ja
												.getJSONObject(i);
										GvItem gvItem = new GvItem(
												storeObject);
										gvItemList.add(gvItem);
										Log.i(TAG, "添加了一个gvitem.............................");
									}
									// 判断是否需要更新数据
									if (mGridViewAdapter == null) {
										mGridViewAdapter = new GridViewAdapter(
												HomeActivityBackup.this,
												gvItemList);
										mGridView
												.setAdapter(mGridViewAdapter);
										Log.i(TAG, "mGridView.setAdapter(mGridViewAdapter);.............................");
									} else {
										mGridViewAdapter
												.notifyDataSetChanged();
										Log.i(TAG, "mGridViewAdapter.notifyDataSetChanged();.............................");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (!dealFlag) {// 数据解析错误
							tvTip.setText(getResources().getString(
									R.string.http_error_reload_data));
							tvTip.setVisibility(View.VISIBLE);
							tvTip.setClickable(true);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network failure shows the reload tip and makes it clickable.
						tvTip.setText(getResources().getString(
								R.string.http_error_reload_data));
						tvTip.setVisibility(View.VISIBLE);
						tvTip.setClickable(true);
					}
				});
	}
	

	private void getSlHomeItem(){
		Log.i(TAG, "进入了                      获取幻灯资源的方法中                                               getSlHomeItem().............................");
		RequestParams params = new RequestParams();
		// Sends loc=0 with the slide request.
		params.put("loc",0);
		AsyncHttpUtil.get("http://api.example/api.php?map=api_slide_fetch", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i(TAG, "幻灯   获取数据成功.............................");
							
						String josnString=new String(responseBody);
						try {
							JSONObject jo=new JSONObject(josnString);
							Log.i(TAG, "幻灯     得到JSONObject jo.............................");
							if("200".equals(jo.optString("ec"))){
								JSONArray ja=jo.optJSONArray("data");
								if(ja!=null&&ja.length()>0){
									Log.i(TAG, "幻灯     开始循环.............................");
									for(int i=0;i<ja.length();i++){
										JSONObject storeObject = ja
												.getJSONObject(i);
										SlHomeItem slHomeItem =new SlHomeItem(storeObject);
										imageInfosShow.add(slHomeItem);
										Log.i(TAG, "   幻灯      添加了一个slHomeItem.............................");
									}
									
									// One ImageView is created per slide collected so far.
									images = new ArrayList<ImageView>();
							// 根据广告轮播的条数创建ImageView
							for (int j = 0; j < imageInfosShow.size(); j++) {
								ImageView item = new ImageView(HomeActivityBackup.this);
								images.add(item);
								Log.i(TAG, "幻灯    加了一个ImageView  .............................");
								
								
							}
							// Runs before the adapter is created and adds one dot per entry in
							// imageInfosShow, so dots and pages match in number.
							initDots();
									// 判断是否需要更新数据
									if (adapter == null) {
										adapter = new ViewPagerAdapter(
												HomeActivityBackup.this,
												imageInfosShow);
										vp_home_main.setAdapter(adapter);
										title.setText(imageInfosShow.get(0).getTitle());
										Log.i(TAG, "幻灯    为空   实例化适配器     设置了设配器    .............................");
									} else {
										Log.i(TAG, "幻灯    不为空   什么都没有干   .............................");
									}
									
									
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Parse errors are reported with a long toast.
							Toast.makeText(getApplicationContext(), "解析幻灯信息失败", Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(), "获取幻灯网络信息失败", Toast.LENGTH_LONG).show();
					}
			});
	}

	private void getDatas() {
		getSlHomeItem();
		vpChangeTask();
	}

	/**
	 * Indicator views in slide order, filled by initDots and indexed by page position in
	 * onPageSelected.
	 */
	private ArrayList<View> dots = new ArrayList<View>(); // 小圆点
	private int oldPosition = 0; // 小圆点的初始位置

	/**
	 * 初始化轮播图小圆点
	 */
	private void initDots() {
		LinearLayout ll_vp_point = (LinearLayout) findViewById(R.id.ll_vp_point);
		for (int i = 0; i < imageInfosShow.size(); i++) {
			// Inflated with no parent, so the root of item_dots must be an ImageView for this cast
			// to work.
			ImageView iv_image = (ImageView) inflater.inflate(R.layout.item_dots, null);
			// Only dot 0 starts as selected, matching the pager's first page and oldPosition.
			if(i==0){
				iv_image.setBackgroundResource(R.drawable.dxt_point_selected);
			}
			iv_image.setTag(imageInfosShow.get(i));
			ll_vp_point.addView(iv_image);
			dots.add(iv_image);
		}
	}

	/**
	 * Written by the executor thread in ViewPagerTask and read on the main thread in mHandler and
	 * onPageSelected.
	 */
	private int currentItem;
	/**
	 * Runs on the executor thread and only computes the next index, then hands the view work to
	 * mHandler on the main thread.
	 */
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// 幻灯数据尚未加载时跳过，避免除以零使定时任务终止
			if (imageInfosShow.isEmpty()) {
				return;
			}
			// Wraps around the list: with 3 slides and currentItem 2, (2 + 1) % 3 gives 0, the
			// first slide.
			currentItem = (currentItem + 1) % imageInfosShow.size();
			// 发送消息
			mHandler.obtainMessage().sendToTarget();
		}

	}

	/**
	 * 轮播图切换任务
	 * 
	 */
	private void vpChangeTask() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 2秒后开始，每5秒切换一次图片显示
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 2, 5, TimeUnit.SECONDS);
	}

	/**
	 * Builds one page per slide on demand. Its list field hides the outer field of the same name
	 * but holds the same list object.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private Context mContext;
		private List<SlHomeItem> imageInfosShow;
		
		public  ViewPagerAdapter(Context context,List<SlHomeItem> list) {
			this.mContext = context;
			this.imageInfosShow=list;
		}

		// View pager里面的内容生成器
			@Override
		public Object instantiateItem(View view, int position) {
			final  SlHomeItem item=imageInfosShow.get(position);
			
				
			// Each page inflates its own layout, which is added to the pager below and returned as
			// the page key.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			TextView view1=(TextView) imageLayout.findViewById(R.id.title);
			
			ProgressBar bar=(ProgressBar)imageLayout.findViewById(R.id.loading);
			final String imgUrl =item.getImage();
			item.getTitle();
			// Tagging the view with its URL lets the async callback find it again through
			// findViewWithTag, which matches the view itself when its tag is equal.
			imageView.setTag(imgUrl);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}); 

			ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// When a network is present, the order is FileCache, then the async loader, then the
			// placeholder. With no network it is FileCache, then the placeholder.
			if (checkConnection()) {
				// Checked first, so an image saved by an earlier download is not fetched again.
				Bitmap bmpFromSD = FileCache.getInstance().getBmp(imgUrl);
				if (bmpFromSD != null) {
					imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bmpFromSD.getHeight()));
					imageView.setImageBitmap(bmpFromSD);
					progressBar.setVisibility(View.INVISIBLE);
				} else {

					// 进行图片下载操作
					// 当图片不在内存也不在SD卡内时，采取异步下载图片，若设置显示，则采取加载图片
					Drawable cachedImage = asyncImageLoader.loaDrawable(imgUrl, new AsyncImageLoader.ImageCallBack() {
						@Override
						public void imageLoaded(Drawable imageDrawable) {
							// Each downloaded image is written to FileCache, so later page builds
							// and offline use can read it from there.
							Bitmap bitmap = drawToBmp(imageDrawable);
							FileCache.getInstance().savaBmpData(imgUrl, bitmap);
							ImageView imageViewByTag  = null;
							// 先拿到对应图片的高
							if (bitmap != null) {
								imageViewByTag = (ImageView) imageView.findViewWithTag(imgUrl);
								imageViewByTag.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, bitmap.getHeight()));
							}
							if (imageViewByTag != null) {
								// 是wifi 正常加载
								if (isWifi(HomeActivityBackup.this)) {
									imageViewByTag.setImageBitmap(bitmap);
									progressBar.setVisibility(View.INVISIBLE);
								} else {
									// 不是wifi，加载小图或者不加载
									// 通过加载网络图片
									if (bitmap != null) {
										LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
										imageViewByTag.setLayoutParams(params);
										imageViewByTag.setImageBitmap(bitmap);
										imageViewByTag.setScaleType(ImageView.ScaleType.MATRIX);
										progressBar.setVisibility(View.INVISIBLE);
									}
								}
							}
						}
					});

					// With no drawable yet, the placeholder is shown and the progress bar stays
					// visible until the callback hides it.
					if (cachedImage == null) {
						imageView.setImageBitmap(defaultbmp);
					} else if (cachedImage != null) {
						Bitmap bitmap = null;
						// The branches mirror the callback: on Wi-Fi the view takes the bitmap's
						// height, otherwise full width with wrap-content height.
						if (isWifi(HomeActivityBackup.this)) {
							bitmap = drawToBmp(cachedImage);
							imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, bitmap.getHeight()));
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							bitmap = drawToBmp(cachedImage);
							imageView.setImageBitmap(bitmap);
						}
						progressBar.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				// 无网络的情况
				Bitmap bmpFromSD = FileCache.getInstance().getBmp(imgUrl);
				if (bmpFromSD != null) {
					ImageView imageViewByTag = (ImageView) imageView.findViewWithTag(imgUrl);
					imageViewByTag.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, bmpFromSD.getHeight()));
					imageViewByTag.setImageBitmap(bmpFromSD);
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					imageView.setImageBitmap(defaultbmp);
					// GONE, unlike the INVISIBLE used elsewhere, also gives up the progress bar's
					// layout space when no image can be shown.
					progressBar.setVisibility(View.GONE);
				}
			}

			((ViewPager) view).addView(imageLayout, 0);

			return imageLayout;
		}

		
		/**
		 * Removes the same layout object that instantiateItem added and returned.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// Reads the shared list, so the size reflects every slide appended so far.
			return imageInfosShow.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key is the page view itself, so comparing the two is enough.
			return view.equals(object);
		}

		
	}
	
	/**
	 * 定时器，实现图片轮播功能代码实现
	 * 
	 */
	

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 切换viewappager的图片的对象和动画
			AnimationUtils.loadAnimation(HomeActivityBackup.this, R.anim.enter);
			// setCurrentItem fires onPageSelected, which moves the selected dot and updates
			// oldPosition.
			vp_home_main.setCurrentItem(currentItem );
			title.setText(imageInfosShow.get(currentItem).getTitle());
						
		};
	};
	
	/**
	 * Returns null for a null drawable. Any non-null drawable must be a BitmapDrawable, or the
	 * cast throws.
	 */
	public  Bitmap drawToBmp(Drawable d) {
		Bitmap bitmap = null;
		if (d != null) {
			BitmapDrawable bd = (BitmapDrawable) d;
			bitmap = bd.getBitmap();
		}
		return bitmap;
	}

	/**
	 * 测试是否有网络
	 */
	
	public  boolean checkConnection() {
		// True only when there is an active network and it reports itself as available.
		boolean netFlag = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			netFlag = networkInfo.isAvailable();
		} else {
			netFlag = false;
		}

		return netFlag;
	}

	/**
	 * 当前网络是否wifi
	 */

	public  boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getTypeName().equals("WIFI")) {
			return true;
		}

		return false;

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the task to the background and counts the press toward exit; returning false
		// does not pass the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further scheduled ticks, so no more messages are posted to mHandler.
		scheduledExecutorService.shutdown();
	}

	/**
	 * 连续按两次返回键就退出
	 */
	public void exit() {
		// A second press within 2000 ms closes the activity and ends the process. For example, a
		// press at t+1500 exits, while a press at t+2500 shows the toast again and resets
		// exitTime.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

}
