/*
 * Lists forum posts in one of three modes chosen by the launch extras. The mylike mode shows posts
 * whose ids are stored through LikeIdDao, myfatie shows the signed-in member's own posts using the
 * saved session, and otherwise the posts of category mc_id and sub-category id are shown.
 * initListviewData builds the request for the current mode and appends the results to lvItemList.
 * onReflash and loadingMore both call it and set isrefresh first, so the response closes the
 * matching indicator. page starts at 0 and advances only after a non-empty successful page.
 * Tapping a row opens BbsDetailsActivity with that post's id, count and like values.
 */
package com.lordavio.fangcheng;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lordavio.fangcheng.adapter.GridViewAdapterSub;
import com.lordavio.fangcheng.adapter.LVAdapterMyBbsList;
import com.lordavio.fangcheng.bean.GvItemSub;
import com.lordavio.fangcheng.bean.HomeSubLvItemNew;
import com.lordavio.fangcheng.db.dao.LikeIdDao;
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

public class MyBbsListActivity extends BaseActivity implements ReFlashListView.IReflashListener {
	protected static final String TAG = "MyBbsListActivity";

	@ViewInject(R.id.tv_tip)
	private TextView tv_tip;
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title_tv;

	@ViewInject(R.id.iv_mypost)
	private ImageView iv_mypost;

	private ReFlashListView lv_bbs_main;
	private LVAdapterMyBbsList mListViewAdapter;
	private GridView mGridView;
	private GridViewAdapterSub mGridViewAdapter;

