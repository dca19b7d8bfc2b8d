/*
 * Shows the user's own goods as list rows with image, name, price and delete and edit buttons,
 * caching each row's child views in a ViewHolder kept in the view tag. Either button stores the
 * row's goods id in the shared id field and opens a confirmation dialog. Confirming edit opens
 * MyEditActivity with that id. Confirming delete sends a delete request and, on a 200 code,
 * removes matching entries from the caller's list and refreshes the rows.
 */
package com.lordavio.fangcheng.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.GoodsLvItem;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的商品ListView的Adapter
 * 
 *
 */
public class LVAdapterMyGoods extends BaseAdapter {
	private static final String TAG="ListViewAdapterMore";
	private Context mContext;
	private List<GoodsLvItem> gvItemList;
	/**
	 * Goods id of the row last tapped; written by the button listener and read later by the
	 * dialog's confirm handler.
	 */
	private int id;
	private int isgoods=1;
	public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	
	public LVAdapterMyGoods(Context context, List<GoodsLvItem> list) {
		super();
		mContext = context;
		gvItemList = list;
		Log.i("tag",getClass().getSimpleName());
		// Initializes the shared ImageLoader singleton with a default configuration before any row
		// calls displayImage.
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
		// Row id is the position, not the goods id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// Inflate and look up child views only when no recycled row is offered; recycled rows
		// reuse the holder from their tag.
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.mygoods_lv_item, null);
			
			viewHolder.ivGvIcon=(ImageView) convertView.findViewById(R.id.iv_more_icon);
			viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_n_price=(TextView) convertView.findViewById(R.id.tv_n_price);
			viewHolder.bt_delete=(Button) convertView.findViewById(R.id.bt_delete);
			viewHolder.bt_edit=(Button) convertView.findViewById(R.id.bt_edit);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		final GoodsLvItem gvItem=gvItemList.get(position);
		//判断是否加载网络图片
				Log.i(TAG,"判断是否加载网络图片.............................");
				// Loads the network image only when the picSwitch preference is false and the URL
				// is non-empty; otherwise the placeholder is set, which also clears an image left
				// on a recycled row.
				if (!SPUtil.getBooleanValue(mContext, "picSwitch")&&gvItem.getImg()!=null&&gvItem.getImg().length()>0) {
					Log.i(TAG,"开始加载网络图片.............................");
					imageLoader.displayImage(gvItem.getImg(), viewHolder.ivGvIcon);
					
				}else {
					Log.i(TAG,"加载默认图片.............................");
					viewHolder.ivGvIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder_item));
				}
		viewHolder.tv_name.setText(gvItem.getName());
		viewHolder.tv_n_price.setText("￥"+gvItem.getN_price());
		viewHolder.bt_delete.setTag(position);
		viewHolder.bt_edit.setTag(position);
		
		viewHolder.bt_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read at tap time, using the position captured when this row was bound.
				id=gvItemList.get(position).getId();
				new AlertDialog.Builder(mContext)
			      .setTitle("温馨提示")
			      .setMessage("亲！您确定要删除这个商品吗？")
			      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteMyGoods(id);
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
			      .setMessage("亲！您确定要编辑这个商品吗？")
			      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//跳转到编辑界面
						Intent intent=new Intent(mContext,MyEditActivity.class);
						Bundle bundle=new Bundle();
						// MyEditActivity gets the goods id and the isgoods flag, which is 1.
						bundle.putInt("id", id);
						bundle.putInt("isgoods", isgoods);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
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
	 * Sends an asynchronous delete with type 1 and the stored session token; the list changes only
	 * later, in onSuccess.
	 */
	private void deleteMyGoods(int id) {
		RequestParams params=new RequestParams();
		params.put("id", id);
		params.put("type", 1);
		params.put("plum_session_api", SPUtil.getStringValue(mContext, "plum_session_api"));
		AsyncHttpUtil.get("http://shop-api.example/api.php?map=api_goods_delete", params, new AsyncHttpResponseHandler(){
	
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String josnString=new String(arg2);
				JSONObject jo;
				try {
					jo = new JSONObject(josnString);
					// Only an ec of exactly "200" counts as success; any other code shows nothing
					// and keeps the list.
					if ("200".equals(jo.optString("ec"))) {
					    jo.optJSONArray("data");
					    String string=jo.optString("data");
					    Toast.makeText(mContext.getApplicationContext(), string, Toast.LENGTH_SHORT).show();
					    // Walks backwards so removals don't shift unchecked entries: ids [5, 7, 5]
					    // deleting 5 remove index 2, keep index 1, remove index 0, leaving [7].
					    for (int i = gvItemList.size() - 1; i >= 0; i--) {
					        if (gvItemList.get(i).getId() == id) {
					            gvItemList.remove(i);
					        }
					    }
					    notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// An unparsable body is only printed; the list stays as it was.
					e.printStackTrace();
				}	
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Request failures show a generic toast and leave the list untouched.
				Toast.makeText(mContext.getApplicationContext(), "获取网络信息失败", Toast.LENGTH_SHORT).show();
			}
	
		});
		
	}

	static class ViewHolder{
		ImageView ivGvIcon;
		TextView tv_name,tv_n_price;
		Button bt_delete,bt_edit;
	}
}
