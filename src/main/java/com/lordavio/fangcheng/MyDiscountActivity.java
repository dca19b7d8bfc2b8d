/*
 * Shows the signed-in user's coupons in a list that supports pull-to-refresh and loading more
 * pages, with three tabs chosen by flag. Each tab click, refresh or load-more starts a
 * DiscountThread, which sends a GET carrying the stored plum_session_api value, flag and page. A
 * successful reply is parsed by Gson into MyDiscountC, its items are appended to myDiscountList,
 * and a what=1 message to DiscountHandler binds or updates the adapter and ends the list's
 * spinner. myDiscountList, page, flag, isrefresh and mListViewAdapter are shared by all these
 * paths. A reset swaps in a new list and nulls the adapter, so the next reply builds a fresh
 * adapter and replies to older requests are dropped.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lordavio.fangcheng.adapter.LVAdapterMyDiscount;
import com.lordavio.fangcheng.bean.MyDiscount;
import com.lordavio.fangcheng.bean.MyDiscountC;
import com.lordavio.fangcheng.myui.ReFlashListView;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.SPUtil;
import com.lordavio.fangcheng.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券列表
 */
public class MyDiscountActivity extends BaseActivity implements ReFlashListView.IReflashListener{
	protected static final String TAG = "MyDiscountActivity";
	
	private String intentid = "";//优惠券id
	/**
	 * Rows currently shown; the adapter holds this exact list object, so replacing it must go with
	 * nulling mListViewAdapter, or the screen keeps drawing the old list.
	 */
	private List<MyDiscount> myDiscountList;
	/**
	 * Holds only the last page parsed from the server before it is appended to myDiscountList.
	 */
	private List<MyDiscount> myDiscountList1;
	private int id;//用于存储intent传递过来的信息
	
	private int c_id = 0 ;
	private String pid = "";
	/**
	 * Chooses which completion call ends the spinner: reflashComplete for pull-to-refresh,
	 * loadingMoreComplete otherwise. It is set true only in onReflash and false only in
	 * loadingMore.
	 */
	private boolean isrefresh = false;
	/**
	 * Next page to request, starting at 0; it rises by one only after a reply with ec "200" has
	 * been appended.
	 */
	private int page = 0;
	private int flag = 1;//因为有三个状态 flag=1  未使用  2  已使用     3   过期
	private Context context;
	