	private String titlebar;
	private Context context;
	private long exitTime = 0;
	private List<HomeSubLvItemNew> lvItemList = new ArrayList<HomeSubLvItemNew>();
	private List<String> daoids = new ArrayList<String>();// 数据库里的编号s
	private List<GvItemSub> gvItemList = new ArrayList<GvItemSub>();
	private ProgressDialog mypDialog;
		LayoutInflater inflater;
 		private int mc_id;
 		private int id;
 		private int mylike=0;
 		private int myfatie=0;
 		/**
 		 * Page index sent in every mode; it is reset to 0 on refresh and incremented in the
 		 * success handler only when items arrived.
 		 */
 		private int page = 0; 
		/**
		 * Set by onReflash or loadingMore before each request and read by the response handlers to
		 * pick reflashComplete or loadingMoreComplete.
		 */
		private boolean isrefresh = false;
		private String url = "";
		private int loc = 0;
 		private LikeIdDao dao;
 		private int lastItem = 0;
 		Bitmap defaultbmp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除顶部标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbs_list);
		// ViewUtils.inject fills the @ViewInject fields and binds the @OnClick methods, so it must
		// come before any use of those views below.
		ViewUtils.inject(this);
		
		Log.i("tag", getClass().getSimpleName());
		iv_mypost.setVisibility(View.GONE);
		Bundle bundle=getIntent().getExtras();
		Log.i("tag", getClass().getSimpleName());
		// Without extras every int stays 0 and titlebar stays null, which selects the category
		// mode with mc_id and id both 0.
		if(bundle!=null){
			mc_id=bundle.getInt("mc_id");
			id=bundle.getInt("id");
			mylike=bundle.getInt("mylike");
			myfatie=bundle.getInt("myfatie");
			titlebar=bundle.getString("titlebar");
		}
		dao = new LikeIdDao(this);
		back_button.setImageResource(R.drawable.icon_back);
		title_tv.setText(titlebar);
		inflater = getLayoutInflater();
 			defaultbmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		
		// initView sends the first request, so dao and the fields above must already be set.
		initView();
		initEvent();
	}

	private void initEvent() {

		lv_bbs_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent =new Intent(MyBbsListActivity.this, BbsDetailsActivity.class);
				Bundle bd=new Bundle();
				// 按显示的列表取条目：刷新失败时lvItemList已清空，列表仍显示旧条目
				HomeSubLvItemNew item = (HomeSubLvItemNew) parent.getItemAtPosition(position);
				bd.putInt("id", item.getId());
				bd.putInt("count", item.getCount());
				bd.putInt("like", item.getLike());
				intent.putExtras(bd);
				startActivity(intent);
			}
		});
	}
	/**
	 * 点击去发贴子
	 */
	@OnClick(R.id.iv_mypost)
	private void click_iv_mypost(View v) {

		//当session为空  或者"" 则为没有登录 
		String plum_session_api = SPUtil.getStringValue(this, "plum_session_api");
		Log.i(TAG, "测试  是否为空plum_session_api=" + plum_session_api);
		// Putting the literal first lets equals take a null session without throwing; an empty or
		// null session both count as signed out and lead to LoginActivity.
		if ("".equals(plum_session_api) || plum_session_api == null) {
			Intent intent = new Intent(MyBbsListActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(MyBbsListActivity.this, MyPostActivity.class);
			// 绑定数据 传递到 MyPostActity
			Bundle bundle = new Bundle();
			bundle.putInt("mc_id", mc_id);
			// The sub-category received under id is passed on under the key sc_id.
			bundle.putInt("sc_id", id);
			bundle.putInt("post", 1);
			intent.putExtras(bundle);
			// 跳转
			startActivity(intent);
		}
	}

	/**
	 * 点击返回
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		this.finish();
	}

	private void initView() {
		lv_bbs_main = (ReFlashListView) findViewById(R.id.lv_bbs_main);
		lv_bbs_main.setInterface(this);
		initListviewData();
	}
	/**
	 * 设置返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and returns false instead of passing the key on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyBbsListActivity.this.finish();
			return false;
		} 
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 重写方法 
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 30 triggers a refresh; the spinner closes after a fixed 1500 ms, not when
		// the request finishes.
		if (resultCode == 30) {
			mypDialog = new ProgressDialog(this);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mypDialog.setMessage("正在刷新 ······");
			mypDialog.setIndeterminate(false);
			mypDialog.setCancelable(true);
			mypDialog.show();
			onReflash();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mypDialog.dismiss();
				}
			}, 1500);
		}
	}
	/**
	 * 下拉刷新数据   (page = 0  page为第一页数据请求)
	 */
	@Override
	public void onReflash() {
		Log.i(TAG, " 回调了onReflash  方法  .............................");
		// 如果数据没有 不能刷新
		if (lvItemList.size() < 0) {
			lv_bbs_main.reflashComplete();
		} else {
			isrefresh = true;
			page = 0;
			// With a new list and a null adapter, the next successful response builds a new
			// adapter over the new list instead of notifying the one still bound to the old list.
			lvItemList = null;
			lvItemList = new ArrayList<HomeSubLvItemNew>();
			mListViewAdapter = null;
			//初始化数据
			initListviewData();
			
		}
	}

	/**
	 * 上啦加载刷新数据(page++  page++中所带的页码参数+1 )
	 */
	@Override
	public void loadingMore() {
		Log.i(TAG, " 回调了loadingMore  方法  .............................");
		// Pull-up sends a request only when at least 8 items are loaded; with 7 or fewer it just
		// closes the indicator. page is not changed here, because the success handler already
		// moved it past the last loaded page.
		if (lvItemList.size() < 8) {
			lv_bbs_main.loadingMoreComplete();
		} else {
			isrefresh = false;
			//初始化数据
			initListviewData();//加载更多的数据
		}
	}
	/**
	 * 初始化lv 列表数据
	 */
	private void initListviewData() {
		RequestParams params = new RequestParams();
		// mylike is checked before myfatie, so if both extras are 1 the liked-posts mode wins.
		if (mylike == 1) {
			//我喜欢的
			String ids = "";
			daoids = dao.getAllIds();
			// With no stored ids no request is sent; on a refresh an adapter over the now empty
			// list is set, so the old rows are cleared.
			if (daoids.size() <= 0) {
				Toast.makeText(getApplicationContext(), "你还没有喜欢的帖子哦！ 赶紧去添加吧！", Toast.LENGTH_SHORT).show();
				progressbar.setVisibility(View.GONE);
				if (isrefresh) {
					mListViewAdapter = new LVAdapterMyBbsList(MyBbsListActivity.this, lvItemList);
					lv_bbs_main.setAdapter(mListViewAdapter);
					lv_bbs_main.reflashComplete();
				} else {
					lv_bbs_main.loadingMoreComplete();
				}
				return;
			} else {
				// The ids are Strings, so the sort is lexicographic: stored ids 9 and 10 become
				// &ids[]=10&ids[]=9 in the query.
				Collections.sort(daoids);// 可用于排序
				for (int i = 0; i < daoids.size(); i++) {
					ids = ids + "&ids[]=" + daoids.get(i);
				}
			}
			url = "http://api.example/api.php?map=api_post" + ids;
			params.put("page", page);
		} else if (myfatie == 1) {
			//我发的帖子
			url = "http://api.example/api.php?map=api_member_post";
			// Only this mode sends the saved session string, along with the page.
			params.put("plum_session_api",
					SPUtil.getStringValue(getApplicationContext(), "plum_session_api"));
			params.put("page", page);
		} else {
			params.put("mc_id", mc_id);
			params.put("sc_id", id);
			params.put("page", page);
			url = "http://api.example/api.php?map=api_post";
		}
        AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is decoded with the platform default charset.
				String josnString = new String(arg2);
				try {
					JSONObject jo = new JSONObject(josnString);
					Log.i(TAG, "listview得到JSONObject jo.............................");
					// ec is read with optString, so a numeric 200 and the string "200" both pass;
					// a missing ec gives an empty string and falls through to the branch that only
					// closes the indicator.
					if ("200".equals(jo.optString("ec"))) {
						//总成功了  拿到jo里的 JSONArray
						JSONArray ja = jo.optJSONArray("data");
						// A null or empty data array is treated as the end of the data, not as an
						// error.
						if (ja != null && ja.length() > 0) {
							// Each item is parsed by the HomeSubLvItemNew constructor; if
							// getJSONObject throws, the catch below runs and the items already
							// added are kept.
							for (int i = 0; i < ja.length(); i++) {
								//将剖析的JSONArray中的item遍历出来并创建Object 
								JSONObject storeObject = ja.getJSONObject(i);
								//将遍历出来的JSONObject 传入构造函数 进行列表数据Item解析
								HomeSubLvItemNew gvItem = new HomeSubLvItemNew(storeObject);
								//将遍历出来的JSONObject解析出来的Item  传入到lvItemList 中
								lvItemList.add(gvItem);
							}
							
							// listview适配器
							if (mListViewAdapter == null) {
								//列表数据适配器
								mListViewAdapter = new LVAdapterMyBbsList(MyBbsListActivity.this,lvItemList);
								// mListViewAdapter is null on the first load and after onReflash,
								// so a new adapter is set then; otherwise the items were appended
								// to the list it already holds, and notify is enough.
								lv_bbs_main.setAdapter(mListViewAdapter);
								Log.i(TAG, " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
							} else {// 或者更新适配器内容
								mListViewAdapter.notifyDataSetChanged();
								Log.i(TAG, "listview适配器不为空    更新了适配器内容 .............................");
							}
							

							// 隐藏
							progressbar.setVisibility(View.GONE);
							
							//刷新完成
							if (isrefresh) {
								lv_bbs_main.reflashComplete();
							} else {
								lv_bbs_main.loadingMoreComplete();
							}
							
							// Because page advances only here, an empty, failed or unparsable page
							// leaves it unchanged, so the next pull-up asks for the same page
							// again.
							page ++;//刷新时  刷新成功  刷新的页码加一
						} else {
							// 隐藏
							progressbar.setVisibility(View.GONE);
							if (isrefresh) {
								// An empty first page still sets an adapter over the new empty
								// list, so a refresh clears the old rows.
								mListViewAdapter = new LVAdapterMyBbsList(MyBbsListActivity.this, lvItemList);
								lv_bbs_main.setAdapter(mListViewAdapter);
								lv_bbs_main.reflashComplete();
							} else {
								lv_bbs_main.loadingMoreComplete();
							}
						}
					} else if (isrefresh) {
						// Any ec other than 200 only closes the active indicator; the list and
						// page stay as they are.
						lv_bbs_main.reflashComplete();
					} else {
						lv_bbs_main.loadingMoreComplete();
					}

				} catch (JSONException e) {
					
					// 失败
					progressbar.setVisibility(View.GONE);
					// A parse error closes the indicator just as an empty response does, but keeps
					// the items parsed before it.
					if (isrefresh) {
						lv_bbs_main.reflashComplete();
					} else {
						lv_bbs_main.loadingMoreComplete();
					}
					e.printStackTrace();
				}
				// This runs on every success path, so the progress bar is hidden even when no
				// branch above hid it.
				progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

				// A network or HTTP failure shows the have_no_net message and closes whichever
				// indicator started the request; page is not changed.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.have_no_net).toString(),
						Toast.LENGTH_SHORT).show();
				progressbar.setVisibility(View.GONE);
				if (isrefresh) {
					lv_bbs_main.reflashComplete();
				} else {
					lv_bbs_main.loadingMoreComplete();
				}
			}

		});

	}

}
