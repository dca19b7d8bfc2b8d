/*
 * Fetches the like list and shows its img paths in a six-column grid; a tap on ll_right opens
 * BbsListActivity with mylike set to 1. onCreateView injects the views, starts the request and
 * returns at once. The grid is sized and given an adapter only after a reply with ec 200 has been
 * parsed and the fragment still has an activity.
 */
package com.lordavio.fangcheng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordavio.fangcheng.BbsListActivity;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.adapter.ImgAdapter;
import com.lordavio.fangcheng.utils.Constants;
import com.lordavio.fangcheng.utils.DisplayTools;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeFragment extends Fragment{
	/**
	 * These fields are filled by ViewUtils.inject in onCreateView and stay null until then.
	 */
	@ViewInject(R.id.gv_photo)
	private GridView gv_photo;
	@ViewInject(R.id.ll_right)
	private LinearLayout ll_right;
	@ViewInject(R.id.hsv)
	private HorizontalScrollView hsv;
	private ImgAdapter adapter;
	/**
	 * Replaced by a new list on every requestLike call and filled by the callback before initView
	 * hands it to the adapter.
	 */
	private ArrayList<String> lists;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_content_item, null);
		ViewUtils.inject(this, view);
		requestLike();
		ll_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),BbsListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mylike",1);
				bundle.putString("titlebar", "我的喜欢");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
		return view;
	}
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;// 屏幕密度
		
		//屏幕宽度
		int width = DisplayTools.getPhoneWidth(getActivity());
		//根据屏幕宽度来调整size
		int oneWidth = (width-30)/3;
		//计算出总宽度
		int allWidth = (int) (oneWidth*2*3*density);
		//每个item的宽度
		int itemWidth = (int) (oneWidth*density);

		// With a width of 330 and density 2: oneWidth = 100, allWidth = 100*6*2 = 1200 and
		// itemWidth = 200, so the grid is exactly six columns wide. A fractional density makes the
		// two drift apart: at 1.5 with oneWidth 101, allWidth is 909 but six columns of 151 fill
		// only 906.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		gv_photo.setLayoutParams(params);
		gv_photo.setColumnWidth(itemWidth);
		// With no stretching and six fixed columns, every tile stays at itemWidth, and a seventh
		// path starts a second row.
		gv_photo.setStretchMode(GridView.NO_STRETCH);
		gv_photo.setNumColumns(6);
		adapter = new ImgAdapter(getActivity(),lists);
		gv_photo.setAdapter(adapter);

	
	}
	/**
	 * 	我得喜欢
	 */
	private void requestLike() {
		HttpUtils httpUtils = new HttpUtils();
		// Always asks for page 0 and adds the session from SPUtil; the log line below prints the
		// URL without the session.
		String url = Constants.SERVER+"api.php?map=api_member_like_list&plum_session_api="+SPUtil.getStringValue(getActivity(), "plum_session_api")+"&page=0";
		System.out.println("************喜欢列表**************"+Constants.SERVER+"api.php?map=api_member_like_list&page=0");
		lists = new ArrayList<String>();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String jsonString = responseInfo.result;
					JSONObject jsonObject = new JSONObject(jsonString);
					// getInt, getJSONArray and getString throw on a missing or mistyped key. One
					// entry without img therefore ends the loop, skips initView and lands in the
					// catch.
					if(jsonObject.getInt("ec") == 200){
						JSONArray array = jsonObject.getJSONArray("data");
						for(int i=0;i<array.length();i++){
							String imgpath = array.getJSONObject(i).getString("img");
							lists.add(imgpath);
						}
						System.out.println("list的值"+lists.size());
						// the fragment may have left its screen before the answer came
						if(getActivity() != null){
							initView();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		
	}
}
