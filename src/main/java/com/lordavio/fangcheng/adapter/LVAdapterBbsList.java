/*
 * Renders forum posts (HomeSubLvItem) as list rows with an image, title, nickname, time and count.
 * The item is fetched first; then the row view is inflated or taken from the recycled view's
 * ViewHolder tag. The image comes from BitmapUtilsHelper when pictures are allowed and the URL has
 * content, otherwise from a placeholder. The four text fields are filled after that.
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.HomeSubLvItem;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

/**
 * @function 论坛首页ListView适配器
 */
public class LVAdapterBbsList extends BaseAdapter{
	
	private Context mContext;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	private List<HomeSubLvItem> gvItemList;
	private static final String TAG="LVAdapterHomeSub";
	

	public LVAdapterBbsList(Context mContext,List<HomeSubLvItem> gvItemList) {
		super();
		Log.i("tag", getClass().getSimpleName());
		this.mContext = mContext;
		this.gvItemList = gvItemList;
		// Initializes the ImageLoader singleton with a default configuration at construction.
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
		// Read before the view is touched, so a position outside the list fails before any
		// inflation happens.
		final HomeSubLvItem gvItem=gvItemList.get(position);
		//将XML 文件中的组合项布局实例化一个view
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.lv_homesub_main_item, null);
			viewHolder.ivGvIcon=(ImageView) convertView.findViewById(R.id.iv_more_icon);
			viewHolder.tvGvName=(TextView) convertView.findViewById(R.id.tv_more_content);
			viewHolder.iv_more_nickname=(TextView) convertView.findViewById(R.id.iv_more_nickname);
			viewHolder.iv_more_time=(TextView) convertView.findViewById(R.id.iv_more_time);
			viewHolder.iv_more_count=(TextView) convertView.findViewById(R.id.iv_more_count);
			
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		/***判断是否要加载网络图片*/
		Log.i(TAG, "判断是否加载网络图片.............................");
		//如果设置为加载网络图片，且传输过来的图片地址不为空
		if(!SPUtil.getBooleanValue(mContext, "picSwitch")&&(gvItem.getImg()!=null&&gvItem.getImg().length()>0))
		{
			Log.i(TAG, "开始加载网络图片.............................");
			// display() is given the target view first and the image URL second.
			BitmapUtilsHelper.getBitmapUtil().display(viewHolder.ivGvIcon,gvItem.getImg());
		}else{
			//加载默认图片
			Log.i(TAG, "加载默认图片.............................");
			// The placeholder is set when pictures are off or getImg() is null or empty.
			viewHolder.ivGvIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder_item));
		}	
		
		// 设置每项的值
		viewHolder.tvGvName.setText(gvItem.getTitle());
		viewHolder.iv_more_nickname.setText(gvItem.getNickname());
		viewHolder.iv_more_time.setText(gvItem.getTime());
		// Appending an empty string turns the value into text. If getCount() returns a number,
		// setText therefore shows it directly rather than treating the number as a string resource
		// id.
		viewHolder.iv_more_count.setText(gvItem.getCount()+"");
		
		return convertView;
	}

	// 减少findViewById的次数，方便快速读取
	static class ViewHolder {
		ImageView ivGvIcon;
		TextView tvGvName;
		TextView iv_more_nickname;
		TextView iv_more_time;
		TextView iv_more_count;
	}

}
