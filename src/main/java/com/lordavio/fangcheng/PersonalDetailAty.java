/*
 * Shows another member's profile for a non-negative member id passed in the launching Intent.
 * onCreate picks one of two detail requests: the logged-in one only when a session is stored and
 * the id differs from the stored uid. loadPersonalData then fills the views and reveals the root
 * layout once the response has ec 200. The four action rows (guanzhu, faxiaoxi, jubao, lahei)
 * start disabled and are enabled when a detail response arrives. The row labels then act as the
 * follow and blacklist state that onClick reads to choose the sta it passes to asyncDoOperation.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lordavio.fangcheng.bean.MemberDetail;
import com.lordavio.fangcheng.events.UpdateListEvent;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.Constants;
import com.lordavio.fangcheng.utils.DrawableUtil;
import com.lordavio.fangcheng.utils.SPUtil;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人详情页面
 *
 */
public class PersonalDetailAty extends BaseActivity implements View.OnClickListener {

	/**
	 * 返回到上一页
	 */
	private Button topbar_left_btn;
	/**
	 * TopBar中间的TextView
	 */
	private TextView topbar_title_tv;
	/**
	 * 昵称
	 */
	private TextView tv_nick_name;
	/**
	 * 个人简介
	 */
	private TextView tv_brife;
	/**
	 * 关注TextView
	 */
	private TextView tv_guanzhu;
	/**
	 * 拉黑TextView
	 */
	private TextView tv_lahei;
	/**
	 * 积分
	 */
	private TextView tv_mine_points;
	/**
	 * 等级
	 */
	private TextView tv_mine_rank;
	/**
	 * 用户头像
	 */
	private ImageView iv_icon;
	/**
	 * 用户性别
	 */
	private ImageView iv_sex;
	/**
	 * 帖子
	 */
	private RelativeLayout rl_tiezi;
	/**
	 * 评论
	 */
	private RelativeLayout rl_pinglun;
	/**
	 * 相册
	 */
	private RelativeLayout rl_xiangce;
	/**
	 * 店铺
	 */
	private RelativeLayout rl_dianpu;
	
	/**
	 * The four action rows are made visible in onCreate only for a logged-in user viewing someone
	 * else; otherwise their visibility is left as the layout declares it.
	 */
	private LinearLayout ll_guanzhu;
	private LinearLayout ll_faxiaoxi;
	private LinearLayout ll_jubao;
	private LinearLayout ll_lahei;
	private LinearLayout ll_root;
	
	private ProgressBar progressBar;
	
	/**
	 * Built once in initStateListDrawable and swapped onto the rows as they move between active
	 * and greyed states. pressed uses the same grey for both its drawables, so it looks the same
	 * whether touched or not.
	 */
	private StateListDrawable guanzhu_normal = null;
	private StateListDrawable faxiaoxi_normal = null;
	private StateListDrawable jubao_normal = null;
	private StateListDrawable lahei_normal = null;
	private StateListDrawable pressed = null;
	/**
	 * Member id from the launching Intent, or -1 when the extra is missing; it is used in every
	 * request URL and in every Intent this screen starts.
	 */
	private int id;
	/**
	 * Read once in onCreate only to choose the detail URL; onClick declares its own local session
	 * and rereads it on every tap.
	 */
	private String session = null;
	private String url     = null;
	
