// Stand-in for RongCloud IMLib, which no registry serves: a conversation the chat stand-in holds,
// and the conversation types.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
	private ConversationType conversationType;
	private String targetId;
	private String conversationTitle;

	public Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.conversationTitle = conversationTitle;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public enum ConversationType {
		/**
		 * Only four types, unlike RongCloud's enum, which also has CHATROOM and CUSTOMER_SERVICE,
		 * among others.
		 */
		PRIVATE, GROUP, DISCUSSION, SYSTEM;

		/** The name used in rong:// URIs, e.g. "private". */
		public String getName() {
			return name().toLowerCase(Locale.US);
		}
	}
}