	@ViewInject(R.id.titleText)							private TextView 		title;
	@ViewInject(R.id.back_button) 						private ImageView 	    back_button;
	@ViewInject(R.id.progressbar)						private ProgressBar 			progressbar;
	@ViewInject(R.id.bt_notuse)						private Button 							bt_notuse; 
	@ViewInject(R.id.bt_used)							private Button 							bt_used;
	@ViewInject(R.id.bt_pastuse)						private Button 							bt_pastuse;
	private DiscountHandler discountHandler ;
	private LVAdapterMyDiscount mListViewAdapter;
	/**
	 * Looked up by hand in initView rather than injected, because it also needs the
	 * refresh/load-more listener registered.
	 */
	private ReFlashListView            lv_mydiscount;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_discount);

		// Fills the @ViewInject fields and wires the @OnClick methods; title and back_button are
		// used right after, so this must come first.
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());
		
		title.setText(this.getResources().getString(R.string.mydiscount_list).toString()) ;
		back_button.setImageResource(R.drawable.icon_back);
		
		Bundle b = getIntent().getExtras();
        if (b != null) {
            id = b.getInt("id");
        }
		
		initView();
		
		// The list must exist before the first DiscountThread is built, because the thread
		// captures myDiscountList when it is constructed.
		myDiscountList=new ArrayList<>();
		myDiscountList1=new ArrayList<>();
		discountHandler = new DiscountHandler();
		// The first load uses the default flag 1 and page 0.
		new DiscountThread().start();//一开始就进入未使用界面
		initEvent() ;
	}
	
	@OnClick({R.id.back_button})
	private void click_back_button(View v){
		finish();
	}
	
	/**
	 * Each tab handler resets page to 0 and swaps in an empty list with no adapter, so the reply
	 * builds a new adapter instead of adding to the previous tab's rows.
	 */
	@OnClick({R.id.bt_notuse})//未使用的优惠券
	private void click_bt_notuse(View v){
		int bluecolor = this.getResources().getColor(R.color.blue);
		changeColortoNomal();
		bt_notuse.setTextColor(bluecolor);
		page=0;
		flag = 1;
		// Setting null before the new list has no extra effect; only the new reference matters to
		// the stale-reply check in DiscountThread.
		myDiscountList=null;
		myDiscountList=new ArrayList<>();
		mListViewAdapter = null;
		new DiscountThread().start();
	}
	
	@OnClick({R.id.bt_used})//已使用的优惠券
	private void click_bt_used(View v){
		
		int bluecolor = this.getResources().getColor(R.color.blue);
		changeColortoNomal();
		bt_used.setTextColor(bluecolor);
		page=0;
		flag=2;
		myDiscountList=null;
		myDiscountList=new ArrayList<>();
		mListViewAdapter = null;
		new DiscountThread().start();
	}
	
	@OnClick({R.id.bt_pastuse})//过期的优惠券
	private void click_bt_pastuse(View v){
		
		int bluecolor = this.getResources().getColor(R.color.blue);
		changeColortoNomal();
		bt_pastuse.setTextColor(bluecolor);
		page = 0;
		flag = 3;
		myDiscountList = null;
		myDiscountList = new ArrayList<>();
		mListViewAdapter = null;
		new DiscountThread().start();
	}
	
	/**
	 * 将三个按钮的颜色都改为黑色
	 */
	private void changeColortoNomal(){
		int blackcolor = this.getResources().getColor(R.color.black2);
		bt_notuse.setTextColor(blackcolor);
		bt_used.setTextColor(blackcolor);
		bt_pastuse.setTextColor(blackcolor);
	}
	
	private void initView() {
		lv_mydiscount = (ReFlashListView)findViewById(R.id.lv_mydiscount);

		// Makes this activity the receiver of the list's onReflash and loadingMore callbacks.
		lv_mydiscount.setInterface(this);

	}
	

	@Override
	public void onReflash() {
		Log.i(TAG, " 回调了onReflash  方法  .............................");
		if(myDiscountList.size()<3){
			lv_mydiscount.reflashComplete();
		}else {
			//下拉刷新就是重新加载第0页的内容
			isrefresh = true;
			page = 0;
			myDiscountList = null;
			myDiscountList = new ArrayList<>();
			mListViewAdapter = null;
			new DiscountThread().start();
		}
		
	}

	@Override
	public void loadingMore() {
		Log.i(TAG, " 回调了loadingMore  方法  .............................");
		// Same 3-row threshold as refresh. With 10 rows and page 1 it requests page 1 and appends
		// to the existing list and adapter.
		if(myDiscountList.size() < 3){
			lv_mydiscount.loadingMoreComplete();
		}else {
			isrefresh = false;
			new DiscountThread().start();
		}
	}
	
	/**
	 * 给listview 加事件
	 */
	private void initEvent(){
		lv_mydiscount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The code treats list positions as one ahead of data indices. Position 0, and any
				// position past the data, is ignored.
				int arrayindex = position-1;
				if(arrayindex < 0 || arrayindex >= myDiscountList.size()){
					return;
				}
				intentid = myDiscountList.get(arrayindex).getId();
				Log.i(TAG, "我的优惠券详情跳转的id............................intentid="+intentid);
				Intent i=new Intent(MyDiscountActivity.this,MyDiscountDetailsActivity.class);
				Bundle b=new Bundle();
				// The coupon id is stored as a string but passed on as an int, so it must be a
				// decimal integer or parseInt throws NumberFormatException.
				b.putInt("id", Integer.parseInt(intentid));
				i.putExtras(b);
				startActivity(i);
			}
		});
	}

	private void initData() {
		Log.i(TAG, "进入了initData.............................");

		RequestParams params = new RequestParams();
		params.put("plum_session_api",SPUtil.getStringValue(this, "plum_session_api"));
		params.put("flag", 1);
		params.put("page", page);
		AsyncHttpUtil.get("http://fangcheng.example/api.php?map=api_coupon_mine", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, "获取数据成功.............................");
				String josnString = new String(responseBody);
				try
				{
					JSONObject jo = new JSONObject(josnString);
					Log.i(TAG, "得到JSONObject jo.............................jo=" + jo);
					if ("200".equals(jo.optString("ec")))
					{
						JSONArray ja = jo.optJSONArray("data");
						if (ja != null && ja.length() > 0)
						{
							Log.i(TAG, "开始循环.............................");
							for (int i = 0; i < ja.length(); i++)
							{
								ja.getJSONObject(i);
								Log.i(TAG, "添加了一个lvitem.............................");
							}

							if (mListViewAdapter == null)
							{
								lv_mydiscount.setAdapter(mListViewAdapter);
								Log.i(TAG, " 适配器为空  赋值后  刚刚设置了gridview的设配器.............................");
							}
							else
							{
								mListViewAdapter.notifyDataSetChanged();
								Log.i(TAG, "适配器不为空    更新了适配器内容 .............................");
							}
							page++;
							if (isrefresh)
							{
								lv_mydiscount.reflashComplete();
								Toast.makeText(
										getApplicationContext(), "刷新完成",
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								lv_mydiscount.loadingMoreComplete();
							}
						}
						else
						{
							// 数据为空 刷新完成 或者 加载更多完成
							if (isrefresh)
							{
								lv_mydiscount.reflashComplete();
							}
							else
							{
								lv_mydiscount.loadingMoreComplete();
							}
						}
					}
				}
				catch (JSONException e)
				{
					// 刷新完成 或者 加载更多完成
					if (isrefresh)
					{
						lv_mydiscount.reflashComplete();
						Toast.makeText(getApplicationContext(),
								"刷新完成", Toast.LENGTH_SHORT).show();
					}
					else
					{
						lv_mydiscount.loadingMoreComplete();
					}
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// 刷新完成 或者 加载更多完成
				if (isrefresh)
				{
					lv_mydiscount.reflashComplete();
					Toast.makeText(getApplicationContext(),
							"刷新完成", Toast.LENGTH_SHORT).show();
				}
				else
				{
					lv_mydiscount.loadingMoreComplete();
				}
				Toast.makeText(getApplicationContext(),
						"获取网络信息失败", Toast.LENGTH_LONG).show();
			}
		});

	}
	
	@SuppressLint("HandlerLeak")
	private class DiscountHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg) ;
            switch ( msg.what ) {
                case 0 : {
                	
                	progressbar.setVisibility(View.GONE) ;
                	String em = msg.getData().getString("em");
                	if(isrefresh){
                		lv_mydiscount.reflashComplete();
                        Toast.makeText(getApplicationContext(),"刷新完成", Toast.LENGTH_SHORT).show();
                	}else {
                		lv_mydiscount.loadingMoreComplete();
					}
                    break ;
                }
                case 1 : {
        			// A null adapter means a reset happened, so a new one is bound over the
        			// current myDiscountList. Otherwise the rows were appended to the list it
        			// already holds, and notifyDataSetChanged is enough.
        			if(mListViewAdapter==null){
        				mListViewAdapter = new LVAdapterMyDiscount(MyDiscountActivity.this,myDiscountList);
        				lv_mydiscount.setAdapter(mListViewAdapter);
        				Log.i(TAG, " 适配器为空  赋值后  刚刚设置了gridview的设配器.............................");
        			}else {
        				mListViewAdapter.notifyDataSetChanged();
        				Log.i(TAG, "适配器不为空    更新了适配器内容 .............................");
        			}
        			progressbar.setVisibility(View.GONE);
                	// Every what=1 ends either the refresh or the load-more state. Without this
                	// the list's header or footer spinner would stay visible.
                	if(isrefresh){
                		lv_mydiscount.reflashComplete();
                        Toast.makeText(getApplicationContext(),"刷新完成", Toast.LENGTH_SHORT).show();
                	}else {
                		lv_mydiscount.loadingMoreComplete();
					}
                    break ;
                }
                default : break ;

            }
        }
    }

