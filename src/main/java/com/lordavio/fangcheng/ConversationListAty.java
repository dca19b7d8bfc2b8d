/*
 * Shows the conversation list screen with a fixed "消息列表" title and turns the back key into an exit
 * confirmation. Confirming disconnects the RongIM client before finishing, so leaving this screen
 * also ends the chat connection. Cancelling only dismisses the dialog.
 */
package com.lordavio.fangcheng;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import io.rong.imkit.RongIM;

public class ConversationListAty extends FragmentActivity {
	private TextView topbar_title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_conversation_list);
		topbar_title_tv = (TextView) findViewById(R.id.topbar_title_tv);
		topbar_title_tv.setVisibility(View.VISIBLE);
		topbar_title_tv.setText("消息列表");
	}

    @Override
    public void onBackPressed() {
        // The default back behaviour is never called, so this screen only closes through the
        // dialog's positive button.
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您确定要退出程序吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The client is disconnected before finish, so the connection ends with
                        // this screen rather than staying open in the background.
                        RongIM.getInstance().disconnect();
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
