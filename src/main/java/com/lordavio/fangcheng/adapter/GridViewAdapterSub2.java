/*
 * Works like GridViewAdapterSub but binds GvItemSubDiscount items into the same round-icon grid
 * layout. Each bind resolves the holder, then chooses between ImageDownloadTask for the icon URL
 * and a fixed placeholder. The choice depends on the picSwitch preference and on whether the icon
 * string has content. The name is always written last.
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.GvItemSubDiscount;
import com.lordavio.fangcheng.myui.CircularImage;
import com.lordavio.fangcheng.service.ImageDownloadTask;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

/**
 * @function 我的折扣-首页subgridview适配器
 */
public class GridViewAdapterSub2 extends BaseAdapter{
		
		private Context mContext;
		public ImageLoader imageLoader = ImageLoader.getInstance();
		private List<GvItemSubDiscount> gvItemList;
		private static final String TAG="GridViewAdapter";
		
		public GridViewAdapterSub2(Context mContext,List<GvItemSubDiscount> gvItemList) {
			super();
			this.mContext = mContext;
			this.gvItemList = gvItemList;
			Log.i("tag", getClass().getSimpleName());
			// Runs at construction, so the ImageLoader singleton has a default configuration for
			// this context before any row is bound.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			//将XML 文件中的组合项布局实例化一个view
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.gv_home_item_scroll, null);
				viewHolder.ivGvIcon=(CircularImage) convertView.findViewById(R.id.img_name);
				viewHolder.tvGvName=(TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			
			final GvItemSubDiscount gvItem=gvItemList.get(position);
			
			/***判断是否要加载网络图片*/
			Log.i(TAG, "判断是否加载网络图片.............................");
			//如果设置为加载网络图片，且传输过来的图片地址不为空
			if(!SPUtil.getBooleanValue(mContext, "picSwitch")&&(gvItem.getIcon()!=null&&gvItem.getIcon().length()>0))
			{
				// A fresh task is built on every bind, receiving the icon URL and this holder's
				// image view as its two arguments.
				ImageDownloadTask imgtask=new ImageDownloadTask(mContext);
				imgtask.execute(gvItem.getIcon(),viewHolder.ivGvIcon);
			}else{
				//加载默认图片
				Log.i(TAG, "加载默认图片.............................");
				// Explicitly replaces whatever image a recycled view still shows with the
				// placeholder drawable.
				viewHolder.ivGvIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder_item));
			}	
			// 设置每项的值
			viewHolder.tvGvName.setText(gvItem.getName());
			return convertView;
		}
		
		// 减少findViewById的次数，方便快速读取
		static class ViewHolder {
			CircularImage ivGvIcon;
			TextView tvGvName;
		}
}
