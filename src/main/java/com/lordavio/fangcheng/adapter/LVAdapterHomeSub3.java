/*
 * Feeds a ListView with HomeSubLvItem3 discount entries drawn with lv_homesub_main_item_discount:
 * an image, title, brief, shop name and validity period. The BitmapUtils instance is fetched from
 * BitmapUtilsHelper once in the constructor and reused for every row. Row views are recycled
 * through a ViewHolder held in the view tag. The image is replaced by the placeholder when the
 * "picSwitch" preference is true or the image URL is null or empty.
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

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.HomeSubLvItem3;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

public class LVAdapterHomeSub3 extends BaseAdapter {
	private static final String TAG = "LVAdapterHomeSub";
	private android.content.Context mContext;
	private List<HomeSubLvItem3> gvItemList;
	
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Taken once from BitmapUtilsHelper at construction, so getView doesn't look it up for each
	 * row.
	 */
	private BitmapUtils bitmapUtil;

	public LVAdapterHomeSub3(android.content.Context context, List<HomeSubLvItem3> list) {
		mContext = context;
		gvItemList = list;
		Log.i("tag", getClass().getSimpleName());
		
		/**
		 * 初始化图片的加载
		 */
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));	//创建默认
		// Must run before any getView call, since the image branch there uses bitmapUtil directly.
		bitmapUtil = BitmapUtilsHelper.getBitmapUtil();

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
			convertView = LayoutInflater.from(mContext).inflate( R.layout.lv_homesub_main_item_discount, null);
			viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_brief = (TextView) convertView.findViewById(R.id.tv_brief);
			viewHolder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHolder.tv_shop_time = (TextView) convertView.findViewById(R.id.tv_shop_time);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		HomeSubLvItem3 gvItem = gvItemList.get(position);


		// The null test precedes length() so a missing URL falls to the placeholder instead of
		// throwing; setting a drawable in both branches also replaces any image left on a recycled
		// view.
		if( SPUtil.getBooleanValue(mContext, "picSwitch") || (gvItem.getImg() == null) || ( gvItem.getImg().length() <= 0 )) {
			viewHolder.iv_img.setImageDrawable( mContext.getResources().getDrawable( R.drawable.placeholder_item ) );
		} else {
			bitmapUtil.display(viewHolder.iv_img, gvItem.getImg() );
		}
		
		System.out.println("gvItem.getBrief()="+gvItem.getBrief());
		viewHolder.tv_title.setText(gvItem.getTitle());
		viewHolder.tv_brief.setText(gvItem.getBrief());
		viewHolder.tv_shop_name.setText(gvItem.getShop());
		viewHolder.tv_brief.setText(gvItem.getBrief());
		// Start and end are joined as "有效期：<start> 至 <end>"; by string concatenation a null value
		// appears as the text "null".
		viewHolder.tv_shop_time.setText("有效期："+gvItem.getStart()+" 至 "+gvItem.getEnd());

		return convertView;
	}
	/**
	 * Static holder stored in each row view's tag; its fields are looked up once, when the row is
	 * inflated.
	 */
	static class ViewHolder {
		ImageView iv_img;
		TextView tv_title;
		TextView tv_brief;
		TextView tv_shop_name;
		TextView tv_shop_time;
	}
	
	
}
