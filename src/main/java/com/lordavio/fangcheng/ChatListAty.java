/*
 * Shows the chat conversation list from the io.rong library inside the frag container. onCreate
 * needs both a stored session value and a chat token: with both it adds a
 * ConversationListFragment, otherwise it opens LoginActivity with chat set to "1". onResume checks
 * the stored login_status on every return. It either replaces the container with a 未登录 placeholder
 * or, when frag_status is "1", rebuilds the list and clears that flag. Back asks for confirmation
 * and then ends the whole process.
 */
package com.lordavio.fangcheng;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordavio.fangcheng.utils.SPUtil;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * 聊天会话列表界面。
 */
public class ChatListAty extends FragmentActivity {

    private FrameLayout frameLayout;
    private TextView topbar_title_tv;
    private ConversationListFragment fragment;
    private FragmentTransaction transaction;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_chat);
        frameLayout = (FrameLayout) findViewById(R.id.frag);
        topbar_title_tv = (TextView)findViewById(R.id.topbar_title_tv);
        topbar_title_tv.setVisibility(View.VISIBLE);
        topbar_title_tv.setText("消息列表");
        String session = SPUtil.getStringValue(this, "plum_session_api");
        String token = SPUtil.getStringValue(this, "r_token");

        // Both values must be present. If either is empty, the user is sent to log in, and the
        // container keeps its layout views until onResume changes them.
        if (!TextUtils.isEmpty(token)&&!TextUtils.isEmpty(session)) {
            topbar_title_tv = (TextView)findViewById(R.id.topbar_title_tv);
            topbar_title_tv.setVisibility(View.VISIBLE);
            topbar_title_tv.setText("消息列表");
            showFragment();
        }else {
            toLogin();
        }

    }

    private void toLogin() {
        Intent intent = new Intent(this,LoginActivity.class);
        intent.putExtra("chat","1");
        startActivity(intent);
    }

    private void showFragment() {
        //先移除包含所有控件的view，再加入fragment进去。
        frameLayout.removeAllViews();

        fragment = new ConversationListFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//设置群组会话聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//设置系统会话聚合显示
                .build();
        fragment.setUri(uri);
        // Each call builds a new fragment and adds it to frag in a new transaction.
        transaction  = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frag,fragment);
        transaction.commit();
        transaction.show(fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("tag","onResume");
        String login_status = SPUtil.getStringValue(this,"login_status");
        // An empty status or "1" counts as logged out: the container is emptied and a centered
        // placeholder that fills it is added, even if onCreate has just shown the list.
        if( TextUtils.isEmpty(login_status)||login_status.equals("1")){
            frameLayout.removeAllViews();
            TextView tv = new TextView(this);
            tv.setText("未登录");
            tv.setGravity(Gravity.CENTER);
            tv.getLayoutParams();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.addView(tv,params );
            new Intent(this,LoginActivity.class).putExtra("chat","1");
        } else {
            // frag_status "1" marks that the list must be rebuilt; it is reset to "0" so later
            // resumes keep the current fragment.
            String hasChange = SPUtil.getStringValue(this,"frag_status");
            if(hasChange.equals("1")) {
                showFragment();
                SPUtil.setStringValue(this,"frag_status","0");
            }
        }

    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setTitle("温馨提示")
                .setMessage("您确定要退出程序吗？")
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming kills the app's own process instead of finishing this
                        // activity, so every screen of the app ends at once.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton("取消",new DialogInterface. OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
