/*
 * Shows one page of at most eight category tiles in a grid. The page number and a map of
 * SlHomeItem lists keyed by item id arrive through fragment arguments. The category reply, or on
 * failure what FileCaheHelper returns, is parsed into GvItemList. setDataToView then copies this
 * page's slice into pageBean and binds the adapter. A tap opens one of two sub-activities and
 * passes them the matching list from the map.
 */
package com.lordavio.fangcheng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lordavio.fangcheng.HomeActivitySub;
import com.lordavio.fangcheng.HomeActivitySubNew;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.adapter.GridViewAdapter;
import com.lordavio.fangcheng.bean.GvItem;
import com.lordavio.fangcheng.bean.SlHomeItem;
import com.lordavio.fangcheng.myui.MyGridView;
import com.lordavio.fangcheng.service.FileCache;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.FileCaheHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GvFragment extends Fragment {
	private int page;
	private MyGridView gridView;
	private GridViewAdapter adapter;
	private ArrayList<GvItem> pageBean = new ArrayList<GvItem>();// 给adapter的list
	/**
	 * Every item parsed from the reply across all pages; only this page's slice is copied into
	 * pageBean.
	 */
	private ArrayList<GvItem> GvItemList = new ArrayList<GvItem>();
	private boolean isFirstLoading = true;
	/**
	 * Keys are item ids written as decimal strings, for example "12" for id 12, which is how the
	 * click handler looks them up.
	 */
	private Map<String, List<SlHomeItem>> map = new HashMap<String, List<SlHomeItem>>();

	public GvFragment() {
	}

	public GvFragment(int page, Map<String, List<SlHomeItem>> map) {
		this.page = page;
		this.map = map;
		Bundle args = new Bundle();
		args.putInt("page", page);
		// The cast needs a Map that is also Serializable, such as HashMap; any other Map fails
		// here with ClassCastException.
		args.putSerializable("map", (Serializable) map);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Values are read back from the arguments rather than the fields, so they survive a
		// fragment that the framework recreates. A fragment built with the empty constructor must
		// be given arguments, since getArguments is null otherwise.
		page = getArguments().getInt("page");
		map = (Map<String, List<SlHomeItem>>) getArguments().getSerializable("map");
		View view = inflater.inflate(R.layout.fg_gv_item, null);
		gridView = (MyGridView) view.findViewById(R.id.mygridView);
		initData();
		initEvent();
		return view;
	}
	// 每页最多 8 项，按当前页码截取
	private void setDataToView(ArrayList<GvItem> GvItemList) {
		int length = GvItemList.size();
		// Page count by ceiling division: 20 items give 19/8+1 = 3 pages, 16 items give 2, and an
		// empty list gives 1 because -1/8 truncates to 0.
		int nums = (length - 1) / 8 + 1;
		if (page == 1 && nums == 1) {
			for (int i = 0; i < length; i++) {
				pageBean.add(GvItemList.get(i));
			}
		} else if (page == nums) {
			// Last page runs from (page-1)*8 to the end; for example, page 3 of 20 items takes
			// indexes 16 to 19.
			for (int i = (page - 1) * 8; i < length; i++) {
				pageBean.add(GvItemList.get(i));
			}
		} else {
			// A full middle page of exactly eight. page must lie between 1 and nums, because a
			// larger value lands here and reads past the list.
			for (int i = (page - 1) * 8; i < page * 8; i++) {
				pageBean.add(GvItemList.get(i));
			}
		}

		// pageBean only grows here and is emptied in onDestroyView, so a rebuilt view starts from
		// an empty slice instead of doubling it.
		adapter = new GridViewAdapter(getActivity(), pageBean);
		gridView.setAdapter(adapter);

	}
	private void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the page slice, not GvItemList, so tapping the first tile on
				// page 2 gives item 8 overall.
				GvItem item = pageBean.get(position);
				int intentid = item.getId();
				if (item != null) {
					// Type 5 opens HomeActivitySubNew and every other type opens HomeActivitySub;
					// both receive the same extras.
					if (item.getType() == 5) {
						Intent intent = new Intent(getActivity(), HomeActivitySubNew.class);
						// An id with no entry in the map puts null under listobj.
						intent.putExtra("listobj", (Serializable) map.get(intentid + ""));
						Bundle bundle = new Bundle();
						bundle.putInt("id", item.getId());
						bundle.putInt("type", item.getType());
						bundle.putInt("position", item.getPosition());
						bundle.putString("name", item.getName());
						bundle.putString("add", item.getAdd());
						intent.putExtras(bundle);
						System.out.println("bundle1" + bundle.toString());
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), HomeActivitySub.class);
						intent.putExtra("listobj", (Serializable) map.get(intentid + ""));
						Bundle bundle2 = new Bundle();
						bundle2.putInt("id", item.getId());
						bundle2.putInt("type", item.getType());
						bundle2.putInt("position", item.getPosition());
						bundle2.putString("name", item.getName());
						bundle2.putString("add", item.getAdd());
						intent.putExtras(bundle2);
						System.out.println("bundle2" + bundle2.toString());
						startActivity(intent);
					}
				}

			}
		});

	}

	private void initData() {
		if (isFirstLoading) {
			RequestParams params = new RequestParams();
			params.put("type", 0);

					// The session value from SPUtil is appended to the query, but the key passed
					// to fileChacheOper below stops before it.
					AsyncHttpUtil.get("http://api.example/"
							+ "api.php?map=api_category_main" +
							"&platform=android" +
							"&version=1.0" +
					"&plum_session_api=" + SPUtil.getStringValue(getActivity(), "plum_session_api"), params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String josnString = new String(responseBody);
							// The reply body is replaced by whatever fileChacheOper returns for
							// this URL key, and that returned string is what gets parsed.
							josnString = FileCaheHelper.fileChacheOper("http://api.example/" + "api.php?map=api_category_main", josnString, FileCache.getInstance());
							try {
								JSONObject jo = new JSONObject(josnString);
								// optString turns a numeric ec into text as well, so both 200 and
								// "200" pass.
								if ("200".equals(jo.optString("ec"))) {
									JSONArray ja = jo.optJSONArray("data");
									// A missing or empty data array skips setDataToView, which
									// leaves the grid with no adapter.
									if (ja != null && ja.length() > 0) {
										for (int i = 0; i < ja.length(); i++) {
											JSONObject storeObject = ja.getJSONObject(i);
											GvItem bean = new GvItem(storeObject);
											bean.getId();
											GvItemList.add(bean);
										}
										setDataToView(GvItemList);
									}
								}
							} catch (JSONException e) {
								// A bad entry stops the loop. Items already added stay in
								// GvItemList, but setDataToView is not called.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// 请求失败时读取缓存
							String josnString = "";
							// The failure path passes an empty string in place of a body and then
							// parses the result the same way onSuccess does.
							josnString = FileCaheHelper.fileChacheOper("http://api.example/" + "api.php?map=api_category_main", josnString, FileCache.getInstance());
							try {
								JSONObject jo = new JSONObject(josnString);
								if ("200".equals(jo.optString("ec"))) {
									JSONArray ja = jo.optJSONArray("data");
									if (ja != null && ja.length() > 0) {
										for (int i = 0; i < ja.length(); i++) {
											JSONObject storeObject = ja.getJSONObject(i);
											GvItem bean = new GvItem(storeObject);
											GvItemList.add(bean);
										}
										setDataToView(GvItemList);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing both lists stops a later onCreateView, which requests and appends again, from
		// showing every item twice.
		pageBean.clear();
		GvItemList.clear();
	}

}
