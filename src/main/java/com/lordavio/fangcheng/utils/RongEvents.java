/*
 * Registers one RongEvents object with the RongIM kit as both its incoming-message listener and
 * its location provider, and keeps the context given to init for sending broadcasts. Each received
 * message only sends a signal broadcast. The location button hands the kit's callback to the
 * shared SaveVar before opening the map screen, so the map screen can later answer through it.
 */
package com.lordavio.fangcheng.utils;

import android.content.Context;
import android.content.Intent;

import com.lordavio.fangcheng.MainActivity;
import com.lordavio.fangcheng.MyMapActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 融云事件：收到消息时通知主界面显示红点，发送位置时打开地图选点
 */
public class RongEvents implements RongIMClient.OnReceiveMessageListener, RongIM.LocationProvider {
	private Context mContext;

	public static void init(Context context) {
		RongEvents events = new RongEvents();
		events.mContext = context;
		RongIM.setOnReceiveMessageListener(events);
		RongIM.setLocationProvider(events);
	}

	@Override
	public boolean onReceived(Message message, int left) {
		mContext.sendBroadcast(new Intent(MainActivity.RECEIVED_MSG));
		// The broadcast carries no message data; returning false leaves the message to the kit's
		// own handling.
		return false;
	}

	/** 地图页点“确定”后通过SaveVar里的回调发送位置 */
	@Override
	public void onStartLocation(Context context, LocationCallback callback) {
		// The callback must be stored before the map starts, or the map screen would find no
		// callback (or an older one) in SaveVar.
		SaveVar.getInstance().setmLocationCallback(callback);
		Intent intent = new Intent(context, MyMapActivity.class);
		// The int extra 1 under "chat" marks the map as opened from a conversation; ChatTest reads
		// it back with getIntExtra.
		intent.putExtra("chat", 1);
		context.startActivity(intent);
	}
}
