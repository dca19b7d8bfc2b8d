/*
 * Feeds a ListView with HomeSubLvItem2 shop entries drawn with lv_homesub_main_item_shop: a logo,
 * name, brief, opening and closing times, distance, a favourite count and a call button. getView
 * reuses row views through a ViewHolder kept in the view tag. It shows either the placeholder or
 * the network logo, chosen from the "picSwitch" preference and the logo URL. Tapping the call
 * button opens a confirmation dialog, and confirming starts an ACTION_CALL intent for that item's
 * telephone number.
 */
package com.lordavio.fangcheng.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.HomeSubLvItem2;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

public class LVAdapterHomeSub2 extends BaseAdapter {
	private static final String TAG = "LVAdapterHomeSub";
	private List<HomeSubLvItem2> gvItemList;
	private android.content.Context mContext;

	public ImageLoader imageLoader = ImageLoader.getInstance();

	public LVAdapterHomeSub2(android.content.Context context, List<HomeSubLvItem2> list) {
		mContext = context;
		gvItemList = list;
		Log.i("tag", getClass().getSimpleName());
		
		/**
		 * 初始化图片的加载
		 */
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));	//创建默认
		
		
	}

	public int getCount() {
		return gvItemList.size();
	}

	public Object getItem(int position) {
		return gvItemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate( R.layout.lv_homesub_main_item_shop, null);
			viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_brief = (TextView) convertView.findViewById(R.id.tv_brief);
			viewHolder.tv_opentime = (TextView) convertView.findViewById(R.id.tv_opentime);
			viewHolder.tv_closetime = (TextView) convertView.findViewById(R.id.tv_closetime);
			viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			viewHolder.ib_call = (ImageButton) convertView.findViewById(R.id.ib_call);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		HomeSubLvItem2 gvItem = gvItemList.get(position);

		// Placeholder when picSwitch is true or the logo URL is null or empty; otherwise the
		// shared BitmapUtils instance loads the URL into the view.
		if( SPUtil.getBooleanValue(mContext, "picSwitch") || (gvItem.getLogo() == null) || ( gvItem.getLogo().length() <= 0 )) {
			viewHolder.iv_logo.setImageDrawable( mContext.getResources().getDrawable( R.drawable.placeholder_item ) );
		} else {
			BitmapUtilsHelper.getBitmapUtil().display(viewHolder.iv_logo, gvItem.getLogo());
		}
		
		viewHolder.tv_name.setText(gvItem.getName());
		viewHolder.tv_brief.setText(gvItem.getBrief());
		viewHolder.tv_opentime.setText(gvItem.getOpentime());
		viewHolder.tv_closetime.setText(gvItem.getClosetime());
		viewHolder.tv_distance.setText(gvItem.getDistance());
		// The count is wrapped in a fixed phrase: a count of 5 gives "收藏5次".
		viewHolder.tv_count.setText("收藏"+gvItem.getCount()+"次");
		
		// A fresh listener is attached on every bind and replaces the one from the row this view
		// showed before, so a recycled button dials the number of the row now on screen. The
		// listener uses the captured final position, not this tag.
		viewHolder.ib_call.setTag( position );
		viewHolder.ib_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(position);
				
			}

			// The phone number is read from gvItemList when the button is clicked, not when the
			// row is bound.
			private void call(int position) {
				final String phone = gvItemList.get(position).getTelephone();
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("温馨提示").setMessage("亲！您确定要拨打电话"+phone+"吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent =  new Intent();
								// ACTION_CALL places the call without the dialer's own
								// confirmation step, which is why the dialog comes first; it
								// requires the CALL_PHONE permission.
								intent.setAction("android.intent.action.CALL");
								// Built by string concatenation, so a null telephone becomes the
								// text "tel:null".
								intent.setData(Uri.parse("tel:"+phone));
								mContext.startActivity(intent);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel only closes the dialog and starts no intent.
								dialog.dismiss();
							}
						}).show();
			}
		});
		
		
		return convertView;
	}
	static class ViewHolder {
		ImageView iv_logo;
		TextView tv_name;
		TextView tv_brief;
		TextView tv_opentime;
		TextView tv_closetime;
		TextView tv_distance;
		TextView tv_count;
		ImageButton ib_call;
	}
	
	
}
