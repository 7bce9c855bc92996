/*
 * Serializable bean for a single comment: the comment's id, the author's id, nickname and head
 * photo link, the text and the creation time, each in a private field with a plain getter and
 * setter and no checks. DocComment reuses all of these fields by extending this class.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * One comment on a post.
 */
public class ArticleComment implements Serializable {
	private String id;
	/**
	 * Identifies the author, apart from id, which names the comment itself.
	 */
	private String authorId;
	private String authorNickname;
	private String authorHeadPhotoUrl;
	private String content;
	/**
	 * Kept as an unparsed String; no format is enforced here.
	 */
	private String createdTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthorNickname() {
		return authorNickname;
	}

	public void setAuthorNickname(String authorNickname) {
		this.authorNickname = authorNickname;
	}

	public String getAuthorHeadPhotoUrl() {
		return authorHeadPhotoUrl;
	}

	public void setAuthorHeadPhotoUrl(String authorHeadPhotoUrl) {
		this.authorHeadPhotoUrl = authorHeadPhotoUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
}
