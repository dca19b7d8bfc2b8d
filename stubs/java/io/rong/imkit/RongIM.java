// Stand-in for RongCloud IMKit, which no registry serves: no chat server is rebuilt. It holds the
// token it is handed, the conversations and their messages, and the listener and location provider
// the app registers; it opens the app's own conversation screen.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.List;

public class RongIM {
	private static RongIM instance;
	private static RongIMClient.OnReceiveMessageListener receiveMessageListener;
	private static LocationProvider locationProvider;
	private String token;
	private String userId;
	private List<Conversation> conversations = new ArrayList<Conversation>();
	private List<Message> messages = new ArrayList<Message>();

	/** Called once by the application; getInstance() is null before. */
	public static void init(Context context) {
		instance = new RongIM();
	}

	public static RongIM getInstance() {
		return instance;
	}

	/**
	 * Holds the token and answers success with its user: the app's server hands out "im-" and the
	 * member's id; any other token stands for itself.
	 */
	public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
		instance.token = token;
		instance.userId = token.startsWith("im-") ? token.substring(3) : token;
		// onSuccess runs before connect returns. RongCloud answers the callback later, once its
		// server has accepted the token.
		callback.onSuccess(instance.userId);
		return instance;
	}

	/** Opens rong://<package>/conversation/<type>?targetId=..&title=.. and lists the conversation. */
	public void startConversation(Context context, Conversation.ConversationType conversationType, String targetId, String title) {
		toFront(conversationType, targetId, title);
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation").appendPath(conversationType.getName())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	private void toFront(Conversation.ConversationType conversationType, String targetId, String title) {
		for (int i = 0; i < conversations.size(); i++) {
			Conversation c = conversations.get(i);
			if (c.getConversationType() == conversationType && c.getTargetId().equals(targetId)) {
				title = title == null ? c.getConversationTitle() : title;
				conversations.remove(i);
				break;
			}
		}
		conversations.add(0, new Conversation(conversationType, targetId, title));
	}

	/** A message as the chat server would deliver it: kept, its conversation listed first, the listener told. */
	public void receive(Message message) {
		messages.add(message);
		toFront(message.getConversationType(), message.getTargetId(), null);
		if (receiveMessageListener != null) {
			receiveMessageListener.onReceived(message, 0);
		}
	}

	/** The messages sent and received since init, the oldest first. */
	public List<Message> getMessages() {
		return messages;
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		receiveMessageListener = listener;
	}

	public static void setLocationProvider(LocationProvider provider) {
		locationProvider = provider;
	}

	/** The provider the conversation screen asks for a location to send. */
	public static LocationProvider getLocationProvider() {
		return locationProvider;
	}

	/** The conversations since init, the latest first. */
	public List<Conversation> getConversationList() {
		return conversations;
	}

	public void disconnect() {
		token = null;
		userId = null;
	}

	/** Picks a location for a location message and hands it to the callback. */
	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		interface LocationCallback {
			void onSuccess(LocationMessage message);
		}
	}
}
