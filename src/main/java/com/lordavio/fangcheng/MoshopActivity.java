/*
 * Shows a paged list of alliance merchants near the saved location and opens the detail screen for
 * a tapped row. initData loads a page into the shared lianMenaListBeans list and serves the first
 * load and pull-to-refresh. loadmore appends the next page on pull-up. Both send the same GET
 * request built from the saved geoLng and geoLat values and the page number, and both set isMore,
 * which decides whether loadingMore asks for another page. The adapter is created once and is only
 * notified after that, because it keeps the same list instance.
 */
package com.lordavio.fangcheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lordavio.fangcheng.adapter.MoLianmengShopListAdapter;
import com.lordavio.fangcheng.bean.LianMenaListBean;
import com.lordavio.fangcheng.myui.ReFlashListView;
import com.lordavio.fangcheng.utils.Constants;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 莫联盟列表主活动
 *
 */
public class MoshopActivity extends Activity implements ReFlashListView.IReflashListener {
	private ImageView iv_back;//返回按钮
	private ReFlashListView lv_shop;//莫联盟商家列表信息
    private ArrayList<LianMenaListBean> lianMenaListBeans = new ArrayList<LianMenaListBean>();//联盟列表 数据源
    private MoLianmengShopListAdapter moLianmengAdapter;//莫联盟商家列表适配器
   //刷新数据时的判断 是否可以刷新数据 为true 则表示可以刷新数据
    private boolean isMore = true;
    //刷新数据时的页码参数
   	private int page = 0;
   	//联盟列表刷新数据量
   	int count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除顶部标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_moshop);
			
		// initView must run before initData and the listeners below, because it assigns lv_shop
		// and registers this activity as its refresh listener.
		initView();
		//初始化数据
		initData(page);
		//设置列表点击事件
		lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position is one greater than the data index, so tapping position 1 reads
				// lianMenaListBeans index 0.
				Intent intent = new Intent(MoshopActivity.this,LianmengShopDetailActivity.class);
				Bundle bundle = new Bundle();
				//将联盟列表数据中对应的ID传到联盟详情中 去加载联盟详情
				bundle.putInt("id", lianMenaListBeans.get(position-1).getId());
				// 回复评论时从"id"读联盟ID，与HomeActivity一样保存
				SPUtil.setIntegerValue(MoshopActivity.this, "id", lianMenaListBeans.get(position-1).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		//返回按钮 点击事件
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 组建
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.back_button);
		lv_shop = (ReFlashListView) findViewById(R.id.lv_shop);
		
		lv_shop.setInterface(this);
	}
	/**
	 * 初始化数据
	 */
	private void initData(int page) {
		// Appends every parsed item to lianMenaListBeans and never clears it, so a caller that
		// wants a fresh list, like onReflash, must clear it first. The saved coordinate strings go
		// into the query unencoded.
		HttpUtils httpUtils = new HttpUtils();
		String geoLng = SPUtil.getStringValue(this, "geoLng");
		String geoLat = SPUtil.getStringValue(this, "geoLat");

		String url = Constants.SERVER + "api.php?" + "map=api_union_list&long=" + geoLng 
				+ "&" + "lat=" + geoLat + "&" + "page=" + page;
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				   new RequestCallBack<String>() {
			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String resultJson = responseInfo.result;
							JSONObject object = new JSONObject(resultJson);
							int ec = object.getInt("ec");
							// Only ec 200 counts as data; any other code leaves the list unchanged
							// but still ends the refresh below.
							if (ec == 200) {
								
								JSONArray array = object.getJSONArray("data");
								//对应商家联盟列表信息 属性 的解析
								for (int i = 0; i < array.length(); i++) {
									Gson gson = new Gson();
									LianMenaListBean bean = gson.fromJson(array.get(i).toString(), LianMenaListBean.class);
									lianMenaListBeans.add(bean);
								}
								//设置数据适配器
								if (moLianmengAdapter == null) {
									// Building the adapter only once keeps it bound to the same
									// list object that later pages append to.
									moLianmengAdapter = new MoLianmengShopListAdapter(MoshopActivity.this, lianMenaListBeans);
									lv_shop.setAdapter(moLianmengAdapter);
								}else {
									moLianmengAdapter.notifyDataSetChanged();
								}
								//如果加载出来的数据量小于10 则不能继续刷新数据
								if (lianMenaListBeans.size() < 10) {
									// Here the whole list size decides: a first page of 7 items
									// sets isMore false, so pull-up will not request page 1.
									isMore = false;
								}else {
									isMore = true;
								}
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This sits after the try block, so the refresh indicator closes even when
						// parsing throws.
						lv_shop.reflashComplete();
			        }
			        @Override
			        public void onFailure(HttpException arg0, String arg1) {
			        	lv_shop.reflashComplete();
			        }
		});
	}
	/**
	 * 加载更多
	 * @param page
	 */
	private void loadmore(int page) {
		// count is a field shared with the callback and is reset here, so it counts only the items
		// of this one page.
		count = 0;
		HttpUtils httpUtils = new HttpUtils();
		String geoLng = SPUtil.getStringValue(this, "geoLng");
		String geoLat = SPUtil.getStringValue(this, "geoLat");

		String url = Constants.SERVER + "api.php?" + "map=api_union_list&long=" + geoLng 
				+ "&" + "lat=" + geoLat + "&" + "page=" + page;
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				   new RequestCallBack<String>() {
			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String resultJson = responseInfo.result;
							JSONObject object = new JSONObject(resultJson);
							int ec = object.getInt("ec");
							if (ec == 200) {
								JSONArray array = object.getJSONArray("data");
								//对应商家联盟列表信息 属性 的解析
								for (int i = 0; i < array.length(); i++) {
									Gson gson = new Gson();
									LianMenaListBean bean = gson.fromJson(array.get(i).toString(), LianMenaListBean.class);
									lianMenaListBeans.add(bean);
									count ++;
								}
								//刷新数据
								moLianmengAdapter.notifyDataSetChanged();
								//如果加载出来的数据量小于10 则不能继续刷新数据
								if (count < 10) {
									// Unlike initData, only this page's count decides: 10 new
									// items keep isMore true, while 9 stop further paging and show
									// the no-more toast.
									isMore = false;
									Toast.makeText(MoshopActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
								}else {
									isMore = true;
								}
							}
							//加载更多数据完成
							lv_shop.loadingMoreComplete();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
			        }
			        @Override
			        public void onFailure(HttpException arg0, String arg1) {
			        	// Steps page back so the next pull-up asks for the same page again: if
			        	// page 2 fails, page returns to 1 and the next loadingMore requests 2.
			        	MoshopActivity.this.page--;
			        }
		});
	}
    /**
	 * 下拉刷新数据   (page = 0  page为第一页数据请求)
	 */
	@Override
	public void onReflash() {
		// Emptying the list and notifying before the request makes the old rows disappear while
		// page 0 loads; initData then appends into this same list.
		lianMenaListBeans.clear();
		if (moLianmengAdapter != null) {
			moLianmengAdapter.notifyDataSetChanged();
		}
		page = 0;
		initData(page);
	}

	/**
	 * 上啦加载刷新数据   (page++  page++中所带的页码参数+1 )
	 */
	@Override
	public void loadingMore() {
		// page advances only while isMore is true; otherwise no request is sent and the indicator
		// is just closed.
		if (isMore) {
			page ++;
			loadmore(page);
		} 
		lv_shop.loadingMoreComplete();
	}
}
