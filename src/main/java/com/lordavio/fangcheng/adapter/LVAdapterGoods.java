/*
 * Lists goods items with an image, name, current price, brief, and an original price drawn with a
 * line through it. Images go through the ImageLoader singleton's displayImage, which is why the
 * constructor initializes that loader first. The placeholder is used instead when picSwitch is
 * true or the image URL is null or empty.
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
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
import com.lordavio.fangcheng.bean.GoodsLvItem;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

/**
 * @function 商家商品更多listView适配器
 */
public class LVAdapterGoods extends BaseAdapter{
	
	private Context mContext;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	private List<GoodsLvItem> gvItemList;
	private static final String TAG="ListViewAdapterMore";
	

	public LVAdapterGoods(Context mContext,List<GoodsLvItem> gvItemList) {
		super();
		this.mContext = mContext;
		this.gvItemList = gvItemList;
		Log.i("tag", getClass().getSimpleName());
		// Must run before displayImage is called in getView, because the loader needs a
		// configuration first.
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
					R.layout.goods_lv_item, null);
			viewHolder.ivGvIcon=(ImageView) convertView.findViewById(R.id.iv_more_icon);
			viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_n_price=(TextView) convertView.findViewById(R.id.tv_n_price);
			viewHolder.tv_brief=(TextView) convertView.findViewById(R.id.tv_brief);
			viewHolder.tv_o_price=(TextView) convertView.findViewById(R.id.tv_o_price);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		final GoodsLvItem gvItem=gvItemList.get(position);
		
		/***判断是否要加载网络图片*/
		Log.i(TAG, "判断是否加载网络图片.............................");
		//如果设置为加载网络图片，且传输过来的图片地址不为空
		if(!SPUtil.getBooleanValue(mContext, "picSwitch")&&(gvItem.getImg()!=null&&gvItem.getImg().length()>0))
		{
			Log.i(TAG, "开始加载网络图片.............................");
			imageLoader.displayImage(gvItem.getImg(), viewHolder.ivGvIcon);
		}else{
			//加载默认图片
			Log.i(TAG, "加载默认图片.............................");
			viewHolder.ivGvIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder_item));
		}	
		
		// 设置每项的值
		viewHolder.tv_name.setText(gvItem.getName());
		// Appends the 元 unit to the current price, so an n_price of 12.5 shows as 12.5元.
		viewHolder.tv_n_price.setText(gvItem.getN_price()+"元");
		viewHolder.tv_brief.setText(gvItem.getBrief());
		
		//处理原价+中划线的文本
		String price=gvItem.getO_price()+"元";
        // The strikethrough covers the whole string, from 0 to its length; for an o_price of 99
        // the text "99元" has length 3, so the span is [0,3). SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge from taking on the line.
        SpannableString sp=new SpannableString(price);
        StrikethroughSpan mSpan=new StrikethroughSpan();
        //设置删除线
        sp.setSpan(mSpan, 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.tv_o_price.setText(sp);
		
		return convertView;
	}

	// 减少findViewById的次数，方便快速读取
	static class ViewHolder {
		ImageView ivGvIcon;
		TextView tv_name;
		TextView tv_n_price;
		TextView tv_brief;
		TextView tv_o_price;
	}

}
