// Stand-in for RongCloud IMLib, which no registry serves: a message of a conversation, as the chat
// stand-in keeps it (no message travels anywhere).
package io.rong.imlib.model;

public class Message {
	private String targetId;
	private Conversation.ConversationType conversationType;
	private MessageContent content;

	public static Message obtain(String targetId, Conversation.ConversationType conversationType, MessageContent content) {
		Message m = new Message();
		m.targetId = targetId;
		m.conversationType = conversationType;
		m.content = content;
		return m;
	}

	public String getTargetId() {
		return targetId;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public MessageContent getContent() {
		return content;
	}
}
