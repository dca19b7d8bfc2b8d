/*
 * Shows the signed-in user's personal centre. It has a header with avatar and nickname, counters
 * for fans, follows, notices, points and posts, and a single-row grid of either liked posts or
 * collected shops. Rows and labels on the page open other screens. onResume drives each refresh:
 * loadUserInfo shows the cached profile and fetches a fresh one, reporting back through
 * AvaterNameHandler; requestNum fills the counters; requestLike fills the grid via Measuwidth.
 * Everything depends on the stored plum_session_api value: without it the counters read zero and
 * any click opens LoginActivity.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lordavio.fangcheng.adapter.GridViewAdapterMine;
import com.lordavio.fangcheng.adapter.ImgAdapter;
import com.lordavio.fangcheng.bean.AvaterNameC;
import com.lordavio.fangcheng.fragment.LikeFragment;
import com.lordavio.fangcheng.myui.CircularImage;
import com.lordavio.fangcheng.utils.Constants;
import com.lordavio.fangcheng.utils.DisplayTools;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "MineActivity";
	private Context context;
	@ViewInject(R.id.fl_content)
	private FrameLayout fl_content;

	@ViewInject(R.id.tv_like)
	private TextView tv_like;
	@ViewInject(R.id.tv_save)
	private TextView tv_save;

	// 概览
	@ViewInject(R.id.head)
	private CircularImage head;// 头像
	@ViewInject(R.id.iv_vip)
	private ImageView iv_vip;// 会员等级
	@ViewInject(R.id.login_name)
	private TextView login_name;// 用户名
	@ViewInject(R.id.tv_sign)
	private TextView tv_sign;// 签到
	@ViewInject(R.id.hsv)
	private HorizontalScrollView hsv;
	@ViewInject(R.id.tv_fans_num)
	private TextView tv_fans_num;// 粉丝数量
	@ViewInject(R.id.tv_guanzhu_num)
	private TextView tv_guanzhu_num;// 关注数量
	@ViewInject(R.id.tv_sms_num)
	private TextView tv_sms_num;// 消息数量
	@ViewInject(R.id.tv_faie_num)
	private TextView tv_faie_num;// 发贴数量
	@ViewInject(R.id.tv_jfnum)
	private TextView tv_jfnum;// 积分数量
	@ViewInject(R.id.ll_fans)
	private LinearLayout ll_fans;// 粉丝
	@ViewInject(R.id.ll_guanzhu)
	private LinearLayout ll_guanzhu;// 关注
	@ViewInject(R.id.ll_message)
	private LinearLayout ll_message;// 消息
	@ViewInject(R.id.userdetail)
	private RelativeLayout rl_userdetail;// 点击头像进入详细资料页
	@ViewInject(R.id.rl_jfmarket)
	private RelativeLayout rl_jfmarket;// 积分商城
	@ViewInject(R.id.rl_myshop)
	private RelativeLayout rl_myshop;// 我的店铺
	@ViewInject(R.id.rl_myfatie)
	private RelativeLayout rl_myfatie;// 我的发帖
	@ViewInject(R.id.rl_myyouhui)
	private RelativeLayout rl_myyouhui;// 我的优惠
	@ViewInject(R.id.rl_openshop)
	private RelativeLayout rl_openshop;// 我要开店
	@ViewInject(R.id.rl_mycomment)
	private RelativeLayout rl_mycomment;// 我的评论
	@ViewInject(R.id.rl_blacklist)
	private RelativeLayout rl_blacklist;// 我的黑名单
	@ViewInject(R.id.rl_yandiscout)
	private RelativeLayout rl_yandiscout;// 有得折扣测试

	/**
	 * Created in onCreate and shared by loadUserInfo and AvaterNameHandler to draw into head,
	 * either a remote avatar URL or a bundled asset path when there is no usable picture.
	 */
	private BitmapUtils bitmapUtils;// 网络图片加载

	// 请求头像昵称
	private AvaterNameHandler avaterNameHandler;
	/**
	 * Written by the profile request's success callback just before it messages the handler, which
	 * then reads avater and nikename to redraw the header.
	 */
	private String avater, nikename,points,level;

	private GridView mGridView;

	private GridViewAdapterMine mGridViewAdapter;

	@ViewInject(R.id.ll_right)
	private LinearLayout ll_right;

	@ViewInject(R.id.tv_friend)
	private TextView tv_friend;

	@ViewInject(R.id.gv_photo)
	private GridView gv_photo;

	@ViewInject(R.id.iv_like)
	private ImageView iv_like;

	@ViewInject(R.id.iv_save)
	private ImageView iv_save;

	// 0: 我的喜欢, 1: 我的收藏
	private static int flag = 0;
	// the kind of the photos the grid shows
	private int listFlag = 0;

	/**
	 * lists and listids run in parallel: index i of listids is the id of the item whose image is
	 * lists index i, and grid positions index both.
	 */
	private ArrayList<String> lists;
	private ArrayList<Integer> listids;

	private LikeFragment likeFragment = new LikeFragment();

	private ImgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_mine);
		Log.i("tag", this.getClass().getSimpleName());
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);
		initEvent();

		avaterNameHandler = new AvaterNameHandler();
		requestNum();

	}

	/**
	 * Fetches the first page of the active tab's list, chosen by the static flag: 0 asks for liked
	 * posts, 1 for collected shops. The items are then laid out in the grid through Measuwidth.
	 */
	private void requestLike() {
		HttpUtils httpUtils = new HttpUtils();
		String url = null;
		if (flag == 0) {
			url = Constants.SERVER
					+ "api.php?map=api_member_like_list&plum_session_api="
					+ SPUtil.getStringValue(this, "plum_session_api")
					+ "&page=0";
		} else if (flag == 1) {
			url = Constants.SERVER
					+ "api.php?map=api_member_collect_list&plum_session_api="
					+ SPUtil.getStringValue(this, "plum_session_api")
					+ "&page=0";
		}
		// Results go into fresh lists that replace lists and listids only on a 200 reply, so a
		// failed or rejected request leaves the previous data in place.
		final ArrayList<String> newLists = new ArrayList<String>();
		final ArrayList<Integer> newIds = new ArrayList<Integer>();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String imgpath = null;
				try {
					String jsonString = arg0.result;
					JSONObject jsonObject = new JSONObject(jsonString);
					int ec = jsonObject.getInt("ec");
					if (ec == 200) {
						JSONArray array = jsonObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							// flag is read again when the reply arrives: liked items carry their
							// picture under img, collected shops under logo.
							if (flag == 0) {
								imgpath = array.getJSONObject(i).getString(
										"img");
							} else if (flag == 1) {
								imgpath = array.getJSONObject(i).getString(
										"logo");
							}
							int id = array.getJSONObject(i).getInt("id");
							newLists.add(imgpath);
							newIds.add(id);
						}
						// the shown photos, their ids and their kind change together
						lists = newLists;
						listids = newIds;
						// listFlag is set together with the lists, so grid taps follow the kind
						// actually shown even after flag has moved to the other tab.
						listFlag = flag;
						Measuwidth(lists.size());
					} else {
						// Here newLists is always empty, so Measuwidth gets 0 and swaps the grid
						// for the tv_friend placeholder.
						Measuwidth(newLists.size());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Sizes the grid as one row with one column per item, capped at 6. Example: getPhoneWidth
	 * returns 360 and density is 2. Then oneWidth = (360 - 30) / 3 = 110 and itemWidth = 220; with
	 * 4 items allWidth = 110 * 4 * 2 = 880 pixels.
	 */
	private void Measuwidth(int size) {
		if (size > 6) {
			size = 6;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// 屏幕宽度（dp）
		int width = DisplayTools.getPhoneWidth(this);
		// 每个item宽度
		int oneWidth = (width - 30) / 3;
		// 总宽度
		int allWidth = (int) (oneWidth * size * density);
		// 每个item宽度
		int itemWidth = (int) (oneWidth * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		// The grid gets an exact width equal to all columns together, which keeps the items on a
		// single row instead of wrapping.
		gv_photo.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键

		gv_photo.setColumnWidth(itemWidth); // 设置列表项宽
		gv_photo.setStretchMode(GridView.NO_STRETCH);
		gv_photo.setNumColumns(size); // 设置列数量=列表集合数
		// An empty list hides the grid and shows tv_friend; otherwise a new ImgAdapter is built
		// over the current lists.
		if (size == 0) {
			tv_friend.setVisibility(View.VISIBLE);
			gv_photo.setVisibility(View.GONE);
		} else {
			gv_photo.setVisibility(View.VISIBLE);
			tv_friend.setVisibility(View.GONE);
			adapter = new ImgAdapter(MineActivity.this, lists);
			gv_photo.setAdapter(adapter);
		}

	}

	// 获取相关数量

	private void requestNum() {
		// Without a stored session no request is sent and every counter is reset to zero.
		if (TextUtils.isEmpty(SPUtil.getStringValue(this, "plum_session_api"))) {
			tv_fans_num.setText("0");
			tv_guanzhu_num.setText("0");
			tv_sms_num.setText("0");
			tv_jfnum.setText("0");
			tv_faie_num.setText("0");
		} else {
			HttpUtils httpUtils = new HttpUtils();
			String url = Constants.SERVER
					+ "api.php?map=api_member_my_count&plum_session_api="
					+ SPUtil.getStringValue(this, "plum_session_api");
			httpUtils.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								String resultString = arg0.result;
								JSONObject object = new JSONObject(resultString);
								int ec = object.getInt("ec");
								// On a 200 reply the data fields fans, follow, notice, points and
								// post fill the matching counters; other codes leave the texts as
								// they were.
								if (ec == 200) {

									JSONObject obj = object
											.getJSONObject("data");
									tv_fans_num
											.setText(obj.getString("fans"));
									tv_guanzhu_num.setText(obj
											.getString("follow"));
									tv_sms_num.setText(obj.getString("notice"));
									tv_jfnum.setText(obj.getString("points"));
									tv_faie_num.setText(obj.getString("post"));

								}

							} catch (JSONException e) {

								e.printStackTrace();
							}

						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		// Every registered click goes through this check first: with no session the user is sent
		// to LoginActivity whatever was tapped.
		String session = SPUtil.getStringValue(this, "plum_session_api");
		if (TextUtils.isEmpty(session)) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			switch (v.getId()) {
			case R.id.ll_guanzhu: {
				String gUrl = "http://app.example/"
						+ "api.php?map=api_member_interest&plum_session_api="
						+ session;
				FrdListAty.startActivity(this, gUrl, "我的关注");
				break;
			}
			// flag is set before requestLike so the reply is parsed with the right field name. The
			// two indicator images mark the active tab.
			case R.id.tv_like:
				flag = 0;
				requestLike();
				iv_like.setVisibility(View.VISIBLE);
				iv_save.setVisibility(View.INVISIBLE);
				break;
			// Opens the full list for the active tab: liked posts in BbsListActivity or collected
			// shops in AroundActivitySub, each marked by its own extra and title.
			case R.id.ll_right:
				if (flag == 0) {
					Intent intent = new Intent(this, BbsListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("mylike", 1);
					bundle.putString("titlebar", "我的喜欢");
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (flag == 1) {
					Intent intent = new Intent(this, AroundActivitySub.class);
					Bundle bundle = new Bundle();
					bundle.putInt("mycollect", 1);
					bundle.putString("titlebar", "我的收藏");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			// Mirrors the like tab with flag 1, so the grid reloads with collected shops.
			case R.id.tv_save:
				flag = 1;
				requestLike();
				iv_save.setVisibility(View.VISIBLE);
				iv_like.setVisibility(View.INVISIBLE);
				break;
			case R.id.userdetail: { // 详细资料
				Intent intent = new Intent(this, MineCenterActivity.class);
				startActivity(intent);
			}
				break;

			case R.id.tv_sign: { // 签到
				String url = "http://app.example/"
						+ "member/sign?plum_session_api="
						+ SPUtil.getStringValue(this, "plum_session_api");

				WebViewAty.startWebViewAty(this, "签到", url, 1);
				break;
			}

			case R.id.iv_vip: { // 会员等级
				Intent intent=new Intent(this,VipImageActivity.class);
				startActivity(intent);
				break;
			}

			case R.id.ll_fans: { // 我的粉丝
				String fUrl = "http://app.example/"
						+ "api.php?map=api_member_fans&plum_session_api="
						+ session;
				FrdListAty.startActivity(this, fUrl, "我的粉丝");
				break;
			}
			case R.id.ll_message: { // 消息
				String nUrl = "http://app.example/"
						+ "api.php?map=api_member_notice&plum_session_api="
						+ session;
				NotificationAty.startActivity(this, nUrl, "消息通知");
				break;
			}
			case R.id.rl_myshop: { // 我的店铺
				Intent intent = new Intent(this, MyshopListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("myshop", 1);
				bundle.putString("titlebar", "我的店铺");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			case R.id.rl_jfmarket: { // 积分商城
				String jfUrl = Constants.SERVER
						+ "member/integral?plum_session_api=" + session;
				WebViewAty.startWebViewAty(this, "积分商城", jfUrl, 1);
				break;
			}
			case R.id.rl_myfatie: { // 我的发帖
				Intent intent = new Intent(this, MyBbsListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("myfatie", 1);
				bundle.putString("titlebar", "我的发帖");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			case R.id.rl_myyouhui: { // 我的优惠
			Intent intent=new Intent(this, MyDiscountActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.rl_mycomment: { // 我的评论
				Intent intent =new Intent(this, MyCommentActivity.class);
				intent.putExtra("title", "我的评论");
				intent.putExtra("type", 1);
				intent.putExtra("mine", 0);
				startActivity(intent);
				break;
			}

			case R.id.rl_openshop: { // 我要开店

				Intent intent = new Intent(this, MyPostActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mc_id", 0);
				bundle.putInt("sc_id", 0);
				
					bundle.putInt("post", 2);
				
				intent.putExtras(bundle);
				startActivity(intent);
				
				break;
			}
			case R.id.rl_blacklist: { // 黑名单
				String hUrl = "http://app.example/"
						+ "api.php?map=api_member_my_defriend&plum_session_api="
						+ session;
				FrdListAty.startActivity(this, hUrl, "黑名单");
				break;
			}
			
			case R.id.rl_yandiscout://有得折扣测试 
				Intent intent=new Intent(this, MyDiscountTestActivity.class);
				startActivity(intent);
				
				break;
			}
		}
	}

	/**
	 * Registers this activity as click listener for every entry row and label, which sends all of
	 * them through onClick and its session check.
	 */
	private void initEvent() {
		tv_like.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		iv_vip.setOnClickListener(this);
		ll_fans.setOnClickListener(this);
		ll_guanzhu.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		rl_userdetail.setOnClickListener(this);
		rl_jfmarket.setOnClickListener(this);
		tv_sign.setOnClickListener(this);
		rl_myshop.setOnClickListener(this);
		rl_myyouhui.setOnClickListener(this);
		rl_myfatie.setOnClickListener(this);
		rl_mycomment.setOnClickListener(this);
		rl_openshop.setOnClickListener(this);
		rl_blacklist.setOnClickListener(this);
		rl_yandiscout.setOnClickListener(this);
		ll_right.setOnClickListener(this);

		// Taps open the detail screen for the kind held in listFlag, not flag, because flag
		// changes as soon as a tab is tapped, before its list arrives. position indexes listids.
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listFlag == 0) {
					Intent intent = new Intent(MineActivity.this,
							BbsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", listids.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (listFlag == 1) {
					Intent intent = new Intent(MineActivity.this,
							ShopDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", listids.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Shows a not-logged-in name and default icon without a session. With one, it first shows the
	 * avatar and nickname cached in SPUtil, then starts AvaterNameThread to fetch current values.
	 */
	private void loadUserInfo() {
		String plum_session_api = SPUtil.getStringValue(
				getApplicationContext(), "plum_session_api");
		if ("".equals(plum_session_api) || plum_session_api == null) {
			head.setVisibility(View.VISIBLE);
			login_name.setText(getResources().getString(R.string.nologin));
			
			bitmapUtils.display(head, "assets/icon_man_h.png");
		} else {
			String head_url = SPUtil.getStringValue(getApplicationContext(),
					"avater");
			String name = SPUtil.getStringValue(getApplicationContext(),
					"nickname");
			// The cached pair is shown only when both values are non-empty; otherwise the header
			// keeps what it had until the handler redraws it.
			if (head_url != null && !"".equals(head_url) && name != null
					&& !"".equals(name)) {
				bitmapUtils.display(head, head_url);
				login_name.setText(name);
			}
			new AvaterNameThread().start();
			head.setVisibility(View.VISIBLE);
			login_name.setVisibility(View.VISIBLE);
		}
	}

	// 获取头像昵称线程
	private class AvaterNameThread extends Thread {

		/**
		 * Requests the member profile for the stored session. On a 200 reply it caches nickname,
		 * avatar and uid in SPUtil and posts message 1 to avaterNameHandler so the header is
		 * redrawn.
		 */
		@Override
		public void run() {
			Log.i("MineActivity", "头像    进入头像线程.............................。。。。。。。。。。。。。。。。。。。");
			HttpUtils http = new HttpUtils();
			String url = "http://app.example/"
					+ "api.php?map=api_member_info&plum_session_api="
					+ SPUtil.getStringValue(MineActivity.this,
							"plum_session_api")
					+ "&platform=android&version=1.0";
			// The session value is replaced with *** before logging, so the token itself does not
			// appear in the log line.
			Log.i("tag", "个人中心url=" + url.replaceAll("plum_session_api=[^&]*", "plum_session_api=***"));
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					String result = responseInfo.result;
					// An empty or null body is skipped before Gson parsing.
					if (!"".equals(result) && result != null) {
						AvaterNameC avaterNameC = new Gson().fromJson(result,
								AvaterNameC.class);

						// The profile reply's ec is compared as a string here, while the other
						// requests in this class read it as an int.
						if ("200".equals(avaterNameC.getEc())) {
							nikename = avaterNameC.getData().getNickname();
							avater = avaterNameC.getData().getAvatar();
							points=avaterNameC.getData().getPoints();
							level=avaterNameC.getData().getLevel();
							int id = avaterNameC.getData().getId();

							// Persisting the values lets the next loadUserInfo show them at once
							// from the cache.
							SPUtil.setStringValue(MineActivity.this, "avater",
									avater);
							SPUtil.setStringValue(MineActivity.this, "nickname",
									nikename);
							SPUtil.setIntegerValue(MineActivity.this, "uid", id);

							Message mes = new Message();
							mes.what = 1;

							avaterNameHandler.sendMessage(mes);
						}
					}
				}

				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {

				}
			});
			super.run();
		}

	}

	/**
	 * Applies profile results on the thread that created it. Message 1 redraws the header from
	 * avater and nikename, and message 0 shows a network-failure toast.
	 */
	@SuppressLint("HandlerLeak")
	private class AvaterNameHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(MineActivity.this.getApplicationContext(),
						"网络失败", Toast.LENGTH_SHORT).show();
				break;

			case 1:
				Log.i("MineActivity", "...。。。。。。。。。。头像avater=" + avater);
				Log.i("MineActivity", "...。。。。。。。。。。昵称nikename=" + nikename);
				// When either value is missing, a bundled logo replaces the avatar while the
				// nickname is still set.
				if (avater != null && !"".equals(avater) && nikename != null
						&& !"".equals(nikename)) {
					bitmapUtils.display(head, avater);
					login_name.setText(nikename);
				} else {
					bitmapUtils.display(head, "assets/desk_logo.png");
					login_name.setText(nikename);
				}
				break;

			}
		}
	}

	/**
	 * Refreshing here, not only in onCreate, picks up a login, logout or profile change made on
	 * another screen when the user returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadUserInfo();
		requestNum();
		requestLike();
	}

	// 返回键退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows a confirmation dialog instead of leaving the screen. Confirming kills the
		// whole process, and cancelling only closes the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
			mDialog.setTitle("温馨提示").setMessage("您确定要退出程序吗？").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					});
			mDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mDialog.show();

			// Returning false after showing the dialog skips the default back handling.
			return false;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
