/*
 * Lists comments in rows with avatar, nickname, content, time and a reply link, and lets the user
 * post a reply from a popup at the bottom of the window. getView binds each row and wires the
 * reply link to showPopupCommnet. That method builds the popup, raises the soft keyboard through
 * popupInputMethodWindow and sends the text through submitComment. The popup is kept in the
 * popupWindow field, so submitComment dismisses whichever popup was shown last. A reply carries
 * the user id read from SPUtil under "id" and the uc_id of the comment whose link was tapped.
 */
package com.lordavio.fangcheng.adapter;

import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.CommentBean;
import com.lordavio.fangcheng.myui.CircularImage;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.Constants;
import com.lordavio.fangcheng.utils.SPUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {
		private LayoutInflater inflter;
		private List<CommentBean> list;
		/**
		 * Replaced each time a reply popup opens; the network callbacks in submitComment dismiss
		 * the popup through this field.
		 */
		private PopupWindow popupWindow;
		private Context mContext;

		public CommentAdapter(Context mContext,List<CommentBean> list) {
			this.mContext = mContext;
			this.list = list;
			inflter = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row view on every call without reusing convertView, then fills it from
		 * the comment at position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflter.inflate(R.layout.item_comment, null);

			CircularImage head = (CircularImage) view.findViewById(R.id.head);
			TextView tv_nikename = (TextView) view.findViewById(R.id.tv_nikename);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_resay = (TextView) view.findViewById(R.id.tv_resay);

			cb = (CommentBean) getItem(position);
			// the row's own item, so a later getView call doesn't change which comment is replied to
			final CommentBean item = cb;

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.grzx_03)
					.showImageOnFail(R.drawable.grzx_03).cacheInMemory(false)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true).resetViewBeforeLoading(true)
					.build();
			// An empty head string skips the loader, so the view keeps what the layout gives it; a
			// null head, or a null reply name below, would throw NullPointerException on equals.
			if(!cb.getHead().equals("")){
				ImageLoader.getInstance().displayImage(cb.getHead(), head, options);
			}
			
			// With a reply target the line reads nickname, "  回复   ", then target, e.g. "A  回复
			// B"; with an empty reply name it shows only the nickname.
			if(cb.getReplayName().equals("")){
				tv_nikename.setText(cb.getNikename());
			}else{
				tv_nikename.setText(cb.getNikename()+"  回复   "+cb.getReplayName());
			}
			tv_content.setText(cb.getContent());
			tv_time.setText(cb.getTime());
			tv_resay.setText("回复");
			
			tv_resay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The user id is read when the link is tapped, not when the row is bound, so a
					// value stored after the list was drawn is still picked up.
					int id = SPUtil.getIntegerValue(mContext, "id");
					showPopupCommnet(id, item.getUc_id());
				}
			});
			
			return view;
		}
		
		
		/**
		 * Assigned by every getView call to the item being bound, so after scrolling it holds the
		 * last row bound, not the row that was tapped.
		 */
		CommentBean cb;
		/**
		 * 评论
		 */
		private void showPopupCommnet(final int pid, final String uc_id) {
			// Builds a focusable popup whose submit button posts the typed text as a reply to
			// uc_id under the given user id.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.teizi_comment_popupwindow, null);
			final EditText inputComment = (EditText) view
					.findViewById(R.id.comment);
			final Button btn_submit = (Button) view
					.findViewById(R.id.submit_comment);
			btn_submit.setText("评论");
			inputComment.setHint("请输入评论");
			popupWindow = new PopupWindow(view,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.bg_edittext_focused));
			popupWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			// The background set before showing is swapped for a fully transparent one (alpha 0)
			// after showAtLocation, and update() applies that and the animation style to the popup
			// already on screen.
			ColorDrawable cd = new ColorDrawable(0x0000000);
			popupWindow.setBackgroundDrawable(cd);
			popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
			popupWindow.update();
			popupInputMethodWindow();
			btn_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks are blocked while a submission is pending; only the empty-input
					// branch makes the button clickable again.
					btn_submit.setClickable(false);
					String comment = inputComment.getText().toString().trim();
					// Input is trimmed first, so text made only of whitespace counts as empty and
					// shows a toast instead of being sent.
					if (comment.length() <= 0) {
						Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT)
								.show();
						btn_submit.setClickable(true);
					} else {
						String s = null;
						try {
							// The text is URL-encoded as UTF-8 before submitComment puts it into
							// the request params.
							s = URLEncoder.encode(comment, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						submitComment(s, pid, uc_id);
					}
				}
			});

		}

		/**
		 * 弹出输入法
		 */
		private void popupInputMethodWindow() {

			// Toggles the soft keyboard from a new thread so it comes up with the popup, passing 0
			// as show flags and HIDE_NOT_ALWAYS as hide flags.
			new Thread() {

				@Override
				public void run() {
					super.run();
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}.start();

		}
		/**
		 * Sends the reply as a GET to the union-comment endpoint, with the session token from
		 * SPUtil appended to the URL and id, content and uc_id as params.
		 */
		private void submitComment(final String comment, final int pid, final  String uc_id) {
			RequestParams params = new RequestParams();
			params.put("id", pid);
			params.put("content", comment);
			params.put("uc_id", uc_id);
			String url = Constants.SERVER
					+ "api.php?map=api_union_comment&plum_session_api="
					+ SPUtil.getStringValue(mContext, "plum_session_api");
			Log.e("", Constants.SERVER + "api.php?map=api_union_comment");
			AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String josnString = new String(arg2);
					try {
						JSONObject object = new JSONObject(josnString);
						String ec = object.optString("ec");
						// The server signals success with an "ec" field equal to "200"; any other
						// value shows the failure toast, and both paths dismiss the popup. A body
						// that is not JSON only prints the exception and leaves the popup open.
						if ("200".equals(ec)) {
							Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT)
									.show();
							popupWindow.dismiss();
						} else {
							Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT)
									.show();
							popupWindow.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// After a network failure the popup stays open, and its submit button stays
					// non-clickable because only the empty-input path makes it clickable again.
					Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
				}

			});
		}

	}