/**
 * The thread only builds the URL and hands it to xUtils HttpUtils.send; the request and its
 * callbacks are driven by that library.
 */
class DiscountThread extends Thread{
		/**
		 * Field initializers run in the constructor, so this is the list current when the thread
		 * is created. A later reset changes myDiscountList and the reply no longer matches.
		 */
		private final List<MyDiscount> list = myDiscountList;//换页签或刷新会换掉列表，之前请求的结果就不要了
		
		@Override
		public void run(){
			// flag and page are read at run time, not at construction, so they reflect the values
			// set by the click or refresh that started the thread.
			String url="http://fangcheng.example/api.php?map=api_coupon_mine&plum_session_api="
					+SPUtil.getStringValue(MyDiscountActivity.this, "plum_session_api")
					+"&flag="+flag
					+"&page="+page;
			Log.i(TAG, " .............................flag="+flag);
			HttpUtils http=new HttpUtils();
	        http.send(HttpRequest.HttpMethod.GET,
	        		url,
	            new RequestCallBack<String>() {

	                @Override
	                public void onFailure(HttpException httpexception, String message) {
	                	progressbar.setVisibility(View.GONE);
	                	if(isrefresh){
	                		lv_mydiscount.reflashComplete();
	                	}else {
	                		lv_mydiscount.loadingMoreComplete();
	                	}
	                    Toast.makeText(getApplicationContext(), MyDiscountActivity.this.getResources().getString(R.string.have_no_net).toString(), Toast.LENGTH_SHORT).show() ;
	    				Log.i(TAG, "我的优惠券    列表 获取数据失败.............................s="+message);
	                }

	                @Override
	                public void onSuccess(ResponseInfo<String> responseInfo) {
	                	 // Drops a reply whose request was started before a tab switch or refresh.
	                	 // Without this, the old tab's coupons would be added to the new tab's
	                	 // list.
	                	 if(list != myDiscountList){
	                		 return;
	                	 }
	                	 String result = responseInfo.result;
	                	 Log.i(TAG, "我的优惠券    列表 获取数据成功.............................result="+result);
	                	 // When Utility.checkResult returns false, nothing is parsed, but a what=1
	                	 // message is still sent so the spinner stops.
	                	 if(!Utility.checkResult(result)){
	                		 Message m=new Message();
	                		 m.what=1;
	                		 Bundle b=new Bundle();
	                		 m.setData(b);
	                		 discountHandler.sendMessage(m);
	                	 }else {
	                		 Gson gson = new Gson();
	                		 MyDiscountC myDiscountC= gson.fromJson(result, MyDiscountC.class);
	                		 // Only ec "200" appends data and advances the page. For any other ec
	                		 // the list and page stay as they are, and the handler just ends the
	                		 // spinner.
	                		 if(myDiscountC!=null&&"200".equals(myDiscountC.getEc())){
	                			 myDiscountList1=myDiscountC.getData();
	                			 myDiscountList.addAll(myDiscountList1);
	                			 Message m=new Message();
		                		 m.what=1;
		                		 Bundle b=new Bundle();
		                		 m.setData(b);
		                		 discountHandler.sendMessage(m);
	                			 // page is raised after the message is sent. The handler does not
	                			 // read page, so the order does not change what is shown.
	                			 page++;
	                		 }else {
	                			 Message m=new Message();
		                		 m.what=1;
		                		 Bundle b=new Bundle();
		                		 m.setData(b);
		                		 discountHandler.sendMessage(m);
	                		 }
	                	}
	                }
	        });
		}
	}
}
