/*
 * Shows one forum post by its id and lets the user like, comment on, share or report it. onCreate
 * reads the id from the intent and starts DetailThread. That thread GETs the post details, parses
 * them with Gson and fills the count, like, mylike, share and html fields, then posts a success
 * message to DetailHandler. The handler runs on the main thread, writes those fields into the
 * counters, the praise icon and the WebView. Liking flows the same way: onClick picks the target
 * state, praise() sends it, and the handler applies the reply and updates LikeIdDao.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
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
import com.lordavio.fangcheng.bean.Bbs;
import com.lordavio.fangcheng.bean.BbsC;
import com.lordavio.fangcheng.bean.BbsLike;
import com.lordavio.fangcheng.bean.BbsLikeC;
import com.lordavio.fangcheng.bean.Share;
import com.lordavio.fangcheng.db.dao.LikeIdDao;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.SPUtil;
import com.lordavio.fangcheng.utils.ToastUtils;
import com.lordavio.fangcheng.utils.Utility;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *     论坛详情
 */
public class BbsDetailsActivity extends BaseActivity implements View.OnClickListener,
																	PlatformActionListener{
	
	/**
	 * Log tag used by the network and praise callbacks.
	 */
	protected static final String TAG = "BbsDetailsActivity";
	//标题头
	@ViewInject(R.id.titleText)
	private TextView title; 
	
	//返回
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	//进度条
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;
	
	//接受网站数据显示
	@ViewInject(R.id.detail)
	private WebView text_content;
	
	/**
	 * tv_count shows the comment count held in count, and tv_like shows the like total held in
	 * like.
	 */
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	@ViewInject(R.id.tv_like)
	private TextView tv_like;
	
	//给bbs详情评论使用的。
	private int id;
	/**
	 * Filled by DetailThread's success callback before the success message is sent, so the handler
	 * reads values that are already set.
	 */
	private int like;
	private int count;
	/**
	 * Copied from the response's Share object; they stay null until a load succeeds, and the share
	 * panel reads them as they are at click time.
	 */
	private String sharetitle;
	private String sharecontent;
	private String shareurl;
	private String shareimgPath;
	private Bbs bbs;
	/**
	 * html_result keeps the raw response and html the page body; url keeps the details request,
	 * which is later handed to the comment screen.
	 */
	private String html_result = "";
	private String html = "";
	private String url ="";
	/**
	 * Server flag, 0 or 1, that picks the praise icon and decides which state the next praise
	 * click asks for.
	 */
	private int mylike=0;
	private LinearLayout ll_praise;//点赞
	private LinearLayout ll_comment;//评论
	private LinearLayout ll_share;//分享
	private LinearLayout ll_complain;//投诉
	@ViewInject(R.id.iv_praise)
	private ImageView	 iv_praise;
	/**
	 * Local record of liked post ids: PRAISE_OK adds this id on a like and deletes it on an
	 * unlike.
	 */
	private LikeIdDao dao;
	//我的收藏状态true或者false 状态
	private boolean islike=false;
	/**
	 * Target state of the pending praise request; praise() sends it and the PRAISE_OK branch reads
	 * it again to decide between add and delete.
	 */
	private int orlike=0;
	private String type="";
		/**
		 * Views must be injected before they are touched, and detailHandler must exist before
		 * DetailThread starts, because the network callback sends to it.
		 */
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_details);
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());
		//解析传过来的数据
		Bundle extras=getIntent().getExtras();
		// With no extras, getIntExtra also falls back to 0, so id is 0 when nothing was passed.
		if (extras!=null) {
			id = extras.getInt("id");
		}else{
			id = getIntent().getIntExtra("id", 0);
		}
		dao = new LikeIdDao(this);
		//顶部文本
		title.setText(getResources().getString(R.string.bbs_details).toString());
		//左上角返回
		back_button.setImageResource(R.drawable.icon_back);
		//初始化view并设置监听事件
		initView();
		initEvent();
		//初始化Handler
		detailHandler = new DetailHandler();
		DetailThread detailThread = new DetailThread();//开启线程获取网络数据
		detailThread.start();
		System.out.println("bbs_onCreate");
	}
		@Override
		protected void onResume() {
			super.onResume();
			System.out.println("bbs_onResume");
		}
		@Override
		protected void onPause() {
			super.onPause();
			System.out.println("bbs_onPause");
		}
		
		
		/**
		 * Message codes for DetailHandler; they and PRAISE_OK (2) and PRAISE_FAILURE (3) must stay
		 * distinct, because one switch dispatches all four.
		 */
		private DetailHandler detailHandler;
		private static final int fail = 0;
		private static final int success = 1;
		
		//返回
		@OnClick(R.id.back_button)
		private void click_back_button(View view) {
			finish();
		}
		/**
		 * Must run before initEvent, which sets listeners on these four layouts.
		 */
		private void initView() {
			ll_praise= (LinearLayout) findViewById(R.id.ll_praise);
			ll_comment= (LinearLayout) findViewById(R.id.ll_comment);
			ll_share= (LinearLayout) findViewById(R.id.ll_share);
			ll_complain= (LinearLayout) findViewById(R.id.ll_complain);
		}
		private void initEvent() {
			ll_praise.setOnClickListener(this);
			ll_comment.setOnClickListener(this);
			ll_share.setOnClickListener(this);
			ll_complain.setOnClickListener(this);
		}
		@Override
		protected void onStop() {
			super.onStop();
		}
		
		//处理网络请求结果
		@SuppressLint("HandlerLeak")
		private class DetailHandler extends Handler{
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case fail:
					Toast.makeText(BbsDetailsActivity.this,getResources().getString(R.string.have_no_net).toString(), Toast.LENGTH_SHORT).show();
					break;

				case success:
					//文本内容获取到就显示
					tv_count.setText(count+"");
					tv_like.setText(like+"");

					// Any mylike value other than 0 or 1 leaves the icon as the layout set it.
					if (mylike==0) {
						//不喜欢
						iv_praise.setImageResource(R.drawable.bbs_praise);
					}else if(mylike==1){
						//喜欢
						iv_praise.setImageResource(R.drawable.bbs_praise_select);
						
					}
					// The praise button becomes usable here once the post is shown.
					ll_praise.setClickable(true);
					text_content.getSettings().setAllowFileAccess(true);
					text_content.getSettings().setJavaScriptEnabled(true);
					text_content.requestFocus();
					text_content.getSettings().setSupportZoom(true);  
					text_content.getSettings().setBuiltInZoomControls(false);
					//加载html内容
					text_content.loadDataWithBaseURL("", html, "text/html",
							"UTF-8", "");
					progressbar.setVisibility(View.GONE);
					break;
				// newlike is the server's new total. Example: mylike 0 gives orlike 1, so the icon
				// turns selected, mylike becomes 1 and dao.add("42") stores post 42.
				case PRAISE_OK:
					//2 喜欢
					Log.i(TAG, "喜欢   case PRAISE: .............................");
				     Bundle bundle = msg.getData();
				     String message = bundle.getString("msg");
				     int newlike = bundle.getInt("newlike");
				     ll_praise.setClickable(true);
				     tv_like.setText(newlike+"");
				     Log.i(TAG, "喜欢   \ttv_like.setText(newlike+............................");
				     if (orlike==1) {
				    	 mylike=1;
				    	 iv_praise.setImageResource(R.drawable.bbs_praise_select);
				    	 Toast.makeText(getApplicationContext(), "添加到喜欢列表",Toast.LENGTH_SHORT).show();
				    	 dao.add(id+"");
				     }else{
				    	 mylike=0;
				    	 iv_praise.setImageResource(R.drawable.bbs_praise);
				    	 Toast.makeText(getApplicationContext(), "从喜欢列表移除",Toast.LENGTH_SHORT).show();
				    	 dao.delete(id+"");
				     }
					break;
				// Re-enables the button so the user can retry the same toggle.
				case PRAISE_FAILURE:
					ll_praise.setClickable(true);
				   Toast.makeText(getApplicationContext(),"操作失败，请重试",Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		
		}
		
		//网络处理
		private class DetailThread extends Thread{
			/**
			 * Builds the request from id and the stored plum_session_api and keeps it in the url
			 * field, which the comment button passes on.
			 */
			public void run() {
				Log.i(TAG, " 论坛详情    进入方法 开始获取数据   .............................");
				HttpUtils http = new HttpUtils();
				// A cache size of 0 makes each open of the screen fetch fresh counts.
				http.configHttpCacheSize(0);
			    url="http://forum-api.example/api.php?map=api_post_details&id="+id+"&platform=android&version=1.0&plum_session_api="+SPUtil.getStringValue(getApplicationContext(), "plum_session_api");
				Log.i(TAG, " 论坛详情 开始发送数据   ......id = "+id);
				http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						html_result = responseInfo.result;
						Log.i(TAG, " 论坛详情     成功得到数据   .............................html_result="+html_result);
						//如果返回的数据是JSON对象，我就继续解析   否则提示网络异常（这个问题必须的检测很严重啊）
						if (Utility.checkResult(html_result)) {
							Gson gson = new Gson();
							BbsC bbsC = gson.fromJson(html_result, BbsC.class);
							//解析数据的时候，解析不成功，json数据不正常也不管，程序绝对不能崩。
							if (bbsC !=null && "200".equals(bbsC.getEc())) {
								bbs = bbsC.getData();
								//评论数量
								count = bbs.getCount();
								//喜欢个数
								like = bbs.getLike();
								//好我是否喜欢 1喜欢，0不喜欢
								mylike = bbs.getMylike();
								Log.i("tag","like = "+ like);
								Log.i("tag","mylike = "+ mylike);
								//分享数据解析--------------》
								Share share =bbs.getShare();
								sharecontent=share.getContent();
								shareimgPath=share.getImgPath();
								sharetitle=share.getTitle();
								shareurl=share.getUrl();
								Log.i(TAG,	"网络请求****************************like="+like);
								Log.i(TAG, "****************************count="+count);
								//得到的html页面字符串
								html = bbs.getHtml();
								// Only this path posts a message; the failure paths update the
								// progress bar and toast directly in the callback.
								Message mes = new Message();
								mes.what = success;
								detailHandler.sendMessage(mes);
							} else {//无数据
								progressbar.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(),"还没有数据", Toast.LENGTH_SHORT).show();
							}
					} else {//服务器返回的数据为空或不是JSON
						//提示主要用户缺网，其实包括上面三种可能导致没有数据
						progressbar.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.have_no_net).toString(), Toast.LENGTH_SHORT).show();
					}
				}

					@Override
					public void onFailure(HttpException error, String msg) {
						//请求失败
						progressbar.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.have_no_net).toString(), Toast.LENGTH_SHORT).show();
					}

				});
			super.run();
			}
			
		}
		/**
		 * Keeps link clicks inside the same WebView and hides the progress bar when a page
		 * finishes.
		 */
		class webViewClient extends WebViewClient {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				progressbar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		}
		
		/*
		 * 点击事件处理
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_praise:
				// A stored plum_session_api is needed to like; otherwise LoginActivity opens and
				// nothing is sent.
				if ("" != SPUtil.getStringValue(this, "plum_session_api") && SPUtil.getStringValue(this, "plum_session_api")!=null) {
					//需要去跟踪bbs的收藏状态，0不喜欢1喜欢
					  if (mylike==0) {
						orlike=1;
					}else if (mylike==1) {
						orlike=0;
					}
					// Disabled until the handler gets PRAISE_OK or PRAISE_FAILURE, so orlike
					// cannot change while a request is pending.
					ll_praise.setClickable(false);
					//开启喜欢功能
					praise();
				}else{
					startActivity(new Intent(BbsDetailsActivity.this,LoginActivity.class));
				}
				break;
			case R.id.ll_comment:
				// The comment screen gets the same details url and post id.
				Intent intent =new Intent(BbsDetailsActivity.this,BbsCommentActivity.class);
				Bundle bundle =new Bundle();
				bundle.putString("url", url);
				bundle.putInt("id", id);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.ll_share:
				// The link is passed through dealNull before each setter that takes a URL.
				String share_link=shareurl;
				//开启分享功能
				ShareSDK.initSDK(this);
				OnekeyShare oks = new OnekeyShare();
				// With this activity as callback, a completed share reaches onComplete, which
				// reports it.
				oks.setCallback(this);
				//关闭sso授权
				oks.disableSSOWhenAuthorize(); 

				// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
				oks.setTitle(sharetitle);
				// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
				Log.i("tag", "shareurl="+dealNull(share_link));
				oks.setTitleUrl(dealNull(share_link));
				// text是分享文本，所有平台都需要这个字段
				oks.setText(sharecontent);
				// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
				oks.setImageUrl(shareimgPath);
				// url仅在微信（包括好友和朋友圈）中使用
				oks.setUrl(dealNull(share_link));
				// comment是我对这条分享的评论，仅在人人网和QQ空间使用
				oks.setComment("");
				// site是分享此内容的网站名称，仅在QQ空间使用
				oks.setSite(getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址，仅在QQ空间使用
				oks.setSiteUrl(dealNull(share_link));

				//发启分享面板
				oks.show(this);
				break;
				//投诉
			case R.id.ll_complain:
				// Only the positive button calls complain(); the negative one just closes the
				// dialog.
				new AlertDialog.Builder(this)
				.setTitle("温馨提示").setMessage("您确定要举报吗？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						//执行投诉操作
						complain();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				}).show();
				break;
			default:
				break;
			}
		}
		
	/*
	 * null或"null"转为空串
	 */
	public String dealNull(String value){
		// Example: dealNull(null) and dealNull("null") both return "", and dealNull("abc") returns
		// "abc".
		String strs = "";
		if (value != null && value!="null" && !"null".equals(value)) {
			strs=value;
		}
		return strs;
	}
		
	/*
	 * 喜欢   收藏 功能  
	 */
	
	private static final int PRAISE_OK = 2;
	public static final int PRAISE_FAILURE = 3;
	/**
	 * The thread only starts the request; every outcome reaches the main thread as PRAISE_OK or
	 * PRAISE_FAILURE through detailHandler.
	 */
	private void praise() {
		new Thread() {
			public void run() {
				//bbs详情收藏链接
				String url="http://forum-api.example/api.php?map=api_post_like&id="+id
						+"&like="+orlike
						+"&platform=android&version=1.0&plum_session_api="
						+SPUtil.getStringValue(getApplicationContext(), "plum_session_api");
				Log.i("tag", "收藏按钮---id = "+id+"&like="+orlike);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,String arg1) {
								Log.i(TAG, "喜欢    onFailure............................");
								Message mes = new Message();
								mes.what = PRAISE_FAILURE;
								detailHandler.sendMessage(mes);
							}
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String result = arg0.result;
								// A reply that fails checkResult counts as a failed toggle and
								// leaves mylike unchanged.
								if (!Utility.checkResult(result)) {
									Message mes = new Message();
									mes.what = PRAISE_FAILURE;
									detailHandler.sendMessage(mes);
									return;
								}
								Log.i(TAG, "收藏    得到数据..result="+ result);
								if ("".equals(result) || result == null) {
									Message mes = new Message();
									mes.what = PRAISE_FAILURE;
									detailHandler.sendMessage(mes);
									return;
								}
								Gson gson =new Gson();
								BbsLikeC bbsLikeC = gson.fromJson(result, BbsLikeC.class);
								// On ec "200" the reply's count becomes newlike, and the message
								// text travels in the bundle under "msg".
								if (bbsLikeC!=null&&"200".equals(bbsLikeC.getEc())) {
									Log.i(TAG, "喜欢    得到200  .............................");
									BbsLike bbsLike=bbsLikeC.getData();
									int newlike = bbsLike.getCount();
									String msg=bbsLike.getMsg();
									Message mes = new Message();
									mes.what = PRAISE_OK;
									Bundle b =new Bundle();
									b.putString("msg", msg);
									b.putInt("newlike", newlike);
									mes.setData(b);
									detailHandler.sendMessage(mes);
									Log.i(TAG, "喜欢    通知  detailHandler.............................");
								}else{
									//数据格式不对
									Message mes = new Message();
									mes.what = PRAISE_FAILURE;
									detailHandler.sendMessage(mes);
								}
							}
						});
			}
		}.start();
	}
	
