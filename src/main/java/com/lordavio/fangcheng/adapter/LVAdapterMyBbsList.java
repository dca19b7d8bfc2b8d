/*
 * Shows the user's posts as rows with an image, title, nickname and time, plus delete and edit
 * buttons on each row. Both buttons first ask for confirmation in an AlertDialog and store the
 * row's post id in the shared field id. Confirming delete calls deleteMyBbs and then opens a
 * spinner dialog, which that method's response handlers close. On success the handler also asks
 * MyBbsListActivity to reload through onReflash. Confirming edit starts MyEditActivity for a
 * result, passing the id and the ismybbs flag.
 */
package com.lordavio.fangcheng.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.MyBbsListActivity;
import com.lordavio.fangcheng.MyEditActivity;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.HomeSubLvItemNew;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的帖子列表Adapter
 */
public class LVAdapterMyBbsList extends BaseAdapter{
	private static final String TAG = "LVAdapterMyBbsList";
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The field is typed as MyBbsListActivity rather than a plain Context because the adapter
     * calls its onReflash and startActivityForResult.
     */
    private MyBbsListActivity mContext;
    /**
     * This is the spinner for the running delete. It is created in the confirm handler and
     * dismissed by deleteMyBbs's callbacks, which read this field when the response arrives.
     */
    private ProgressDialog mypDialog;
    /**
     * Holds the post id of the row whose button was pressed last. It is set in the button click
     * and read later in the dialog's confirm handler.
     */
    private int id;
    private List<HomeSubLvItemNew> gvItemList;
    /**
     * Always 1 in this class; it is sent to MyEditActivity under the key "ismybbs".
     */
    private int ismybbs = 1;
	
	public LVAdapterMyBbsList(MyBbsListActivity mContext,List<HomeSubLvItemNew> gvItemList){
		this.mContext = mContext;
		this.gvItemList = gvItemList;
		
		Log.i("tag", this.getClass().getSimpleName());
		System.out.println(this.getClass().getSimpleName());
		//初始化ImageLoader
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		
	}

	@Override
	public int getCount() {
		return gvItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return gvItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HomeSubLvItemNew gvItem = gvItemList.get(position);
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			//创建子控件及其布局
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mybbs_list_item, null);
			viewHolder.ivGvIcon = (ImageView) convertView.findViewById(R.id.iv_more_icon);
			viewHolder.tvGvName = (TextView) convertView.findViewById(R.id.tv_more_content);
			viewHolder.iv_more_nickname = (TextView) convertView.findViewById(R.id.iv_more_nickname);
			viewHolder.iv_more_time = (TextView) convertView.findViewById(R.id.iv_more_time);
			
