/*
 * Lists the user's comments with time, title and text, and lets a comment be deleted after
 * confirmation. The mine flag given to the constructor hides the delete button when it is 1. A
 * confirmed delete stores the comment id in the field id, calls deleteMyComment with the row
 * position and shows a spinner. On a 200 response the item is removed from the shared list and the
 * list is redrawn. Every success response ends by closing the spinner if it is open.
 */
package com.lordavio.fangcheng.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.MyCommentLvItem;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论列表
 */
public class LVAdapterMyComment extends BaseAdapter{
	private static final String TAG = "ListViewAdapterMore";
	private Context mContext;
	private List<MyCommentLvItem> gvItemList;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    private int c_id = 0;
    private ProgressDialog mypDialog;
    protected String id;
    /**
     * A value of 1 hides the delete button on every row; any other value shows it.
     */
    private int mine = 0;

	public int getC_id() {
		return c_id;
	}

	public void setC_id(int c_id) {
		this.c_id = c_id;
	}

	public LVAdapterMyComment(Context mContext,List<MyCommentLvItem> gvItemList,int mine){
		this.mine = mine;
		this.mContext = mContext;
		this.gvItemList = gvItemList;
		
		Log.i("tag", this.getClass().getSimpleName());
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
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			//创建子控件及其布局
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mycomment_lv_item, null);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			viewHolder.bt_delete = (Button) convertView.findViewById(R.id.bt_delete);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//赋值操作
		MyCommentLvItem gvItem = gvItemList.get(position);
		Log.i(TAG, "判断是否加载网络图片.............................");
		if(SPUtil.getBooleanValue(mContext,"picSwitch") || gvItem.getComment() == null || gvItem.getComment().length() <= 0){
			Log.i(TAG, "加载默认图片.............................");
		}else{
			Log.i(TAG, "开始加载网络图片.............................");
		}
		viewHolder.tv_comment.setText(gvItem.getComment());
		viewHolder.tv_time.setText(gvItem.getTime());
		viewHolder.tv_title.setText(gvItem.getTitle());
		
		//判断哪一个页面
		if(mine == 1){
			// Visibility is set in both branches because a recycled row keeps whatever visibility
			// it was last given.
			viewHolder.bt_delete.setVisibility(View.GONE);
		}else{
			viewHolder.bt_delete.setVisibility(View.VISIBLE);
		}
		
		//删除我的评论
		viewHolder.bt_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// This id is a String, unlike the int post ids, and the dialog's confirm handler
				// reads it from this shared field.
				id = gvItemList.get(position).getId();
				
				//开启提示对话框
				new AlertDialog.Builder(mContext)
				.setTitle("温馨提示")
				.setMessage("亲！您确定要删除这条评论吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//发送删除请求
						deleteMyComment(position,id);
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
		
		return convertView;
	}

	static class ViewHolder{
		TextView tv_title,tv_time,tv_comment;
		Button bt_delete;
		
	}
	
	/**
	 * The position comes from the tapped row, and a success removes exactly that index. For
	 * example, deleting row 2 of 5 leaves 4 rows, and the old rows 3 and 4 move up to 2 and 3. The
	 * session value and cid are appended directly to the query string.
	 */
	private void deleteMyComment(int position,String id){
		HttpUtils httpUtils = new HttpUtils();
        //关闭http缓存
        httpUtils.configHttpCacheSize(0);
        //url加参
		String url = "http://fcrapp.example/api.php?map=api_member_delete_comm"+"&plum_session_api="+SPUtil.getStringValue(mContext,"plum_session_api")
				+"&cid="+id;
        Log.i("tag", "delete-----cid="+id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			// A failure only closes the spinner, and no toast is shown. The checks let this run
			// whether or not the dialog exists or is still showing.
			public void onFailure(HttpException error, String message) {
				if(mypDialog != null && mypDialog.isShowing()){
					mypDialog.dismiss();
				}
			}
			public void onSuccess(ResponseInfo<String> json) {
				//解析json字符串
				//1.判断ec是否为200
				String result = json.result;
				// This default message is kept when the body is empty or the JSON cannot be
				// parsed.
				String msg = "删除失败";
				if(!TextUtils.isEmpty(result)){
					//返回信息不为空
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getInt throws if "ec" is missing or not numeric, which leaves msg at its
						// default.
						int ec = jsonObject.getInt("ec");
						if(ec == 200){
							//删除成功
							JSONObject data = jsonObject.getJSONObject("data");
							//获取msg
							msg = data.getString("msg");
							// The item is removed only after the server confirms.
							// notifyDataSetChanged then makes the list read getCount again and
							// rebind its rows.
							gvItemList.remove(position);
							notifyDataSetChanged();
						}else{
							//删除失败
							//获取em
							msg = jsonObject.getString("em");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				// Every success callback reaches this line, so a toast always appears: the
				// server's msg or em, or the default text.
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				if(mypDialog != null && mypDialog.isShowing()){
					mypDialog.dismiss();
				}
			}
        	
        });
	}

}
