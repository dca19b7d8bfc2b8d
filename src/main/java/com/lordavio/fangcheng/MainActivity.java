/*
 * Hosts the app's five main screens as tabs of a TabActivity: home, service, chat, me and more.
 * HomeActivity gets the "listobj" list this activity was started with. A broadcast receiver
 * listens for RECEIVED_MSG and switches the chat tab icon to an unread mark unless chat is
 * showing; tabChanged clears the mark once chat is picked. Both the back key and a child tab
 * finishing open the same exit confirmation dialog.
 */
package com.lordavio.fangcheng;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.lordavio.fangcheng.bean.SlHomeItem;
import com.lordavio.fangcheng.tools.LoadShareData;
import com.lordavio.fangcheng.utils.VersionUpdateManager;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity{
	private TabHost mTabHost;
	private TabSpec shoppingTabSpec;
	private TabSpec storeTabSpec;
	private TabSpec mineTabSpec;
	private TabSpec moreTabSpec;
	private TabSpec chatTabSpec;
	private ArrayList<SlHomeItem> listObj;
	/**
	 * True after a RECEIVED_MSG broadcast arrived while another tab was showing; reset when the
	 * chat tab is selected.
	 */
	private boolean hasMsg = false;
	private long exitTime = 0;
    public static final String RECEIVED_MSG = "received_msg";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.main);
		new LoadShareData(getApplicationContext());//初始化用户分享数据
		//获取传递过来的值
		listObj = (ArrayList<SlHomeItem>) getIntent().getSerializableExtra("listobj");
		Log.i("tag", getClass().getSimpleName());
		 IntentFilter filter = new IntentFilter();  
	        filter.addAction(RECEIVED_MSG);//只有持有相同的action的接受者才能接收此广播  
	     // Registered here and unregistered in onDestroy; the two calls must stay paired over the
	     // activity's lifetime.
	     registerReceiver(receiver, filter);  
		VersionUpdateManager vum = new VersionUpdateManager(this);
		vum.checkUpdate(false);
		//视图的变化,关联代码
		mTabHost = this.getTabHost();
		// 创建TabSpec标签
		shoppingTabSpec = mTabHost.newTabSpec("home");
		storeTabSpec = mTabHost.newTabSpec("around");
		mineTabSpec = mTabHost.newTabSpec("mine");
		moreTabSpec = mTabHost.newTabSpec("more");
		
		chatTabSpec = mTabHost.newTabSpec("chat");
		//红点
		View chat = View.inflate(this, R.layout.tab_home, null);
		TextView view = (TextView) chat.findViewById(R.id.tv_text);
		ImageView view1 = (ImageView) chat.findViewById(R.id.iv_chat);
		
		// 给TabSpec设置标签名字和图片

		shoppingTabSpec.setIndicator(createContent("首页",R.drawable.first_tab));
		storeTabSpec.setIndicator(createContent("服务",R.drawable.two_tab));
		
		chatTabSpec.setIndicator(createContent("消息",R.drawable.chat_tab));
		mineTabSpec.setIndicator(createContent("我",R.drawable.third_tab));
		moreTabSpec.setIndicator(createContent("更多",R.drawable.fours_tab));
		// 设置TabSpec内容
		Intent intent2 = new Intent();
		intent2.setClass(getApplicationContext(), HomeActivity.class);
		intent2.putExtra("listobj", listObj);
		shoppingTabSpec.setContent(intent2);
		storeTabSpec.setContent(new Intent(this, AroundActivity.class));
		mineTabSpec.setContent(new Intent(this, MineActivity.class));
		moreTabSpec.setContent(new Intent(this, MoreActivity.class));
		chatTabSpec.setContent(new Intent(MainActivity.this,ChatListAty.class));
		// 添加到TabHost
		mTabHost.addTab(shoppingTabSpec);
		mTabHost.addTab(storeTabSpec);

		mTabHost.addTab(chatTabSpec);
		mTabHost.addTab(mineTabSpec);
		mTabHost.addTab(moreTabSpec);
		
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				tabChanged(tabId);
			}
		});

	}
	private void tabChanged(String tabId) {
		// With no unread flag, any tab change first resets the chat icon to its normal image;
		// choosing chat then swaps in the highlighted one.
		if(!hasMsg){
			changeChat(R.drawable.tabbar_icon_xiaoxi3x);
		}
		if (tabId.equals("shopping")) {
			mTabHost.setCurrentTabByTag("首页");
			
		} else if (tabId.equals("store")) {
			mTabHost.setCurrentTabByTag("服务");

		} else if (tabId.equals("mine")) {
			mTabHost.setCurrentTabByTag("我");

		} else if (tabId.equals("more")) {
			mTabHost.setCurrentTabByTag("更多");

		}else if (tabId.equals("chat")){
			
			// Opening the chat tab counts as reading, so the unread flag is cleared and the unread
			// icon gives way to the highlighted one.
			if(hasMsg){
				hasMsg = false;
			}
			changeChat(R.drawable.tabbar_icon_xiaoxi_hig3x);
			mTabHost.setCurrentTabByTag("消息");
			
		}
		
	}
	private void changeChat(int resid) {
		// Index 2 is the chat indicator; its first child is cast to ImageView, so the
		// main_tab_widget layout must keep the icon as that child or this cast fails.
		View childAt = mTabHost.getTabWidget().getChildAt(2);
		ImageView chat = (ImageView) ((ViewGroup)childAt).getChildAt(0);
		chat.setImageResource(resid);
	}
	
	private View createContent(String text, int resid) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.main_tab_widget, null, false);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		ImageView iv_icon = (ImageView) view.findViewById(R.id.img_name);
		tv_name.setText(text);

		iv_icon.setImageDrawable(getResources().getDrawable(resid));
		return view;
	}
	/**
	 * 广播                 信息是否已读
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {  
	    public void onReceive(Context context, Intent intent) {  
	        String action = intent.getAction(); 
	        System.out.println("-----received----");
	        if (RECEIVED_MSG.equals(action)) {  
	        	 // While the chat tab is showing, the broadcast changes nothing, as the messages
	        	 // are already in view.
	        	 if(!mTabHost.getCurrentTabTag().equals("chat")){
	        		 changeChat(R.drawable.navbar_icon_yonxiaoxi3x);
	 				hasMsg = true;
	        	 }
	          
	          

	        }  
	    }  
	};
	
	 /**
	  * Back never closes the screen directly; it only opens the confirmation dialog.
	  */
	 public void onBackPressed(){ 
	     isExitApp(); 
	 }
	 // 返回键先到当前标签页的界面，它finish时会结束整个应用：改为同样询问
	 @Override
	 public void finishFromChild(android.app.Activity child) {
	     isExitApp();
	 }
	 @Override
	protected void onResume() {
		super.onResume();
		System.out.println("--------onResume");
	}
    @Override
    protected void onStop() {
    	super.onStop();
    	System.out.println("--------onStop");
    }
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	System.out.println("--------onDestroy");
    	unregisterReceiver(receiver);  
	}
    
   
    
    /**确定退出
     */
	 public void isExitApp(){ 
		 Dialog dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.exit_note).toString())
					.setMessage(getResources().getString(R.string.exit_confire).toString())
					.setPositiveButton(getResources().getString(R.string.confirm).toString(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Only the positive button ends MainActivity, and the tab
									// activities with it.
									finish();
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel).toString(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancel only closes the dialog and leaves the app running.
									dialog.cancel();
								}
							}).create();
			dialog.show();
	     
	 }

}
