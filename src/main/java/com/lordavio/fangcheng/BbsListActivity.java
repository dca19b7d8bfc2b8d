/*
 * Shows a paged, pull-to-refresh list of posts whose source depends on the Intent extras: one
 * category's posts, the member's liked posts, the member's own posts, or another user's posts.
 * onCreate reads the extras (or a fallback id from preferences), binds the views and sends the
 * first request. After that, the ReFlashListView calls back onReflash and loadingMore, and both
 * lead into initListviewData. The fields page, isrefresh, lvItemList and mListViewAdapter carry
 * paging state across requests: each non-empty response appends items, advances page and stops
 * whichever list spinner is active. Tapping a row opens BbsDetailsActivity for that post.
 */
package com.lordavio.fangcheng;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.lordavio.fangcheng.adapter.LVAdapterBbsList;
import com.lordavio.fangcheng.bean.GvItemSub;
import com.lordavio.fangcheng.bean.HomeSubLvItem;
import com.lordavio.fangcheng.db.dao.LikeIdDao;
import com.lordavio.fangcheng.myui.ReFlashListView;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BbsListActivity extends BaseActivity implements
		ReFlashListView.IReflashListener {

	protected static final String TAG = "BbsListActivity";
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title_tv;

	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;
	@ViewInject(R.id.iv_mypost)
	private ImageView iv_mypost;// 我要发帖按钮
	private int mc_id;// 主类别的数据id
	private int id;// 父类别的数据id(子类别所属的id)
	// 功能1表示从"我的收藏"传递过来 mylike=1  如果1明显的表示发帖按钮不要
	private int mylike;
	/**
	 * A value of 1 selects the member's own posts in initListviewData, but only when mylike is not
	 * 1, because mylike is checked first.
	 */
	private int myfatie;

	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;
	private long exitTime = 0;

	// 标题栏文字
	private String titlebar;
	private ReFlashListView lv_bbs_main;
	private GridView mGridView;
	private ProgressDialog mypDialog;
	// 列表(帖子)集合
	private List<HomeSubLvItem> lvItemList = new ArrayList<HomeSubLvItem>();
	private List<String> daoids = new ArrayList<String>();
	private List<GvItemSub> gvItemList = new ArrayList<GvItemSub>();
	@ViewInject(R.id.tv_tip)
	private TextView tv_tip;
	private GridViewAdapterSub mGridViewAdapter;
	private LVAdapterBbsList mListViewAdapter;
	LayoutInflater inflater;
	// 默认图片
	Bitmap defaultbmp;
	private Context context;

	private LikeIdDao dao;

	/**
	 * Zero-based page index sent with every request. onReflash resets it to 0, and it only grows
	 * after a response with at least one item, so an empty or failed page is asked for again on
	 * the next load.
	 */
	private int page = 0;
	// 是否刷新
	private boolean isrefresh = false;
	private String url = "";
	private int lastItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbs_list);
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());
		// Extras come from the launching screen. Without any, only id is read back from the "test"
		// preferences, and mc_id, mylike and myfatie stay 0, which leads to the category branch of
		// initListviewData.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mc_id = bundle.getInt("mc_id");
			id = bundle.getInt("id");
			mylike = bundle.getInt("mylike");
			myfatie = bundle.getInt("myfatie");
			titlebar = bundle.getString("titlebar");
		}else{
			SharedPreferences sb = getSharedPreferences("test", MODE_PRIVATE);
			id = sb.getInt("id", 0);
			sb.getString("type", "");
		}
		// Modes 1 (liked posts) and 2 (another member's posts) hide the new-post button; mode 3
		// and the category list keep it.
		if (mylike == 1||mylike == 2) {
			iv_mypost.setVisibility(View.GONE);
		}
		dao=new LikeIdDao(BbsListActivity.this);
		back_button.setImageResource(R.drawable.icon_back);
		title_tv.setText(titlebar);
		inflater = getLayoutInflater();
		defaultbmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		// initView must run before initEvent because it assigns lv_bbs_main, which initEvent
		// attaches the row listener to; initView also starts the first page request.
		initView();
		initEvent();
	}

	private void initEvent() {
		lv_bbs_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 按显示的列表取条目：刷新中lvItemList已清空，列表仍显示旧条目
				HomeSubLvItem item = (HomeSubLvItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(BbsListActivity.this, BbsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", item.getId());
				bundle.putInt("count", item.getCount());
				bundle.putInt("like", item.getLike());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	// 我要发贴
	@OnClick(R.id.iv_mypost)
	private void click_iv_mypost(View v) {
		// An empty or missing session value sends the user to log in. Otherwise MyPostActivity
		// opens with this list's category ids under request code 8, and a reply with result 30
		// reloads the list in onActivityResult.
		String plum_session_api = SPUtil.getStringValue(BbsListActivity.this,
				"plum_session_api");
		Log.i(TAG, "测试  是否为空plum_session_api=" + plum_session_api);
		if ("".equals(plum_session_api) || plum_session_api == null) {
			Intent intent = new Intent(BbsListActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(BbsListActivity.this, MyPostActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("mc_id", mc_id);
			bundle.putInt("sc_id", id);
			bundle.putInt("post", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 8);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 30 triggers a reload, and the request code is not checked. The dialog is
		// closed by a fixed 1.5 s timer rather than by the response, so it may close before or
		// after the new page arrives.
		if (resultCode == 30) {
			Log.i(TAG, "***************进入返回刷新resultCode=" + resultCode);
			mypDialog = new ProgressDialog(BbsListActivity.this);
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

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	private void initView() {
		lv_bbs_main = (ReFlashListView) this.findViewById(R.id.lv_bbs_main);
		// Registers this activity as the IReflashListener, so the list's pull and scroll gestures
		// call onReflash and loadingMore.
		lv_bbs_main.setInterface(BbsListActivity.this);
		initListviewData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onReflash() {
		Log.i(TAG, " 回调了onReflash  方法  .............................");
		if (lvItemList.size() < 0) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					lv_bbs_main.reflashComplete();
				}
			}, 2000);
		} else {
			// A refresh restarts at page 0 with a new empty list and drops the adapter reference,
			// so the next successful response builds a fresh adapter instead of notifying the old
			// one. Until then the old adapter's rows stay on screen, which is why the row click
			// reads items from the list view.
			isrefresh = true;
			page = 0;
			lvItemList = null;
			lvItemList = new ArrayList<HomeSubLvItem>();
			mListViewAdapter = null;
			initListviewData();
		}
	}

	@Override
	public void loadingMore() {
		Log.i(TAG, " 回调了loadingMore  方法  .............................");
		// Fewer than 8 loaded items means the whole list fit in one page, so no request is made.
		// For example, with 5 items the spinner just stops. With 8 or more, the page at the
		// current index is fetched.
		if (lvItemList.size() < 8) {
			lv_bbs_main.loadingMoreComplete();
		} else {
			isrefresh = false;
			initListviewData();
		}
	}

	// 获取帖子列表数据
	private void initListviewData() {
		Log.i(TAG, "  进入了 listview  获取数据方法中  ....mylike = " + mylike);
		// Branch order matters: mylike 1 wins over myfatie 1, then mylike 2, then mylike 3, and
		// any other state loads the category list keyed by mc_id and sc_id. Every branch sends
		// page; the session value goes into the query string or into the parameters depending on
		// the endpoint.
		RequestParams params = new RequestParams();
		if (mylike == 1) {
			url = "http://api.example/api.php?map=api_member_like_list&plum_session_api="
					+ SPUtil.getStringValue(getApplicationContext(), "plum_session_api")
					+ "&platform=android&version=1.0";
			params.put("page", page);
			System.out.println(url);
		} else if(myfatie ==1){
			url = "http://api.example/api.php?map=api_member_post&platform=android&version=1.0";
			params.put("plum_session_api", SPUtil.getStringValue(getApplicationContext(), "plum_session_api"));
			params.put("page", page);
		} else if(mylike ==2){
			url = "http://api.example/api.php?map=api_member_other_post&platform=android&version=1.0&plum_session_api="
					+ SPUtil.getStringValue(getApplicationContext(), "plum_session_api");
			params.put("page", page);
			params.put("fid",id);
		}else if(mylike ==3){
			url = "http://api.example/api.php?map=api_user_other_post";
			params.put("page", page);
			params.put("fid",id);
		}else{
			params.put("mc_id", mc_id);
			params.put("sc_id", id);
			params.put("page", page);
			url = "http://api.example/api.php?map=api_post&platform=android&version=1.0&plum_session_api="
					+ SPUtil.getStringValue(getApplicationContext(), "plum_session_api");
		}
		AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is decoded with the platform default charset, and only a reply whose
				// "ec" field is the string "200" is read further.
				String josnString = new String(arg2);
				try {
					JSONObject jo = new JSONObject(josnString);
					String state = jo.optString("ec");
					if ("200".equals(state)) {
						JSONArray ja = jo.optJSONArray("data");
						System.out.println("解析出来的商铺列表的信息：" + ja);
						// Each data element becomes a HomeSubLvItem appended to lvItemList, which
						// the adapter holds. After the first page a notifyDataSetChanged is
						// therefore enough; the first non-empty page after creation or refresh
						// installs a new adapter.
						if (ja != null && ja.length() > 0) {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject storeObject = ja.getJSONObject(i);
								HomeSubLvItem gVItem = new HomeSubLvItem(storeObject);
								lvItemList.add(gVItem);
							}
							if (mListViewAdapter == null) {
								mListViewAdapter = new LVAdapterBbsList(BbsListActivity.this, lvItemList);
								lv_bbs_main.setAdapter(mListViewAdapter);
								Log.i(TAG, " listview适配器为空  赋值后  刚刚设置了listview的设配器.............................");
							} else {
								mListViewAdapter.notifyDataSetChanged();
								Log.i(TAG, "listview适配器不为空    更新了适配器内容 .............................");
							}
							if (isrefresh) {
								lv_bbs_main.reflashComplete();
							} else {
								lv_bbs_main.loadingMoreComplete();
							}
							// page advances only here, after a non-empty page has been appended.
							page++;
						} else {
							progressbar.setVisibility(View.GONE);
							if (isrefresh) {
								lv_bbs_main.reflashComplete();
							} else {
								lv_bbs_main.loadingMoreComplete();
							}
						}
					} else if (isrefresh) {
						// A non-200 code adds nothing but still stops the active spinner, so the
						// list is not left in its loading state.
						lv_bbs_main.reflashComplete();
					} else {
						lv_bbs_main.loadingMoreComplete();
					}
				} catch (JSONException e) {
					// Malformed JSON stops the spinner. Items parsed before the bad element stay
					// in lvItemList but are not pushed to the adapter in this call.
					progressbar.setVisibility(View.GONE);
					if (isrefresh) {
						lv_bbs_main.reflashComplete();
					} else {
						lv_bbs_main.loadingMoreComplete();
					}
					e.printStackTrace();
				}
				progressbar.setVisibility(View.GONE);// 进度圈消失
				// 列表为空时显示空提示
				Log.i("tag", "---------" + lvItemList.size());
				// Runs after every success path. When nothing has been loaded, the empty hint
				// appears and an adapter over the empty list replaces the one on screen, clearing
				// rows left over from a refresh.
				if (lvItemList == null || lvItemList.size() <= 0) {
					tv_empty.setVisibility(View.VISIBLE);
					mListViewAdapter = new LVAdapterBbsList(BbsListActivity.this, lvItemList);
					lv_bbs_main.setAdapter(mListViewAdapter);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				progressbar.setVisibility(View.GONE);
				// Same empty handling as on success, then a toast, then the matching spinner is
				// stopped. The loaded items and page stay as they were, so the next gesture
				// retries the same page.
				if (lvItemList == null || lvItemList.size() <= 0) {
					tv_empty.setVisibility(View.VISIBLE);
					mListViewAdapter = new LVAdapterBbsList(BbsListActivity.this, lvItemList);
					lv_bbs_main.setAdapter(mListViewAdapter);
				}
				Toast.makeText(getApplicationContext(), "获取网络信息失败", Toast.LENGTH_LONG).show();
				if (isrefresh) {
					lv_bbs_main.reflashComplete();
				} else {
					lv_bbs_main.loadingMoreComplete();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly and returns false, so the default back handling never
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
