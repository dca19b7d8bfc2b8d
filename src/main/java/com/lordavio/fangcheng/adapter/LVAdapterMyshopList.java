/*
 * Shows the user's shops as list rows with logo, name, brief, open and close times and delete and
 * edit buttons, caching row views in a ViewHolder stored in the view tag. It holds a
 * MyshopListActivity rather than a plain Context because it calls two of its methods:
 * startActivityForResult with request code 6 for editing, and onReflash after a successful delete.
 * Delete and edit both store the shop id in the shared id field before their confirmation dialogs.
 * Confirming delete sends the request and shows a progress dialog that the success callback
 * dismisses a second later.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.MyEditActivity;
import com.lordavio.fangcheng.MyshopListActivity;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.HomeSubLvItem2;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的店铺列表ListView的Adapter
 * 
 *
 */
public class LVAdapterMyshopList extends BaseAdapter {
	private static final String TAG="LVAdapterMyshopList";
	private MyshopListActivity mContext;
	private List<HomeSubLvItem2> gvItemList;
	/**
	 * Shop id of the row last tapped; set by either button listener and read by the dialogs'
	 * confirm handlers.
	 */
	private int id;
	/**
	 * Created when a delete is confirmed and dismissed from onSuccess; null until the first
	 * delete.
	 */
	private ProgressDialog mypDialog;
	/**
	 * Sent as the ismyshop extra, always 1.
	 */
	private int ismyshop=1;
	public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	
	public LVAdapterMyshopList(MyshopListActivity context, List<HomeSubLvItem2> list) {
		super();
		mContext = context;
		gvItemList = list;
		Log.i("tag",getClass().getSimpleName());
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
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
		// Row id is the position, not the shop id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// Inflate and find child views only for a fresh row; recycled rows reuse the holder from
		// their tag.
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.myshop_list_item, null);
			
			viewHolder.iv_logo=(ImageView) convertView.findViewById(R.id.iv_logo);
			viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_brief=(TextView) convertView.findViewById(R.id.tv_brief);
			viewHolder.tv_opentime=(TextView) convertView.findViewById(R.id.tv_opentime);
			viewHolder.tv_closetime=(TextView) convertView.findViewById(R.id.tv_closetime);
			viewHolder.bt_delete=(Button) convertView.findViewById(R.id.bt_delete);
			viewHolder.bt_edit=(Button) convertView.findViewById(R.id.bt_edit);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		final HomeSubLvItem2 gvItem=gvItemList.get(position);
		//判断是否加载网络图片
				Log.i(TAG,"判断是否加载网络图片.............................");
				// The placeholder is shown when the picSwitch preference is true or the logo URL
				// is null or empty, which also clears a logo left on a recycled row; otherwise
				// BitmapUtilsHelper loads the logo.
				if (SPUtil.getBooleanValue(mContext, "picSwitch")||gvItem.getLogo()==null||gvItem.getLogo().length()<=0) {
					Log.i(TAG,"加载默认图片.............................");
					viewHolder.iv_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder_item));
				} else {
					//使用第三方缓存工具
					BitmapUtilsHelper.getBitmapUtil().display(viewHolder.iv_logo, gvItem.getLogo());
				}
		        
		viewHolder.tv_name.setText(gvItem.getName());
		viewHolder.tv_brief.setText(gvItem.getBrief());
		viewHolder.tv_opentime.setText(gvItem.getOpentime());
		viewHolder.tv_closetime.setText(gvItem.getClosetime());
		viewHolder.bt_delete.setTag(position);
		viewHolder.bt_edit.setTag(position);
		
		
		
		viewHolder.bt_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read at tap time from the position captured when this row was bound.
				id=gvItemList.get(position).getId();
				
				new AlertDialog.Builder(mContext)
			      .setTitle("温馨提示")
			      .setMessage("亲！您确定要删除这家商铺吗？")
			      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the delete first; the progress dialog built below is shown while
						// the request runs.
						deleteMyShop(id);
						mypDialog=new ProgressDialog(mContext);
						//设置进度条风格，风格为圆形，旋转的
						mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						//设置ProgressDialog提示信息
						mypDialog.setMessage("正在删除 ······");
						//设置ProgressDialog 的进度条是否不明确
						mypDialog.setIndeterminate(false);
						//设置ProgressDialog 是否可以按退回按钮取消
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
		
		viewHolder.bt_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				id=gvItemList.get(position).getId();
				
				new AlertDialog.Builder(mContext)
			      .setTitle("温馨提示")
			      .setMessage("亲！您确定要编辑这家商铺吗？")
			      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//跳转到编辑界面
						Intent intent= new Intent(mContext,MyEditActivity.class);
						Bundle bundle=new Bundle();
						bundle.putInt("id", id);
						Log.i(TAG, "编辑跳转**************************id="+id);
						bundle.putInt("ismyshop", ismyshop);
						intent.putExtras(bundle);
						// Started for a result with request code 6, so the result returns to
						// MyshopListActivity.
						mContext.startActivityForResult(intent, 6);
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
	
	/**
	 * Sends an asynchronous delete with type 2 and the stored session token. It uses the same
	 * endpoint the goods adapter calls with type 1.
	 */
	private void deleteMyShop(int id) {
		RequestParams params=new RequestParams();
		params.put("plum_session_api", SPUtil.getStringValue(mContext, "plum_session_api"));
		params.put("id", id);
		params.put("type", 2);
		AsyncHttpUtil.get("http://shop-api.example/api.php?map=api_goods_delete", params, new AsyncHttpResponseHandler(){
	
		
	
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String josnString=new String(arg2);
				JSONObject jo;
				try {
					jo = new JSONObject(josnString);
					// Only an ec of exactly "200" counts as success; other codes show nothing and
					// leave the progress dialog showing until the user cancels it.
					if ("200".equals(jo.optString("ec"))) {
					    jo.optJSONArray("data");
					    String string=jo.optString("data");
					    Toast.makeText(mContext.getApplicationContext(), string, Toast.LENGTH_SHORT).show();
					    // Unlike the goods adapter, the list is not edited here; the activity's
					    // onReflash is asked to reload it.
					    mContext.onReflash();
					    // The progress dialog is dismissed 1000 ms after the success toast.
					    new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mypDialog.dismiss();
								
							}
						}, 1000);
					    
					}
				} catch (JSONException e) {
					// An unparsable body is only printed; the progress dialog stays open.
					e.printStackTrace();
				}	
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Request failures show a generic toast. The progress dialog is not dismissed
				// here, so only Back, allowed by setCancelable(true), closes it.
				Toast.makeText(mContext.getApplicationContext(), "获取网络信息失败", Toast.LENGTH_SHORT).show();
			}
	
		});
		
	}
	
	static class ViewHolder{
		ImageView iv_logo;
		TextView tv_name,tv_brief,tv_opentime,tv_closetime;
		Button bt_delete,bt_edit;
	}
}