	/**
	 * 启动PersonalDetailAty
	 * @param aty
	 * @param id
	 */
	public static void startPersonalDetailAty(Activity aty,int id){
		// A null activity or negative id silently starts nothing, matching the id >= 0 gate in
		// onCreate.
		if(aty == null || id < 0){
			return ;
		}
		Intent intent = new Intent(aty,PersonalDetailAty.class);
		intent.putExtra("id", id);
		aty.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aty_personal_detail);
		// With the default -1 only the layout is inflated: no views are bound, no listeners are
		// set and no request is sent.
		id = getIntent().getIntExtra("id", -1);
		if(id >= 0){
			initView();
			session = SPUtil.getStringValue(this, "plum_session_api");
			int uid = SPUtil.getIntegerValue(this, "uid");
			Log.i("tag", "----id="+id+"----uid="+uid);
			// Example: with uid 7 stored and id 7, the public endpoint is used even when logged
			// in, and the action rows are not made visible.
			if(TextUtils.isEmpty(session) || uid == id){//未登陆或查看本人
				url = "http://app.example/api.php?map=api_user_details"+"&fid="+id;
			}else{//登陆
				ll_guanzhu.setVisibility(View.VISIBLE);
				ll_faxiaoxi.setVisibility(View.VISIBLE);
				ll_jubao.setVisibility(View.VISIBLE);
				ll_lahei.setVisibility(View.VISIBLE);
				url = "http://app.example/api.php?map=api_member_details"+"&plum_session_api="+session+"&fid="+id;
			}
			// Must follow initView because these dereference the bound views;
			// initStateListDrawable disables the rows before the request is sent, so they cannot
			// be tapped before sta is known.
			initStateListDrawable();
			registeListener();
			loadPersonalData();
		}
	}
	
	/**
	 * 初始化配色
	 */
	private void initStateListDrawable(){
		
		guanzhu_normal = getStateListDrawable("#3ea695");
		faxiaoxi_normal = getStateListDrawable("#87d095");
		jubao_normal = getStateListDrawable("#e0795d");
		lahei_normal = getStateListDrawable("#e9887f");
		pressed = getStateListDrawable("#E3E6DA");
		
		ll_guanzhu.setBackgroundDrawable(guanzhu_normal);
		ll_faxiaoxi.setBackgroundDrawable(faxiaoxi_normal);
		ll_jubao.setBackgroundDrawable(jubao_normal);
		ll_lahei.setBackgroundDrawable(lahei_normal);
		// The rows stay disabled until loadPersonalData's onSuccess enables them.
		ll_guanzhu.setEnabled(false);
		ll_faxiaoxi.setEnabled(false);
		ll_jubao.setEnabled(false);
		ll_lahei.setEnabled(false);
	}
	
	private void loadPersonalData(){
		// 5000 is passed to HttpUtils as the timeout in milliseconds.
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.configHttpCacheSize(0);//设置不缓存Http响应
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the progress bar keeps showing and ll_root stays hidden; only a toast
				// with the error message appears.
				Toast.makeText(PersonalDetailAty.this, arg1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Rows are enabled before the body is checked, so they become tappable even when
				// the body is empty or ec is not 200; the sta branches below disable some of them
				// again.
				ll_guanzhu.setEnabled(true);
				ll_faxiaoxi.setEnabled(true);
				ll_jubao.setEnabled(true);
				ll_lahei.setEnabled(true);
				
				String result = responseInfo.result;
				if(!TextUtils.isEmpty(result)){
					MemberDetail memberDetail = new Gson().fromJson(result, MemberDetail.class);
					// Only ec 200 hides the progress bar and shows the content; any other code
					// shows em and leaves the progress bar visible.
					if(memberDetail.getEc() == 200){
						MemberDetail.Data data=memberDetail.getData();
						String brief=data.getBrief();
						
						tv_nick_name.setText(data.getNickname());
						tv_brife.setText(TextUtils.isEmpty(brief)?"暂无简介":brief);
						BitmapUtilsHelper.getBitmapUtil().display(iv_icon, data.getAvatar());
						// sex 0 selects the nv icon; any other value selects the nan icon.
						iv_sex.setImageResource(data.getSex()==0?R.drawable.list_icon_nv_3x:R.drawable.list_icon_nan_3x);
						int sta=data.getSta();
						tv_mine_points.setText(data.getPoints()+"积分");
						tv_mine_rank.setText(data.getLevel());
						// sta 0 only relabels follow, so a later tap sends sta=1. sta 1 relabels
						// lahei and greys follow and message, leaving jubao and lahei usable. sta
						// 2 greys follow, message and lahei, leaving only jubao enabled. Any other
						// value keeps all four enabled with their default labels.
						if(sta==0){
							tv_guanzhu.setText("取消关注");
						}else if(sta==1){
							tv_lahei.setText("取消拉黑");
							ll_guanzhu.setEnabled(false);
							ll_guanzhu.setBackgroundDrawable(pressed);
							ll_faxiaoxi.setEnabled(false);
							ll_faxiaoxi.setBackgroundDrawable(pressed);
						}else if(sta==2){
							ll_guanzhu.setBackgroundDrawable(pressed);
							ll_guanzhu.setEnabled(false);
							ll_faxiaoxi.setBackgroundDrawable(pressed);
							ll_faxiaoxi.setEnabled(false);
							ll_lahei.setBackgroundDrawable(pressed);
							ll_lahei.setEnabled(false);
						}
						progressBar.setVisibility(View.GONE);
						ll_root.setVisibility(View.VISIBLE);
					}else{
						Toast.makeText(PersonalDetailAty.this, memberDetail.getEm(), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(PersonalDetailAty.this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	/**
	 * 初始化View
	 */
	private void initView(){
		topbar_title_tv = (TextView) findViewById(R.id.topbar_title_tv);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_brife = (TextView) findViewById(R.id.tv_brife);
		
		tv_guanzhu = (TextView) findViewById(R.id.tv_guanzhu);
		tv_lahei = (TextView) findViewById(R.id.tv_lahei);
		tv_mine_points = (TextView) findViewById(R.id.tv_mine_points);
		tv_mine_rank = (TextView) findViewById(R.id.tv_mine_rank);
		
		topbar_left_btn = (Button) findViewById(R.id.topbar_left_btn);
		iv_icon=(ImageView)findViewById(R.id.iv_icon);
		iv_sex=(ImageView)findViewById(R.id.iv_sex);
		
		rl_tiezi = (RelativeLayout) findViewById(R.id.rl_tiezi);
		rl_pinglun = (RelativeLayout) findViewById(R.id.rl_pinglun);
		rl_xiangce = (RelativeLayout) findViewById(R.id.rl_xiangce);
		rl_dianpu = (RelativeLayout) findViewById(R.id.rl_dianpu);
		
		ll_guanzhu=(LinearLayout)findViewById(R.id.ll_guanzhu);
		ll_faxiaoxi=(LinearLayout)findViewById(R.id.ll_faxiaoxi);
		ll_jubao=(LinearLayout)findViewById(R.id.ll_jubao);
		ll_lahei=(LinearLayout)findViewById(R.id.ll_lahei);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		topbar_left_btn.setVisibility(View.VISIBLE);
		topbar_title_tv.setVisibility(View.VISIBLE);
		topbar_title_tv.setText("个人详情");
	}

	/**
	 * 注册监听器
	 */
	@SuppressLint("NewApi")
	private void registeListener(){
		topbar_left_btn.setOnClickListener(this);
		rl_tiezi.setOnClickListener(this);
		rl_pinglun.setOnClickListener(this);
		rl_xiangce.setOnClickListener(this);
		rl_dianpu.setOnClickListener(this);
		ll_guanzhu.setOnClickListener(this);
		ll_faxiaoxi.setOnClickListener(this);
		ll_jubao.setOnClickListener(this);
		ll_lahei.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Both values are reread on every click, so a login completed elsewhere is picked up. The
		// follow, message, report and blacklist actions need a non-empty session and r_token;
		// otherwise they open LoginActivity.
		String session = SPUtil.getStringValue(this, "plum_session_api");
		String token = SPUtil.getStringValue(this, "r_token");
		switch (v.getId()) {
		case R.id.topbar_left_btn://返回
			finish();
			break;
		case R.id.rl_tiezi:// 帖子
			// mylike is 3 when logged out and 2 when logged in, and is passed through unchanged to
			// BbsListActivity.
			int mylike;
			if(TextUtils.isEmpty(session)){
				mylike = 3;
			}else{
				mylike = 2;//others
			}
			Intent tIntent = new Intent(this,BbsListActivity.class);
			tIntent.putExtra("id", id);
			tIntent.putExtra("mylike", mylike);
			tIntent.putExtra("titlebar", "他的帖子");
			startActivity(tIntent);
			break;
		case R.id.rl_pinglun:// 评论
			int type;
			if(TextUtils.isEmpty(session)){
				type = 3;
			}else{
				type = 2;//others
			}
			Intent pIntent = new Intent(this,MyCommentActivity.class);
			pIntent.putExtra("id", id);
			pIntent.putExtra("type", type);
			pIntent.putExtra("mine", 1);
			pIntent.putExtra("title", "他的评论");
			startActivity(pIntent);
			break;
		case R.id.rl_xiangce:// 相册
			// The album address depends only on Constants.SERVER and the id, so it is the same
			// whether or not the user is logged in.
			String xUrl = Constants.SERVER + "post/otherAlbum/oid/" + id;
			WebViewAty.startWebViewAty(this, "他的相册", xUrl,1);
			break;
		case R.id.rl_dianpu:// 店铺
			// The stored coordinates are inserted into the shop URL exactly as SPUtil returns
			// them.
			String lat =SPUtil.getStringValue(this, "geoLat");
			String lng =SPUtil.getStringValue(this, "geoLng");
			String url;
			if(TextUtils.isEmpty(session)){//未登陆
				url = "http://app.example/api.php?map=api_user_other_shop" + "&lng=" + lng + "&lat="	+ lat + "&fid="+id;
			}else{//已经登陆
				url = "http://app.example/api.php?map=api_member_other_shop"	+ "&platform=android&version=1.0&plum_session_api=" + session 
						+ "&lng=" + lng
						+ "&lat=" + lat
						+ "&fid=" +id;
			}
			OtherShopListAty.startActivity(this, url,"他的店铺");
			break;
		case R.id.ll_guanzhu://关注
			if(!TextUtils.isEmpty(session) && !TextUtils.isEmpty(token)){
				int guanzhuSta;
				// The label text is the only record of follow state. "取消关注" means the user is
				// following, so sta=1 is sent to undo it; any other text sends sta=0. flag 0
				// selects the follow branch in asyncDoOperation.
				if(tv_guanzhu.getText().toString().equals("取消关注")){
					guanzhuSta=1;
				}else{
					guanzhuSta=0;
				}
				String guanzhuUrl="http://app.example/api.php?map=api_member_add_friend" + "&platform=android&version=1.0&plum_session_api=" 
						+ SPUtil.getStringValue(this, "plum_session_api")+"&sta="+guanzhuSta+"&fid="+id;
				asyncDoOperation(guanzhuUrl,guanzhuSta,0);
			}else{
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.ll_faxiaoxi://发消息
			if(!TextUtils.isEmpty(session) && !TextUtils.isEmpty(token)){
				// A null RongIM instance shows a toast and breaks out, so no conversation opens
				// and there is no login redirect.
				if(RongIM.getInstance() == null){
					Toast.makeText(this, "聊天服务器异常", Toast.LENGTH_SHORT).show();
					break;
				}
				// The member id is sent as a string to serve as the private-conversation target.
				RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, id+"", "");
			}else{
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.ll_jubao://举报
			if(!TextUtils.isEmpty(session) && !TextUtils.isEmpty(token)){
				String juBaoUrl="http://app.example/member/report/rid/"+id+"?plum_session_api="
						+SPUtil.getStringValue(this, "plum_session_api");
				WebViewAty.startWebViewAty(this, "举报", juBaoUrl, id);
			}else{
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.ll_lahei://拉黑
			if(!TextUtils.isEmpty(session) && !TextUtils.isEmpty(token)){
				int laheiSta;
				// Same label-as-state rule as following: "取消拉黑" sends sta=1, anything else sends
				// sta=0, and flag 2 selects the blacklist branch.
				if(tv_lahei.getText().toString().equals("取消拉黑")){
					laheiSta=1;
				}else{
					laheiSta=0;
				}
				String laHeiUrl="http://app.example/api.php?map=api_member_defriend" + "&platform=android&version=1.0&plum_session_api=" 
						+ SPUtil.getStringValue(this, "plum_session_api")+"&sta="+laheiSta+"&fid="+id;
				asyncDoOperation(laHeiUrl,laheiSta,2);
			}else{
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		}
	}
	
	/**
	 * 异步请求接口
	 * @param url 接口
	 * @param sta 状态1取消操作0添加操作
	 * @param flag 0表示取消/添加关注，1表示发小息，2表示拉黑
	 */
	private void asyncDoOperation(String url,final int sta,final int flag){
		// For flag 0, all four rows are disabled until a response arrives, so a second tap cannot
		// send a duplicate request. For flag 2, changeLLSta changes nothing.
		changeLLSta(flag, false);
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.configHttpCacheSize(0);//设置不缓存Http响应
		httpUtils.send(HttpRequest.HttpMethod.GET, url,  new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				changeLLSta(flag, true);
				Toast.makeText(PersonalDetailAty.this, "操作失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				String msg = null;
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject jsonObject = new JSONObject(result);
						// With ec 200 the toast text comes from data.msg, otherwise from em; a
						// missing key throws a JSONException and falls back to the generic
						// message.
						if(jsonObject.getInt("ec") == 200){
							msg = jsonObject.getJSONObject("data").getString("msg");
						}else{
							msg = jsonObject.getString("em");
						}
						SystemClock.sleep(1000);
						// On success the label flips so the next tap sends the opposite sta.
						// Example: the label "取消关注" sends sta 1; success sets "关注Ta", so the next
						// tap sends sta 0.
						if(jsonObject.getInt("ec") == 200){
							if(flag == 0){
								if(sta==1){
									tv_guanzhu.setText("关注Ta");
								}else{
									tv_guanzhu.setText("取消关注");
								}
							}else if(flag==1){
								
							}else if(flag==2){
								// Unblocking restores the coloured backgrounds and re-enables
								// follow and message; blocking greys them out, the same way the
								// sta 1 load does.
								if(sta==1){
									tv_lahei.setText("拉黑Ta");
									ll_guanzhu.setBackgroundDrawable(guanzhu_normal);
									ll_guanzhu.setEnabled(true);
									ll_faxiaoxi.setBackgroundDrawable(faxiaoxi_normal);
									ll_faxiaoxi.setEnabled(true);
								}else{
									tv_lahei.setText("取消拉黑");
									ll_guanzhu.setEnabled(false);
									ll_guanzhu.setBackgroundDrawable(pressed);
									ll_faxiaoxi.setEnabled(false);
									ll_faxiaoxi.setBackgroundDrawable(pressed);
								}
							}
							//通知基本信息更新
							EventBus.getDefault().post(new UpdateListEvent(1));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg = "数据异常，请重试";
					}finally{
						// The finally block shows msg for success, for a non-200 code and for a
						// parse error. An empty body skips the whole block, so no toast appears.
						Toast.makeText(PersonalDetailAty.this,msg, Toast.LENGTH_SHORT).show();
					}
				}
				// Runs on every onSuccess path, including an empty body, and undoes the disabling
				// done at the start for flag 0.
				changeLLSta(flag, true);
			}
			
		});
	}
	
	/**
	 * 检测操作时点击状态
	 * @param flag
	 * @param isEnable
	 */
	private void changeLLSta(int flag,boolean isEnable){
		// flag 2 is skipped, so for blacklist requests the row states are set only by the flag-2
		// branch in asyncDoOperation.
		if(flag!=2){
			ll_guanzhu.setEnabled(isEnable);
			ll_faxiaoxi.setEnabled(isEnable);
			ll_jubao.setEnabled(isEnable);
			ll_lahei.setEnabled(isEnable);
		}
	}
	
	/**
	 * 设置GradientDrawable属性
	 * @param color
	 * @param strokeWidth
	 * @return
	 */
	private GradientDrawable getGradientDrawable(int color,int strokeWidth){
		// The same colour is passed as both colour arguments of DrawableUtil.getGradientDrawable,
		// together with the caller's strokeWidth.
		return DrawableUtil.getGradientDrawable(color, strokeWidth, color);
	}
	
	/**
	 * 设置selector
	 * @param color
	 * @return
	 */
	private StateListDrawable getStateListDrawable(String color){
		// Every selector shares the same grey #E3E6DA drawable for its second state; DrawableUtil
		// decides which view state each drawable is mapped to.
		GradientDrawable pressDrawable = getGradientDrawable(Color.parseColor("#E3E6DA"), 6);
		GradientDrawable normalDrawable = getGradientDrawable(Color.parseColor(color), 6);
		
		return DrawableUtil.getStateListDrawable(normalDrawable,pressDrawable);
	}
}
