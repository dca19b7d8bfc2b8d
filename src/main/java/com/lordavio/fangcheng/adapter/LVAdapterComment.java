/*
 * Binds post comments to rows showing avatar, nickname, content, time and floor, and wires three
 * click targets on each bind. The avatar and the nickname open the author's profile through
 * PersonalDetailAty with getMid(). The reply icon sends the user to LoginActivity when no session
 * token is stored. Otherwise it prepares the host BbsCommentActivity's et_comment field for a
 * reply and stores the target comment id through SPUtil under "reply_id".
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.BbsCommentActivity;
import com.lordavio.fangcheng.LoginActivity;
import com.lordavio.fangcheng.PersonalDetailAty;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.CommentLvItem;
import com.lordavio.fangcheng.myui.CircularImage;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

/**
 * @function 帖子评论列表的适配器
 */
public class LVAdapterComment extends BaseAdapter{
	
	/**
	 * Typed as BbsCommentActivity rather than Context, because the reply handler reaches its
	 * et_comment field and starts activities from it.
	 */
	private BbsCommentActivity mContext;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	private List<CommentLvItem> gvItemList;
	private static final String TAG="LVAdapterComment";
	/**
	 * Starts at 0; reply() sets it to 0 again through setC_id before each reply is prepared.
	 */
	private int c_id=0;
	

	public LVAdapterComment(BbsCommentActivity mContext,List<CommentLvItem> gvItemList) {
		super();
		this.mContext = mContext;
		this.gvItemList = gvItemList;
		Log.i("tag", getClass().getSimpleName());
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}
	
	public int getC_id() {
		return c_id;
	}

	public void setC_id(int c_id) {
		this.c_id = c_id;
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
					R.layout.bbs_lv_item, null);
			viewHolder.ivGvIcon=(CircularImage) convertView.findViewById(R.id.iv_more_icon);
			viewHolder.tvGvName=(TextView) convertView.findViewById(R.id.iv_more_nickname);
			viewHolder.tv_more_content=(TextView) convertView.findViewById(R.id.tv_more_content);
			viewHolder.iv_more_time=(TextView) convertView.findViewById(R.id.iv_more_time);
			viewHolder.iv_reply=(ImageView) convertView.findViewById(R.id.iv_reply);
			
			viewHolder.tv_lou=(TextView) convertView.findViewById(R.id.tv_lou);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		//因为用内部类这里必须用final修饰,而且作用域是在onClick外面.
		final CommentLvItem gvItem=gvItemList.get(position);
		
		/***判断是否要加载网络图片*/
		Log.i(TAG, "判断是否加载网络图片.............................");
		//如果设置为加载网络图片，且传输过来的图片地址不为空
		if(!SPUtil.getBooleanValue(mContext, "picSwitch")&&(gvItem.getHead()!=null&&gvItem.getHead().length()>0))
		{
			Log.i(TAG, "开始加载网络图片.............................");
			BitmapUtilsHelper.getBitmapUtil().display(viewHolder.ivGvIcon, gvItem.getHead());
		}else{
			//加载默认图片
			Log.i(TAG, "加载默认图片.............................");
			viewHolder.ivGvIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder_item));
		}	
		// 设置每项的值
		viewHolder.tvGvName.setText(gvItem.getNikename());
		//设置头像的点击事件
		viewHolder.ivGvIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalDetailAty.startPersonalDetailAty(mContext, gvItem.getMid());
			}
		});
		//设置昵称的点击事件
		viewHolder.tvGvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalDetailAty.startPersonalDetailAty(mContext, gvItem.getMid());
			}
		});
		
		//处理回复的格式
		if(gvItem.getIsreply().equals("1")){
			//格式：【回复昵称】：回复内容
			String reply_name=gvItem.getReply_name();
			viewHolder.tv_more_content.setText("【回复"+reply_name+"】："+gvItem.getContent(),TextView.BufferType.SPANNABLE);
		}else{
			viewHolder.tv_more_content.setText(gvItem.getContent());
		}
		viewHolder.iv_more_time.setText(gvItem.getCreatetime());
		
		//设置楼层
		viewHolder.tv_lou.setText(gvItem.getFloor()+"楼");
		
		//回复评论的事件
		viewHolder.iv_reply.setTag(position);
		viewHolder.iv_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String plum_session_api=SPUtil.getStringValue(mContext, "plum_session_api");
        		// Both a null and an empty token count as logged out. For null, "".equals(null) is
        		// false, so the following null check sends it to the login branch.
        		if(!"".equals(plum_session_api)&&plum_session_api!=null){
        			reply(position);
        		}else{
        			//未登录
        			Intent intent=new Intent();
        			intent.setClass(mContext, LoginActivity.class);
        			mContext.startActivity(intent);
        		}
			}
			
			// Resets c_id, then reads the comment id at this position and stores it as a decimal
			// string (id 42 becomes "42"). It sets the input hint to the target's nickname and
			// focuses the field before the keyboard is requested for it.
			private void reply(int position) {
				c_id=0;
				//获取被回复评论的id
				int ac_id=gvItemList.get(position).getId();
				Log.i(TAG, "点击的帖子*************************position="+position);
				Log.i(TAG, "点击的帖子*************************id="+ac_id);
				
				//存储到SP中，发表回复时上传使用
				SPUtil.setStringValue(mContext.getApplicationContext(), "reply_id",ac_id+"");
				setC_id(c_id);
				mContext.et_comment.setHint("回复@"+gvItemList.get(position).getNikename()+":");
				mContext.et_comment.requestFocus();
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				//唤起键盘
				imm.showSoftInput(mContext.et_comment, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		return convertView;
	}

	// 减少findViewById的次数，方便快速读取
	static class ViewHolder {
		CircularImage ivGvIcon;
		TextView tvGvName;
		TextView tv_more_content;
		TextView iv_more_time;
		ImageView iv_reply;
		TextView tv_lou;
	}

}
