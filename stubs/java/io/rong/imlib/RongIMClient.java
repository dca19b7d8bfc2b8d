// Stand-in for RongCloud IMLib, which no registry serves: the callback and error types that
// RongIM.connect answers through (the stand-in has no server to fail), and the listener of
// received messages.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	/** Hears of each message handed to the chat stand-in; left is how many more are coming. */
	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	/** The stand-in reports no errors. */
	public enum ErrorCode {
	}
}
