/*
 * Reply bean for a single post. It takes the reply code and message from CommonResult and adds the
 * post's id, author data, text, address, creation time, whether the viewer follows the author, and
 * three nested lists: images, comments and persons who praised it. Setters store the given
 * references as they are, so a list passed in is shared, not copied, and each list stays null
 * until it is set.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply with one post: author, content, images, comments and the persons who praised it.
 * concernedStatus "0" means the author is not followed.
 */
public class ArticleDetail extends CommonResult implements Serializable {
	private String id;
	/**
	 * Id of the post's author, distinct from id, which names the post itself.
	 */
	private String authorId;
	private String authorNickname;
	private String authorHeadPhotoUrl;
	private String content;
	private String address;
	private String createdTime;
	/**
	 * Each entry holds one image path; the list is null until set, so check it before iterating.
	 */
	private List<ArticleImage> images;
	private List<ArticleComment> comments;
	/**
	 * Persons who praised the post, as PraisedPerson entries; null until set.
	 */
	private List<PraisedPerson> praisedPersons;
	/**
	 * A String code rather than a boolean, so compare it with equals.
	 */
	private String concernedStatus;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public List<ArticleImage> getImages() {
		return images;
	}

	public void setImages(List<ArticleImage> images) {
		this.images = images;
	}

	public List<ArticleComment> getComments() {
		return comments;
	}

	public void setComments(List<ArticleComment> comments) {
		this.comments = comments;
	}

	public List<PraisedPerson> getPraisedPersons() {
		return praisedPersons;
	}

	public void setPraisedPersons(List<PraisedPerson> praisedPersons) {
		this.praisedPersons = praisedPersons;
	}

	public String getConcernedStatus() {
		return concernedStatus;
	}

	public void setConcernedStatus(String concernedStatus) {
		this.concernedStatus = concernedStatus;
	}
}
