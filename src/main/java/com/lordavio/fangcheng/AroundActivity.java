/*
 * Shows a grid of service categories loaded from the server; tapping one opens AroundActivitySub
 * for that category. onCreate sets the click listener first, then initData starts an asynchronous
 * GET. The success callback fills gvItemList and only then installs the adapter, so taps can only
 * reach items that have arrived. gvItemList is shared: the callback appends to it and the listener
 * reads it by position, so each grid position is the same index in the list.
 */
package com.lordavio.fangcheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lordavio.fangcheng.adapter.GridViewAdapterAround;
import com.lordavio.fangcheng.bean.GvItemAround;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务(周边)界面: 服务分类的宫格, 点击进入该分类的店铺列表
 */
public class AroundActivity extends BaseActivity {
	private GridView gv_around;
	/**
	 * Filled only by initData's success callback, which appends and never clears; initData runs
	 * once per onCreate.
	 */
	private List<GvItemAround> gvItemList = new ArrayList<GvItemAround>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_around);
		gv_around = (GridView) findViewById(R.id.gv_around);
		gv_around.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AroundActivity.this, AroundActivitySub.class);
				Bundle bundle = new Bundle();
				// The sub screen gets the flag isaround=1 plus the tapped category's id, mc_id and
				// name; the name becomes its title bar text.
				bundle.putInt("isaround", 1);
				bundle.putInt("id", gvItemList.get(position).getId());
				bundle.putInt("mc_id", gvItemList.get(position).getMc_id());
				bundle.putString("titlebar", gvItemList.get(position).getName());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		initData();
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.put("type", 1);
		// The session token saved under plum_session_api is appended to the query string, while
		// type=1 is sent as a request parameter.
		AsyncHttpUtil.get("http://api.example/api.php?map=api_category_main&platform=android&version=1.0&plum_session_api="
				+ SPUtil.getStringValue(getApplicationContext(), "plum_session_api"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					JSONArray ja = jo.optJSONArray("data");
					// The grid fills only when ec is the string "200" and a data array exists; any
					// other reply leaves it empty with no message.
					if ("200".equals(jo.optString("ec")) && ja != null) {
						for (int i = 0; i < ja.length(); i++) {
							gvItemList.add(new GvItemAround(ja.getJSONObject(i)));
						}
						// The adapter is created after the loop, so the grid shows the complete
						// list at once.
						gv_around.setAdapter(new GridViewAdapterAround(AroundActivity.this, gvItemList));
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, so the grid stays empty.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.have_no_net), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