/*
 *	举报
 */
	private void complain() {
		Log.i(TAG, "举报    进入方法.............................");
		// pid carries the post id; with cid 0, pid is the target of the report, as its own note
		// says.
		RequestParams params =new RequestParams();
		params.put("pid",id);//"pid: 第一级ID，例如论坛时就是帖子ID"
		params.put("cid", 0);//"cid: 第二级ID，例如论坛时，有些是针对帖子的评论，此时cid带上评论ID，若为0则pid生效"
		AsyncHttpUtil.get("http://forum-api.example/api.php?map=api_post_report&pid=XX&cid=XX "
			+"&platform=android&version=1.0&plum_session_api="
			+SPUtil.getStringValue(getApplicationContext(), "plum_session_api"),
			params,new AsyncHttpResponseHandler() {
					
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.i(TAG, "举报    获取数据成功.............................");
				// The body bytes are decoded with the platform default charset.
				String josnString =new String(arg2);
				try {
					JSONObject  jo=new JSONObject(josnString);
					Log.i(TAG, "举报   得到JSONObject jo.............................");
					// ec "200" shows success and any other ec shows failure; a body that is not
					// JSON only prints the stack trace, with no toast.
					if("200".equals(jo.optString("ec"))){
						Log.i(TAG, "举报    200获取数据.............................");
						Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "举报失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
						
						
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				Toast.makeText(getApplicationContext(), "举报失败",Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//分享需要的其他代码
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items.
		return true;
	}
	
	//分享监听事件
	
	@Override
	public void onCancel(Platform platform, int arg1) {
		Log.i("tag", "onCancel");
	}
	
	@Override
	public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
		Log.i("tag", "onComplete");
		doShareRequest();
	}

	@Override
	public void onError(Platform platform, int arg1, Throwable arg2) {
		Log.i("tag", "onError");
	}



	/**
	 * Reports the share with fixed sta=1 and type=2 plus the session; "分享成功！" shows for any
	 * successful HTTP reply, whatever its body.
	 */
	private void doShareRequest() {
		String shareUrl="http://forum-api.example/api.php?map=api_member_share"
				+"&plum_session_api="+SPUtil.getStringValue(this, "plum_session_api")
				+"&sta=1"
				+"&type=2";
		Log.i("tag", "shareUrl=api_member_share&sta=1&type=2");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, shareUrl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showShort(BbsDetailsActivity.this, "分享失败！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("tag", arg0.result);
				ToastUtils.showShort(BbsDetailsActivity.this, "分享成功！");
			}
		});
	}

}
