/*
 * Shows shop discount coupons as list rows with an image, shop name, title, start and end text and
 * an edit button, caching row views in a ViewHolder stored in the view tag. Tapping edit stores
 * the coupon id in the shared id field and opens a confirmation dialog. Confirming starts
 * MyEditActivity with that id and the isdiscounts flag. Row images are loaded through
 * BitmapUtilsHelper rather than the ImageLoader field.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.MyEditActivity;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.HomeSubLvItem3;
import com.lordavio.fangcheng.myui.CircularImage;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

/**
 * 店铺优惠券ListView的Adapter
 * 
 *
 */
public class LVAdapterMyShopDiscount extends BaseAdapter {
	private static final String TAG="ListViewAdapterMore";
	private Context mContext;
	private List<HomeSubLvItem3> gvItemList;
	/**
	 * Coupon id of the row last tapped; set by the edit listener and read by the dialog's confirm
	 * handler.
	 */
	private int id;
	/**
	 * Passed to MyEditActivity as the isdiscounts extra, always 1.
	 */
	private int isdiscounts=1;
	private int c_id=0;
	public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	public int getC_id() {
		return c_id;
	}
	public void setC_id(int c_id) {
		this.c_id = c_id;
	}
	public LVAdapterMyShopDiscount(Context context, List<HomeSubLvItem3> list) {
		super();
		mContext = context;
		gvItemList = list;
		Log.i("tag",getClass().getSimpleName());
		// Initializes the shared ImageLoader singleton with a default configuration from this
		// context.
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
		// Row id is the position, not the coupon id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// Inflate and find child views only for a fresh row; recycled rows reuse the holder from
		// their tag.
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.myshopdiscount_list_item, null);
			
			viewHolder.iv_img=(CircularImage) convertView.findViewById(R.id.iv_img);
			viewHolder.tv_shop=(TextView) convertView.findViewById(R.id.tv_shop);
			viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_start=(TextView) convertView.findViewById(R.id.tv_start);
			viewHolder.tv_end=(TextView) convertView.findViewById(R.id.tv_end);
			viewHolder.bt_edit=(Button) convertView.findViewById(R.id.bt_edit);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		final HomeSubLvItem3 gvItem=gvItemList.get(position);
		//判断是否加载网络图片
		Log.i(TAG,"判断是否加载网络图片.............................");
    	// The placeholder is used when the picSwitch preference is true or the image URL is null
    	// or empty; only otherwise is the URL handed to BitmapUtilsHelper. Setting the placeholder
    	// also clears an image left on a recycled row.
    	if (SPUtil.getBooleanValue(mContext, "picSwitch")||gvItem.getImg()==null||gvItem.getImg().length()<=0) {
    		Log.i(TAG,"加载默认图片.............................");
    		viewHolder.iv_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder_item));
    	} else {
    		//使用第三方缓存工具
    		BitmapUtilsHelper.getBitmapUtil().display(viewHolder.iv_img, gvItem.getImg());
    	}
    	
    	viewHolder.tv_shop.setText(gvItem.getShop());
		viewHolder.tv_title.setText(gvItem.getTitle());
		viewHolder.tv_start.setText(gvItem.getStart());
		viewHolder.tv_end.setText(gvItem.getEnd());
		viewHolder.bt_edit.setTag(position);
		
		viewHolder.bt_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id is read at tap time from the position captured when this row was bound.
				id=gvItemList.get(position).getId();
				new AlertDialog.Builder(mContext)
			      .setTitle("温馨提示")
			      .setMessage("亲！您确定要编辑这张优惠券吗？")
			      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//跳转到编辑界面
						Intent intent=new Intent(mContext,MyEditActivity.class);
						Bundle bundle=new Bundle();
						// MyEditActivity gets the coupon id with isdiscounts set to 1, a different
						// key from the goods adapter's isgoods.
						bundle.putInt("id", id);
						bundle.putInt("isdiscounts", isdiscounts);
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
	
	static class ViewHolder{
		CircularImage iv_img;
		TextView tv_shop,tv_title,tv_start,tv_end;
		Button bt_edit;
	}

}
