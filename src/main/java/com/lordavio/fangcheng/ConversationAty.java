/*
 * Shows a chat screen whose top-bar title and target id come from the query string of the
 * launching intent's data URI. onCreate makes the back button finish the screen and sets the
 * title, using "会话" when no title is found. When the screen is already in the task, onNewIntent
 * runs instead: it parses the new URI and hands off to RongIM's private conversation for that
 * target id. parseTitleAndId is the shared step, and it overwrites the title and targetId fields
 * on every call.
 */
package com.lordavio.fangcheng;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ConversationAty extends FragmentActivity {
	private TextView topbar_title_tv;
	private Button topbar_left_btn;
	/**
	 * Both fields are reset to empty at the start of every parse, so they only ever hold values
	 * from the latest intent.
	 */
	private String title = "";
	private String targetId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_contervation);
		topbar_title_tv = (TextView) findViewById(R.id.topbar_title_tv);
		topbar_left_btn = (Button) findViewById(R.id.topbar_left_btn);
		Log.i("tag", "---onCreate---" + getIntent().getDataString());

		topbar_left_btn.setVisibility(View.VISIBLE);
		topbar_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Intent intent = getIntent();
		if (intent == null) {
			topbar_title_tv.setText("会话");
		} else {
			parseTitleAndId(intent.getDataString());
			Log.i("tag", "title = " + title);
			Log.i("tag", "targetId = " + targetId);
			// A missing or empty title parameter leaves title as "", so the generic label is shown
			// instead.
			topbar_title_tv.setText(TextUtils.isEmpty(title) ? "会话" : title);
		}

	}

	/**
	 * 当要启动的Conversation 存在于Task栈时, 不会走 onCreate , 这时接受到Intent的方法是
	 * onNewIntent , 所以要在onNewIntent 中处理会话已存在时的情况.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			parseTitleAndId(intent.getDataString());
			if (RongIM.getInstance() != null
					&& !TextUtils.isEmpty(targetId)) {
				// Opens the conversation with an empty title, then finishes this screen so the
				// newly started one takes its place.
				RongIM.getInstance().startConversation(this,
						Conversation.ConversationType.PRIVATE, targetId + "", "");
				finish();
			} else {
				Toast.makeText(this, "聊天服务器异常", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void parseTitleAndId(String uriString) {
		title = "";
		targetId = "";
		if (!TextUtils.isEmpty(uriString)) {
			// 查找?flag的位置+1 就是参数所在的位置。
			String param = uriString.substring(uriString.lastIndexOf("?") + 1);
			// With no '?', lastIndexOf gives -1 and the whole string is taken as the query; pairs
			// are split on '&', so "targetId=42&title=A%20B" yields targetId "42" and title "A B".
			String[] arrStr = param.split("&");
			int length = arrStr.length;
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					if (!TextUtils.isEmpty(arrStr[0])) {
						// Keys are matched by substring, and the targetId test runs first, so a
						// pair containing "targetId" is never read as a title; the value is
						// everything after the first '=', or the whole pair when there is no '='.
						if (arrStr[i].contains("targetId")) {
							targetId = arrStr[i].substring(arrStr[i]
									.indexOf('=') + 1);
						} else if (arrStr[i].contains("title")) {
							title = arrStr[i].substring(arrStr[i].indexOf('=') + 1);
							try {
								// Decoding as UTF-8 turns percent escapes and '+' into characters;
								// if it throws, title keeps the raw encoded text.
								title = URLDecoder.decode(title, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

						}
					}

				}

			}
		}
	}

}
