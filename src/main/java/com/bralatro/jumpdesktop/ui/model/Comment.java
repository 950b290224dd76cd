/* Missing own class of the plug-in: a comment on a jumplet or issue, with its replies. */
package com.bralatro.jumpdesktop.ui.model;

import com.bralatro.jumpdesktop.platform.internal.base.model.User;

import java.util.ArrayList;
import java.util.Date;

public class Comment {
	private final String _id;
	private final User _author;
	private final Date _date;
	private final String _text;
	/**
	 * Only the reply list is mutable, through its setter and through the live list the getter
	 * returns.
	 */
	private ArrayList<Comment> _replyComments = new ArrayList<Comment>();

	public Comment(String id, User author, Date date, String text) {
		_id = id;
		_author = author;
		_date = date;
		_text = text;
	}

	public String getId() {
		return _id;
	}

	public User getAuthor() {
		return _author;
	}

	public Date getDate() {
		return _date;
	}

	public String getText() {
		return _text;
	}

	/** Never null. */
	public ArrayList<Comment> getReplyComments() {
		// The live list is returned, so adding to it adds replies to this comment.
		return _replyComments;
	}

	public void setReplyComments(ArrayList<Comment> replyComments) {
		// The given list is kept, not copied, and later changes to it show here; null becomes a
		// fresh empty list.
		_replyComments = replyComments == null ? new ArrayList<Comment>() : replyComments;
	}
}
