/*
 * Binds discount items to rows that show an image, title, brief, shop name and validity period.
 * Like the other list adapters, it reads the passed list directly and reuses row views through a
 * ViewHolder tag. It has no click handling.
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.lordavio.fangcheng.bean.MyDiscount;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

/**
 * 我的优惠列表
 */
public class LVAdapterMyDiscount extends BaseAdapter{
	private static final String TAG = "ListViewAdapterMore";
	private Context mContext;
	private List<MyDiscount> gvItemList;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    private int c_id = 0;

	public int getC_id() {
		return c_id;
	}

	public void setC_id(int c_id) {
		this.c_id = c_id;
	}

	public LVAdapterMyDiscount(Context mContext,List<MyDiscount> gvItemList){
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
		// Ids are positions, so they change when items are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			//创建子控件及其布局
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mydiscount_list_item, null);
			viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_brief = (TextView) convertView.findViewById(R.id.tv_brief);
			viewHolder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHolder.tv_shop_time = (TextView) convertView.findViewById(R.id.tv_shop_time);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//赋值操作
		MyDiscount gvItem = gvItemList.get(position);
		// The placeholder is shown when "picSwitch" is true or there is no image URL. Otherwise
		// the URL goes to the bitmap helper, and either way any image left on a recycled row is
		// replaced.
		if(SPUtil.getBooleanValue(mContext,"picSwitch") || gvItem.getImg() == null || gvItem.getImg().length() <= 0){
			viewHolder.iv_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder_item));
		}else{
			BitmapUtilsHelper.getBitmapUtil().display(viewHolder.iv_img, gvItem.getImg());
		}
		viewHolder.tv_title.setText(gvItem.getTitle());
		viewHolder.tv_brief.setText(gvItem.getBrief());
		viewHolder.tv_shop_name.setText(gvItem.getShop());
		// The brief view ends with this value: the item's brief, or "暂无简介" when the brief is null
		// or empty, since TextUtils.isEmpty covers both cases.
		viewHolder.tv_brief.setText(TextUtils.isEmpty(gvItem.getBrief()) ? "暂无简介" : gvItem.getBrief());
		// Start and end are joined as given, so start "a" and end "b" give "有效期：a 至 b". A null
		// value prints as "null".
		viewHolder.tv_shop_time.setText("有效期："+gvItem.getStart()+" 至 "+gvItem.getEnd());
		
		return convertView;
	}

	static class ViewHolder{
		ImageView iv_img;
		TextView tv_title,tv_brief,tv_shop_name,tv_shop_time;
		
	}
	
}