			viewHolder.bt_delete = (Button) convertView.findViewById(R.id.bt_delete);
			viewHolder.bt_edit = (Button) convertView.findViewById(R.id.bt_edit);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//赋值操作
		Log.i(TAG, "判断是否加载网络图片.............................");
		// Same image rule as the other lists: the placeholder is shown when "picSwitch" is true or
		// getImg() is null or empty, otherwise the bitmap helper loads the URL.
		if(SPUtil.getBooleanValue(mContext,"picSwitch") || gvItem.getImg() == null || gvItem.getImg().length() <= 0){
			viewHolder.ivGvIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder_item));
		} else {
			BitmapUtilsHelper.getBitmapUtil().display(viewHolder.ivGvIcon, gvItem.getImg());
		}
		viewHolder.tvGvName.setText(gvItem.getTitle());
		viewHolder.iv_more_nickname.setText(gvItem.getNickname());

		viewHolder.iv_more_time.setText(gvItem.getTime());
		// Each bind tags the buttons with the new position and replaces their listeners below, so
		// a recycled row's buttons act on the row now shown. For example, a view first used for
		// position 0 and reused for position 7 deletes post 7's id.
		viewHolder.bt_delete.setTag(position);
		viewHolder.bt_edit.setTag(position);
		
		//删除我的帖子
		viewHolder.bt_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// The id is read when the button is clicked, not at bind time, from the list at
				// the captured position.
				id = gvItemList.get(position).getId();
				//开启提示对话框
				new AlertDialog.Builder(mContext)
				.setTitle("温馨提示")
				.setMessage("亲！您确定要删除这条帖子吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//发送删除请求
						deleteMyBbs(id);
						// The spinner is created after the request has been sent.
						// setCancelable(true) below lets Back close it while the request keeps
						// running.
						mypDialog = new ProgressDialog(mContext);
	        		    //设置进度条风格，风格为圆形，旋转的  
	        		    mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        		    //设置ProgressDialog 提示信息  
	        		    mypDialog.setMessage("正在删除 ······");  
	        		    //设置ProgressDialog 的进度条是否不明确  
	        		    mypDialog.setIndeterminate(false);  
	        		    //设置ProgressDialog 是否可以按退回按键取消  
	        		    mypDialog.setCancelable(true);  
	        		    //让ProgressDialog显示  
	        		    mypDialog.show();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
		});
		
		//编辑我的帖子
		viewHolder.bt_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				id = gvItemList.get(position).getId();
				//开启提示对话框
				new AlertDialog.Builder(mContext)
				.setTitle("温馨提示")
				.setMessage("亲！您确定要编辑这条帖子吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//打开编辑页面
						Intent intent = new Intent(mContext,MyEditActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", id);
						bundle.putInt("ismybbs", ismybbs);
						intent.putExtras(bundle);
						// The edit screen's result returns to MyBbsListActivity's onActivityResult
						// under request code 12.
						mContext.startActivityForResult(intent, 12);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
		});
		
		return convertView;
	}

	static class ViewHolder{
		ImageView ivGvIcon;
		TextView tvGvName;
		TextView iv_more_nickname;
		TextView iv_more_time;
		Button bt_delete;
		Button bt_edit;
	}
	
	/*
	 * 删除我的帖子
	 */
	private void deleteMyBbs(int id){
		// Sends a GET through AsyncHttpUtil that deletes the post, passing its id as "pid"
		// together with the stored "plum_session_api" value.
		RequestParams params = new RequestParams();
		//参数
		params.put("pid", id);
		params.put("plum_session_api", SPUtil.getStringValue(mContext,"plum_session_api"));
		AsyncHttpUtil.get("http://fcrapp.example/api.php?map=api_post_delete", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				//判断获取数据接口返回是否为成功200
				//将字节流responseBody转成字符串
				String josnString = new String(responseBody);
				try {
					JSONObject jo = new JSONObject(josnString);
					String msg;
					//判断是否删除成功
					if(("200").equals(jo.optString("ec"))){
						//删除成功
						JSONObject data = jo.getJSONObject("data");
						//获取msg
						msg = data.getString("msg");
						// After the toast the activity reloads its list through onReflash, and the
						// spinner closes 1000 ms later through a Handler.
						Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						//刷新数据
						mContext.onReflash();
						//关闭对话框
				        new Handler().postDelayed(new Runnable() {  
				        	  
				            public void run() {  
				            	mypDialog.dismiss();
				            }  
				        }, 1000);
					}else{
						//删除失败
						//获取em
						msg = jo.getString("em");
						// The server's "em" text is shown here. If "em" is missing, getString
						// throws and the catch below closes the spinner without a toast.
						Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						//关闭对话框
		            	mypDialog.dismiss();
					}
				} catch (JSONException e) {
					//关闭对话框
	            	mypDialog.dismiss();
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network or HTTP failures show a fixed message and close the spinner, and the
				// list stays as it was.
				Toast.makeText(mContext.getApplicationContext(), "获取网络信息失败", Toast.LENGTH_SHORT).show();
				//关闭对话框
		        mypDialog.dismiss();
			}
		});
	}

}
