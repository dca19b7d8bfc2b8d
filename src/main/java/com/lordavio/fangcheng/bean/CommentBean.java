/*
 * Comment record whose values are set only through its constructor and read through getters: ids,
 * avatar, nickname, content, time and the name being replied to. All eight are plain strings, the
 * ids and the time included, stored as given with no parsing.
 */
package com.lordavio.fangcheng.bean;

public class CommentBean {
	private String id;
	private String mid;
	private String head;
	private String nikename;
	private String content;
	private String uc_id;
	private String time;
	private String replayName;

	/**
	 * The argument order matters: all eight parameters are strings, so swapped arguments still
	 * compile but fill the wrong fields.
	 */
	public CommentBean(String id, String mid, String head, String nikename,
			String content, String uc_id, String time, String replayName) {
		this.id = id;
		this.mid = mid;
		this.head = head;
		this.nikename = nikename;
		this.content = content;
		this.uc_id = uc_id;
		this.time = time;
		this.replayName = replayName;
	}

	public String getHead() {
		return head;
	}

	public String getNikename() {
		return nikename;
	}

	public String getContent() {
		return content;
	}

	public String getUc_id() {
		return uc_id;
	}

	public String getTime() {
		return time;
	}

	public String getReplayName() {
		return replayName;
	}

}
